/*
 * One Runnable class for four timed jobs in ExoPlayerActivity, chosen by type: a sleep timer that
 * polls every second and pauses at its end time, a one-second next-video countdown, auto-hiding
 * the controls, and clearing the exit-pending flag.
 */
package unnamed;

import android.preference.PreferenceManager;
import android.view.View;

import com.base.audio.video.videoplayer.music.exoplayer.ExoPlayerActivity;

public class ActivityRunnable implements Runnable {
    private final ExoPlayerActivity activity;
    private final int type;

    public ActivityRunnable(ExoPlayerActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void run() {
        switch (type) {
            case 0:
                // Removing itself first keeps a second copy from being queued when run is
                // triggered again while one is already posted.
                activity.mainHandler.removeCallbacks(this);
                // An end time of zero or less means no timer is active, so polling stops.
                if (activity.timerEndTime <= 0) return;
                if (System.currentTimeMillis() < activity.timerEndTime) {
                    activity.mainHandler.postDelayed(this, 1000);
                    return;
                }
                activity.timerEndTime = 0;
                // Once the timer has fired, the saved timer settings are cleared too, so it is not
                // restored as still running.
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong("pref_video_start_timer", 0)
                        .putInt("pref_video_time_countdown", 0).putBoolean("pref_enable_video_timer", false).apply();
                if (activity.player != null) activity.player.pause();
                break;
            case 1:
                activity.nextVideoHandler.removeCallbacks(this);
                // When the count reaches zero, the next video is loaded instead of posting again.
                if (activity.nextVideoCountdown <= 0) {
                    activity.updateNextVideo();
                    return;
                }
                // The current value is shown before it is decremented: starting at 5, the label
                // reads 5, 4, 3, 2, 1 a second apart, and one second after 1 the next video loads.
                activity.upNextTime.setText(String.valueOf(activity.nextVideoCountdown--));
                activity.nextVideoHandler.postDelayed(this, 1000);
                break;
            case 2:
                // Controls are only auto-hidden during playback; while paused or without a player
                // they stay up.
                if (activity.player == null || !activity.player.isPlaying()) return;
                activity.playerView.hideController();
                activity.toolbar.setVisibility(View.GONE);
                activity.controlsLayout.setVisibility(View.GONE);
                activity.hideSystemUi();
                break;
            case 3:
                // Clears the flag that ButtonClickListener and DialogButtonListener set just
                // before calling onBackPressed.
                activity.exitPending = false;
                break;
        }
    }
}
