/*
 * Dialog click handler for MainActivity's exit dialog: type 0 finishes the activity, and any other
 * type dismisses activity.exitDialog.
 */
package unnamed;

import android.content.DialogInterface;

import com.base.audio.video.videoplayer.music.activity.MainActivity;

public class ExitDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int type;

    public ExitDialogListener(MainActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (type == 0) {
            activity.finish();
        } else {
            activity.exitDialog.dismiss();
        }
    }
}
