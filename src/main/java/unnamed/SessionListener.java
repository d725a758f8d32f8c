/*
 * Passes media session transport commands (play, pause, skip next, skip previous, stop) straight
 * to the matching PlaybackService methods. Each command makes one call, and the listener keeps no
 * state besides the service.
 */
package unnamed;

import android.support.v4.media.session.MediaSessionCompat;

import com.base.audio.video.videoplayer.music.service.PlaybackService;

public class SessionListener extends MediaSessionCompat.Callback {
    private final PlaybackService service;

    public SessionListener(int type, PlaybackService service) {
        this.service = service;
    }

    @Override
    public void onPlay() {
        service.play();
    }

    @Override
    public void onPause() {
        service.pause();
    }

    @Override
    public void onSkipToNext() {
        service.playNext();
    }

    @Override
    public void onSkipToPrevious() {
        service.playPrevious();
    }

    @Override
    public void onStop() {
        service.stopPlayback();
    }
}
