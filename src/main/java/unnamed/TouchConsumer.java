/*
 * Shared touch listener that claims every touch, so the view's own touch handling never runs.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

public class TouchConsumer implements View.OnTouchListener {
    public static final TouchConsumer instance = new TouchConsumer();

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return true;
    }
}
