package unnamed;

import android.content.DialogInterface;

import com.base.audio.video.videoplayer.music.exoplayer.ExoPlayerActivity;

public class DismissListener implements DialogInterface.OnDismissListener {
    private final int type;
    private final ExoPlayerActivity activity;

    public DismissListener(int type, ExoPlayerActivity activity) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (type == 0) activity.hideSystemUi();
    }
}
