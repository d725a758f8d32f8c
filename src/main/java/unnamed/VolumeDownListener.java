/*
 * Button listener that lowers the seek bar by one step, stopping at 0. Any change then reaches the
 * bar's own change listener.
 */
package unnamed;

import android.view.View;
import android.widget.SeekBar;

public class VolumeDownListener implements View.OnClickListener {
    public final SeekBar seekBar;

    public VolumeDownListener(SeekBar seekBar, int type) {
        this.seekBar = seekBar;
    }

    @Override
    public void onClick(View view) {
        seekBar.setProgress(Math.max(0, seekBar.getProgress() - 1));
    }
}
