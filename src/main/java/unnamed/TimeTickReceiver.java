/*
 * Handles the system's minute tick broadcast for a LockService. Only when built with type 5 and
 * given an ACTION_TIME_TICK intent does it run a new PostRunnable(16, service). That runnable runs
 * directly on the receiving thread rather than being posted.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.base.audio.video.videoplayer.music.service.LockService;

public class TimeTickReceiver extends BroadcastReceiver {
    private final int type;
    private final LockService service;

    public TimeTickReceiver(int type, LockService service) {
        this.type = type;
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (type == 5 && Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            new PostRunnable(16, service).run();
        }
    }
}
