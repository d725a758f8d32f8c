/*
 * Re-hides ExoPlayerActivity's system UI each time the dialog it is attached to is dismissed,
 * whatever type it was given.
 */
package unnamed;

import android.content.DialogInterface;

import com.base.audio.video.videoplayer.music.exoplayer.ExoPlayerActivity;

public class DismissListener implements DialogInterface.OnDismissListener {
    private final ExoPlayerActivity activity;

    public DismissListener(int type, ExoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.hideSystemUi();
    }
}
