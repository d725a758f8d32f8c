/*
 * Two jobs in one class. As an RxJava error consumer, it logs a failure tagged with its owner's
 * class name and its type. Through a shared lazy instance, it also keeps a map of ExoPlayer
 * objects by integer id, creating, preparing and tuning them, with at most one per id.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.base.audio.video.videoplayer.music.exoplayer.ExoPlayerView;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.source.MediaSource;

import java.util.HashMap;

import io.reactivex.functions.Consumer;

public class ErrorCallback implements Consumer<Throwable> {
    private static ErrorCallback instance;

    public final HashMap<Integer, ExoPlayer> players = new HashMap<>();
    private final int type;
    private final Object owner;

    public ErrorCallback(int type, Object owner) {
        this.type = type;
        this.owner = owner;
    }

    public static synchronized ErrorCallback getInstance() {
        // The shared instance has type 0 and no owner, so its log tag is "ErrorCallback".
        if (instance == null) instance = new ErrorCallback(0, null);
        return instance;
    }

    @Override
    public void accept(Throwable throwable) {
        // With a MainActivity owner and type 3, this logs the tag "MainActivity" and the message
        // "task 3 failed", with the stack trace.
        Log.e(owner == null ? "ErrorCallback" : owner.getClass().getSimpleName(), "task " + type + " failed", throwable);
    }

    public ExoPlayer createPlayer(int id, Context context, ExoPlayerView view, MediaSource source) {
        // Any player already stored under this id is released before the new one is made, so
        // players are not left running.
        ExoPlayer old = players.remove(id);
        if (old != null) old.release();
        ExoPlayer player = new ExoPlayer.Builder(context).build();
        view.setPlayer(player);
        player.setMediaSource(source);
        player.prepare();
        players.put(id, player);
        return player;
    }

    public void setPlaybackParameters(int id, float speed, float pitch) {
        ExoPlayer player = players.get(id);
        // An unknown id is ignored; speed 1.0 with pitch 1.0 is normal playback.
        if (player != null) player.setPlaybackParameters(new PlaybackParameters(speed, pitch));
    }
}
