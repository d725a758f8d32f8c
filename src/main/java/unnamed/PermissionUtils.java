/*
 * Static helpers shared by the player screens. They cover a storage permission check, speed and
 * pitch saved to the default shared preferences, toasts, an about dialog, and turning a uri into a
 * file path. Play, pause and next commands go to PlaybackService as start intents with action
 * strings. onVideoReady links video to music by pausing the music service when it is running and
 * playing.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.base.audio.video.videoplayer.music.service.PlaybackService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.functions.Consumer;

public class PermissionUtils {
    /**
     * Error consumer for RxJava subscriptions; it only prints the stack trace.
     */
    public static final Consumer<Throwable> IGNORE_ERROR = Throwable::printStackTrace;

    public static boolean hasStoragePermission(Context context) {
        // On API 33 and up the check asks for READ_MEDIA_VIDEO, and below that for
        // READ_EXTERNAL_STORAGE.
        return StoragePermission.isGranted(context, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static boolean hasStorageAccess(Context context) {
        return hasStoragePermission(context);
    }

    public static void showAboutDialog(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    // The first video that gets ready pauses the music.
    public static void onVideoReady(Context context) {
        // The flag is set on every call, even when nothing needs pausing.
        PlayerState.readyNotified = true;
        // A pause is sent only when the service is running and music is playing, so startService
        // is never used just to pause a stopped service.
        if (PlaybackService.running && !PlayerState.isPaused) {
            pause(context);
        }
    }

    public static void setSpeed(Context context, float speed) {
        // apply writes asynchronously; the value is stored under pref_speed, and setPitch uses
        // pref_pitch.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat("pref_speed", speed).apply();
    }

    public static void setPitch(Context context, float pitch) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat("pref_pitch", pitch).apply();
    }

    public static void showToast(Context context, int resId) {
        showToast(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }

    // A file uri gives its path; a content uri gives the media store path, or else a copy in the cache folder.
    public static String getPathFromUri(Context context, Uri uri, String ext) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
        // Schemes other than file and content return an empty string, the same result as a failed
        // copy.
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) return "";
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            // The DATA column path is used only when it is non-null and the file exists;
            // otherwise, or when the query throws, the content is copied instead.
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null && new File(cursor.getString(0)).exists()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String name = uri.getLastPathSegment();
        // For example, a last segment "clip.mp4" gives cacheDir/clip.mp4, because getName keeps
        // only the final name part. A segment "1234" with no dot gives "video" plus ext, so ext
        // must carry its own dot, such as ".mp4". A cached file of the same name is overwritten.
        File file = new File(context.getCacheDir(), name != null && name.contains(".") ? new File(name).getName() : "video" + ext);
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[65536];
            // Copies in 64 KiB chunks until read stops returning bytes.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void play(Context context) {
        startPlaybackService(context, new Intent(context, PlaybackService.class).setAction("action_play"));
    }

    public static void pause(Context context) {
        startPlaybackService(context, new Intent(context, PlaybackService.class).setAction("action_pause"));
    }

    public static void playNext(Context context) {
        startPlaybackService(context, new Intent(context, PlaybackService.class).setAction("action_next"));
    }

    /**
     * Every command goes through startService with an explicit PlaybackService intent, and the
     * service acts on the action string.
     */
    public static void startPlaybackService(Context context, Intent intent) {
        context.startService(intent);
    }
}
