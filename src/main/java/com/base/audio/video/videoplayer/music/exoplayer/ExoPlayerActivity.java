/*
 * Runs a full-screen video player screen around an ExoPlayer that the ErrorCallback registry
 * builds and keeps under the key playerId. A video arrives in one of two ways: as an ACTION_VIEW
 * intent, which marks it external and gives it no queue, or as extras naming an item of the shared
 * VideoQueue. handleIntent fills videoPath, videoUri and resumePosition, and preparePlayer builds
 * the player from them, so handleIntent must run first. Playback callbacks drive the loading view,
 * the error dialog, the up-next countdown and banner visibility. saveCurrentPosition and the
 * lifecycle methods write progress, history and the last-played video to SharedPreferences, while
 * picture-in-picture, the sleep timer, the control lock and the dialog fragments share the same
 * fields.
 */
package com.base.audio.video.videoplayer.music.exoplayer;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Rational;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.lifecycle.ViewModelProvider;

import com.base.audio.video.videoplayer.music.MyApplication;
import com.base.audio.video.videoplayer.music.activity.MainActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.videomusic.videoplayer.video.music.player.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ReceiverCompat;
import unnamed.TimerFragment;
import unnamed.VideoItem;
import unnamed.ActivityCallbacks;
import unnamed.PlayerViewCallback;
import unnamed.PlaybackListener;
import unnamed.StoragePermission;
import unnamed.ActivityRunnable;
import unnamed.SettingsFragment;
import unnamed.DialogButtonListener;
import unnamed.PlayerControlCallback;
import unnamed.ActivityReceiver;
import unnamed.PlayerViewModel;
import unnamed.ActivityListener;
import unnamed.ErrorCallback;
import unnamed.SeekValueTransformer;
import unnamed.VolumeChangeListener;
import unnamed.PlayerState;
import unnamed.PipCompat;
import unnamed.VolumeDownListener;
import unnamed.PermissionRequester;
import unnamed.BrightnessFragment;
import unnamed.SpeedFragment;
import unnamed.VideoQueue;
import unnamed.VolumeUpListener;
import unnamed.PlaylistFragment;
import unnamed.ButtonClickListener;
import unnamed.ActivityObserver;
import unnamed.PermissionUtils;
import unnamed.DismissListener;

/**
 * Handles its own buttons through onClick, and onCreate sets the activity as
 * playerView.controlCallback so the player view can call back into it.
 */
public class ExoPlayerActivity extends AppCompatActivity implements View.OnClickListener, PlayerControlCallback, PlayerViewCallback {
    public static final int DEFAULT_INDEX = 0;

    /**
     * Becomes true on STATE_ENDED or when a load fails. While it is true, onStop, onDestroy and
     * onBackPressed skip writing the last-video keys, and onStop does not pause or capture the
     * position.
     */
    public boolean playbackEnded = false;

    public PermissionRequester permissionHelper;
    public ImageView lockButton;
    public DiscreteSeekBar positionSeekBar;
    public View controlsLayout;
    public View loadingLayout;
    public View mainContainer;
    public View backwardLayout;
    public View forwardLayout;
    public View playPauseButton;
    public ExoPlayerView playerView = null;
    public MediaSource mediaSource;
    public View errorView;

    /**
     * Set in onStop and cleared in onStart and onNewIntent. While it is true, showPlaybackError
     * shows no dialog, and leaving picture-in-picture closes the screen instead of restoring the
     * controls.
     */
    public boolean stopped = false;
    /**
     * Toggled by the lock button. While it is true the time bar, the seek bar and most controls
     * are disabled or hidden, and the screen orientation is pinned.
     */
    public boolean locked;
    public DefaultTimeBar timeBar;
    public ExoPlayer player;

    public String videoPath;
    public Uri videoUri;
    public long videoId = 0L;
    public String folderName = "";
    public String videoTitle = "";
    public PopupMenu popupMenuHelper;
    public ImageView speedButton;
    public FrameLayout bannerAdPortrait, bannerAdLandscape;
    public SharedPreferences prefs;
    public AlertDialog errorDialog, volumeDialog;
    public View nextButton;
    /**
     * Window index and position captured in onStop and reloadWithSubtitles, kept across recreation
     * by onSaveInstanceState, and passed to seekTo when the player is rebuilt.
     */
    public int resumeWindow;
    /**
     * Milliseconds to resume from. It is filled from the intent extra, the stored per-video JSON
     * or the saved instance state.
     */
    public long resumePosition;
    /**
     * Copied from player.getDuration() once the player is ready, and used as the seek bar maximum.
     */
    public long videoDuration;
    public boolean playerFullscreen = false;
    public Toolbar toolbar;
    public View pitchButton;
    /**
     * Holds an ActivityInfo orientation constant. -1 is SCREEN_ORIENTATION_UNSPECIFIED (follow the
     * sensor), 0 is LANDSCAPE and 1 is PORTRAIT, and onBackPressed and the lock button compare
     * against these raw values.
     */
    public int orientationMode;
    public BrightnessFragment brightnessFragment;
    /**
     * Brightness as a percentage from 0 to 100, handed to BrightnessFragment as "key_brightness"
     * and updated when that fragment is dismissed.
     */
    public int brightnessLevel;
    public TimerFragment timerFragment;
    public SettingsFragment settingsFragment;
    public PlaylistFragment playlistFragment;
    public SpeedFragment speedFragment;
    /**
     * Wall-clock millisecond at which the sleep timer ends, or 0 when no timer is set.
     */
    public long timerEndTime;
    /**
     * Registered as a field initializer, so it is registered before the activity starts, as the
     * activity result API requires. GetContent results are delivered to ActivityCallbacks.
     */
    public final ActivityResultLauncher<String> resultLauncher = registerForActivityResult(
            new ActivityResultContracts.GetContent(), new ActivityCallbacks(this));
    /**
     * Runs timerRunnable on the thread that created the activity. onStart posts it and onStop
     * removes it.
     */
    public final Handler mainHandler = new Handler();
    public final ActivityRunnable timerRunnable = new ActivityRunnable(this, 0);
    public final Handler timerHandler = new Handler();
    public Toast exitToast;
    public boolean exitPending = false;
    public float playbackSpeed = 1.0f;
    public float playbackPitch = 1.0f;
    /**
     * Key of this screen's player in the ErrorCallback registry. handleIntent sets it to 2 for
     * external videos and 4097 for queued ones, so the two kinds never share an entry.
     */
    public int playerId = 4097;
    /**
     * Cleared when the screen exits through onBackPressed or onResume, which already saved and
     * released. onDestroy then does not write the last-video keys or release the player a second
     * time.
     */
    public boolean saveStateOnDestroy = true;
    /**
     * True for videos opened through ACTION_VIEW. These have no queue, so next, previous, the
     * playlist, up-next and the saving of last-played state are all skipped.
     */
    public boolean externalVideo = false;
    /**
     * Created only on API 26 and later in onCreate. enterPip and updatePipActions reuse it, so the
     * aspect ratio and actions set earlier stay on the builder.
     */
    public PictureInPictureParams.Builder pipParamsBuilder;
    /**
     * Non-null only while in picture-in-picture. It receives the "media_control" broadcasts sent
     * by the PiP action buttons.
     */
    public ActivityReceiver mediaControlReceiver;
    public ImageView pipButton;

    /**
     * Reset to 5 each time the up-next screen is shown, just before nextVideoRunnable is posted.
     */
    public int nextVideoCountdown = 5;

    public final Handler nextVideoHandler = new Handler(Looper.getMainLooper());
    public final ActivityRunnable nextVideoRunnable = new ActivityRunnable(this, 1);

    public final Handler hideHandler = new Handler();
    public final ActivityRunnable hideControlsRunnable = new ActivityRunnable(this, 2);

    /**
     * Time of the last accepted click. onClick drops any click less than 300 ms after it.
     */
    public long lastClickTime;
    public ImageView aspectRatioButton;
    public ImageView subtitlesButton;
    public View previousButton;
    public View playlistButton;
    public View brightnessButton;

