// Stand-in for the device's media store (authority "media"): answers MediaStore audio and video queries from the files of folders and of the device's storage.
package devicestore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {
    public static final List<File> folders = new ArrayList<>();
    private static final String AUDIO = "mp3 m4a aac wav ogg flac wma";
    private static final String VIDEO = "mp4 mkv avi 3gp webm mov ts mpg";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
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
            } else if (name.contains(".") && (" " + types + " ").contains(" " + ext + " ")) {
                ContentValues v = new ContentValues();
                String path = f.getAbsolutePath();
                v.put("_id", path.hashCode() & 0x7fffffff);
                v.put("_data", path);
                v.put("_display_name", name);
                v.put("title", name.substring(0, name.lastIndexOf('.')));
                v.put("artist", "<unknown>");
                v.put("album", dir.getName());
                v.put("album_id", dir.getAbsolutePath().hashCode() & 0x7fffffff);
                v.put("_size", f.length());
                v.put("date_added", f.lastModified() / 1000);
                v.put("date_modified", f.lastModified() / 1000);
                v.put("mime_type", (video ? "video/" : "audio/") + ext);
                v.put("bucket_display_name", dir.getName());
                v.put("bucket_id", dir.getAbsolutePath().hashCode() & 0x7fffffff);
                db.insertWithOnConflict("media", null, v, SQLiteDatabase.CONFLICT_IGNORE);
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
