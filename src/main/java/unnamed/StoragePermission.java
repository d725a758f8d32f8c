/*
 * Two static helpers. One checks whether a runtime permission is granted. The other shows a dialog
 * about storage access that, on OK, opens this app's system details screen through
 * startActivityForResult with the caller's request code.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.videomusic.videoplayer.video.music.player.R;

public class StoragePermission {

    public static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestAccess(Activity activity, int requestCode, DialogInterface.OnClickListener cancelListener) {
        // The dialog cannot be dismissed by back or an outside touch, so the user must pick OK or
        // Cancel. Cancel runs the listener the caller supplied.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.msg_storage_access)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> activity.startActivityForResult(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null)),
                        requestCode))
                .setNegativeButton(android.R.string.cancel, cancelListener)
                .show();
    }
}
