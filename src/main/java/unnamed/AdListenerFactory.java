package unnamed;

import android.view.View;

import com.base.audio.video.videoplayer.music.activity.MainActivity;

/**
 * owner must be an AdHolder for type 1 and a MainActivity for type 0, or the cast throws
 * ClassCastException.
 */
public class AdListenerFactory extends AdListener {
    public final int type;
    public final Object owner;

    public AdListenerFactory(int type, Object owner) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public void onAdLoaded() {
        // 1: the bottom banner is revealed once it has an ad.
        if (type == 1) {
            ((AdView) ((AdHolder) owner).adView).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // 0: without an exit banner the exit dialog hides its ad area.
        if (type == 0) {
            ((MainActivity) owner).exitBannerAd = null;
        }
    }
}
