/*
 * A Binder that returns the PlaybackService instance it was built with, so clients bound in the
 * same process can call the service directly.
 */
package unnamed;

import android.os.Binder;

import com.base.audio.video.videoplayer.music.service.PlaybackService;

public class LocalBinder extends Binder {
    private final PlaybackService service;

    public LocalBinder(PlaybackService service) {
        this.service = service;
    }

    public PlaybackService getService() {
        return service;
    }
}
