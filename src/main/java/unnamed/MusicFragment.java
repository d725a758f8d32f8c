/*
 * Song screen whose refresh asks the list hosted in layout_list_song to reload its songs, but only
 * when that child is a SongListFragment.
 */
package unnamed;

import androidx.fragment.app.Fragment;

import com.videomusic.videoplayer.video.music.player.R;

public class MusicFragment extends SearchableFragment {

    public static class TabState {
        public int currentPosition;
    }

    public final TabState tabState = new TabState();

    public Fragment getPageFragment(int position) {
        return getChildFragmentManager().findFragmentById(R.id.layout_list_song);
    }

    public void refresh() {
        Fragment page = getPageFragment(tabState.currentPosition);
        // The instanceof test also skips null, which happens before the child list has been added.
        if (page instanceof SongListFragment) {
            ((SongListFragment) page).refreshSongs();
        }
    }
}
