/*
 * Forwards ExoPlayer state changes, playing changes and errors to an ExoPlayerActivity when one
 * was given. Built from a Service it keeps no activity, so every callback does nothing.
 */
package unnamed;

import android.app.Service;

import com.base.audio.video.videoplayer.music.exoplayer.ExoPlayerActivity;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;

public class PlaybackListener implements Player.Listener {
    private final ExoPlayerActivity activity;

    public PlaybackListener(ExoPlayerActivity activity, int type) {
        this.activity = activity;
    }

    public PlaybackListener(Service service) {
        this.activity = null;
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        if (activity != null) activity.onPlaybackStateChanged(state);
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        if (activity != null) activity.onPlayingChanged(isPlaying);
    }

    /**
     * Only the fact that an error happened is passed on; the PlaybackException itself is dropped.
     */
    @Override
    public void onPlayerError(PlaybackException error) {
        if (activity != null) activity.showPlaybackError();
    }
}
