/*
 * A BroadcastReceiver for ExoPlayerActivity whose behaviour is fixed by the type given at
 * construction. Type 0 pauses on any broadcast it receives; other types read a "control_type"
 * extra to play, pause, or move to the next or previous video.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.base.audio.video.videoplayer.music.exoplayer.ExoPlayerActivity;

public class ActivityReceiver extends BroadcastReceiver {
    private final ExoPlayerActivity activity;
    private final int type;

    public ActivityReceiver(ExoPlayerActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Type 0 ignores the intent's contents entirely.
        if (type == 0) {
            if (activity.player != null) activity.player.pause();
            return;
        }
        // A missing or unknown control_type (the default is 0) does nothing.
        switch (intent.getIntExtra("control_type", 0)) {
            case 1:
                if (activity.player != null) activity.player.play();
                break;
            case 2:
                if (activity.player != null) activity.player.pause();
                break;
            case 3:
                activity.updateNextVideo();
                break;
            case 4:
                // Previous is skipped for an external video; otherwise VideoQueue's previous item
                // is played.
                if (!activity.externalVideo) activity.playVideo(VideoQueue.getInstance().previous());
                break;
        }
    }
}
