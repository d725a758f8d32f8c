// Stand-in for the device's media store (authority "media"): answers MediaStore audio and video queries from the files of folders and of the device's storage.
package devicestore;

import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;

public class MediaStoreProvider extends ContentProvider {
    public static final List<File> folders = new ArrayList<>();
    /** The system's screen that asks the user to allow a delete request; its clip data holds the uris to delete. */
    public static final String CONFIRM_DELETE = "devicestore.action.CONFIRM_DELETE";
    private static final String AUDIO = "mp3 m4a aac wav ogg flac wma";
    private static final String VIDEO = "mp4 mkv avi 3gp webm mov ts mpg";
    private static final String ISO = "mp4 3gp mov";
    private static final Map<String, ContentValues> scanned = new ConcurrentHashMap<>();
    private static final Logger TAGGER = Logger.getLogger("org.jaudiotagger");

    static {
        TAGGER.setLevel(Level.OFF);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Any uri without a "video" segment, including an images or files uri, gets audio rows
        // here, whereas the device's provider answers each kind from its own table.
        boolean video = uri.getPathSegments().contains("video");
        SQLiteDatabase db = SQLiteDatabase.create(null);
        try {
            db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT, artist TEXT,"
                    + " album TEXT, album_id INTEGER, duration INTEGER, _size INTEGER, date_added INTEGER, date_modified INTEGER,"
                    + " mime_type TEXT, bucket_display_name TEXT, bucket_id INTEGER)");
            List<File> roots = new ArrayList<>(folders);
            roots.add(Environment.getExternalStorageDirectory());
            roots.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC));
            for (File root : roots) {
                addFiles(db, root, video ? VIDEO : AUDIO, video);
            }
            String last = uri.getLastPathSegment();
            if (last != null && last.matches("\\d+")) {
                selection = "_id = ?" + (selection == null ? "" : " AND (" + selection + ")");
                List<String> args = new ArrayList<>();
                args.add(last);
                if (selectionArgs != null) {
                    args.addAll(java.util.Arrays.asList(selectionArgs));
                }
                selectionArgs = args.toArray(new String[0]);
            }
            Cursor c = db.query("media", projection, selection, selectionArgs, null, null, sortOrder);
            MatrixCursor out = new MatrixCursor(c.getColumnNames());
            while (c.moveToNext()) {
                Object[] row = new Object[c.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = c.getType(i) == Cursor.FIELD_TYPE_INTEGER ? (Object) c.getLong(i) : c.getString(i);
                }
                out.addRow(row);
            }
            c.close();
            return out;
        } finally {
            db.close();
        }
    }

    private static void addFiles(SQLiteDatabase db, File dir, String types, boolean video) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            String name = f.getName();
            String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            if (f.isDirectory()) {
                addFiles(db, f, types, video);
            } else if (is(types, name)) {
                ContentValues v = new ContentValues();
                String path = f.getAbsolutePath();
                // Ids come from the path's hash, not from row ids assigned by the device's
                // provider, so when two paths share a hash only the first row is kept.
                v.put("_id", path.hashCode() & 0x7fffffff);
                v.put("_data", path);
                v.put("_display_name", name);
                v.put("title", name.substring(0, name.lastIndexOf('.')));
                v.put("artist", "<unknown>");
                v.put("album", dir.getName());
                v.put("duration", 0L);
                v.putAll(scan(f));
                v.put("album_id", dir.getAbsolutePath().hashCode() & 0x7fffffff);
                v.put("_size", f.length());
                v.put("date_added", f.lastModified() / 1000);
                v.put("date_modified", f.lastModified() / 1000);
                // Mime types come from the extension, such as "audio/mp3", whereas the device's
                // provider gives registered types such as "audio/mpeg".
                v.put("mime_type", (video ? "video/" : "audio/") + ext);
                v.put("bucket_display_name", dir.getName());
                v.put("bucket_id", dir.getAbsolutePath().hashCode() & 0x7fffffff);
                db.insertWithOnConflict("media", null, v, SQLiteDatabase.CONFLICT_IGNORE);
            }
        }
    }

    /**
     * What the device's media scanner reads from a file: its title, artist and album where its tags have them, and its
     * duration in ms (an mp4, 3gp or mov from its movie header, audio from its frames); nothing from a file it can't read.
     * A file is read once until it changes.
     */
    public static ContentValues scan(File f) {
        return scanned.computeIfAbsent(f.getAbsolutePath() + ":" + f.lastModified() + ":" + f.length(), key -> read(f));
    }

    private static ContentValues read(File f) {
        ContentValues v = new ContentValues();
        try {
            if (is(ISO, f.getName())) {
                try (IsoFile iso = new IsoFile(f)) {
                    MovieHeaderBox header = iso.getMovieBox().getMovieHeaderBox();
                    v.put("duration", header.getDuration() * 1000 / header.getTimescale());
                }
            } else {
                AudioFile audio = AudioFileIO.read(f);
                v.put("duration", Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000));
                Tag tag = audio.getTag();
                putTag(v, tag, "title", FieldKey.TITLE);
                putTag(v, tag, "artist", FieldKey.ARTIST);
                putTag(v, tag, "album", FieldKey.ALBUM);
            }
        } catch (Exception e) {
            v.clear();
        }
        return v;
    }

    private static boolean is(String types, String name) {
        return name.contains(".") && (" " + types + " ").contains(" " + name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) + " ");
    }

    private static void putTag(ContentValues v, Tag tag, String column, FieldKey key) {
        String value = tag == null ? "" : tag.getFirst(key).trim();
        if (!value.isEmpty()) {
            v.put(column, value);
        }
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every uri, whereas the device's provider gives the uri's MIME type.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Adds no row and gives null, whereas the device's provider inserts the row and returns
        // its uri.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int deleted = 0;
        try (Cursor c = query(uri, new String[]{"_data"}, selection, selectionArgs, null)) {
            while (c.moveToNext()) {
                deleted += new File(c.getString(0)).delete() ? 1 : 0;
            }
        }
        return deleted;
    }

    /** MediaStore.createDeleteRequest: answers with the pending intent of the confirmation screen for the uris asked. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        if ("create_delete_request".equals(method)) {
            Intent confirm = new Intent(CONFIRM_DELETE);
            confirm.setClipData((ClipData) extras.getParcelable("clip_data"));
            result.putParcelable("result", PendingIntent.getActivity(getContext(), 0, confirm, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and reports no rows, whereas the device's provider writes the values to
        // the matched rows.
        return 0;
    }
}
