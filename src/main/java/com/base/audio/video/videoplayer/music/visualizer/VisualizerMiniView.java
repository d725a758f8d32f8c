/*
 * Draws a bar graph of up to 32 bars from the last byte array passed to update, one bar per
 * consecutive byte pair after the first two bytes. update may be called from any thread, because
 * it requests a redraw with postInvalidate.
 */
package com.base.audio.video.videoplayer.music.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class VisualizerMiniView extends View {
    private static final int BARS = 32;
    private final Paint paint = new Paint();
    private byte[] fft;

    public VisualizerMiniView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#80DEEA"));
    }

    public void update(byte[] fft) {
        this.fft = fft;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (fft == null) {
            return;
        }
        // Each bar uses two bytes after the first two, so a length of 1024 gives min(32, 511) = 32
        // bars, while a length of 2 gives 0 and a length of 0 gives -1, so no bars are drawn.
        int n = Math.min(BARS, fft.length / 2 - 1);
        // Bar width is always a 32nd of the view, even when fewer bars are drawn.
        float w = getWidth() / (float) BARS, h = getHeight();
        for (int i = 0; i < n; i++) {
            // Bytes are signed (-128 to 127), so a pair of (30, 40) gives a magnitude of 50; at a
            // view height of 128 that bar spans from y = 78 to 128.
            float magnitude = (float) Math.hypot(fft[2 + 2 * i], fft[3 + 2 * i]);
            // A magnitude can reach about 181, so min caps the bar at the full height and keeps
            // top at 0 or below the top edge, never above it.
            float top = h - Math.min(h, magnitude / 128f * h);
            // One pixel is trimmed on each side to leave a gap between neighbouring bars.
            canvas.drawRect(i * w + 1, top, (i + 1) * w - 1, h, paint);
        }
    }
}