    /**
     * True while the player runs with a merged subtitle source. The subtitles button then turns
     * subtitles off instead of opening the picker menu.
     */
    public boolean subtitlesEnabled = false;
    public Uri subtitleUri;

    /**
     * Listens for the stop-play action. It is registered in onCreate and unregistered in
     * onDestroy, so it lives for the whole activity.
     */
    public final ActivityReceiver stopReceiver = new ActivityReceiver(this, 0);

    public ImageView nextVideoThumb;
    public TextView nextVideoTitle;
    public TextView nextVideoInfo;
    public View nextVideoLayout;
    public TextView upNextTime;

    /**
     * Closes the playlist sheet only if it is attached, because dismissing a fragment that was
     * never added would fail.
     */
    public final void dismissPlaylist() {
        if (playlistFragment != null && playlistFragment.isAdded()) {
            playlistFragment.dismiss();
        }
    }

    /**
     * Moves straight to the queue's next item, hiding the up-next screen. In picture-in-picture it
     * returns right after starting playback, leaving the playlist adapter and dialogs alone
     * because no UI is visible.
     */
    public final void updateNextVideo() {
        if (externalVideo) return;

        nextVideoLayout.setVisibility(View.GONE);
        playVideo(VideoQueue.getInstance().next());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isPipFeatureAvailable() && hasPipPermission() && isInPictureInPictureMode()) {
            return;
        }

