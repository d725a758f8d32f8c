/*
 * Shows a full-screen music lock screen as an overlay window from a started service, built when an
 * "open_lock_screen" intent arrives and torn down by removeLockView when the service is destroyed.
 * onStartCommand creates the window parameters, inflates the layout and adds it to the
 * WindowManager. setupViews then binds the controls and draws song info, shuffle and repeat icons
 * from static PlayerState, and a TIME_TICK receiver is registered. onClick changes PlayerState or
 * sends playback intents, saves shuffle and repeat to default SharedPreferences and broadcasts a
 * widget update. The static isShowing flag and serviceHandler expose this service's state to other
 * code.
 */
package com.base.audio.video.videoplayer.music.service;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.audio.video.videoplayer.music.receiver.MusicWidgetProvider;
import com.base.audio.video.videoplayer.music.visualizer.VisualizerMiniView;
import com.videomusic.videoplayer.video.music.player.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import unnamed.LockTouchListener;
import unnamed.ReceiverCompat;
import unnamed.PostRunnable;
import unnamed.SongItem;
import unnamed.TouchConsumer;
import unnamed.PlayerState;
import unnamed.TimeTickReceiver;
import unnamed.VisualizerManager;
import unnamed.ServiceHandler;
import unnamed.PermissionUtils;

public class LockService extends Service implements View.OnClickListener {
    /**
     * Set in onCreate and nulled in onDestroy, so other code sees null whenever no instance is
     * alive.
     */
    public static ServiceHandler serviceHandler;
    public ImageView songThumbnail, playPauseButton, slideArrow;
    public ImageView shuffleButton, repeatButton;
    public TextView timeText, dateText;
    public TextView songTitle, songArtist;
    public TimeTickReceiver timeTickReceiver;
    public SimpleDateFormat dateFormat, timeFormat;
    public SharedPreferences prefs;
    /**
     * Becomes true only after the view is added and the time receiver is registered;
     * removeLockView resets it.
     */
    public static boolean isShowing = false;
    public final LockTouchListener touchListener = new LockTouchListener(this);
    public WindowManager windowManager;
    public LayoutInflater inflater = null;
    public WindowManager.LayoutParams layoutParams;
    /**
     * lockView and windowManager are both non-null exactly while the overlay is built; each method
     * that touches the view checks them.
     */
    public View lockView = null;
    public RelativeLayout foregroundLayout = null;

    public AnimationDrawable slideAnimation;
    /**
     * Stays 0 until setupViews reads the display width in pixels.
     */
    public int screenWidth = 0;

    /**
     * Does nothing unless the overlay was built. The receiver field is nulled after unregistering
     * so a second call cannot unregister it again, which would throw IllegalArgumentException.
     */
    public final void removeLockView() {
        if (this.windowManager != null && this.lockView != null) {
            TimeTickReceiver timeTickReceiver = this.timeTickReceiver;
            if (timeTickReceiver != null) {
                unregisterReceiver(timeTickReceiver);
                this.timeTickReceiver = null;
            }
            AnimationDrawable animationDrawable = this.slideAnimation;
            if (animationDrawable != null && animationDrawable.isRunning()) {
                this.slideAnimation.stop();
            }
            // The view may never have been attached if addView threw; removeView on an unattached
            // view would throw, so the parent is checked first.
            if (this.lockView.getParent() != null) this.windowManager.removeView(this.lockView);
            VisualizerManager.instance.miniView = null;
            this.lockView = null;
            // Clearing both fields makes updateSongInfo return early and lets a later
            // "open_lock_screen" build the overlay again.
            this.windowManager = null;
            isShowing = false;
        }
    }

