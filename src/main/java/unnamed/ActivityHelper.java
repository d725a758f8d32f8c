/*
 * A Handler bound to the main looper, so messages sent from any thread run their MainActivity UI
 * updates on the main thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.base.audio.video.videoplayer.music.activity.MainActivity;

public class ActivityHelper extends Handler {
    public final MainActivity activity;

    public ActivityHelper(MainActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // 11 song changed, 12 paused, 13 playing: the panel shows them; 14 progress {position, duration}.
        if (msg.what == 14) {
            long[] progress = (long[]) msg.obj;
            // For what 14, obj must be a long[] holding at least {position, duration}, or the cast
            // and the index reads fail.
            activity.playbackFragment.updateProgress(progress[0], progress[1]);
        } else if (msg.what >= 11 && msg.what <= 13) {
            // Any other what value is ignored.
            activity.refreshPlayback();
        }
    }
}
