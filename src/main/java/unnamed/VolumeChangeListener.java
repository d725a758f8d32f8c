/*
 * Keeps the music stream volume in step with a seek bar, with volume holding the last level that
 * was set.
 */
package unnamed;

import android.media.AudioManager;
import android.widget.SeekBar;

public class VolumeChangeListener implements SeekBar.OnSeekBarChangeListener {
    public int volume;
    public final AudioManager audioManager;

    public VolumeChangeListener(int volume, AudioManager audioManager, int type) {
        this.volume = volume;
        this.audioManager = audioManager;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only a change of level calls AudioManager, so setting the bar to the stored volume does
        // nothing. Flags 0 means no system volume UI is shown.
        if (progress != volume) {
            volume = progress;
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