    /**
     * Requires lockView to be inflated. It is called once from onStartCommand, right after
     * addView.
     */
    public final void setupViews() {
        VisualizerManager visualizerManager = VisualizerManager.instance;
        VisualizerMiniView miniView = lockView.findViewById(R.id.visualizer_mini_view);
        Log.d("VisualizerManager", "setupView()");
        visualizerManager.miniView = miniView;
        foregroundLayout = lockView.findViewById(R.id.lockscreen_forground_layout);
        foregroundLayout.setOnTouchListener(touchListener);
        screenWidth = getResources().getDisplayMetrics().widthPixels;


        slideArrow = lockView.findViewById(R.id.slide_raw);
        slideArrow.setBackgroundResource(R.drawable.slide_raw);
        // The cast holds only if R.drawable.slide_raw is an animation drawable; otherwise this
        // throws ClassCastException.
        slideAnimation = (AnimationDrawable) slideArrow.getBackground();
        slideAnimation.start();
        songTitle = lockView.findViewById(R.id.song_title);
        songArtist = lockView.findViewById(R.id.song_artist);

        songThumbnail = lockView.findViewById(R.id.song_thumbnail);
        playPauseButton = lockView.findViewById(R.id.btn_play_pause);
        dateText = lockView.findViewById(R.id.text_date);
        timeText = lockView.findViewById(R.id.text_time);
        shuffleButton = lockView.findViewById(R.id.btn_shuffle);
        repeatButton = lockView.findViewById(R.id.btn_repeat);


        // For example, Monday 5 January at 14:05 formats as "Mon, Jan 05" and "14:05"; day and
        // month names follow the default locale.
        dateFormat = new SimpleDateFormat("EEE, MMM dd", Locale.getDefault());
        timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        // Posting queues the runnable on the view's message queue, so it runs after this method
        // returns rather than inline.
        lockView.post(new PostRunnable(16, this));
        shuffleButton.setOnClickListener(this);
        repeatButton.setOnClickListener(this);
        lockView.findViewById(R.id.btn_play_pause).setOnClickListener(this);

        lockView.findViewById(R.id.btn_next_song).setOnClickListener(this);
        lockView.findViewById(R.id.btn_pre_song).setOnClickListener(this);
        // Must come after the lookups above, because updateSongInfo writes into songTitle,
        // songArtist, songThumbnail and playPauseButton.
        updateSongInfo();
        if (PlayerState.shuffleEnabled) {
            shuffleButton.setImageResource(R.drawable.ic_shuffle_on);
        } else {
            shuffleButton.setImageResource(R.drawable.ic_shuffle_off);
        }
        // The repeat-one icon needs both flags set. With repeatOne true and repeatAll false, the
        // off icon is shown.
        if (PlayerState.repeatOne && PlayerState.repeatAll) {
            repeatButton.setImageResource(R.drawable.ic_baseline_repeat_one_24);
        } else if (PlayerState.repeatAll) {
            repeatButton.setImageResource(R.drawable.ic_repeat_on);
        } else {
            repeatButton.setImageResource(R.drawable.ic_repeat_off);
        }
    }

    /**
     * Callable at any time: while the overlay is not built it changes nothing.
     */
    public final void updateSongInfo() {
        if (windowManager == null) {
            return;
        }
        if (lockView == null) {
            return;
        }
        ArrayList<SongItem> songs = PlayerState.queue;
        // With an empty queue, only the placeholder texts are set; the thumbnail and play/pause
        // icon keep whatever they showed before.
        if (songs.isEmpty()) {
            songTitle.setText(R.string.no_song_selected);
            songArtist.setText(R.string.no_artist);
            return;
        }
        // position must be a valid index in songs, or get throws.
        SongItem song = songs.get(PlayerState.position);
        songTitle.setText(song.title);
        songArtist.setText(song.artist);
        // Clears any previous artwork; no bitmap is loaded here.
        songThumbnail.setImageBitmap(null);
        if (windowManager != null && lockView != null) {
            if (PlayerState.isPaused) {
                playPauseButton.setImageResource(R.drawable.btn_control_play);
            } else {
                playPauseButton.setImageResource(R.drawable.btn_control_pause);
            }
        }
    }

    /**
     * Collects the ids of every MusicWidgetProvider widget and sends them in an explicit
     * ACTION_APPWIDGET_UPDATE broadcast so the provider redraws with the new shuffle or repeat
     * state.
     */
    public final void updateWidgets() {
        AppWidgetManager manager = AppWidgetManager.getInstance(getApplicationContext());
        int[] ids;
        ids = manager.getAppWidgetIds(new ComponentName(getApplicationContext(), MusicWidgetProvider.class));
        Intent update = new Intent(getApplicationContext(), MusicWidgetProvider.class);
        update.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        getApplicationContext().sendBroadcast(update);
    }

