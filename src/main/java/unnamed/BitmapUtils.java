/*
 * Thin wrapper that builds an audio file's thumbnail at the given size through ThumbnailUtils.
 */
package unnamed;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.util.Size;

import java.io.File;
import java.io.IOException;

public class BitmapUtils {
    public static Bitmap createThumbnail(File file, Size size) throws IOException {
        // No CancellationSignal is passed; when no thumbnail can be made, the IOException goes to
        // the caller.
        return ThumbnailUtils.createAudioThumbnail(file, size, null);
    }
}
