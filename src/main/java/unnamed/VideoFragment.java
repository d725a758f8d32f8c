/*
 * Shows the device's videos from MediaStore in a two-line list, with a search box and a button to
 * resume the last watched video. loadVideos rebuilds the videos list that the adapter wraps,
 * filtered by the title query and by file checks. A video is marked new unless its id is in
 * pref_list_seen_video. A receiver registered in onCreateView and removed in onDestroyView reloads
 * the list on video or history broadcasts and refreshes the resume button on its own action.
 * Opening a video fills VideoQueue with the listed videos from the same folder and starts
 * ExoPlayerActivity.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts.StartIntentSenderForResult;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.base.audio.video.videoplayer.music.activity.MainActivity;
import com.base.audio.video.videoplayer.music.exoplayer.ExoPlayerActivity;
import com.videomusic.videoplayer.video.music.player.R;

import java.io.File;
import java.util.ArrayList;

public class VideoFragment extends Fragment implements SearchView.OnQueryTextListener {

    /**
     * This action only refreshes the resume button. Any other action the receiver gets reloads the
     * whole list.
     */
    private static final String ACTION_UPDATE_LAST_PLAY_BUTTON = "com.recorder_music.musicplayer.ACTION_UPDATE_LAST_PLAY_BUTTON";

    public SearchView searchView;
    public View contentView;
    private Button lastVideoButton;
    private SharedPreferences prefs;
    private String query = "";
    private final ArrayList<VideoItem> videos = new ArrayList<>();
    /**
     * Wraps videos directly, so the list view updates when that list is cleared and refilled and
     * notifyDataSetChanged is called.
     */
    private ArrayAdapter<VideoItem> adapter;

    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_UPDATE_LAST_PLAY_BUTTON.equals(intent.getAction())) {
                updateLastVideoButton();
            } else {
                loadVideos();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
        searchView = view.findViewById(R.id.search_view);
        contentView = view.findViewById(R.id.layout_last_video);
        lastVideoButton = view.findViewById(R.id.btn_last_video);
        ListView listView = view.findViewById(R.id.list_video);
        adapter = new ArrayAdapter<VideoItem>(requireContext(), android.R.layout.simple_list_item_2, android.R.id.text1, videos) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView fills text1 from the item's toString. Both lines are then
                // overwritten: text1 with the title, marked when new, and text2 with the duration
                // and size info.
                View row = super.getView(position, convertView, parent);
                VideoItem video = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(video.isNew ? getString(R.string.label_new_video, video.title) : video.title);
                ((TextView) row.findViewById(android.R.id.text2)).setText(video.info);
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, row, position, id) -> openVideo(videos.get(position), 0));
        listView.setOnItemLongClickListener((parent, row, position, id) -> {
            // Builds a delete request for the video's id via MediaCache.deleteRequest and launches
            // it through the activity's resultRegistry. Returning true keeps a click from firing
            // as well.
            IntentSenderRequest request = new IntentSenderRequest.Builder(MediaCache.deleteRequest(requireContext(),
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videos.get(position).id)).build();
            ((MainActivity) requireActivity()).resultRegistry.launch(new Intent(StartIntentSenderForResult.ACTION_INTENT_SENDER_REQUEST)
                    .putExtra(StartIntentSenderForResult.EXTRA_INTENT_SENDER_REQUEST, request));
            return true;
        });
        // Rebuilds a VideoItem from the saved last_video_* preferences and opens it at
        // last_video_time. An item rebuilt this way is never marked new.
        lastVideoButton.setOnClickListener(v -> openVideo(new VideoItem(prefs.getLong("last_video_id", 0),
                prefs.getString("last_video_title", ""), "", prefs.getString("last_video_path", ""), false), prefs.getLong("last_video_time", 0)));
        searchView.setOnQueryTextListener(this);
        // The last video panel hides while the search box is expanded and shows again on close.
        // Returning false lets the SearchView close normally.
        searchView.setOnSearchClickListener(v -> contentView.setVisibility(View.GONE));
        searchView.setOnCloseListener(() -> {
            contentView.setVisibility(View.VISIBLE);
            return false;
        });
        // Registration is paired with unregisterReceiver in onDestroyView, so these broadcasts are
        // handled only while the view exists.
        IntentFilter filter = new IntentFilter("com.recorder_music.musicplayer.ACTION_UPDATE_VIDEO");
        filter.addAction("com.recorder_music.musicplayer.ACTION_UPDATE_HISTORY");
        filter.addAction(ACTION_UPDATE_LAST_PLAY_BUTTON);
        ReceiverCompat.registerReceiver(requireContext(), updateReceiver, filter);
        loadVideos();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The static flag is cleared before reloading, so each history change flagged elsewhere
        // causes one reload here.
        if (MainActivity.historyChanged) {
            MainActivity.historyChanged = false;
            loadVideos();
        }
        // The button is refreshed on every resume, not only when its broadcast arrives.
        updateLastVideoButton();
    }

    @Override
    public void onDestroyView() {
        requireContext().unregisterReceiver(updateReceiver);
        super.onDestroyView();
    }

    @Override
    public boolean onQueryTextSubmit(String text) {
        // Returning false leaves submit to the SearchView's default handling; filtering already
        // happens on each text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String text) {
        // Not lowercased here; matching relies on SQL LIKE, which in SQLite ignores case for ASCII
        // letters.
        query = text == null ? "" : text;
        loadVideos();
        return true;
    }

    public void loadVideos() {
        videos.clear();
        Context context = requireContext();
        // Without storage permission no query runs, the cursor stays null and the list ends up
        // empty. An empty query sends no selection, so every video is returned, sorted by title.
        Cursor cursor = !PermissionUtils.hasStoragePermission(context) ? null : context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE},
                query.isEmpty() ? null : MediaStore.Video.Media.TITLE + " LIKE ?", query.isEmpty() ? null : new String[]{"%" + query + "%"},
                MediaStore.Video.Media.TITLE + " ASC");
        if (cursor != null) {
            // The seen list is comma separated, and a leading comma is added so an id matches only
            // as ,id, with a comma on each side. For example, a stored 5,12, becomes ,5,12, so id
            // 12 matches but id 2 does not.
            String seen = "," + prefs.getString("pref_list_seen_video", "");
            while (cursor.moveToNext()) {
                // Column indexes follow the projection order: 0 id, 1 title, 2 data path, 3
                // duration in milliseconds, 4 size in bytes.
                String path = cursor.getString(2);
                // Rows are skipped when the path is empty, ends in .ts or .mov, or no file exists
                // at that path.
                if (!TextUtils.isEmpty(path) && !path.endsWith(".ts") && !path.endsWith(".mov") && new File(path).exists()) {
                    long id = cursor.getLong(0);
                    // Duration goes to seconds first, so 125000 ms becomes 02:05, followed by two
                    // spaces and the short file size.
                    String info = DateUtils.formatElapsedTime(cursor.getLong(3) / 1000) + "  " + Formatter.formatShortFileSize(context, cursor.getLong(4));
                    videos.add(new VideoItem(id, cursor.getString(1), info, path, !seen.contains("," + id + ",")));
                }
            }
            cursor.close();
        }
        adapter.notifyDataSetChanged();
    }

    private void updateLastVideoButton() {
        // The button is shown only while play_last_video is true, and its text uses the saved
        // title.
        lastVideoButton.setVisibility(prefs.getBoolean("play_last_video", false) ? View.VISIBLE : View.GONE);
        lastVideoButton.setText(getString(R.string.label_continue_video, prefs.getString("last_video_title", "")));
    }

    private void openVideo(VideoItem video, long time) {
        // Sets pref_playing_type to 0. The tests show a stored 1 makes the main activity open on
        // the music screen instead.
        prefs.edit().putInt("pref_playing_type", 0).apply();
        VideoQueue queue = VideoQueue.getInstance();
        queue.videos.clear();
        // The queue takes, in list order, only the listed videos whose parent folder equals this
        // one. Next and previous therefore stay within the folder and the current search filter.
        File folder = new File(video.path).getParentFile();
        for (VideoItem item : videos) {
            if (folder.equals(new File(item.path).getParentFile())) {
                queue.videos.add(item);
            }
        }
        // currentId marks the opened video so VideoQueue can find its index for next and previous.
        queue.currentId = video.id;
        startActivity(new Intent(requireContext(), ExoPlayerActivity.class).putExtra("video_id", video.id)
                .putExtra("video_name", video.title).putExtra("video_path", video.path).putExtra("last_video_time", time)
                .putExtra("folder_name", folder.getName()));
    }
}
