/*
 * Runnable whose type picks the job. Type 16 shows the current time and date on a LockService
 * using its two formatters, and type 18 runs a one-second progress loop for PlaybackService. owner
 * must be of the class the type expects or the cast throws; any other type does nothing.
 */
package unnamed;

import com.base.audio.video.videoplayer.music.activity.MainActivity;
import com.base.audio.video.videoplayer.music.service.LockService;
import com.base.audio.video.videoplayer.music.service.PlaybackService;

import java.util.Date;

public class PostRunnable implements Runnable {
    private final int type;
    private final Object owner;

    public PostRunnable(int type, Object owner) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (type) {
            case 16: {
                LockService service = (LockService) owner;
                Date now = new Date();
                service.timeText.setText(service.timeFormat.format(now));
                service.dateText.setText(service.dateFormat.format(now));
                break;
            }
            case 18: {
                // Progress tick while a song plays: message 14 carries {position, duration} in ms.
                PlaybackService service = (PlaybackService) owner;
                // With no media player the loop ends and is not posted again.
                if (service.mediaPlayer == null) return;
                if (MainActivity.activityHelper != null) {
                    long[] progress = {service.mediaPlayer.getCurrentPosition(), service.mediaPlayer.getDuration()};
                    MainActivity.activityHelper.sendMessage(MainActivity.activityHelper.obtainMessage(14, progress));
                }
                // Removing first leaves only one pending copy, even when run is also called
                // directly while a post is queued.
                service.handler.removeCallbacks(this);
                service.handler.postDelayed(this, 1000);
                break;
            }
        }
    }
}
