/*
 * Holds the next video as LiveData; PlaylistFragment sets it when a row is tapped.
 */
package unnamed;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class PlayerViewModel extends ViewModel {
    public final MutableLiveData<VideoItem> nextVideo = new MutableLiveData<>();
}
