/*
 * Receives visualizer captures and passes only the FFT bytes to the manager's mini view, when one
 * is attached; waveform captures are ignored.
 */
package unnamed;

import android.media.audiofx.Visualizer;

public class VisualizerListener implements Visualizer.OnDataCaptureListener {
    private final VisualizerManager manager;

    public VisualizerListener(VisualizerManager manager) {
        this.manager = manager;
    }

    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
    }

    @Override
    public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
        if (manager.miniView != null) manager.miniView.update(fft);
    }
}
