/*
 * A PlayerView that adds two hooks: an extra click listener run after the normal click handling,
 * and a callback told to hide the system UI whenever the playback controller stops being visible.
 */
package com.base.audio.video.videoplayer.music.exoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.exoplayer2.ui.PlayerView;

import unnamed.PlayerControlCallback;

public class ExoPlayerView extends PlayerView {
    public View.OnClickListener clickListener;
    public PlayerControlCallback controlCallback;

    public ExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fires on every controller visibility change; both GONE and INVISIBLE count as hidden,
        // and nothing happens while controlCallback is null.
        setControllerVisibilityListener(visibility -> {
            if (visibility != View.VISIBLE && controlCallback != null) controlCallback.hideSystemUi();
        });
    }

    @Override
    public boolean performClick() {
        // super runs first so the view's own click behaviour and accessibility event happen before
        // clickListener, and its result is still what is returned.
        boolean handled = super.performClick();
        if (clickListener != null) clickListener.onClick(this);
        return handled;
    }
}
