/*
 * Runs music playback as an Android service. One MediaPlayer plays songs from the shared
 * PlayerState queue at PlayerState.position. The navigation methods change that position and then
 * call play(), which either resumes a paused player or resets it and loads the chosen file. Play,
 * pause and stop on a non-empty queue report the new state to the MainActivity and LockService
 * handlers (message codes 11 to 14) and refresh the home-screen widget; play and pause also
 * refresh the foreground notification. Commands arrive as intent actions in onStartCommand,
 * through the MediaSession callback, through the static controller handler or through the bound
 * binder. onCreate must run first, because it creates the player, session and preferences that
 * every other method uses.
 */
package com.base.audio.video.videoplayer.music.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Visualizer;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;
import android.util.Size;
import android.widget.RemoteViews;

import com.base.audio.video.videoplayer.music.activity.MainActivity;
import com.base.audio.video.videoplayer.music.receiver.MediaButtonIntentReceiver;
import com.base.audio.video.videoplayer.music.receiver.MusicWidgetProvider;
import com.base.audio.video.videoplayer.music.receiver.ScreenReceiver;
import com.videomusic.videoplayer.video.music.player.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import unnamed.LocalBinder;
import unnamed.PlaybackListener;
import unnamed.SleepTimer;
import unnamed.PostRunnable;
import unnamed.NoisyReceiver;
import unnamed.SongItem;
import unnamed.MediaCache;
import unnamed.PlayerState;
import unnamed.CompletionListener;
import unnamed.ReceiverCompat;
import unnamed.ServiceHandler;
import unnamed.PermissionUtils;
import unnamed.BitmapUtils;
import unnamed.NotificationHelper;
import unnamed.VisualizerManager;
import unnamed.VisualizerListener;
import unnamed.SessionListener;

