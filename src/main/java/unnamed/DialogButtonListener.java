/*
 * Dialog button handler for ExoPlayerActivity, chosen by type; which button was pressed is not
 * checked. Type 0 sets the exit flag and goes back, 1 finishes, 2 opens this app's
 * picture-in-picture settings, 4 loads the next video; any other type does nothing.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.base.audio.video.videoplayer.music.exoplayer.ExoPlayerActivity;

public class DialogButtonListener implements DialogInterface.OnClickListener {
    private final ExoPlayerActivity activity;
    private final int type;

    public DialogButtonListener(ExoPlayerActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (type) {
            case 0:
                activity.exitPending = true;
                activity.onBackPressed();
                break;
            case 1:
                activity.finish();
                break;
            case 2:
                activity.startActivity(new Intent("android.settings.PICTURE_IN_PICTURE_SETTINGS",
                        Uri.parse("package:" + activity.getPackageName())));
                break;
            case 4:
                activity.updateNextVideo();
                break;
        }
    }
}
