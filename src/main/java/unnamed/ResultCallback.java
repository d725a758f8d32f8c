/*
 * Activity result callback that refreshes MainActivity's current fragment only when the launched
 * activity returned RESULT_OK; cancelled or other results change nothing.
 */
package unnamed;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.base.audio.video.videoplayer.music.activity.MainActivity;

public class ResultCallback implements ActivityResultCallback<ActivityResult> {
    public final MainActivity activity;

    public ResultCallback(int type, MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            activity.refreshCurrentFragment();
        }
    }
}