public class PlaybackService extends Service implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Set in onCreate and cleared in onDestroy, so a null value means no service instance is
     * alive.
     */
    public static ServiceHandler controller;
    /**
     * Set when loading a song fails and cleared by the next successful load; while set, play()
     * refuses to resume the unprepared player.
     */
    public static boolean playbackError;
    /**
     * True only between onCreate and onDestroy.
     */
    public static boolean running;
    public static int pendingAction;
    public static int pendingFlags;
    public final Handler handler = new Handler();
    public MediaSessionCompat mediaSession;
    public SharedPreferences preferences;
    public MediaButtonIntentReceiver mediaButtonReceiver;
    /**
     * Posted to the handler when playback starts or resumes, and removed on pause, stop or a
     * failed load.
     */
    public final PostRunnable progressUpdater = new PostRunnable(18, this);
    public MediaPlayer mediaPlayer;
    public NoisyReceiver noisyReceiver;
    public ScreenReceiver screenReceiver;
    public boolean isPrepared = false;
    public boolean isSeeking = false;
    public boolean isPaused = false;
    public CountDownTimer sleepTimer;
    public final LocalBinder binder;

    public PlaybackService() {
        new PlaybackListener(this);
        binder = new LocalBinder(this);
    }

    /**
     * Rebuilds the media notification for the current song. Each call uses foreground id 111, so
     * it replaces the earlier notification. An out-of-range position removes the foreground state
     * and its notification instead.
     */
    public final void updateNotification() {
        if (PlayerState.position < 0 || PlayerState.position >= PlayerState.queue.size()) {
            stopForeground(true);
            return;
        }
        try {
            SongItem song = PlayerState.queue.get(PlayerState.position);
            Bitmap bitmap;
            // On Q and later the art is a 150x150 thumbnail made from the song file. If that fails
            // the bitmap is null and the notification is still built without art.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    File imagePath = new File(song.path);
                    bitmap = BitmapUtils.createThumbnail(imagePath, new Size(150, 150));
                } catch (IOException e) {
                    e.printStackTrace();
                    bitmap = null;
                }
            } else {
                // Load album art
                bitmap = MediaCache.loadAlbumArt(getApplicationContext(), song.albumId);
            }
            // Elapsed time and duration come from the live player. Any exception here or in
            // startForeground is printed and skipped, so the previous notification stays.
            Notification notification = NotificationHelper.buildNotification(this, this.mediaSession, this.mediaPlayer.getCurrentPosition(), this.mediaPlayer.getDuration(), bitmap);
            startForeground(111, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Advances one song, or draws a random one when shuffle is on. For example, with 5 songs at
     * position 4, nothing plays unless repeat-all is set, in which case position becomes 0. An
     * empty queue is restored from MediaCache if possible and the call is retried; otherwise only
     * the widget is refreshed.
     */
    public final void playNext() {
        int queueSize = PlayerState.queue.size();
        // A one-song queue is left alone: the current song is neither restarted nor skipped.
        if (queueSize == 1) return;
        PlayerState.isPaused = false;
        if (queueSize > 0) {
            if (PlayerState.shuffleEnabled) {
                playRandom();
            } else {
                int pos = PlayerState.position;
                if (pos < queueSize - 1) {
                    PlayerState.position = pos + 1;
                } else {
                    if (!PlayerState.repeatAll) return;
                    PlayerState.position = 0;
                }
                play();
            }
        } else {
            if (MediaCache.restoreQueue(this)) {
                playNext();
            } else {
                updateWidget();
            }
        }
    }

    /**
     * Picks positions from PlayerState.shuffleOrder, which is refilled with every index and
     * shuffled when it runs empty. Each song therefore plays once per round before any repeats.
     * For example, a 3-song queue might give the order [2,0,1]: positions 2, 0 and 1 play, then a
     * new order is drawn. The indices assume the queue size has not changed, which is why callers
     * reset the order when the list or the shuffle setting changes.
     */
    public final void playRandom() {
        int queueSize = PlayerState.queue.size();
        if (queueSize > 0) {
            if (queueSize > 1) {
                if (PlayerState.shuffleOrder.isEmpty()) {
                    for (int i = 0; i < queueSize; i++) {
                        PlayerState.shuffleOrder.add(i);
                    }
                    Collections.shuffle(PlayerState.shuffleOrder);
                }
                // remove(0) takes the element at index 0, not the value 0, so the drawn position
                // leaves the round.
                int next = PlayerState.shuffleOrder.remove(0);
                PlayerState.position = next;
            } else {
                PlayerState.position = 0;
            }
            PlayerState.isPaused = false;
            play();
        }
    }

    /**
     * Mirrors playNext in the other direction. At position 0 with repeat-all, a 5-song queue wraps
     * to position 4; without repeat-all nothing plays. Under shuffle, "previous" also draws a
     * random song.
     */
    public final void playPrevious() {
        int queueSize = PlayerState.queue.size();
        if (queueSize == 1) return;
        PlayerState.isPaused = false;
        if (queueSize > 0) {
            if (PlayerState.shuffleEnabled) {
                playRandom();
            } else {
                int pos = PlayerState.position;
                if (pos > 0) {
                    PlayerState.position = pos - 1;
                } else {
                    if (!PlayerState.repeatAll) return;
                    PlayerState.position = queueSize - 1;
                }
                play();
            }
        } else {
            if (MediaCache.restoreQueue(this)) {
                playPrevious();
            } else {
                updateWidget();
            }
        }
    }

    /**
     * Needs a valid position, since queue.get throws otherwise. The history is a comma-terminated
     * list of ids, most recent first. The current id moves to the front with no duplicate, and the
     * list is cut to pref_num_of_song_history entries (default 50). The queue context is saved
     * alongside it.
     */
    public final void savePlaybackState() {
        String mediaId = PlayerState.queue.get(PlayerState.position).id + ",";
        String history = this.preferences.getString("pref_list_history", "");
        if (!"".equals(history)) {
            // Putting a comma in front of both strings matches whole ids only, so id 3 does not
            // match inside "13,". Example: history "7,3,9," with current id 3 becomes ",7,9,",
            // then "7,9,", and after the prefix step "3,7,9,".
            if (("," + history).contains("," + mediaId)) {
                history = ("," + history).replace("," + mediaId, ",").substring(1);
            }
            history = mediaId + history;
        } else {
            history = mediaId;
        }
        // split drops the trailing empty entry, so "3,7,9," gives 3 ids.
        String[] ids = history.split(",");
        int maxEntries = this.preferences.getInt("pref_num_of_song_history", 50);
        // Example: with a limit of 2 and ids [3,7,9], the kept history is "3,7,".
        if (ids.length > maxEntries) {
            String trimmedHistory = "";
            for (int i = 0; i < maxEntries; i++) {
                trimmedHistory = trimmedHistory + ids[i] + ",";
            }
            history = trimmedHistory;
        }
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString("pref_list_history", history);
        editor.putLong("song_list_id", PlayerState.songListId);
        editor.putString("path_folder", PlayerState.folderPath);
        editor.putLong("song_id", PlayerState.songId);
        editor.putInt("song_pos", PlayerState.position);
        editor.putInt("song_type", PlayerState.songType);
        editor.apply();
    }

    /**
     * Attaches a Visualizer to the player's audio session. A new one is made only while
     * VisualizerManager holds none; otherwise only the audio manager is refreshed.
     */
    public final void setupVisualizer() {
        VisualizerManager manager = VisualizerManager.instance;
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        manager.audioManager = audioManager;
        int audioSessionId = this.mediaPlayer.getAudioSessionId();
        Log.d("VisualizerManager", "setupSession() " + audioSessionId);
        Log.d("VisualizerManager", "releaseMic()");
        if (manager.visualizer == null) {
            try {
                manager.visualizer = new Visualizer(audioSessionId);
                manager.visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
                // Uses the largest capture size and half the maximum rate, and asks for FFT data
                // only (waveform false, FFT true). Any failure is printed and leaves the
                // visualizer null, so a later call tries again.
                manager.visualizer.setDataCaptureListener(new VisualizerListener(manager), Visualizer.getMaxCaptureRate() / 2, false, true);
                Log.d("VisualizerManager", "=>CaptureSizeRangeMin:" + Visualizer.getCaptureSizeRange()[0]);
                Log.d("VisualizerManager", "=>CaptureSizeRangeMax:" + Visualizer.getCaptureSizeRange()[1]);
                Log.d("VisualizerManager", "=>MaxCaptureRate:" + Visualizer.getMaxCaptureRate());
                manager.visualizer.setEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends message 11 to each handler that exists (they are null while those components are not
     * running), then refreshes the widget.
     */
    public final void notifyClients() {
        if (MainActivity.activityHelper != null) {
            MainActivity.activityHelper.sendEmptyMessage(11);
        }
        if (LockService.serviceHandler != null) {
            LockService.serviceHandler.sendEmptyMessage(11);
        }
        updateWidget();
    }

    public final void updateWidget() {
        // Counts as playing only with a live player, a loaded song id (not -1) and not paused.
        // This flag is set before the widget views are built.
        PlayerState.isPlayingState = mediaPlayer != null && PlayerState.songId != -1 && !PlayerState.isPaused;
        ComponentName widget = new ComponentName(this, MusicWidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        int[] appWidgetIds = manager.getAppWidgetIds(widget);
        Intent updateIntent = new Intent(this, MusicWidgetProvider.class);
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        RemoteViews remoteViews = MusicWidgetProvider.buildRemoteViews(this);
        // Updating by component name pushes the same views to every placed instance of the widget.
        manager.updateAppWidget(widget, remoteViews);
    }

    /**
     * Acts only while the player is actually playing. It stops progress updates, tells both
     * handlers with message 12, and rebuilds the notification to show the paused state.
     */
    public final void pause() {
        if (!PlayerState.queue.isEmpty()) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                PlayerState.isPaused = true;
                handler.removeCallbacks(progressUpdater);
                PlayerState.isPaused = true;
                if (MainActivity.activityHelper != null) {
                    MainActivity.activityHelper.sendEmptyMessage(12);
                }
                if (LockService.serviceHandler != null) {
                    LockService.serviceHandler.sendEmptyMessage(12);
                }
                updateWidget();
                updateNotification();
                // Below Android S the service leaves the foreground while paused but keeps its
                // notification (false keeps it).
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    stopForeground(false);
                }
            }
        } else {
            updateWidget();
        }
    }

    /**
     * Resumes when paused and no reload is flagged; otherwise loads queue[position] from its path.
     * Both paths end by broadcasting the stop-play action to this package and refreshing the
     * notification. An empty queue is restored and the call retried. Early returns skip the final
     * pref_playing_type write.
     */
    public final void play() {
        final PostRunnable updateProgress = this.progressUpdater;
        final Handler h = this.handler;
        if (!PlayerState.queue.isEmpty()) {
            if (PlayerState.isPaused && !PlayerState.needsReload) {
                // After a failed load the player holds no prepared song, so resuming is refused
                // with a toast.
                if (playbackError) {
                    PermissionUtils.showToast(this, R.string.cannot_play_song, 1);
                    return;
                }

                mediaPlayer.start();
                PlayerState.isPaused = false;

                if (MainActivity.activityHelper != null) {
                    MainActivity.activityHelper.sendEmptyMessage(13);
                }
                if (LockService.serviceHandler != null) {
                    LockService.serviceHandler.sendEmptyMessage(13);
                }
                updateWidget();
                handler.post(progressUpdater);
            } else {
                SongItem song = PlayerState.queue.get(PlayerState.position);

                try {
                    String path = song.path;
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        PlayerState.isPaused = true;
                        h.removeCallbacks(updateProgress);
                    }
                    // MediaPlayer accepts setDataSource only in the idle state, and reset returns
                    // it there from any state.
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(path);
                    // prepare is synchronous and blocks the calling thread until the file can
                    // play.
                    mediaPlayer.prepare();
                    mediaPlayer.start();

                    playbackError = false;
                    setupVisualizer();

                    // A new song loops under repeat-one; a repeat change from the widget sets the
                    // loaded player's looping too.
                    if (PlayerState.repeatOne) {
                        mediaPlayer.setLooping(true);
                    }

                    PlayerState.isPaused = false;
                    PlayerState.needsReload = false;
                    PlayerState.songId = song.id;
                    notifyClients();
                    // Runs after a successful load, when position is known to be valid for
                    // savePlaybackState.
                    savePlaybackState();
                    handler.post(progressUpdater);
                } catch (Exception e) {
                    if (mediaPlayer.isPlaying()) {
                        notifyClients();
                    }
                    // The failure path pauses the state, sends message 14 with {0, 0} to the main
                    // activity, and sets playbackError so a later resume is refused until some
                    // load succeeds.
                    PermissionUtils.showToast(this, R.string.cannot_play_song, 0);

                    h.removeCallbacks(updateProgress);
                    PlayerState.isPaused = true;
                    notifyClients();
                    updateNotification();
                    long duration = 0;
                    long[] args = new long[2];
                    args[0] = 0;
                    args[1] = duration;
                    if (MainActivity.activityHelper != null) {
                        MainActivity.activityHelper.sendMessage(MainActivity.activityHelper.obtainMessage(14, args));
                    }
                    playbackError = true;
                    return;
                }
            }
            sendBroadcast(new Intent("com.recorder_music.musicplayer.ACTION_STOP_PLAY").setPackage(getPackageName()));
            updateNotification();
        } else {
            if (MediaCache.restoreQueue(this)) {
                play();
            } else {
                updateWidget();
            }
        }
        // Also written after the empty-queue path.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("pref_playing_type", 1).apply();
    }

    /**
     * Pauses rather than stops, so the loaded song stays prepared. It releases the visualizer,
     * tells clients with message 12, and drops the foreground state together with its
     * notification.
     */
    public final void stopPlayback() {
        if (!PlayerState.queue.isEmpty()) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }

            VisualizerManager.instance.release();
            PlayerState.isPaused = true;
            handler.removeCallbacks(progressUpdater);
            if (MainActivity.activityHelper != null) {
                MainActivity.activityHelper.sendEmptyMessage(12);
            }
            if (LockService.serviceHandler != null) {
                LockService.serviceHandler.sendEmptyMessage(12);
            }
            updateWidget();
            stopForeground(true);
        }
        // LockService gets message 12 even when the queue is empty.
        if (LockService.serviceHandler != null) {
            LockService.serviceHandler.sendEmptyMessage(12);
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Forces the first play() after start to load a file rather than resume a player that has
        // none.
        PlayerState.needsReload = true;
        // Disable playing song by timer when app start
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("pref_enable_timer", false);
        editor.putLong("pref_start_time", 0);
        editor.putInt("pref_time_countdown", 0);
        editor.apply();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The media-button PendingIntent is immutable, as Android S and later require an explicit
        // mutability flag.
        MediaSessionCompat session = new MediaSessionCompat(this, "PlaybackService", null, PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent(Intent.ACTION_MEDIA_BUTTON), PendingIntent.FLAG_IMMUTABLE));
        this.mediaSession = session;
        session.setActive(true);
        this.mediaSession.setCallback(new SessionListener(1, this), null);
        // The session claims media buttons and transport controls; SessionListener receives them.
        this.mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        this.mediaPlayer = new MediaPlayer();
        this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // CompletionListener receives the end-of-song event from this player.
        this.mediaPlayer.setOnCompletionListener(new CompletionListener(this, 0));
        controller = new ServiceHandler(4, this);
        running = true;
        this.noisyReceiver = new NoisyReceiver(0);
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ReceiverCompat.registerNoisyReceiver(this, this.noisyReceiver, filter);
        } else {
            registerReceiver(this.noisyReceiver, filter);
        }

        IntentFilter mediaFilter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
        this.mediaButtonReceiver = new MediaButtonIntentReceiver();
        // A high priority puts this receiver ahead of lower-priority ones for ordered media-button
        // broadcasts.
        mediaFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ReceiverCompat.registerMediaButtonReceiver(this, this.mediaButtonReceiver, mediaFilter);
        } else {
            registerReceiver(this.mediaButtonReceiver, mediaFilter);
        }

        // Screen on/off
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        this.screenReceiver = new ScreenReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ReceiverCompat.registerScreenReceiver(this, this.screenReceiver, screenFilter);
        } else {
            registerReceiver(this.screenReceiver, screenFilter);
        }

        // Android O and later need the channel to exist before the notification can post to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = ReceiverCompat.createNotificationChannel(getString(com.karumi.dexter.R.string.app_name));
            ReceiverCompat.configureChannel(channel);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Unregisters the receivers, closes the audio-effect session and releases the player,
     * visualizer and media session.
     */
    @Override
    public final void onDestroy() {
        if (mediaButtonReceiver != null) {
            unregisterReceiver(mediaButtonReceiver);
        }
        if (noisyReceiver != null) {
            unregisterReceiver(noisyReceiver);
        }
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }
        if (LockService.serviceHandler != null) {
            LockService.serviceHandler.sendEmptyMessage(12);
        }

        if (mediaPlayer != null) {
            // Announces that this audio session is closing, so effect apps such as equalizers stop
            // controlling it.
            final Intent closeEffectsIntent = new Intent("android.media.action.CLOSE_AUDIO_EFFECT_CONTROL_SESSION");
            closeEffectsIntent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, (mediaPlayer != null) ? mediaPlayer.getAudioSessionId() : 0);
            closeEffectsIntent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, getPackageName());
            sendBroadcast(closeEffectsIntent);
            mediaPlayer.release();
            // Setting the player to null before updateWidget makes the widget show a non-playing
            // state.
            mediaPlayer = null;
        }
        VisualizerManager.instance.release();
        Log.d("VisualizerManager", "releaseMic()");
        controller = null;
        running = false;
        updateWidget();
        MediaSessionCompat session = this.mediaSession;
        if (session != null) {
            session.release();
        }
        super.onDestroy();
    }

    /**
     * Dispatches intent actions. A null intent or one without an action does nothing.
     * START_NOT_STICKY keeps the system from recreating the service after it is killed.
     */
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case "action_init_player": {
                    // Prepares the current song without starting it. Any error is swallowed,
                    // leaving the player unprepared.
                    if (mediaPlayer == null) mediaPlayer = new MediaPlayer();
                    int pos = PlayerState.position;
                    if (!PlayerState.queue.isEmpty() && pos >= 0 && pos < PlayerState.queue.size()) {
                        try {
                            String path = PlayerState.queue.get(PlayerState.position).path;
                            mediaPlayer.setDataSource(path);
                            mediaPlayer.prepare();
                        } catch (Exception e) {
                        }
                    }
                    break;
                }
                case "action_enable_visualizer":
                    setupVisualizer();
                    break;
                case "action_play":
                    // Resetting the shuffle order starts a fresh round for the queue that is about
                    // to play.
                    PlayerState.resetShuffleOrder();
                    play();
                    break;
                case "action_previous":
                    playPrevious();
                    break;
                case "action_next":
                    playNext();
                    break;
                case "action_pause":
                    pause();
                    break;
                case "action_stop":
                    stopPlayback();
                    break;
                case "action_play_shuffle": {
                    // Records which list or folder is playing before drawing a random song.
                    PlayerState.songListId = intent.getLongExtra("song_list_id", 0);
                    PlayerState.folderPath = intent.getStringExtra("path_folder");
                    playRandom();
                    break;
                }
                // Cycles off → all → one (with all still set) → off. For example, from both false
                // the first tap sets all, the second sets one, and the third clears both.
                case "action_play_repeat_widget": {
                    if (!PlayerState.repeatAll) {
                        PlayerState.repeatAll = true;
                    } else if (PlayerState.repeatOne) {
                        PlayerState.repeatAll = false;
                        PlayerState.repeatOne = false;
                    } else {
                        PlayerState.repeatOne = true;
                    }
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("pref_repeat_one", PlayerState.repeatOne);
                    editor.putBoolean("pref_repeat_all", PlayerState.repeatAll);
                    editor.apply();

                    // Applies repeat-one to the song already loaded, since play() sets looping
                    // only for new loads.
                    if (mediaPlayer != null) mediaPlayer.setLooping(PlayerState.repeatOne);
                    updateWidget();
                    break;
                }
                case "action_play_shuffle_widget": {
                    // Toggles from the stored preference, not from the in-memory flag, then saves
                    // the result and resets the shuffle order.
                    PlayerState.shuffleEnabled = !preferences.getBoolean("pref_shuffle", false);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("pref_shuffle", PlayerState.shuffleEnabled);
                    editor.apply();
                    PlayerState.resetShuffleOrder();
                    updateWidget();
                    break;
                }
                // "pref_time_countdown" is in minutes. For example, 15 gives a 900000 ms
                // SleepTimer. A value of 0 cancels any running timer and starts none.
                case "action_time_countdown": {
                    final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                    final int timeCountdown = preferences.getInt("pref_time_countdown", 0);
                    // Only its sign is tested; the timer length comes from the minutes value
                    // directly.
                    final int sleepTime = timeCountdown * 60;
                    if (sleepTime == 0 && sleepTimer != null) {
                        sleepTimer.cancel();
                        sleepTimer = null;
                    } else if (sleepTime > 0) {
                        // Any earlier timer is cancelled first, so at most one is running.
                        if (sleepTimer != null) sleepTimer.cancel();
                        sleepTimer = new SleepTimer(this, timeCountdown * 60000).start();
                    }
                    break;
                }
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * Focus changes have no effect on playback.
     */
    @Override
    public final void onAudioFocusChange(int focusChange) {
        // No implementation
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Every client gets the same binder instance.
        return binder;
    }
}
