/*
 * Plain holder for one song: media id, title, artist, file path and album id, all public and
 * mutable.
 */
package unnamed;

public class SongItem {
    public long id;
    public String title, artist, path;
    public long albumId;

    public SongItem(long id, String title, String artist, String path, long albumId) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.path = path;
        this.albumId = albumId;
    }
}
