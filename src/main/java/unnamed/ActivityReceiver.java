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
        ExoPlayerActivity a = activity;
        if (type == 0) {
            if (a.player != null) a.player.pause();
            return;
        }
        switch (intent.getIntExtra("control_type", 0)) {
            case 1:
                if (a.player != null) a.player.play();
                break;
            case 2:
                if (a.player != null) a.player.pause();
                break;
            case 3:
                a.updateNextVideo();
                break;
            case 4:
                if (!a.externalVideo) a.playVideo(VideoQueue.getInstance().previous());
                break;
        }
    }
}
