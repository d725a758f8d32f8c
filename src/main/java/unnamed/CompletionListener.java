/*
 * A MediaPlayer completion listener for PlaybackService: type 0 moves to the next track when
 * playback ends, and other types do nothing.
 */
package unnamed;

import android.media.MediaPlayer;

import com.base.audio.video.videoplayer.music.service.PlaybackService;

public class CompletionListener implements MediaPlayer.OnCompletionListener {
    private final PlaybackService service;
    private final int type;

    public CompletionListener(PlaybackService service, int type) {
        this.service = service;
        this.type = type;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (type == 0) service.playNext();
    }
}
