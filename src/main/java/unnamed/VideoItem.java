/*
 * Plain holder for one video row: media id, title, display info text, file path and whether it is
 * shown as new.
 */
package unnamed;

public class VideoItem {
    public long id;
    public String title;
    public CharSequence info;
    public String path;
    public boolean isNew;

    public VideoItem(long id, String title, CharSequence info, String path, boolean isNew) {
        this.id = id;
        this.title = title;
        this.info = info;
        this.path = path;
        this.isNew = isNew;
    }
}
