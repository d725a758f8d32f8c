// Stand-in for the ad SDK's banner view (see AdViewBase): shows no ad.
package unnamed;

import android.content.Context;

public class AdView extends AdViewBase {
    public AdView(Context context) {
        super(context);
    }
}