        // Refreshes the now-current row and the row before it, so the old and new playing items
        // are both redrawn. Index 0 wraps to the last row: with 5 videos, moving to index 0
        // updates rows 0 and 4.
        if (playlistFragment != null && playlistFragment.adapter != null) {
            int position = VideoQueue.getInstance().currentIndex();
            playlistFragment.adapter.notifyItemChanged(position);
            if (position == 0) {
                playlistFragment.adapter.notifyItemChanged(VideoQueue.getInstance().videos.size() - 1, "UPDATE_VIDEO_INFO");
            } else {
                playlistFragment.adapter.notifyItemChanged(position - 1, "UPDATE_VIDEO_INFO");
            }
        }
        dismissDialogs();
    }

    /**
     * Shows the up-next screen with the next queue item's title, info and thumbnail, then starts
     * the countdown runnable. A queue with a single video skips the screen and goes straight
     * through updateNextVideo.
     */
    public final void showNextVideo() {
        if (externalVideo) return;

        if (VideoQueue.getInstance().videos.size() == 1) {
            updateNextVideo();
            return;
        }

        VideoItem nextVideo = VideoQueue.getInstance().next();
        if (nextVideo == null) return;

        NativeAdView adView = (NativeAdView) nextVideoLayout.findViewById(R.id.ad_view);
        // The native ad inside the up-next card is hidden when ads are disabled or in landscape.
        // Otherwise its visibility is left unchanged.
        if (MyApplication.adsDisabled.get()) {
            adView.setVisibility(View.GONE);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            adView.setVisibility(View.GONE);
        }
        playerView.hideController();
        nextVideoLayout.setVisibility(View.VISIBLE);
        nextVideoTitle.setText(nextVideo.title);
        nextVideoInfo.setText(nextVideo.info);

        if (!isFinishing()) {
            // Off the main thread the request is tied to the application context. On the main
            // thread it is tied to a retained fragment, so it stops when the activity goes away.
            // A destroyed activity cannot own a new request. This throws instead of leaking
            // the load.
            if (isDestroyed()) {
                throw new IllegalArgumentException("You cannot start a load for a destroyed activity");
            }
            Glide.with(this).load(nextVideo.path).apply(new RequestOptions().override(300, 300)).into(nextVideoThumb);
        }

        // The countdown restarts from 5 on every showing. Posting the runnable immediately lets it
        // update the screen at once rather than after a delay.
        nextVideoCountdown = 5;
        nextVideoHandler.post(nextVideoRunnable);

        dismissPlaylist();
        dismissDialogs();
    }

    /**
     * Switches playback to a queue item. Picking the video that is already loaded only rewinds it
     * to 0 and shows Pause in the PiP actions, without rebuilding the player.
     */
    public final void playVideo(VideoItem video) {
        if (video == null) {
            return;
        }
        if (video.id == videoId && player != null) {
            player.seekTo(0L);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isPipFeatureAvailable() && hasPipPermission() && isInPictureInPictureMode()) {
                updatePipActions(R.drawable.ic_pip_pause, 2, 2, "Pause");
            }
            return;
        }
        // The position must be saved before videoId changes, because saveCurrentPosition stores it
        // under the current videoId.
        saveCurrentPosition();
        videoId = video.id;
        long currentId = VideoQueue.getInstance().currentId = videoId;
        // Reset before loadResumePosition so that a video with no stored progress, or unreadable
        // progress, starts at 0 instead of at the previous video's position.
        resumePosition = 0L;
        loadResumePosition(currentId);
        releasePlayer();
        videoPath = video.path;
        videoTitle = video.title;
        // preparePlayer reads the resumePosition loaded just above. The player was released first,
        // so the registry entry for playerId is free for the new player.
        preparePlayer(videoUri = Uri.fromFile(new File(videoPath)));
        toolbar.setTitle(videoTitle);
        // The new player starts without the subtitle source, so the icon is reset to match.
        subtitlesButton.setImageResource(R.drawable.ic_subtitles_off);
        saveHistory(video);
    }

    /**
     * Adds the video to the seen list and puts it at the head of the history.
     */
    public final void saveHistory(VideoItem video) {
        // Marks the video as seen once. The seen list is a comma-terminated id string, and
        // prefixing a comma lets contains match whole ids only: with "12,5," id 2 looks for ",2,"
        // in ",12,5," and is not found.
        if (video.isNew) {
            video.isNew = false;
            String seenVideos = prefs.getString("pref_list_seen_video", "");
            if (!("," + seenVideos).contains("," + videoId + ",")) {
                prefs.edit().putString("pref_list_seen_video",
                        seenVideos + videoId + ",").apply();
            }
        }

        // Moves videoId to the front of the history. Example: saved "3,5,7," with id 5 becomes
        // ",3,5,7,", the replace turns that into ",3,7,", substring drops the leading comma, and
        // the result is "5,3,7,".
        String history = videoId + ",";
        String savedHistory = prefs.getString("pref_list_history_video", "");
        if (!"".equals(savedHistory)) {
            history = history + ("," + savedHistory).replace("," + history, ",").substring(1);
        }
        // Keep only the 20 most recent entries
        String[] ids = history.split(",");
        // Cuts the list down to its first 20 ids. The trailing comma keeps the stored format the
        // same as the untrimmed case.
        if (ids.length > 20) {
            String trimmed = "";
            for (int i = 0; i < 20; i++) {
                trimmed = trimmed + ids[i] + ",";
            }
            history = trimmed;
        }
        prefs.edit().putString("pref_list_history_video", history).apply();
        // Flags the history as changed for MainActivity, records the playing path, and broadcasts
        // an update so other screens can refresh.
        MainActivity.historyChanged = true;
        MyApplication.currentVideoPath = videoPath;
        Intent intent = new Intent();
        intent.setAction("com.recorder_music.musicplayer.ACTION_UPDATE_HISTORY");
        sendBroadcast(intent);
    }

    /**
     * Asks AppOpsManager whether the user allows picture-in-picture for this app. This is separate
     * from isPipFeatureAvailable, which checks only the device. Below API 26 it is false.
     */
    public final boolean hasPipPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && ((AppOpsManager) getSystemService(Context.APP_OPS_SERVICE))
                .checkOpNoThrow("android:picture_in_picture", android.os.Process.myUid(), getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Called when playback starts or pauses. It swaps the PiP play/pause action, starts or cancels
     * the auto-hide of the controls, saves progress on pause, and outside PiP shows the banner for
     * the current orientation only while paused.
     */
    public final void onPlayingChanged(boolean playing) {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.O && isPipFeatureAvailable()) {
            if (playing) {
                updatePipActions(R.drawable.ic_pip_pause, 2, 2, "Pause");
            } else {
                updatePipActions(R.drawable.ic_pip_play, 1, 1, "Play");
            }
        }
        if (playing) {
            // Removing before posting keeps only one hide runnable queued when play events repeat.
            hideHandler.removeCallbacks(hideControlsRunnable);
            hideHandler.post(hideControlsRunnable);
        } else {
            hideHandler.removeCallbacks(hideControlsRunnable);
        }
        if (!playing) {
            saveCurrentPosition();
        }
        // Banners are left untouched in picture-in-picture, since the window is too small for
        // them.
        if (sdk < Build.VERSION_CODES.O || !isPipFeatureAvailable() || !hasPipPermission() || !isInPictureInPictureMode()) {
            if (MyApplication.adsDisabled.get()) {
                bannerAdPortrait.setVisibility(View.GONE);
                bannerAdLandscape.setVisibility(View.GONE);
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                bannerAdPortrait.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the banner's space in the layout while playing,
                // so the controls do not shift when playback pauses.
                bannerAdLandscape.setVisibility(playing ? View.INVISIBLE : View.VISIBLE);
            } else {
                bannerAdLandscape.setVisibility(View.GONE);
                bannerAdPortrait.setVisibility(playing ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }

    /**
     * Enters picture-in-picture and hides the toolbar, controls and dialogs once the system
     * accepts. It returns false when there is no player, the API level is below 26, the system
     * refuses, or any exception is thrown.
     */
    public final boolean enterPip() {
        try {
            if (player != null) {
                int sdk = Build.VERSION.SDK_INT;
                if (sdk >= Build.VERSION_CODES.O) {
                    // A 1:1 aspect ratio is set only once a video format is known. Otherwise the
                    // builder keeps whatever ratio it already had.
                    if (player.getVideoFormat() != null) {
                        pipParamsBuilder.setAspectRatio(new Rational(1, 1));
                        if (sdk >= Build.VERSION_CODES.S) {
                            PipCompat.configureApi31(pipParamsBuilder);
                        }
                    }
                    if (!enterPictureInPictureMode(pipParamsBuilder.build())) {
                        return false;
                    }
                    hideOverlays();
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Follows ExoPlayer's playback state: buffering, ready and ended.
     */
    public final void onPlaybackStateChanged(int state) {
        if (state == Player.STATE_BUFFERING) {
            loadingLayout.setVisibility(View.VISIBLE);
        } else if (state == Player.STATE_READY) {
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.dismiss();
            }
            errorView.setVisibility(View.GONE);
            long duration = videoDuration = player.getDuration();
            // The duration in milliseconds is cast to int for the seek bar maximum.
            positionSeekBar.setMax((int) duration);
            if (player.isPlaying()) {
                hideHandler.removeCallbacks(hideControlsRunnable);
                hideHandler.post(hideControlsRunnable);
            }
            loadingLayout.setVisibility(View.GONE);
            // PlayerState.readyNotified guards the call, so PermissionUtils.onVideoReady runs only
            // until that flag is set.
            if (!PlayerState.readyNotified) {
                PermissionUtils.onVideoReady(getApplicationContext());
            }
            playbackEnded = false;
        } else if (state == Player.STATE_ENDED) {
            loadingLayout.setVisibility(View.GONE);
            saveCurrentPosition();
            playbackEnded = true;
            // Playback finished, so the last-video entry is cleared. The next launch will not
            // offer to resume a video that has already ended.
            prefs.edit().putBoolean("play_last_video", false).apply();
            prefs.edit().putLong("last_video_time", 0L).apply();
            resumePosition = 0L;
            // In picture-in-picture there is no room for the up-next card, so the next video
            // starts at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isPipFeatureAvailable() && hasPipPermission() && isInPictureInPictureMode()) {
                updatePipActions(R.drawable.ic_pip_play, 1, 1, "Play");
                updateNextVideo();
            } else {
                long lastNoRate = prefs.getLong("last_time_no_rate", 0L);
                long lastRate = prefs.getLong("last_time_rate_app", 0L);
                // Both timestamps must be older than their thresholds: 259200000 ms (72 hours)
                // since "last_time_no_rate" and 2592000000 ms (720 hours) since
                // "last_time_rate_app". When both hold and rating is enabled, both keys are reset
                // to 0 and the method returns without showing the up-next screen.
                if (MyApplication.rateEnabled && System.currentTimeMillis() - lastNoRate > 259200000L
                        && System.currentTimeMillis() - lastRate > 2592000000L) {
                    prefs.edit().putLong("last_time_no_rate", 0L).apply();
                    prefs.edit().putLong("last_time_rate_app", 0L).apply();
                    return;
                }
                showNextVideo();
            }
        }
    }

    /**
     * Reads the per-video JSON stored by saveCurrentPosition. A video at 100 percent or more is
     * rewound to 0 and stored that way. A missing key throws JSONException, which is caught,
     * leaving resumePosition as it was.
     */
    public final void loadResumePosition(long id) {
        String saved = prefs.getString("video_id_" + id, "");
        if (!TextUtils.isEmpty(saved)) {
            try {
                JSONObject videoData = new JSONObject(saved);
                if (videoData.getInt("seen_percent") >= 100) {
                    resumePosition = 0L;
                    videoData.put("seen_percent", 0);
                    videoData.put("current_duration", 0);
                    prefs.edit().putString("video_id_" + id, videoData.toString()).apply();
                    return;
                }
                resumePosition = videoData.getLong("current_duration");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Strips the screen down to the bare video for picture-in-picture. It closes the toolbar menu,
     * hides the toolbar and buttons, turns off the player's controller, and dismisses every dialog
     * and popup.
     */
    public final void hideOverlays() {
        toolbar.getMenu().close();
        toolbar.setVisibility(View.GONE);
        controlsLayout.setVisibility(View.GONE);
        playerView.setUseController(false);
        dismissDialogs();
        if (popupMenuHelper != null) {
            popupMenuHelper.dismiss();
        }
    }

    /**
     * Closes each dialog that is currently attached or showing. Every fragment is checked with
     * isAdded, because a fragment that was created but never shown cannot be dismissed.
     */
    public final void dismissDialogs() {
        if (timerFragment != null && timerFragment.isAdded()) {
            timerFragment.dismiss();
        }

        if (settingsFragment != null && settingsFragment.isAdded()) {
            settingsFragment.dismiss();
        }

        if (speedFragment != null && speedFragment.isAdded()) {
            speedFragment.dismiss();
        }

        if (volumeDialog != null && volumeDialog.isShowing()) {
            volumeDialog.dismiss();
        }

        if (brightnessFragment != null && brightnessFragment.isAdded()) {
            // screenBrightness is a 0 to 1 fraction, so 0.42 becomes 42. A negative value, such as
            // -0.01 turning into -1, is not stored, so the last level stays.
            int currentBrightness = (int) (brightnessFragment.layoutParams.screenBrightness * 100);
            if (currentBrightness >= 0) {
                brightnessLevel = currentBrightness;
            }
            brightnessFragment.dismiss();
        }

        if (popupMenuHelper != null) {
            popupMenuHelper.dismiss();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Return from the storage-access request. On success the intent is parsed again and the
        // player is built. Otherwise the access request is shown again with the same request code.
        if (requestCode == 1233) {
            if (PermissionUtils.hasStorageAccess(this)) {
                handleIntent(getIntent());
                preparePlayer(videoUri);
            } else {
                StoragePermission.requestAccess(this, 1233, new DialogButtonListener(this, 1));
            }
        }
    }

    @Override
    public final void onBackPressed() {
        if (nextVideoLayout.getVisibility() == View.VISIBLE) return;

        if (exitPending) {
            hideHandler.removeCallbacks(hideControlsRunnable);

            if (exitToast != null) exitToast.cancel();

            // Stores the title, path, id and position, so the main screen can offer to continue
            // this video later.
            if (!playbackEnded && !externalVideo) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("play_last_video", true);
                editor.putString("last_video_title", videoTitle);
                editor.putString("last_video_path", videoPath);
                editor.putLong("last_video_id", videoId);
                editor.putLong("last_video_time", player != null ? Math.max(0L, player.getContentPosition()) : 0L);
                editor.apply();
            }

            int orientation = getResources().getConfiguration().orientation;
            // Returns to portrait on exit if the screen was forced to landscape (mode 0), or if it
            // follows the sensor (-1) and is currently landscape.
            if (orientationMode != -1) {
                if (orientationMode == 0) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            if (player != null) {
                saveCurrentPosition();
            }
            // Saved and released here, so onDestroy must not write the last-video keys again from
            // a released player.
            saveStateOnDestroy = false;
            releasePlayer();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                sendBroadcast(new Intent("com.recorder_music.musicplayer.ACTION_UPDATE_LAST_PLAY_BUTTON"));
                finishAndRemoveTask();
            } else {
                finish();
            }
        } else {
            exitPending = true;
            exitToast = Toast.makeText(this, R.string.press_back_again_to_exit, Toast.LENGTH_SHORT);
            exitToast.show();

            // After 2000 ms a runnable (ActivityRunnable mode 3) runs on the main looper. That
            // window is the time allowed for the second press.
            new Handler(Looper.getMainLooper()).postDelayed(new ActivityRunnable(this, 3), 2000);
        }
    }

    /**
     * Dispatches the player's buttons. Clicks closer than 300 ms to the previous accepted one are
     * dropped, so a double tap cannot open two dialogs or skip two videos.
     */
    @Override
    public final void onClick(View view) {
        if (System.currentTimeMillis() - lastClickTime < 300) return;

        lastClickTime = System.currentTimeMillis();

        switch (view.getId()) {
            case R.id.btn_aspect_ratio: {
                // The menu listener and dismiss listener are separate objects. The popup is also
                // stored so that hideOverlays and dismissDialogs can close it.
                popupMenuHelper = new PopupMenu(this, view);

                popupMenuHelper.inflate(R.menu.popup_menu_aspect_ratio);

                popupMenuHelper.setOnMenuItemClickListener(new ActivityObserver(this));
                popupMenuHelper.show();
                popupMenuHelper.setOnDismissListener(new ActivityCallbacks(this));
                return;
            }
            case R.id.btn_brightness: {
                // The fragment starts from the stored percentage and is kept in
                // brightnessFragment, so dismissDialogs can read its final value back.
                int brightnessLevel = this.brightnessLevel;
                BrightnessFragment fragment = new BrightnessFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("key_brightness", brightnessLevel);
                fragment.setArguments(bundle);
                brightnessFragment = fragment;
                fragment.show(getSupportFragmentManager(), brightnessFragment.getTag());
                return;
            }
            case R.id.btn_lock: {
                // Locking pins the current physical rotation by mapping the display rotation to
                // the matching requested orientation. For example, ROTATION_270 becomes
                // REVERSE_LANDSCAPE, so turning the device does not rotate the video.
                locked = !locked;

                int controlsVisibility;
                if (locked) {
                    lockButton.setImageResource(R.drawable.ic_lock);
                    timeBar.setEnabled(false);
                    positionSeekBar.setEnabled(false);
                    int rotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
                    if (rotation == Surface.ROTATION_0) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else if (rotation == Surface.ROTATION_90) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else if (rotation == Surface.ROTATION_180) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    } else if (rotation == Surface.ROTATION_270) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    }
                    controlsVisibility = View.INVISIBLE;
                } else {
                    lockButton.setImageResource(R.drawable.ic_unlock);
                    timeBar.setEnabled(true);
                    positionSeekBar.setEnabled(true);
                    // Unlocking returns to sensor rotation only when the user's mode is -1. A
                    // fixed landscape or portrait choice stays as it was.
                    if (orientationMode == -1) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    controlsVisibility = View.VISIBLE;
                }

                // The volume menu item is only shown when PiP exists, because the PiP button
                // itself serves as the volume button on devices without PiP.
                if (isPipFeatureAvailable()) {
                    toolbar.getMenu().findItem(R.id.action_volume).setVisible(!locked);
                }
                toolbar.getMenu().findItem(R.id.action_timer).setVisible(!locked);
                toolbar.getMenu().findItem(R.id.action_rotate).setVisible(!locked);

                controlsLayout.setVisibility(locked ? View.GONE : View.VISIBLE);
                // Locked controls become INVISIBLE rather than GONE, so the lock button keeps its
                // position while the rest disappear.
                subtitlesButton.setVisibility(controlsVisibility);
                playPauseButton.setVisibility(controlsVisibility);
                speedButton.setVisibility(controlsVisibility);
                aspectRatioButton.setVisibility(controlsVisibility);
                nextButton.setVisibility(controlsVisibility);
                previousButton.setVisibility(controlsVisibility);
                pitchButton.setVisibility(controlsVisibility);
                playlistButton.setVisibility(controlsVisibility);
                brightnessButton.setVisibility(controlsVisibility);
                pipButton.setVisibility(controlsVisibility);
                return;
            }
            case R.id.btn_next:
                // Next and previous do nothing for external videos or for a queue with one entry.
                if (!externalVideo && VideoQueue.getInstance().videos.size() != 1) {
                    playVideo(VideoQueue.getInstance().next());
                }
                return;
            case R.id.btn_pip:
                // On devices without picture-in-picture, onCreate gives this button a volume icon,
                // and here it opens the volume dialog.
                if (!isPipFeatureAvailable()) {
                    showVolumeDialog();
                    return;
                }
                // Without the app-op permission, a dialog offers to open the settings screen
                // through DialogButtonListener mode 2.
                if (!hasPipPermission()) {
                    new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                            .setTitle("PIP")
                            .setMessage(R.string.msg_enable_pip_mode)
                            .setPositiveButton(R.string.menu_setting, new DialogButtonListener(this, 2))
                            .setNegativeButton(android.R.string.cancel, null)
                            .create()
                            .show();
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (!enterPip()) {
                        Toast.makeText(this, R.string.msg_pip_mode_error, Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                break;
            // The pitch button falls through to the shared SettingsFragment below the switch.
            case R.id.btn_pitch:
                break;
            case R.id.btn_playing_list:
                // The playlist needs a non-empty queue and a queued video. Playback is paused
                // while the sheet is open, unless it has already ended.
                if (externalVideo || VideoQueue.getInstance().videos.isEmpty()) {
                    Toast.makeText(this, R.string.msg_playing_video_list_empty, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!playbackEnded && player != null) {
                    player.pause();
                }
                playlistFragment = new PlaylistFragment();
                Bundle args = new Bundle();
                args.putString("folder_name", folderName);
                playlistFragment.setArguments(args);
                playlistFragment.show(getSupportFragmentManager(), playlistFragment.getTag());
                playerView.hideController();
                return;
            case R.id.btn_previous:
                if (!externalVideo && VideoQueue.getInstance().videos.size() != 1) {
                    playVideo(VideoQueue.getInstance().previous());
                }
                return;
            case R.id.btn_speed:
                speedFragment = new SpeedFragment();
                speedFragment.show(getSupportFragmentManager(), speedFragment.getTag());
                return;
            case R.id.btn_subtitles:
                // When subtitles are off, a popup offers subtitle choices. When they are on, one
                // tap turns them off and rebuilds the player without the subtitle source.
                if (!subtitlesEnabled) {
                    popupMenuHelper = new PopupMenu(this, view);

                    popupMenuHelper.inflate(R.menu.popup_menu_subtitles);

                    popupMenuHelper.setOnMenuItemClickListener(new ActivityCallbacks(this));
                    popupMenuHelper.show();
                    popupMenuHelper.setOnDismissListener(new ActivityListener(this));
                    return;
                }
                subtitlesButton.setImageResource(R.drawable.ic_subtitles_off);
                reloadWithSubtitles(false);
                return;
            default:
                return;
        }
        settingsFragment = new SettingsFragment();
        settingsFragment.show(getSupportFragmentManager(), settingsFragment.getTag());
    }

    /**
     * Reapplies the language stored in "pref_language" on every configuration change, because a
     * rotation or similar change would otherwise bring back the system locale's resources.
     */
    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        String languageCode = prefs.getString("pref_language", Locale.getDefault().getLanguage());
        if (languageCode != null) {
            Locale locale = new Locale(languageCode.toLowerCase());
            Locale.setDefault(locale);
            Resources res = getResources();
            Configuration config = res.getConfiguration();
            config.locale = locale;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }

        // In picture-in-picture, or before a player exists, the banners are left as they are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isPipFeatureAvailable() && hasPipPermission() && isInPictureInPictureMode()) return;

        if (player == null) return;

        // Shows the banner that matches the new orientation, and only while paused, mirroring
        // onPlayingChanged.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            bannerAdPortrait.setVisibility(View.GONE);
            bannerAdLandscape.setVisibility(player.isPlaying() ? View.INVISIBLE : View.VISIBLE);
        } else {
            bannerAdLandscape.setVisibility(View.GONE);
            bannerAdPortrait.setVisibility(player.isPlaying() ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Builds the screen, reads the starting brightness, sleep timer and orientation settings,
     * wires every button, and then either parses the intent and prepares the player or first asks
     * for storage permission. The permission depends on the API level: READ_MEDIA_VIDEO from API
     * 33, READ_EXTERNAL_STORAGE before.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_vplayer2);

        permissionHelper = new PermissionRequester(this);

        // The system brightness is read as a raw value, 0 when the setting is missing. It is
        // turned into a percentage against maxBrightness below.
        float systemBrightness = Settings.System.getInt(getContentResolver(), "screen_brightness", 0) * 1.0f;
        int maxBrightness = 255;

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            // Looks up a BRIGHTNESS_ON field on PowerManager by reflection to learn the device's
            // maximum. If none is found, or it cannot be read, the default of 255 stays.
            Field[] fields = powerManager.getClass().getDeclaredFields();
            for (Field field : fields) {
                if (field.getName().equals("BRIGHTNESS_ON")) {
                    field.setAccessible(true);
                    try {
                        Object value = field.get(powerManager);
                        if (value != null) {
                            maxBrightness = (Integer) value;
                            break;
                        }
                    } catch (IllegalAccessException e) {
                        break;
                    }
                }
            }
        }

        // Converts the raw value to a percentage: 128 out of 255 gives 50.19, stored as 50.
        brightnessLevel = (int) (systemBrightness / maxBrightness * 100);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Only created on API 26 and later. Code that uses it is guarded by the same API check
            // or by isPipFeatureAvailable.
            pipParamsBuilder = ReceiverCompat.newPipParamsBuilder();
        }

        IntentFilter stopFilter = new IntentFilter();
        stopFilter.addAction("com.recorder_music.musicplayer.ACTION_STOP_PLAY");
        // API 33 and later need the exported/not-exported flag when registering, which
        // ReceiverCompat supplies. Older versions use the plain call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ReceiverCompat.registerReceiver(this, stopReceiver, stopFilter);
        } else {
            registerReceiver(stopReceiver, stopFilter);
        }

        mainContainer = findViewById(R.id.main_container);

        long timerStartTime = prefs.getLong("pref_video_start_timer", 0);
        // Timer end = countdown minutes * 60000 + start time. A 10-minute timer started at
        // 1,000,000 ends at 1,600,000. With both keys unset the end is 0 and no timer is
        // scheduled.
        timerEndTime = prefs.getInt("pref_video_time_countdown", 0) * 60000L + timerStartTime;

        if (timerEndTime > 0 && System.currentTimeMillis() >= timerEndTime) {
            // Timer already expired on activity creation, reset it
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("pref_video_start_timer", 0);
            editor.putInt("pref_video_time_countdown", 0);
            editor.putBoolean("pref_enable_video_timer", false);
            editor.apply();
        } else if (timerEndTime > 0) {
            // Timer is still running, post runnable
            mainHandler.post(timerRunnable);
        }

        // With system auto-rotate on, the player follows the sensor. Otherwise it keeps landscape
        // if it opened in landscape, and follows the sensor if not.
        boolean isAutoRotate = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
        orientationMode = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        if (isAutoRotate) {
            orientationMode = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }

        toolbar = findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setTitle(videoTitle);
        toolbar.setNavigationIcon(R.drawable.ic_back_video);
        toolbar.setNavigationOnClickListener(new ButtonClickListener(this, 3));
        toolbar.inflateMenu(R.menu.menu_video_player);
        toolbar.setOnMenuItemClickListener(new ActivityListener(this));

        bannerAdPortrait = findViewById(R.id.fl_banner_ad);
        bannerAdLandscape = findViewById(R.id.fl_banner_ad_landscape);
        lockButton = findViewById(R.id.btn_lock);
        subtitlesButton = findViewById(R.id.btn_subtitles);
        speedButton = findViewById(R.id.btn_speed);
        playPauseButton = findViewById(R.id.btn_play_pause);
        aspectRatioButton = findViewById(R.id.btn_aspect_ratio);
        timeBar = findViewById(R.id.exo_progress);
        forwardLayout = findViewById(R.id.layout_forward);
        backwardLayout = findViewById(R.id.layout_backward);
        loadingLayout = findViewById(R.id.loading_layout);
        controlsLayout = findViewById(R.id.layout_button);
        errorView = findViewById(R.id.text_error);
        nextButton = findViewById(R.id.btn_next);
        previousButton = findViewById(R.id.btn_previous);
        pitchButton = findViewById(R.id.btn_pitch);
        playlistButton = findViewById(R.id.btn_playing_list);
        brightnessButton = findViewById(R.id.btn_brightness);
        pipButton = findViewById(R.id.btn_pip);
        nextVideoLayout = findViewById(R.id.layout_next_video);
        nextVideoThumb = findViewById(R.id.next_video_thumb);
        nextVideoTitle = findViewById(R.id.next_video_title);
        nextVideoInfo = findViewById(R.id.next_video_info);
        upNextTime = findViewById(R.id.up_next_time);
        positionSeekBar = findViewById(R.id.discrete_sb);
        positionSeekBar.setOnProgressChangeListener(new ActivityListener(this));
        positionSeekBar.setNumericTransformer(new SeekValueTransformer());

        lockButton.setOnClickListener(this);
        subtitlesButton.setOnClickListener(this);
        speedButton.setOnClickListener(this);
        aspectRatioButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        playlistButton.setOnClickListener(this);
        pitchButton.setOnClickListener(this);
        brightnessButton.setOnClickListener(this);
        pipButton.setOnClickListener(this);

        // Without picture-in-picture support the PiP button turns into a volume button and the
        // menu's volume item is hidden, so there is only one volume control.
        if (!isPipFeatureAvailable()) {
            pipButton.setImageResource(R.drawable.ic_volume_video);
            toolbar.getMenu().findItem(R.id.action_volume).setVisible(false);
        }

        playerView = findViewById(R.id.exoplayer);
        playerView.clickListener = new ActivityCallbacks(this);
        playerView.controlCallback = this;

        // The portrait banner reserves its space from the start, and the landscape one is removed.
        // onResume and onPlayingChanged adjust both later.
        bannerAdPortrait.setVisibility(View.INVISIBLE);
        bannerAdLandscape.setVisibility(View.GONE);
        findViewById(R.id.btn_play_again).setOnClickListener(new ButtonClickListener(this, 2));
        findViewById(R.id.btn_play_now).setOnClickListener(new ButtonClickListener(this, 0));

        // The rotate icon shows the mode chosen above. A mode of PORTRAIT cannot be produced here,
        // but the branch matches the other icon updates.
        MenuItem rotateMenuItem = toolbar.getMenu().findItem(R.id.action_rotate);
        if (orientationMode == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            rotateMenuItem.setIcon(R.drawable.ic_rotate_auto);
        } else if (orientationMode == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            rotateMenuItem.setIcon(R.drawable.ic_rotate_landscape);
        } else if (orientationMode == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            rotateMenuItem.setIcon(R.drawable.ic_rotate_portrait);
        }

        // Keeps the display on while this window is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.READ_EXTERNAL_STORAGE;

        if (StoragePermission.isGranted(this, permission)) {
            handleIntent(getIntent());
        } else {
            permissionHelper.request(permission).subscribe(
                    new ActivityListener(this),
                    PermissionUtils.IGNORE_ERROR);
        }

        // After recreation the saved position is kept and the player is not prepared here, so the
        // saved resume point is not overwritten. A fresh start resets speed and pitch to 1.
        if (savedInstanceState != null) {
            resumeWindow = savedInstanceState.getInt("resumeWindow");
            resumePosition = savedInstanceState.getLong("resumePosition");
            playerFullscreen = savedInstanceState.getBoolean("playerFullscreen");
        } else {
            PermissionUtils.setSpeed(this, 1.0F);
            PermissionUtils.setPitch(this, 1.0F);

            if (StoragePermission.isGranted(this, permission)) {
                // Both permission checks must pass for the player to be prepared directly. If
                // permission is still pending, the request's subscriber continues the setup
                // instead.
                preparePlayer(videoUri);
            }
        }

        folderName = getIntent().getStringExtra("folder_name");

        // Observes the view model's nextVideo so another component can ask this screen to play an
        // item.
        PlayerViewModel viewModel = new ViewModelProvider(this).get(PlayerViewModel.class);
        viewModel.nextVideo.observe(this, new ActivityObserver(this));

        if (MyApplication.adsDisabled.get()) {
            bannerAdPortrait.setVisibility(View.GONE);
            bannerAdLandscape.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the shared current path and unregisters the stop receiver. Unless the exit path
     * already did so, it also writes the last-video keys and releases the player.
     */
    @Override
    public final void onDestroy() {
        MyApplication.currentVideoPath = "";
        unregisterReceiver(stopReceiver);

        if (saveStateOnDestroy) {
            if (!playbackEnded && !externalVideo) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("play_last_video", true);
                editor.putString("last_video_title", videoTitle);
                editor.putString("last_video_path", videoPath);
                if (player != null) {
                    editor.putLong("last_video_time", Math.max(0L, player.getContentPosition()));
                } else {
                    editor.putLong("last_video_time", 0);
                }
                editor.apply();
            }
            releasePlayer();
        }
        super.onDestroy();
    }

    /**
     * Reuses the running screen for a new video. The old player is released, any error dialog is
     * closed, and speed and pitch are reset before the new intent is parsed, exactly as a fresh
     * onCreate would do.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this intent, which onActivityResult relies on when it
        // parses again after a permission grant.
        setIntent(intent);
        stopped = false;
        folderName = intent.getStringExtra("folder_name");
        releasePlayer();
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }

        PermissionUtils.setSpeed(this, 1.0F);
        PermissionUtils.setPitch(this, 1.0F);

        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.READ_EXTERNAL_STORAGE;

        if (StoragePermission.isGranted(this, permission)) {
            handleIntent(intent);
            preparePlayer(videoUri);
        } else {
            permissionHelper.request(permission).subscribe(
                    new ActivityObserver(this),
                    PermissionUtils.IGNORE_ERROR);
        }
        dismissPlaylist();
    }

    /**
     * Entering picture-in-picture tears down overlays, plays the up-next item at once, forces
     * portrait where the screen was landscape, and starts listening for the PiP action broadcasts.
     * Leaving it undoes the receiver and either restores the controls or closes the screen.
     */
    @Override
    public final void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isInPictureInPictureMode) {
            dismissPlaylist();

            if (nextVideoLayout.getVisibility() == View.VISIBLE) {
                nextVideoLayout.setVisibility(View.GONE);
                nextVideoHandler.removeCallbacks(nextVideoRunnable);
                updateNextVideo();
            }

            // An open error dialog cannot be used in the small window, so the error text is shown
            // instead and the action falls back to Play.
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.dismiss();
                errorView.setVisibility(View.VISIBLE);
                updatePipActions(R.drawable.ic_pip_play, 1, 1, "Play");
            }

            MenuItem rotateMenuItem = toolbar.getMenu().findItem(R.id.action_rotate);

            int orientation = getResources().getConfiguration().orientation;
            if (orientationMode != -1) {
                if (orientationMode == 0) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    orientationMode = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    rotateMenuItem.setIcon(R.drawable.ic_rotate_portrait);
                }
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                orientationMode = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                rotateMenuItem.setIcon(R.drawable.ic_rotate_portrait);
            }

            playerView.setUseController(false);
            mediaControlReceiver = new ActivityReceiver(this, 1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ReceiverCompat.registerReceiver(this, mediaControlReceiver, new IntentFilter("media_control"));
            } else {
                registerReceiver(mediaControlReceiver, new IntentFilter("media_control"));
            }
        } else {
            if (mediaControlReceiver != null) {
                unregisterReceiver(mediaControlReceiver);
                mediaControlReceiver = null;
            }

            // A stopped activity leaving picture-in-picture means the PiP window was closed.
            // Setting exitPending makes this single onBackPressed call take the exit path at once,
            // instead of showing the press-again toast.
            if (stopped) {
                exitPending = true;
                onBackPressed();
            } else {
                playerView.setUseController(true);
                hideSystemUi();
            }
        }
    }

    /**
     * Only runs its work when storage access is granted. It hides the system bars, drops the
     * banner for the other orientation, refreshes an open timer dialog, and leaves the screen if
     * the video file has disappeared.
     */
    @Override
    public final void onResume() {
        super.onResume();

        if (PermissionUtils.hasStorageAccess(this)) {
            hideSystemUi();

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                bannerAdPortrait.setVisibility(View.GONE);
            } else {
                bannerAdLandscape.setVisibility(View.GONE);
            }

            if (timerFragment != null && timerFragment.isAdded()) {
                TimerFragment timerDialog = timerFragment;
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(timerDialog.getContext());
                boolean hasActiveTimer = prefs.getBoolean("pref_enable_video_timer", false);
                int remainingTime = prefs.getInt("pref_video_time_countdown", 0);

                if (hasActiveTimer) {
                    timerDialog.enableSwitch.setChecked(true);
                    timerDialog.durationSeekBar.setEnabled(false);

                    long startTimer = prefs.getLong("pref_video_start_timer", 0);
                    if (startTimer > 0) {
                        // The cast applies to the millisecond difference before the division. The
                        // whole minutes already elapsed are subtracted from the countdown: 30
                        // minutes started 12.5 minutes ago leaves 18.
                        remainingTime -= (int) (System.currentTimeMillis() - startTimer) / (60 * 1000);
                    }

                    if (remainingTime > 0) {
                        timerDialog.durationSeekBar.setProgress(remainingTime);
                        timerDialog.durationText.setText(timerDialog.getString(R.string.text_time_minute) + " " + remainingTime + " " + timerDialog.getString(R.string.minutes));
                    } else {
                        timerDialog.durationText.setText(timerDialog.getString(R.string.text_time_minute) + " 5 " + timerDialog.getString(R.string.minutes));
                        timerDialog.durationSeekBar.setEnabled(true);
                        timerDialog.enableSwitch.setChecked(false);
                    }
                } else {
                    timerDialog.durationText.setText(timerDialog.getString(R.string.text_time_minute) + " 5 " + timerDialog.getString(R.string.minutes));
                    timerDialog.durationSeekBar.setEnabled(true);
                    timerDialog.enableSwitch.setChecked(false);
                }
                // The switch can only be turned on when the seek bar holds a positive duration.
                timerDialog.enableSwitch.setEnabled(timerDialog.durationSeekBar.getProgress() > 0);
            }

            // If the file was deleted while the screen was in the background, the screen exits
            // without saving state for it.
            if (videoPath == null || !new File(videoPath).exists()) {
                saveStateOnDestroy = false;
                releasePlayer();
                super.onBackPressed();
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Only the resume window, position and fullscreen flag survive recreation. onCreate reads
        // them back instead of re-preparing.
        outState.putInt("resumeWindow", resumeWindow);
        outState.putLong("resumePosition", resumePosition);
        outState.putBoolean("playerFullscreen", playerFullscreen);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onStart() {
        super.onStart();

        stopped = false;
        // Restarts the sleep-timer check that onStop removed. In picture-in-picture the overlays
        // are hidden again.
        mainHandler.post(timerRunnable);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isPipFeatureAvailable() && hasPipPermission() && isInPictureInPictureMode()) {
            hideOverlays();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        stopped = true;
        // The sleep-timer runnable is stopped while the screen is not visible. onStart posts it
        // again if the timer is still running.
        if (mainHandler != null) mainHandler.removeCallbacks(timerRunnable);

        // Captures the exact position for resuming and pauses, so playback does not continue off
        // screen. A finished video is left at its end.
        if (playerView != null && playerView.getPlayer() != null && !playbackEnded) {
            resumeWindow = playerView.getPlayer().getCurrentMediaItemIndex();
            resumePosition = Math.max(0L, playerView.getPlayer().getContentPosition());
            player.pause();
        }

        if (!playbackEnded && !externalVideo) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("play_last_video", true);
            editor.putString("last_video_title", videoTitle);
            editor.putString("last_video_path", videoPath);
            editor.putLong("last_video_time", player != null ? Math.max(0L, player.getContentPosition()) : 0L);
            editor.apply();
        }

        // Cancels an up-next countdown that is running, so it cannot switch videos in the
        // background, and brings the normal controls back.
        if (nextVideoLayout.getVisibility() == View.VISIBLE) {
            nextVideoLayout.setVisibility(View.GONE);
            nextVideoHandler.removeCallbacks(nextVideoRunnable);
            playerView.setUseController(true);
            playerView.showController();
        }
    }

    /**
     * Called when the user leaves with the home button. With PiP available and allowed, a pending
     * up-next is played at once and the screen goes into picture-in-picture instead of stopping.
     */
    @Override
    public final void onUserLeaveHint() {
        super.onUserLeaveHint();
        if (isPipFeatureAvailable() && hasPipPermission()) {
            if (nextVideoLayout.getVisibility() == View.VISIBLE) {
                nextVideoLayout.setVisibility(View.GONE);
                nextVideoHandler.removeCallbacks(nextVideoRunnable);
                updateNextVideo();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                enterPip();
            }
        }
    }

    /**
     * Lets content draw under the system bars and hides them. A swipe brings them back only for a
     * moment.
     */
    public final void hideSystemUi() {
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        Window window = getWindow();
        WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(window, mainContainer);
        insetsController.hide(WindowInsetsCompat.Type.systemBars());
        insetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }

    /**
     * Builds a progressive media source for the URI and asks the registry for a player under
     * playerId. It then seeks to the resume point, applies the current speed and pitch, and starts
     * playing. A null URI goes straight to the error path.
     */
    public final void preparePlayer(Uri uri) {
        if (uri == null) {
            showPlaybackError();
            return;
        }
        bannerAdPortrait.setVisibility(View.INVISIBLE);
        bannerAdLandscape.setVisibility(View.INVISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        ProgressiveMediaSource.Factory mediaSourceFactory = new ProgressiveMediaSource.Factory(new DefaultDataSource.Factory(this));
        mediaSource = mediaSourceFactory.createMediaSource(MediaItem.fromUri(uri));
        try {
            playbackEnded = false;
            player = ErrorCallback.getInstance().createPlayer(playerId, this, playerView, new MergingMediaSource(false, mediaSource));
            playerView.hideController();
            player.addListener(new PlaybackListener(this, 0));
            // resumeWindow starts at 0, so this seek runs unless the window was set to -1. With
            // window 0 and position 45000 playback starts 45 seconds in.
            if (resumeWindow != -1) {
                player.seekTo(resumeWindow, resumePosition);
            }
            ErrorCallback.getInstance().setPlaybackParameters(playerId, playbackSpeed, playbackPitch);
            player.play();
        } catch (Exception e) {
            e.printStackTrace();
            PermissionUtils.showToast(this, R.string.msg_cannot_play_video);
            playbackEnded = true;
            prefs.edit().putBoolean("play_last_video", false).apply();

            // Outside picture-in-picture a failed start leaves the screen through onBackPressed.
            // exitPending is false there, so it shows the press-again toast first. Inside PiP the
            // error text and a Play action are shown instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || !isPipFeatureAvailable() || !hasPipPermission() || !isInPictureInPictureMode()) {
                onBackPressed();
            } else {
                errorView.setVisibility(View.VISIBLE);
                updatePipActions(R.drawable.ic_pip_play, 1, 1, "Play");
                PermissionUtils.showToast(this, R.string.msg_cannot_play_video);
            }
        }
    }

    /**
     * Stops and then removes and releases only this screen's player from the registry. Other
     * entries are untouched, and with no entry it does nothing.
     */
    public final void releasePlayer() {
        ErrorCallback manager = ErrorCallback.getInstance();
        if (manager.players.containsKey(playerId)) {
            manager.players.get(playerId).stop();
        }
        ErrorCallback releaseManager = ErrorCallback.getInstance();
        if (releaseManager.players.containsKey(playerId)) {
            releaseManager.players.remove(Integer.valueOf(playerId)).release();
        }
    }

    /**
     * ACTION_VIEW intents resolve a file path from the data URI and mark the video as external,
     * with no resume position. Other intents take id, name, path and position from extras, fall
     * back to stored progress, and record the video in the queue and history.
     */
    public final void handleIntent(Intent intent) {
        if (TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW) && intent.getData() != null) {
            videoPath = PermissionUtils.getPathFromUri(this, intent.getData(), ".mp4");
            // If the path cannot be resolved or the file is missing, only the title is set.
            // videoUri keeps its previous value, which is null on a first launch, so preparePlayer
            // then shows the error.
            if (!TextUtils.isEmpty(videoPath) && new File(videoPath).exists()) {
                videoTitle = new File(videoPath).getName();
                videoUri = Uri.fromFile(new File(videoPath));
            } else {
                videoTitle = getString(com.karumi.dexter.R.string.app_name);
            }
            resumePosition = 0;
            playerId = 2;
            externalVideo = true;
            folderName = getString(com.karumi.dexter.R.string.app_name);
        } else {
            videoId = intent.getLongExtra("video_id", 0);
            videoTitle = intent.getStringExtra("video_name");
            videoPath = intent.getStringExtra("video_path");
            if (videoPath != null) {
                videoUri = Uri.fromFile(new File(videoPath));
            }
            resumePosition = intent.getLongExtra("last_video_time", 0);
            // A zero position from the caller means no explicit start point, so the stored
            // per-video progress is used when the id is valid.
            if (resumePosition == 0 && videoId > 0) {
                loadResumePosition(videoId);
            }
            playerId = 4097;
            externalVideo = false;
            // The queue follows the opened video, which also goes into the seen list and the history.
            VideoQueue.getInstance().currentId = videoId;
            // Uses the queue's own item when the id matches, so its isNew flag is the one
            // saveHistory clears. If there is no match, a new item marked new is built from the
            // extras.
            VideoItem video = new VideoItem(videoId, videoTitle, "", videoPath, true);
            for (VideoItem item : VideoQueue.getInstance().videos) if (item.id == videoId) video = item;
            if (videoId > 0) saveHistory(video);
        }

        MyApplication.currentVideoPath = videoPath;
        toolbar.setTitle(videoTitle);
    }

    /**
     * Rebuilds the three PiP buttons (previous, play/pause, next) as "media_control" broadcasts
     * carrying a control_type. Callers pass 1 with the play icon and 2 with the pause icon.
     * Failures are only logged.
     */
    public final void updatePipActions(int iconRes, int playbackState, int requestCode, String title) {
        try {
            if (isPipFeatureAvailable() && hasPipPermission()) {
                ArrayList<RemoteAction> actions = new ArrayList<>();

                Icon previousIcon = Icon.createWithResource(this, R.drawable.ic_previous_video);
                Intent previousIntent = new Intent("media_control").putExtra("control_type", 4);
                // Each PendingIntent uses its own request code (4, the caller's value, 3). Extras
                // are not part of PendingIntent identity, so with a shared code
                // FLAG_UPDATE_CURRENT would make the buttons overwrite each other's control_type.
                actions.add(ReceiverCompat.createPreviousAction(previousIcon,
                        PendingIntent.getBroadcast(this, 4, previousIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)));

                Icon playPauseIcon = Icon.createWithResource(this, iconRes);
                Intent playPauseIntent = new Intent("media_control").putExtra("control_type", playbackState);
                actions.add(ReceiverCompat.createAction(playPauseIcon, title, title,
                        PendingIntent.getBroadcast(this, requestCode, playPauseIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)));

                Icon nextIcon = Icon.createWithResource(this, R.drawable.ic_next_video);
                Intent nextIntent = new Intent("media_control").putExtra("control_type", 3);
                actions.add(ReceiverCompat.createNextAction(nextIcon,
                        PendingIntent.getBroadcast(this, 3, nextIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)));

                ReceiverCompat.setActions(pipParamsBuilder, actions);
                setPictureInPictureParams(pipParamsBuilder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final boolean isPipFeatureAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
    }

    /**
     * Inside picture-in-picture the error is shown as text and a Play action. Outside it, unless
     * the screen is stopped, the stored progress is reset and a non-cancelable dialog offers Go
     * back and, for queues of more than one video, Play next.
     */
    public final void showPlaybackError() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isPipFeatureAvailable() && hasPipPermission() && isInPictureInPictureMode()) {
            errorView.setVisibility(View.VISIBLE);
            updatePipActions(R.drawable.ic_pip_play, 1, 1, "Play");
            PermissionUtils.showToast(this, R.string.msg_cannot_play_video);
        } else {
            if (stopped) return;
            if (videoId < 0) {
                videoId = VideoQueue.getInstance().currentId;
            }
            // Progress is reset to 0 so the list does not show a partly watched bar for a video
            // that cannot play, and listeners are told through the update broadcast.
            if (videoId > 0 && player != null) {
                try {
                    JSONObject videoData = new JSONObject();
                    videoData.put("current_duration", 0);
                    videoData.put("seen_percent", 0);
                    prefs.edit().putString("video_id_" + videoId, videoData.toString()).apply();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Intent updateIntent = new Intent();
                updateIntent.setAction("com.recorder_music.musicplayer.ACTION_UPDATE_VIDEO");
                updateIntent.putExtra("video_id", videoId);
                sendBroadcast(updateIntent);
            }

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ExoPlayerActivity.this, R.style.AppCompatAlertDialogStyle);
            dialogBuilder.setTitle(R.string.error);
            dialogBuilder.setMessage(R.string.msg_cannot_play_video);
            dialogBuilder.setCancelable(false);
            AlertDialog.Builder builder = dialogBuilder.setNegativeButton(R.string.go_back, new DialogButtonListener(this, 0));
            if (!externalVideo && VideoQueue.getInstance().videos.size() > 1) {
                builder.setPositiveButton(R.string.play_next, new DialogButtonListener(this, 4));
            }
            errorDialog = builder.create();
            errorDialog.show();
        }

        // Runs on every path except the stopped early return. It marks playback as over and clears
        // the last-video and current-path state, so the broken video is not offered for resuming.
        playbackEnded = true;
        prefs.edit().putBoolean("play_last_video", false).apply();
        MyApplication.currentVideoPath = "";
    }

    /**
     * Turns subtitles on or off by rebuilding the player. It pauses and records the position,
     * releases every player in the registry, merges mediaSource with an SRT subtitle source when
     * enabling, and seeks back to the recorded point.
     */
    public final void reloadWithSubtitles(boolean enableSubtitles) {
        loadingLayout.setVisibility(View.VISIBLE);
        this.subtitlesEnabled = enableSubtitles;
        if (player != null) {
            player.pause();
            if (playerView.getPlayer() != null) {
                resumeWindow = playerView.getPlayer().getCurrentMediaItemIndex();
                resumePosition = Math.max(0L, playerView.getPlayer().getContentPosition());
            }
        }
        ErrorCallback manager = ErrorCallback.getInstance();
        // Every registry entry is released here, not only playerId's, and the map is emptied
        // before createPlayer adds the new one.
        for (ExoPlayer videoPlayer : manager.players.values()) {
            videoPlayer.release();
        }
        manager.players.clear();
        ArrayList<MediaSource> sources = new ArrayList<>();
        sources.add(mediaSource);
        if (enableSubtitles) {
            MediaItem.SubtitleConfiguration subtitleConfig = new MediaItem.SubtitleConfiguration.Builder(subtitleUri)
                    .setLanguage("en").setMimeType("application/x-subrip")
                    .setSelectionFlags(C.SELECTION_FLAG_DEFAULT).setRoleFlags(C.ROLE_FLAG_CAPTION).build();
            // setTreatLoadErrorsAsEndOfStream(true) makes a subtitle file that fails to load end
            // that track instead of failing the whole playback. C.TIME_UNSET leaves the duration
            // for the source to work out.
            sources.add(new SingleSampleMediaSource.Factory(new DefaultDataSource.Factory(this))
                    .setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy()).setTreatLoadErrorsAsEndOfStream(true)
                    .createMediaSource(subtitleConfig, C.TIME_UNSET));
        }
        // The MergingMediaSource flag is true here and false in preparePlayer.
        player = ErrorCallback.getInstance().createPlayer(playerId, this, playerView,
                new MergingMediaSource(true, sources.toArray(new MediaSource[0])));
        player.addListener(new PlaybackListener(this, 1));
        ErrorCallback.getInstance().setPlaybackParameters(playerId, playbackSpeed, playbackPitch);
        player.seekTo(resumeWindow, resumePosition);
        player.play();
    }

    /**
     * Opens a dialog whose seek bar covers the music stream's volume range. The slider and the
     * up/down buttons change the volume, and the dialog is stored so dismissDialogs can close it.
     */
    public final void showVolumeDialog() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_change_volume_video, null);
        SeekBar volumeSeekBar = (SeekBar) dialogView.findViewById(R.id.seek_bar_volume);
        volumeSeekBar.setMax(maxVolume);
        volumeSeekBar.setProgress(currentVolume);
        volumeSeekBar.setOnSeekBarChangeListener(new VolumeChangeListener(currentVolume, audioManager, 0));
        dialogView.findViewById(R.id.btn_volume_up).setOnClickListener(new VolumeUpListener(volumeSeekBar, maxVolume, 0));
        dialogView.findViewById(R.id.btn_volume_down).setOnClickListener(new VolumeDownListener(volumeSeekBar, 0));
        volumeDialog = new AlertDialog.Builder(this).setView(dialogView).create();
        if (volumeDialog.getWindow() != null) {
            // A transparent background lets the inflated layout supply the dialog's visible shape.
            volumeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        volumeDialog.setOnDismissListener(new DismissListener(0, this));
        volumeDialog.show();
        dialogView.findViewById(R.id.btn_cancel).setOnClickListener(new ButtonClickListener(this, 1));
    }

    /**
     * Stores the position and watched percentage for videoId as JSON under "video_id_<id>" and
     * broadcasts an update. Nothing is stored without a player or a positive id, and a negative id
     * is first replaced by the queue's current one.
     */
    public final void saveCurrentPosition() {
        if (videoId < 0) {
            videoId = VideoQueue.getInstance().currentId;
        }

        if (videoId > 0 && player != null) {
            try {
                JSONObject videoData = new JSONObject();
                videoData.put("current_duration", player.getCurrentPosition());
                // The percentage is position * 100 / duration, truncated: 30000 ms of a 120000 ms
                // video gives 25. loadResumePosition treats 100 or more as finished.
                videoData.put("seen_percent", (int) (player.getCurrentPosition() * 100f / player.getDuration()));

                prefs.edit().putString("video_id_" + videoId, videoData.toString()).apply();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.recorder_music.musicplayer.ACTION_UPDATE_VIDEO");
            broadcastIntent.putExtra("video_id", videoId);
            sendBroadcast(broadcastIntent);
        }
    }
}
