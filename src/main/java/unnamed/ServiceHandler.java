/*
 * Runs on the main looper and routes each message by the type given at construction. Type 3 treats
 * the owner as a LockService and refreshes its song info for codes 11 to 13. Any other type treats
 * the owner as a PlaybackService: code 9 notifies clients and posts the progress updater again
 * unless playback is paused, and code 10 sets looping.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.base.audio.video.videoplayer.music.service.LockService;
import com.base.audio.video.videoplayer.music.service.PlaybackService;

public class ServiceHandler extends Handler {
    private final int type;
    private final Object owner;

    public ServiceHandler(int type, Object owner) {
        super(Looper.getMainLooper());
        this.type = type;
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        if (type == 3) {
            // 11 song changed, 12 paused or stopped, 13 playing.
            if (msg.what >= 11 && msg.what <= 13) ((LockService) owner).updateSongInfo();
            return;
        }
        PlaybackService service = (PlaybackService) owner;
        switch (msg.what) {
            case 9:
                service.notifyClients();
                if (!PlayerState.isPaused) service.handler.post(service.progressUpdater);
                break;
            case 10:
                // msg.obj must hold a Boolean, since it is cast and unboxed. The message does
                // nothing while the service has no media player.
                if (service.mediaPlayer != null) service.mediaPlayer.setLooping((Boolean) msg.obj);
                break;
        }
    }
}
