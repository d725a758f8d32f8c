/*
 * Receiver that, when built with type 0, pauses playback on the audio-becoming-noisy broadcast by
 * sending a pause action to the playback service.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

public class NoisyReceiver extends BroadcastReceiver {
    private final int type;

    public NoisyReceiver(int type) {
        this.type = type;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (type == 0 && AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            PermissionUtils.pause(context);
        }
    }
}
