/*
 * Lists songs from MediaCache, optionally limited to the folder given in the folder argument and
 * filtered by a lowercase title query. The songs are shown through PlaylistAdapterHolder under a
 * count label. Tapping a song copies the shown list into PlayerState.queue and starts
 * PlaybackService at that position. Long-pressing remembers the song in deleting and launches a
 * delete request with request code 32.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.base.audio.video.videoplayer.music.service.PlaybackService;
import com.videomusic.videoplayer.video.music.player.R;

import java.util.ArrayList;

public class SongListFragment extends Fragment {

    private PlaylistAdapterHolder holder;
    private TextView countView;
    private String query = "";
    private int songCount;
    public SongItem deleting;

    /**
     * PlayerState is updated before the intent is sent because the action_play intent carries no
     * position of its own.
     */
    public static void playAt(Context context, int position) {
        PlayerState.position = position;
        PlayerState.needsReload = true;
        PermissionUtils.startPlaybackService(context, new Intent(context, PlaybackService.class).setAction("action_play"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_song_list, container, false);
        countView = view.findViewById(R.id.tv_song_count);
        holder = new PlaylistAdapterHolder(view.findViewById(R.id.list_song), position -> {
            PlayerState.queue.clear();
            PlayerState.queue.addAll(holder.songs);
            PlayerState.folderPath = folder();
            // Song type is 0 for the whole library and MediaCache.TYPE_FOLDER when the fragment is
            // bound to a folder.
            PlayerState.songType = folder() == null ? 0 : MediaCache.TYPE_FOLDER;
            playAt(requireContext(), position);
        });
        holder.onSongLongClick = position -> {
            deleting = holder.songs.get(position);
            try {
                requireActivity().startIntentSenderForResult(MediaCache.deleteRequest(requireContext(),
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, deleting.id).getIntentSender(), 32, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException ignored) {
            }
        };
        refreshSongs();
        return view;
    }

    private String folder() {
        return getArguments() == null ? null : getArguments().getString("folder");
    }

    public void setQuery(String text) {
        // Lowercased here and compared against lowercased titles in refreshSongs, so the filter
        // ignores case. A null query clears the filter.
        query = text == null ? "" : text.toLowerCase();
        refreshSongs();
    }

    public void refreshSongs() {
        String folder = folder();
        // For a folder, the query is a LIKE substring match on the path, which can also match
        // other paths containing that text. The loop below therefore keeps only paths that start
        // with the folder.
        ArrayList<SongItem> found = folder == null ? MediaCache.querySongs(requireContext(), null, null)
                : MediaCache.querySongs(requireContext(), MediaStore.MediaColumns.DATA + " LIKE ?", new String[]{"%" + folder + "%"});
        holder.songs.clear();
        for (SongItem song : found) {
            // String.valueOf turns a null title into the text null instead of throwing. An empty
            // query matches every title.
            if ((folder == null || song.path.startsWith(folder)) && String.valueOf(song.title).toLowerCase().contains(query)) {
                holder.songs.add(song);
            }
        }
        holder.adapter.notifyDataSetChanged();
        songCount = holder.songs.size();
        showCount();
    }

    /**
     * Lowers the shown count without querying again. showCount clamps it, so the label never goes
     * below 0 even if this runs more often than there were songs.
     */
    public void decrementSongCount() {
        songCount--;
        showCount();
    }

    private void showCount() {
        countView.setText(getString(R.string.label_song_count, Math.max(songCount, 0)));
    }
}
