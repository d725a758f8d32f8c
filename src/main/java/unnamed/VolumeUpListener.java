/*
 * Button listener that raises the seek bar by one step, capped at the max passed in rather than
 * the bar's own max.
 */
package unnamed;

import android.view.View;
import android.widget.SeekBar;

public class VolumeUpListener implements View.OnClickListener {
    public final SeekBar seekBar;
    public final int max;

    public VolumeUpListener(SeekBar seekBar, int max, int type) {
        this.seekBar = seekBar;
        this.max = max;
    }

    @Override
    public void onClick(View view) {
        seekBar.setProgress(Math.min(max, seekBar.getProgress() + 1));
    }
}
