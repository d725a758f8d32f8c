/*
 * Turns on seamless resizing for a picture-in-picture params builder, a call that needs API 31.
 */
package unnamed;

import android.app.PictureInPictureParams;

public class PipCompat {
    public static void configureApi31(PictureInPictureParams.Builder builder) {
        builder.setSeamlessResizeEnabled(true);
    }
}
