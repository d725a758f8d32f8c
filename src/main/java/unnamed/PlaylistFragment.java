/*
 * Dialog listing the videos of the VideoQueue singleton, titled with the folder_name argument.
 * requireArguments throws when no arguments bundle was set. Rows are read from VideoQueue on every
 * bind, so the list shows the queue as it stands when rows bind.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.videomusic.videoplayer.video.music.player.R;

/**
 * The video queue with the playing row marked. A tapped row is handed to the player through
 * PlayerViewModel.nextVideo.
 */
public class PlaylistFragment extends DialogFragment {
    public RecyclerView.Adapter adapter;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle);
        RecyclerView list = new RecyclerView(builder.getContext());
        list.setLayoutManager(new LinearLayoutManager(builder.getContext()));
        // The adapter is kept in a field so that a row click can redraw every row.
        list.setAdapter(adapter = new VideoAdapter());
        return builder.setTitle(requireArguments().getString("folder_name"))
                .setView(list)
                .create();
    }

    public class VideoAdapter extends RecyclerView.Adapter<VideoHolder> {
        @Override
        public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VideoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist_video, parent, false));
        }

        @Override
        public void onBindViewHolder(VideoHolder holder, int position) {
            VideoItem video = VideoQueue.getInstance().videos.get(position);
            // The playing row is found by comparing ids with VideoQueue.currentId, not by
            // position.
            boolean current = video.id == VideoQueue.getInstance().currentId;
            // Rows that are not playing get 0, so a recycled row loses an earlier highlight.
            holder.itemView.setBackgroundColor(current ? 0xFFBBDEFB : 0);
            holder.title.setText(video.title);
            holder.info.setText(video.info);
        }

        @Override
        public int getItemCount() {
            return VideoQueue.getInstance().videos.size();
        }
    }

    public class VideoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView title;
        public final TextView info;

        public VideoHolder(View view) {
            super(view);
            title = view.findViewById(R.id.text_video_title);
            info = view.findViewById(R.id.text_video_info);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // NO_POSITION is returned for a row that was removed or is being updated, and such
            // clicks are ignored.
            int position = getBindingAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            // Using the activity-scoped ViewModel shares the chosen video with the activity's
            // other observers of nextVideo.
            new ViewModelProvider(requireActivity()).get(PlayerViewModel.class).nextVideo
                    .setValue(VideoQueue.getInstance().videos.get(position));
            // Redraws all rows. The highlight moves only once VideoQueue.currentId changes, which
            // this click does not do itself.
            adapter.notifyDataSetChanged();
        }
    }
}
