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
        ExoPlayerActivity a = activity;
        switch (type) {
            case 0:
                a.mainHandler.removeCallbacks(this);
                if (a.timerEndTime <= 0) return;
                if (System.currentTimeMillis() < a.timerEndTime) {
                    a.mainHandler.postDelayed(this, 1000);
                    return;
                }
                a.timerEndTime = 0;
                PreferenceManager.getDefaultSharedPreferences(a).edit().putLong("pref_video_start_timer", 0)
                        .putInt("pref_video_time_countdown", 0).putBoolean("pref_enable_video_timer", false).apply();
                if (a.player != null) a.player.pause();
                break;
            case 1:
                a.nextVideoHandler.removeCallbacks(this);
                if (a.nextVideoCountdown <= 0) {
                    a.updateNextVideo();
                    return;
                }
                a.upNextTime.setText(String.valueOf(a.nextVideoCountdown--));
                a.nextVideoHandler.postDelayed(this, 1000);
                break;
            case 2:
                if (a.player == null || !a.player.isPlaying()) return;
                a.playerView.hideController();
                a.toolbar.setVisibility(View.GONE);
                a.controlsLayout.setVisibility(View.GONE);
                a.hideSystemUi();
                break;
            case 3:
                a.exitPending = false;
                break;
        }
    }
}
