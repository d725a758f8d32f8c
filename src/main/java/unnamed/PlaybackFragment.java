/*
 * Player view for the music queue. It reads the current song, the paused flag and the queue from
 * the shared PlayerState. Button presses go to PlaybackService as action intents, and the queue
 * list shows only while the panel is expanded. Callers must call refreshUi after the state changes
 * and updateProgress with times in milliseconds; both do nothing until the view exists.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.base.audio.video.videoplayer.music.service.PlaybackService;
import com.videomusic.videoplayer.video.music.player.R;

public class PlaybackFragment extends Fragment implements View.OnClickListener {

    private TextView titleView, artistView, timeView;
    private ProgressBar progressBar;
    private Button playPauseButton;
    private PlaylistAdapterHolder playlistHolder;
    private RecyclerView queueView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playback, container, false);
        titleView = view.findViewById(R.id.song_title);
        artistView = view.findViewById(R.id.song_artist);
        timeView = view.findViewById(R.id.tv_song_time);
        progressBar = view.findViewById(R.id.progress_song);
        playPauseButton = view.findViewById(R.id.btn_play_pause);
        playPauseButton.setOnClickListener(this);
        view.findViewById(R.id.btn_next_song).setOnClickListener(this);
        view.findViewById(R.id.btn_pre_song).setOnClickListener(this);
        queueView = view.findViewById(R.id.list_queue);
        // The first visibility comes from the panelExpanded argument, and with no arguments the
        // queue starts hidden; later changes come through showQueue.
        showQueue(getArguments() != null && getArguments().getBoolean("panelExpanded"));
        // Tapping a queue row plays that position through SongListFragment.playAt.
        playlistHolder = new PlaylistAdapterHolder(queueView, position -> SongListFragment.playAt(requireContext(), position));
        // This runs after playlistHolder is set, because refreshUi returns early while the holder
        // is null.
        refreshUi();
        return view;
    }

    public PlaylistAdapterHolder getPlaylistHolder() {
        return playlistHolder;
    }

    // The queue belongs to the full player: it shows while the panel is expanded.
    public void showQueue(boolean expanded) {
        // queueView is null before onCreateView, so calls made earlier are ignored instead of
        // throwing.
        if (queueView != null) {
            queueView.setVisibility(expanded ? View.VISIBLE : View.GONE);
        }
    }

    public void refreshUi() {
        if (playlistHolder == null) {
            return;
        }
        // A position of -1, or one past the end of the queue, shows the no-song label and an empty
        // artist.
        boolean hasSong = PlayerState.position >= 0 && PlayerState.position < PlayerState.queue.size();
        SongItem song = hasSong ? PlayerState.queue.get(PlayerState.position) : null;
        titleView.setText(hasSong ? song.title : getString(R.string.label_no_song_playing));
        artistView.setText(hasSong ? song.artist : "");
        playPauseButton.setText(PlayerState.isPaused ? R.string.label_play : R.string.label_pause);
        // The holder gets the PlayerState.queue list itself, and its current-row marker depends on
        // that because it compares the lists by reference.
        playlistHolder.songs = PlayerState.queue;
        playlistHolder.adapter.notifyDataSetChanged();
    }

    public void updateProgress(long position, long duration) {
        if (progressBar == null) {
            return;
        }
        // ProgressBar takes ints, so both values are cast. For example, 83500 of 240000 ms shows
        // "01:23 / 04:00".
        progressBar.setMax((int) duration);
        progressBar.setProgress((int) position);
        timeView.setText(DateUtils.formatElapsedTime(position / 1000) + " / " + DateUtils.formatElapsedTime(duration / 1000));
    }

    @Override
    public void onClick(View view) {
        Context context = requireContext();
        int id = view.getId();
        if (id == R.id.btn_play_pause) {
            if (PlayerState.isPaused) {
                PermissionUtils.play(context);
            } else {
                PermissionUtils.pause(context);
            }
        } else if (id == R.id.btn_next_song) {
            PermissionUtils.playNext(context);
        } else {
            PermissionUtils.startPlaybackService(context, new Intent(context, PlaybackService.class).setAction("action_previous"));
        }
    }
}
