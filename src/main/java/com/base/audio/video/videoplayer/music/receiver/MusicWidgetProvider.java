/*
 * Builds the music widget's RemoteViews from the static PlayerState (current song, play state,
 * shuffle and repeat) and wires each button to a PendingIntent that starts PlaybackService with an
 * action string. onUpdate pushes the same views to every widget id it receives. Because
 * buildRemoteViews is public and static, it can also be called outside the update broadcast to
 * refresh the widget.
 */
package com.base.audio.video.videoplayer.music.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.base.audio.video.videoplayer.music.service.PlaybackService;
import com.videomusic.videoplayer.video.music.player.R;

import unnamed.PlayerState;
import unnamed.SongItem;

public class MusicWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        appWidgetManager.updateAppWidget(appWidgetIds, buildRemoteViews(context));
    }

    public static RemoteViews buildRemoteViews(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.music_widget);
        // The bounds check covers an empty queue and a position of -1; in both cases placeholder
        // strings are shown instead of reading the queue.
        if (PlayerState.position >= 0 && PlayerState.position < PlayerState.queue.size()) {
            SongItem song = PlayerState.queue.get(PlayerState.position);
            views.setTextViewText(R.id.song_title, song.title);
            views.setTextViewText(R.id.song_artist, song.artist);
        } else {
            views.setTextViewText(R.id.song_title, context.getString(R.string.no_song_selected));
            views.setTextViewText(R.id.song_artist, context.getString(R.string.no_artist));
        }
        views.setImageViewResource(R.id.btn_play_pause, PlayerState.isPaused ? R.drawable.btn_control_play : R.drawable.btn_control_pause);
        views.setImageViewResource(R.id.btn_shuffle, PlayerState.shuffleEnabled ? R.drawable.ic_shuffle_on : R.drawable.ic_shuffle_off);
        // Repeat-one needs both flags set; repeatAll alone gives the repeat-on icon, and repeatOne
        // without repeatAll falls through to the off icon.
        views.setImageViewResource(R.id.btn_repeat, PlayerState.repeatOne && PlayerState.repeatAll ? R.drawable.ic_baseline_repeat_one_24
                : PlayerState.repeatAll ? R.drawable.ic_repeat_on : R.drawable.ic_repeat_off);
        // The play/pause action is fixed when the views are built: while paused the button sends
        // "action_play", otherwise "action_pause", so the widget has to be rebuilt after each
        // state change for the button to send the right one.
        views.setOnClickPendingIntent(R.id.btn_play_pause, action(context, 0, PlayerState.isPaused ? "action_play" : "action_pause"));
        views.setOnClickPendingIntent(R.id.btn_next_song, action(context, 1, "action_next"));
        views.setOnClickPendingIntent(R.id.btn_pre_song, action(context, 2, "action_previous"));
        views.setOnClickPendingIntent(R.id.btn_shuffle, action(context, 3, "action_play_shuffle_widget"));
        views.setOnClickPendingIntent(R.id.btn_repeat, action(context, 4, "action_play_repeat_widget"));
        return views;
    }

    /**
     * Every button gets its own request code (0 to 4). FLAG_UPDATE_CURRENT refreshes an existing
     * matching PendingIntent instead of keeping the old one, and FLAG_IMMUTABLE stops the receiver
     * from altering the intent.
     */
    private static PendingIntent action(Context context, int requestCode, String action) {
        Intent intent = new Intent(context, PlaybackService.class).setAction(action);
        return PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
