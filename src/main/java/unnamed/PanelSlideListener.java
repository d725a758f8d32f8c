/*
 * Keeps MainActivity in step with the sliding player panel. Expanding locks the drawer closed and
 * shows the queue, and collapsing unlocks the drawer and hides it. Both then refresh the playback
 * views. Slide offsets are ignored.
 */
package unnamed;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.base.audio.video.videoplayer.music.activity.MainActivity;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

public class PanelSlideListener implements SlidingUpPanelLayout.PanelSlideListener {
    public final MainActivity activity;

    public PanelSlideListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
    }

    /**
     * Intermediate states such as DRAGGING, ANCHORED or HIDDEN match neither branch and change
     * nothing.
     */
    @Override
    public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
        // The full player is shown while expanded, with the drawer locked; the mini player while collapsed.
        if (newState == PanelState.EXPANDED) {
            activity.setDrawerLockState(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            activity.playbackFragment.showQueue(true);
            activity.refreshPlayback();
        } else if (newState == PanelState.COLLAPSED) {
            activity.setDrawerLockState(DrawerLayout.LOCK_MODE_UNLOCKED);
            activity.playbackFragment.showQueue(false);
            activity.refreshPlayback();
        }
    }
}
