/*
 * Single shared holder for the audio manager, visualizer and mini view that the visualizer
 * listener reads.
 */
package unnamed;

import android.media.AudioManager;
import android.media.audiofx.Visualizer;

import com.base.audio.video.videoplayer.music.visualizer.VisualizerMiniView;

public class VisualizerManager {
    public static final VisualizerManager instance = new VisualizerManager();
    public AudioManager audioManager;
    public Visualizer visualizer;
    public VisualizerMiniView miniView;

    /**
     * Disables and frees the visualizer, then nulls the field so a second call does nothing.
     */
    public void release() {
        if (visualizer != null) {
            visualizer.setEnabled(false);
            visualizer.release();
            visualizer = null;
        }
    }
}
