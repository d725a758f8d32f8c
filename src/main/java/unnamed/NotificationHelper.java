/*
 * Builds the playback notification for the current song. It first pushes the song's metadata and
 * play or pause state into the media session. It then builds a notification whose four buttons
 * each start PlaybackService with an action string, and links its media style to the same session
 * token. The song is taken from PlayerState.queue at PlayerState.position, so that index must be
 * valid when this is called.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

import com.base.audio.video.videoplayer.music.activity.MainActivity;
import com.base.audio.video.videoplayer.music.service.PlaybackService;
import com.videomusic.videoplayer.video.music.player.R;

public class NotificationHelper {
    /**
     * positionMs becomes the session position at playback speed 1 and durationMs the metadata
     * duration; art serves as both album art and large icon.
     */
    public static Notification buildNotification(PlaybackService service, MediaSessionCompat session, int positionMs, int durationMs, Bitmap art) {
        SongItem song = PlayerState.queue.get(PlayerState.position);
        boolean paused = PlayerState.isPaused;
        session.setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, song.title)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, song.artist)
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, art)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, durationMs).build());
        // The state follows PlayerState.isPaused: when paused it reports STATE_PAUSED and the
        // middle button shows Play with action_play, and when playing it shows Pause with
        // action_pause.
        session.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY_PAUSE
                        | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_STOP)
                .setState(paused ? PlaybackStateCompat.STATE_PAUSED : PlaybackStateCompat.STATE_PLAYING, positionMs, 1f).build());
        // Tapping the notification body opens MainActivity with the action action_expanded_panel.
        Intent open = new Intent(service, MainActivity.class).setAction("action_expanded_panel");
        // Only action indices 0, 1 and 2 (Previous, Play or Pause, Next) show in the compact view,
        // so Close appears only when the notification is expanded. setOnlyAlertOnce stops rebuilds
        // of the same notification from alerting again.
        return new NotificationCompat.Builder(service, ReceiverCompat.CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(song.title)
                .setContentText(song.artist)
                .setLargeIcon(art)
                .setContentIntent(PendingIntent.getActivity(service, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(true)
                .setShowWhen(false)
                .addAction(android.R.drawable.ic_media_previous, "Previous", action(service, "action_previous", 1))
                .addAction(paused ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause, paused ? "Play" : "Pause",
                        action(service, paused ? "action_play" : "action_pause", 2))
                .addAction(android.R.drawable.ic_media_next, "Next", action(service, "action_next", 3))
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, "Close", action(service, "action_stop", 4))
                .setStyle(new MediaStyle().setMediaSession(session.getSessionToken()).setShowActionsInCompactView(0, 1, 2))
                .build();
    }

    /**
     * Wraps a start of PlaybackService with the given action in an immutable pending intent; each
     * button passes its own request code, from 1 to 4.
     */
    private static PendingIntent action(PlaybackService service, String action, int requestCode) {
        Intent intent = new Intent(service, PlaybackService.class).setAction(action);
        return PendingIntent.getService(service, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
