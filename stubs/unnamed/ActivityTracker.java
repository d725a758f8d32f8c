// Stand-in for the ad SDK's activity tracker: tracks nothing.
package unnamed;

import android.app.Activity;

public class ActivityTracker {
    public static ActivityTracker INSTANCE;

    public void untrack(Activity activity) {
    }
}
