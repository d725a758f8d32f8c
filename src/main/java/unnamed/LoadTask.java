/*
 * A Callable that returns MainActivity.countMediaFiles(); the type argument is not stored.
 */
package unnamed;

import com.base.audio.video.videoplayer.music.activity.MainActivity;

import java.util.concurrent.Callable;

public class LoadTask implements Callable<Boolean> {
    public final MainActivity activity;

    public LoadTask(int type, MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public Boolean call() {
        return activity.countMediaFiles();
    }
}
