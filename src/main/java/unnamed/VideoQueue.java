/*
 * Single shared queue of videos plus the id of the current one. The next and previous moves wrap
 * around the list and return null when it is empty.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class VideoQueue {
    private static final VideoQueue instance = new VideoQueue();

    public List<VideoItem> videos = new ArrayList<>();
    public long currentId;

    public static VideoQueue getInstance() {
        return instance;
    }

    public int currentIndex() {
        for (int i = 0; i < videos.size(); i++) {
            if (videos.get(i).id == currentId) return i;
        }
        return -1;
    }

    public VideoItem next() {
        if (videos.isEmpty()) return null;
        // If currentId is not in the list, currentIndex gives -1, so next returns the first video.
        return videos.get((currentIndex() + 1) % videos.size());
    }

    public VideoItem previous() {
        if (videos.isEmpty()) return null;
        int index = currentIndex();
        // Index 0 and an unknown current id (-1) both wrap to the last video.
        return videos.get(index <= 0 ? videos.size() - 1 : index - 1);
    }
}
