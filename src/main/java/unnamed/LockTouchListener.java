/*
 * Swipe-to-dismiss handler for LockService's view: the view follows the finger horizontally, and
 * on release it either closes the lock view and stops the service or slides back.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.base.audio.video.videoplayer.music.service.LockService;

public class LockTouchListener implements View.OnTouchListener {
    private final LockService service;
    private float startX;

    public LockTouchListener(LockService service) {
        this.service = service;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // dx is measured from startX of the current gesture; on ACTION_DOWN it is reset before any
        // move uses it.
        float dx = event.getRawX() - startX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                view.setTranslationX(dx);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The swipe may go either way; at a screenWidth of 1080 the threshold is 360 px,
                // so a 400 px swipe dismisses and a 200 px one slides back in 200 ms.
                if (Math.abs(dx) > service.screenWidth / 3f) {
                    service.removeLockView();
                    service.stopSelf();
                } else {
                    view.animate().translationX(0).setDuration(200).start();
                }
                break;
        }
        // Returning true consumes every event, so the MOVE and UP events of the gesture keep
        // arriving here.
        return true;
    }
}
