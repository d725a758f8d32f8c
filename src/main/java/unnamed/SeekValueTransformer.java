/*
 * Formats seek bar values, taken as milliseconds, for the DiscreteSeekBar bubble. transform passes
 * values through unchanged, and useStringTransform makes the bar use the string form.
 */
package unnamed;

import java.util.Locale;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Shows a position in milliseconds as "mm:ss", or "h:mm:ss" from one hour on.
 */
public class SeekValueTransformer extends DiscreteSeekBar.NumericTransformer {
    @Override
    public int transform(int value) {
        return value;
    }

    @Override
    public String transformToString(int value) {
        int seconds = value / 1000;
        // For example, 3725000 ms is 3725 s and shows "1:02:05", while 83000 ms shows "01:23".
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public boolean useStringTransform() {
        return true;
    }
}
