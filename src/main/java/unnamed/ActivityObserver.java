/*
 * Handles three things for ExoPlayerActivity: the aspect-ratio popup menu, a LiveData observer
 * that plays each VideoItem it receives, and a permission-result consumer that hands off to
 * ActivityListener, so both paths react to the result in the same way.
 */
package unnamed;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;
import androidx.lifecycle.Observer;

import com.base.audio.video.videoplayer.music.exoplayer.ExoPlayerActivity;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.videomusic.videoplayer.video.music.player.R;

import io.reactivex.functions.Consumer;

public class ActivityObserver implements PopupMenu.OnMenuItemClickListener, Observer<VideoItem>, Consumer<Boolean> {
    private final ExoPlayerActivity activity;

    public ActivityObserver(ExoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        // Fit keeps the whole frame visible with letterboxing, fill stretches it to the view, and
        // zoom crops it to fill while keeping its aspect ratio.
        if (id == R.id.aspect_fit) {
            activity.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        } else if (id == R.id.aspect_fill) {
            activity.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        } else if (id == R.id.aspect_zoom) {
            activity.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onChanged(VideoItem video) {
        // Every emitted value, including repeats, is passed straight to playVideo.
        activity.playVideo(video);
    }

    @Override
    public void accept(Boolean granted) {
        // A fresh ActivityListener is built for each result; it holds no state beyond the
        // activity, so this behaves the same as calling it directly.
        new ActivityListener(activity).accept(granted);
    }
}
