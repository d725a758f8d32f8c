/*
 * A SearchableFragment whose folder is "VideoConverter" inside the public Music directory, given
 * as an absolute path.
 */
package unnamed;

import android.os.Environment;

import java.io.File;

public class ConvertFragment extends SearchableFragment {

    @Override
    protected String folder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "VideoConverter").getAbsolutePath();
    }
}
