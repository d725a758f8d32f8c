/*
 * Sets up a vertical RecyclerView of songs with a two-line row showing title and artist. Callers
 * may replace the songs field and must then notify the adapter. The row at PlayerState.position
 * gets a play marker only when songs is the PlayerState.queue list itself. Taps, and long presses
 * when set, report the row index.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

public class PlaylistAdapterHolder {

    public List<SongItem> songs = new ArrayList<>();
    public RecyclerView.Adapter adapter;
    /**
     * Read at bind time, so rows bound before it is set get no long-press listener until they are
     * rebound; null leaves long presses unhandled.
     */
    public IntConsumer onSongLongClick;

    public PlaylistAdapterHolder(RecyclerView listView, IntConsumer onSongClick) {
        listView.setLayoutManager(new LinearLayoutManager(listView.getContext()));
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                SongItem song = songs.get(position);
                // This is reference equality, so a copy of the queue holding the same songs gets
                // no marker.
                boolean current = songs == PlayerState.queue && position == PlayerState.position;
                ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(current ? "\u25B6 " + song.title : song.title);
                ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(song.artist);
                // The listener reports the position the row had when it was bound.
                holder.itemView.setOnClickListener(v -> onSongClick.accept(position));
                if (onSongLongClick != null) {
                    holder.itemView.setOnLongClickListener(v -> {
                        onSongLongClick.accept(position);
                        return true;
                    });
                }
            }

            @Override
            public int getItemCount() {
                return songs.size();
            }
        };
        listView.setAdapter(adapter);
    }
}
