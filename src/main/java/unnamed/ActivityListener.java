/*
 * Gathers several ExoPlayerActivity callbacks in one class: toolbar menu actions (volume dialog,
 * sleep-timer dialog, orientation cycling), popup dismissal, the seek bar, and the result of the
 * storage-permission request. A granted permission starts playback from the launching intent; a
 * refused one asks again through StoragePermission.
 */
package unnamed;

import android.content.pm.ActivityInfo;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;

import com.base.audio.video.videoplayer.music.exoplayer.ExoPlayerActivity;
import com.videomusic.videoplayer.video.music.player.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import io.reactivex.functions.Consumer;

public class ActivityListener implements Toolbar.OnMenuItemClickListener, PopupMenu.OnDismissListener,
        DiscreteSeekBar.OnProgressChangeListener, Consumer<Boolean> {
    private final ExoPlayerActivity activity;

    public ActivityListener(ExoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_volume) {
            activity.showVolumeDialog();
        } else if (id == R.id.action_timer) {
            // A new TimerFragment is created on every tap and stored on the activity, replacing
            // any earlier reference.
            activity.timerFragment = new TimerFragment();
            activity.timerFragment.show(activity.getSupportFragmentManager(), activity.timerFragment.getTag());
        } else if (id == R.id.action_rotate) {
            // Orientation cycles from unspecified to landscape, then portrait, then back to
            // unspecified; any other stored value also resets to unspecified. The icon shows the
            // mode just chosen.
            if (activity.orientationMode == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                activity.orientationMode = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                item.setIcon(R.drawable.ic_rotate_landscape);
            } else if (activity.orientationMode == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                activity.orientationMode = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                item.setIcon(R.drawable.ic_rotate_portrait);
            } else {
                activity.orientationMode = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                item.setIcon(R.drawable.ic_rotate_auto);
            }
            activity.setRequestedOrientation(activity.orientationMode);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onDismiss(PopupMenu menu) {
        activity.hideSystemUi();
    }

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        // Only changes made by the user seek, so progress updated from code does not feed back
        // into seekTo.
        if (fromUser && activity.player != null) activity.player.seekTo(value);
    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
        // Cancelling the auto-hide keeps the controls on screen while the thumb is dragged;
        // stopping the drag does not reschedule it here.
        activity.hideHandler.removeCallbacks(activity.hideControlsRunnable);
    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
    }

    @Override
    public void accept(Boolean granted) {
        if (granted) {
            // handleIntent runs on the launching intent before preparePlayer reads
            // activity.videoUri.
            activity.handleIntent(activity.getIntent());
            activity.preparePlayer(activity.videoUri);
        } else {
            // Request code 1233 is passed with a DialogButtonListener of type 1, whose click
            // finishes the activity.
            StoragePermission.requestAccess(activity, 1233, new DialogButtonListener(activity, 1));
        }
    }
}
