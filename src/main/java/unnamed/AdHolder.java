/*
 * Holds an ad view with its context and a disabled flag.
 */
package unnamed;

import android.content.Context;

public class AdHolder {
    public boolean adDisabled;
    public Context context;
    /**
     * Typed as Object; the banner listener casts it to AdView.
     */
    public Object adView;
}
