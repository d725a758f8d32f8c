/*
 * Builds the dialog from SPEEDS with labels such as 0.5x and preselects the entry equal to the
 * activity's playbackSpeed. A tap stores the speed on the activity and reapplies playback
 * parameters with the current pitch. It then passes the speed to PermissionUtils.setSpeed and
 * closes the dialog.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.base.audio.video.videoplayer.music.exoplayer.ExoPlayerActivity;
import com.videomusic.videoplayer.video.music.player.R;

/**
 * Playback speed picker. The choice goes to the activity, its player and the saved setting.
 */
public class SpeedFragment extends DialogFragment implements DialogInterface.OnClickListener {
    private static final float[] SPEEDS = {0.25f, 0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 1.75f, 2.0f};

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ExoPlayerActivity activity = (ExoPlayerActivity) requireActivity();
        String[] labels = new String[SPEEDS.length];
        int checked = -1;
        for (int i = 0; i < SPEEDS.length; i++) {
            labels[i] = SPEEDS[i] + "x";
            // Exact float comparison picks the checked entry. A speed not listed in SPEEDS leaves
            // checked at -1, so nothing is preselected.
            if (SPEEDS[i] == activity.playbackSpeed) checked = i;
        }
        return new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.player_speed)
                .setSingleChoiceItems(labels, checked, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ExoPlayerActivity activity = (ExoPlayerActivity) requireActivity();
        float speed = SPEEDS[which];
        activity.playbackSpeed = speed;
        // Pitch is passed unchanged, so only the speed moves.
        ErrorCallback.getInstance().setPlaybackParameters(activity.playerId, speed, activity.playbackPitch);
        PermissionUtils.setSpeed(activity, speed);
        dismiss();
    }
}
