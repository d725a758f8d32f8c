/*
 * Click handler for the rating dialog's buttons, each built with its own type; every click ends by
 * dismissing MainActivity.rateDialog.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.base.audio.video.videoplayer.music.activity.MainActivity;

public class RateDialogListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int type;

    public RateDialogListener(MainActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void onClick(View view) {
        // 0 rate now, 1 later, 2 never: rating and refusing both stop the prompt.
        if (type == 0) {
            // Opens the market details page for the app's own package name.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        }
        if (type != 1) {
            // The flag is saved with apply before the dialog is dismissed; type 1 leaves it
            // untouched.
            activity.myPrefs.edit().putBoolean("RATE_PRE", true).apply();
        }
        activity.rateDialog.dismiss();
    }
}
