/*
 * Static MediaStore helpers. One loads album art, one builds a delete request, and querySongs
 * lists audio rows as SongItems sorted by title, dropping missing files and some extensions.
 * restoreQueue reads the saved queue settings from default SharedPreferences, queries either one
 * folder or all songs, replaces PlayerState.queue, resets the shuffle order and picks the saved
 * position, so PlayerState is left consistent for the widget and receivers that read it.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

public class MediaCache {
    // Kind of saved queue (PlayerState.songType): 2 folder, any other value all songs.
    public static final int TYPE_FOLDER = 2;

    public static Bitmap loadAlbumArt(Context context, long albumId) {
        // The album id is appended to the albumart content Uri; try-with-resources closes the
        // stream.
        Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            // Any failure, such as an album without art, gives null, as does a stream that cannot
            // be decoded.
            return null;
        }
    }

    // Asks the user, through the system's confirmation, to delete the file with that id from a media collection.
    public static PendingIntent deleteRequest(Context context, Uri collection, long id) {
        // Needs API 30 or later; the returned PendingIntent still has to be launched by the
        // caller.
        return MediaStore.createDeleteRequest(context.getContentResolver(), Collections.singletonList(ContentUris.withAppendedId(collection, id)));
    }

    public static ArrayList<SongItem> querySongs(Context context, String selection, String[] selectionArgs) {
        ArrayList<SongItem> songs = new ArrayList<>();
        // The column order fixes the cursor indices used below: 0 id, 1 title, 2 artist, 3 path, 4
        // album id.
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID};
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                selection, selectionArgs, MediaStore.Audio.Media.TITLE + " ASC");
        // A null cursor yields an empty list rather than an exception.
        if (cursor == null) return songs;
        while (cursor.moveToNext()) {
            String path = cursor.getString(3);
            // Rows whose file path is empty or no longer exists on disk are skipped.
            if (TextUtils.isEmpty(path) || !new File(path).exists()) continue;
            String lower = path.toLowerCase();
            // The check works on a lowercase copy, so "Song.MP4" is skipped just like "song.mp4".
            if (lower.endsWith(".mp4") || lower.endsWith(".wma") || lower.endsWith(".mpg")) continue;
            songs.add(new SongItem(cursor.getLong(0), cursor.getString(1), cursor.getString(2), path, cursor.getLong(4)));
        }
        cursor.close();
        return songs;
    }

    // Rebuilds the queue saved by PlaybackService.savePlaybackState; true only when the queue is not empty.
    public static boolean restoreQueue(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        PlayerState.songListId = prefs.getLong("song_list_id", 0);
        PlayerState.folderPath = prefs.getString("path_folder", null);
        PlayerState.songType = prefs.getInt("song_type", 0);
        ArrayList<SongItem> songs;
        if (PlayerState.songType == TYPE_FOLDER && !TextUtils.isEmpty(PlayerState.folderPath)) {
            // LIKE with a trailing % matches every path that starts with folderPath:
            // "/sdcard/Music" matches "/sdcard/Music/a.mp3" and also files in its subfolders.
            songs = querySongs(context, MediaStore.Audio.Media.DATA + " LIKE ?", new String[]{PlayerState.folderPath + "%"});
        } else {
            songs = querySongs(context, null, null);
        }
        // The same list object is cleared and refilled in place, so anything holding
        // PlayerState.queue sees the new songs.
        PlayerState.queue.clear();
        PlayerState.queue.addAll(songs);
        // Called only after the queue is refilled, so the shuffle order is rebuilt from the new
        // contents.
        PlayerState.resetShuffleOrder();
        long songId = prefs.getLong("song_id", -1);
        int position = prefs.getInt("song_pos", 0);
        for (int i = 0; i < songs.size(); i++) {
            // A saved song id found in the list overrides the saved index; the default id of -1
            // matches no song.
            if (songs.get(i).id == songId) position = i;
        }
        // Out-of-range positions fall back to 0: with 5 songs and a saved index of 7, the position
        // becomes 0, and an empty list gives -1.
        PlayerState.position = songs.isEmpty() ? -1 : (position >= 0 && position < songs.size() ? position : 0);
        return !PlayerState.queue.isEmpty();
    }
}
