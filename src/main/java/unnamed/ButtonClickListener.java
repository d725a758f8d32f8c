/*
 * Click handler for ExoPlayerActivity buttons, chosen by type. Type 0 skips the countdown to the
 * next video, 1 closes the volume dialog, 2 cancels the up-next countdown and replays from the
 * start, and 3 sets the exit flag before going back.
 */
package unnamed;

import android.view.View;

import com.base.audio.video.videoplayer.music.exoplayer.ExoPlayerActivity;

public class ButtonClickListener implements View.OnClickListener {
    private final ExoPlayerActivity activity;
    private final int type;

    public ButtonClickListener(ExoPlayerActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void onClick(View view) {
        switch (type) {
            case 0:
                // The countdown is cancelled first so it cannot call updateNextVideo a second
                // time.
                activity.nextVideoHandler.removeCallbacks(activity.nextVideoRunnable);
                activity.updateNextVideo();
                break;
            case 1:
                activity.volumeDialog.dismiss();
                break;
            case 2:
                activity.nextVideoHandler.removeCallbacks(activity.nextVideoRunnable);
                activity.nextVideoLayout.setVisibility(View.GONE);
                if (activity.player != null) {
                    activity.player.seekTo(0);
                    activity.player.play();
                }
                break;
            case 3:
                // exitPending is set before onBackPressed, so the back handling sees it already
                // true.
                activity.exitPending = true;
                activity.onBackPressed();
                break;
        }
    }
}
