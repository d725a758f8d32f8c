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
        ExoPlayerActivity a = activity;
        switch (type) {
            case 0:
                a.nextVideoHandler.removeCallbacks(a.nextVideoRunnable);
                a.updateNextVideo();
                break;
            case 1:
                a.volumeDialog.dismiss();
                break;
            case 2:
                a.nextVideoHandler.removeCallbacks(a.nextVideoRunnable);
                a.nextVideoLayout.setVisibility(View.GONE);
                if (a.player != null) {
                    a.player.seekTo(0);
                    a.player.play();
                }
                break;
            case 3:
                a.exitPending = true;
                a.onBackPressed();
                break;
        }
    }
}
