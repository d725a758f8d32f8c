/*
 * Base fragment with a search box above a child song list. On first creation it adds a
 * SongListFragment for the folder that subclasses supply through folder(). Each change of the
 * query text is passed to that list, and submitting does nothing extra.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.videomusic.videoplayer.video.music.player.R;

public class SearchableFragment extends Fragment implements SearchView.OnQueryTextListener {

    public SearchView searchView;

    /**
     * The default null is stored as the folder argument; subclasses override this to pass a
     * folder.
     */
    protected String folder() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_song_search, container, false);
        searchView = view.findViewById(R.id.search_view);
        searchView.setOnQueryTextListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // This check stops a second list being added after recreation, when the child manager has
        // already restored the earlier one.
        if (getChildFragmentManager().findFragmentById(R.id.layout_list_song) == null) {
            SongListFragment songList = new SongListFragment();
            Bundle args = new Bundle();
            args.putString("folder", folder());
            songList.setArguments(args);
            getChildFragmentManager().beginTransaction().add(R.id.layout_list_song, songList).commit();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String text) {
        // Returning false leaves the submit to the SearchView's default handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String text) {
        Fragment songList = getChildFragmentManager().findFragmentById(R.id.layout_list_song);
        if (songList instanceof SongListFragment) {
            ((SongListFragment) songList).setQuery(text);
        }
        // Returning true marks the change as handled, so filtering happens on every keystroke.
        return true;
    }
}
