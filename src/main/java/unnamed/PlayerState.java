/*
 * Static playback state shared across the app. It holds the song queue, the current index (-1 for
 * none), the paused flag, the repeat and shuffle flags, and the shuffled order of the indices
 * still to play.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlayerState {
    public static ArrayList<SongItem> queue = new ArrayList<>();
    public static int position = -1;
    public static long songId = -1;
    public static boolean isPaused = true;
    public static boolean shuffleEnabled, repeatOne, repeatAll, needsReload, isPlayingState, readyNotified;
    public static List<Integer> shuffleOrder = new ArrayList<>();
    public static long songListId;
    public static String folderPath;
    public static int songType;

    public static void resetShuffleOrder() {
        shuffleOrder.clear();
    }

    // Rebuilds the shuffled order of the songs still to play; the current song is left out.
    public static void reshuffle() {
        shuffleOrder.clear();
        // When shuffle is off the order stays empty. For example, a queue of 4 songs at position 1
        // yields some ordering of 0, 2 and 3.
        if (!shuffleEnabled) return;
        for (int i = 0; i < queue.size(); i++) {
            if (i != position) shuffleOrder.add(i);
        }
        Collections.shuffle(shuffleOrder);
    }
}
