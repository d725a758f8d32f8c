/*
 * One object serving as four callbacks for ExoPlayerActivity. Choosing the subtitle-file menu item
 * launches the activity's content picker, and the picked Uri comes back in onActivityResult, which
 * stores it and reloads playback with subtitles. A popup dismissal re-hides the system UI. A click
 * on the player view syncs the toolbar and controls with the controller and schedules them to hide
 * after three seconds.
 */
package unnamed;

import android.net.Uri;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.widget.PopupMenu;

import com.base.audio.video.videoplayer.music.exoplayer.ExoPlayerActivity;
import com.videomusic.videoplayer.video.music.player.R;

public class ActivityCallbacks implements ActivityResultCallback<Uri>, PopupMenu.OnDismissListener,
        PopupMenu.OnMenuItemClickListener, View.OnClickListener {
    private final ExoPlayerActivity activity;

    public ActivityCallbacks(ExoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Uri uri) {
        // A null Uri means the picker was closed without a choice, so the current subtitle state
        // is left as it is.
        if (uri == null) return;
        activity.subtitleUri = uri;
        activity.subtitlesButton.setImageResource(R.drawable.ic_subtitles_on);
        activity.reloadWithSubtitles(true);
    }

    @Override
    public void onDismiss(PopupMenu menu) {
        activity.hideSystemUi();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() != R.id.subtitle_choose_file) return false;
        activity.resultLauncher.launch("*/*");
        return true;
    }

    @Override
    public void onClick(View view) {
        // The pending hide is cancelled first, so a hide scheduled by an earlier click cannot cut
        // short the new three-second window.
        activity.hideHandler.removeCallbacks(activity.hideControlsRunnable);
        boolean shown = activity.playerView.isControllerVisible();
        activity.toolbar.setVisibility(shown ? View.VISIBLE : View.GONE);
        // While locked, the controls layout stays hidden even when the controller shows; the
        // toolbar only follows the controller.
        activity.controlsLayout.setVisibility(shown && !activity.locked ? View.VISIBLE : View.GONE);
        if (shown) activity.hideHandler.postDelayed(activity.hideControlsRunnable, 3000);
        activity.hideSystemUi();
    }
}
