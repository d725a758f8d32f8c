/*
 * Connects MainActivity to the bound playback service. On connection it stores the service in the
 * activity and sets the bound flag. On disconnection it clears only the flag.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.base.audio.video.videoplayer.music.activity.MainActivity;

public class MediaServiceConnection implements ServiceConnection {
    public final MainActivity activity;

    public MediaServiceConnection(int type, MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast needs the service to return a LocalBinder; any other binder throws
        // ClassCastException here.
        activity.playbackService = ((LocalBinder) service).getService();
        activity.isServiceBound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.isServiceBound = false;
    }
}