    @Override
    public final void onClick(View view) {
        // Clicks on views with any other id fall to default and are ignored.
        switch (view.getId()) {
            default:
                break;
            case R.id.btn_next_song:
                PermissionUtils.playNext(this);
                break;
            case R.id.btn_play_pause:
                // The action is chosen from isPaused at click time. The button icon is not changed
                // here; updateSongInfo draws it.
                if (PlayerState.isPaused) {
                    PermissionUtils.play(this);
                } else {
                    PermissionUtils.pause(this);
                }
                break;
            case R.id.btn_pre_song:
                // Previous is sent as an explicit "action_previous" intent to PlaybackService,
                // while next goes through PermissionUtils.playNext.
                Intent previousIntent = new Intent(this, PlaybackService.class);
                previousIntent.setAction("action_previous");
                PermissionUtils.startPlaybackService(this, previousIntent);
                break;
            case R.id.btn_repeat:
                // Only entering repeat-one and returning to off send message 10, carrying the new
                // repeat-one value. For example, with repeatAll true and repeatOne false, a click
                // sets repeatOne to true and sends (10, true).
                if (!PlayerState.repeatAll) { // Off -> repeat all
                    PlayerState.repeatAll = true;
                    repeatButton.setImageResource(R.drawable.ic_repeat_on);
                } else if (!PlayerState.repeatOne) { // Repeat all -> repeat one
                    PlayerState.repeatOne = true;
                    repeatButton.setImageResource(R.drawable.ic_baseline_repeat_one_24);
                    PlaybackService.controller.sendMessage(PlaybackService.controller.obtainMessage(10, true));
                } else { // Repeat one -> off
                    PlayerState.repeatOne = false;
                    PlayerState.repeatAll = false;
                    repeatButton.setImageResource(R.drawable.ic_repeat_off);
                    PlaybackService.controller.sendMessage(PlaybackService.controller.obtainMessage(10, false));
                }
                // Write to settings
                SharedPreferences.Editor editor = prefs.edit();
                // Both flags are written together so the saved pair always matches the in-memory
                // state; apply writes asynchronously.
                editor.putBoolean("pref_repeat_one", PlayerState.repeatOne);
                editor.putBoolean("pref_repeat_all", PlayerState.repeatAll);
                editor.apply();
                updateWidgets();
                break;
            case R.id.btn_shuffle:
                // The flag is flipped and saved before reshuffle runs, so reshuffle sees the new
                // value.
                PlayerState.shuffleEnabled = !PlayerState.shuffleEnabled;
                prefs.edit().putBoolean("pref_shuffle", PlayerState.shuffleEnabled).apply();
                PlayerState.reshuffle();
                if (PlayerState.shuffleEnabled) {
                    shuffleButton.setImageResource(R.drawable.ic_shuffle_on);
                } else {
                    shuffleButton.setImageResource(R.drawable.ic_shuffle_off);
                }
                updateWidgets();
                break;
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }


    @Override
    public final void onCreate() {
        super.onCreate();
        // prefs must exist before any click, because onClick writes to it without a null check.
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        serviceHandler = new ServiceHandler(3, this);
    }


    @Override
    public final void onDestroy() {
        serviceHandler = null;
        // removeLockView unregisters the time receiver and detaches the overlay, so neither
        // outlives the service.
        removeLockView();
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // An intent with no action does nothing.
        if (intent.getAction() == null) {
            return Service.START_NOT_STICKY;
        }
        switch (intent.getAction()) {
            case "open_lock_screen":
                // A repeated open request while the overlay exists is ignored, so only one overlay
                // is ever added.
                if (windowManager == null && lockView == null) {
                    // TYPE_APPLICATION_OVERLAY is used from API 26 and TYPE_SYSTEM_ERROR below
                    // that; adding either needs the draw-over-other-apps permission.
                    layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.MATCH_PARENT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
                    layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    // This assignment replaces the flags given to the constructor, leaving only
                    // FLAG_TRANSLUCENT_STATUS.
                    layoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                    if (windowManager == null) {
                        // "window" and "layout_inflater" are the values of Context.WINDOW_SERVICE
                        // and Context.LAYOUT_INFLATER_SERVICE.
                        windowManager = (WindowManager) getSystemService("window");
                    }
                    if (inflater == null) {
                        inflater = (LayoutInflater) getSystemService("layout_inflater");
                    }
                    if (lockView == null) {
                        lockView = inflater.inflate(R.layout.view_lockscreen, null);
                    }
                    try {
                        if (windowManager != null && lockView != null && layoutParams != null) {
                            // The root gets the shared TouchConsumer listener, while the
                            // foreground layout gets touchListener in setupViews.
                            lockView.setOnTouchListener(TouchConsumer.instance);
                            windowManager.addView(lockView, layoutParams);
                            setupViews();
                            timeTickReceiver = new TimeTickReceiver(5, this);
                            // On API 33 and later registration goes through
                            // ReceiverCompat.register instead of calling registerReceiver
                            // directly.
                            if (Build.VERSION.SDK_INT >= 33) {
                                ReceiverCompat.register(this, timeTickReceiver, new IntentFilter("android.intent.action.TIME_TICK"));
                            } else {
                                registerReceiver(timeTickReceiver, new IntentFilter("android.intent.action.TIME_TICK"));
                            }
                            isShowing = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        stopSelf();
                    }
                }
                return Service.START_NOT_STICKY;
            case "stop_foreground":
                // Stopping leads to onDestroy, which removes the overlay.
                stopSelf();
                return Service.START_NOT_STICKY;
        }
        // Actions other than the two above are ignored, and the service is not restarted if
        // killed.
        return Service.START_NOT_STICKY;
    }
}
