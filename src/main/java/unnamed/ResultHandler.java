/*
 * RxJava consumer that refreshes MainActivity's count labels on every emission, whatever the
 * Boolean value.
 */
package unnamed;

import com.base.audio.video.videoplayer.music.activity.MainActivity;

import io.reactivex.functions.Consumer;

public class ResultHandler implements Consumer<Boolean> {
    public final MainActivity activity;

    public ResultHandler(int type, MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Boolean counted) {
        activity.refreshCountLabels();
    }
}
