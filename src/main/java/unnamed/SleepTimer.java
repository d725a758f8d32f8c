/*
 * Counts down a sleep timer in one-second ticks. When it runs out it clears the service's
 * sleepTimer reference and pauses playback. It also resets the three timer preferences, so the
 * settings page shows the timer as off.
 */
package unnamed;

import android.os.CountDownTimer;
import android.preference.PreferenceManager;

import com.base.audio.video.videoplayer.music.service.PlaybackService;

public class SleepTimer extends CountDownTimer {
    private final PlaybackService service;

    public SleepTimer(PlaybackService service, long millis) {
        super(millis, 1000);
        this.service = service;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        service.sleepTimer = null;
        service.pause();
        PreferenceManager.getDefaultSharedPreferences(service).edit().putBoolean("pref_enable_timer", false)
                .putLong("pref_start_time", 0).putInt("pref_time_countdown", 0).apply();
    }
}
