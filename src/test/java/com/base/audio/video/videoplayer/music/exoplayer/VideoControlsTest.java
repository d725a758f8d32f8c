/*
 * Drives the on-screen controls of ExoPlayerActivity under Robolectric and checks their effects on
 * the player, the window, the toolbar and SharedPreferences. setUp refills the shared VideoQueue
 * with two clips, and each test calls open() to start the activity on the first clip and wait
 * until the player is ready, using the run and until helpers from VideoPlayerTest. The click, menu
 * and popup helpers each trigger one control and then advance the main looper 100 ms, so the work
 * that control posts runs before the assertions. tearDown tears down whatever activity the last
 * open() built, so every test must call open() at least once.
 */
package com.base.audio.video.videoplayer.music.exoplayer;

import static com.base.audio.video.videoplayer.music.exoplayer.VideoPlayerTest.path;
import static com.base.audio.video.videoplayer.music.exoplayer.VideoPlayerTest.run;
import static com.base.audio.video.videoplayer.music.exoplayer.VideoPlayerTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.RemoteAction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.base.audio.video.videoplayer.music.service.PlaybackService;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.videomusic.videoplayer.video.music.player.R;

import host.Host;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import unnamed.VideoItem;
import unnamed.VideoQueue;

@RunWith(RobolectricTestRunner.class)
public class VideoControlsTest {
    /**
     * The queue comes from getInstance() and can outlive a single test, which is why setUp clears
     * its list before adding the clips.
     */
    final VideoQueue queue = VideoQueue.getInstance();
    ActivityController<ExoPlayerActivity> c;
    ExoPlayerActivity a;

    @Before
    public void setUp() {
        Host.mount(VideoPlayerTest.MEDIA);
        queue.videos.clear();
        // Ids 1 and 2 match the list order, and the next-video checks below wait for videoId == 2.
        queue.videos.add(new VideoItem(1, "clip_one", "", path("clip_one.mp4"), false));
        queue.videos.add(new VideoItem(2, "clip_two", "", path("clip_two.mp4"), false));
    }

    @After
    public void tearDown() {
        c.pause().stop().destroy();
    }

    void open() throws Exception {
        c = Robolectric.buildActivity(ExoPlayerActivity.class, new Intent().putExtra("video_id", 1L)
                .putExtra("video_name", "clip_one").putExtra("video_path", path("clip_one.mp4"))).setup();
        a = c.get();
        until(this::ready);
    }

    boolean ready() {
        // 3 is ExoPlayer's Player.STATE_READY. Unlike VideoPlayerTest.ready() there is no null
        // check, so this must only run once open() has a player.
        return a.player.getPlaybackState() == 3;
    }

    void click(int id) throws Exception {
        // Thread.sleep passes real wall-clock time, which idling the looper does not move, so
        // consecutive clicks are 300 ms apart on the system clock too.
        Thread.sleep(300);
        a.findViewById(id).performClick();
        run(100);
    }

    void menu(int id) throws Exception {
        // Triggers the toolbar item by id without opening the overflow menu.
        a.toolbar.getMenu().performIdentifierAction(id, 0);
        run(100);
    }

    void popup(int button, int item) throws Exception {
        // The button click has to come first; the test relies on it to fill popupMenuHelper's menu
        // before the item is triggered by id.
        click(button);
        a.popupMenuHelper.getMenu().performIdentifierAction(item, 0);
        run(100);
    }

    /**
     * Depth-first, pre-order search that returns the first view of the given type, the root
     * included, or null if none matches. Leaf views skip the loop because they are not ViewGroups.
     */
    static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void lockPinsTheOrientationAndHidesTheControlsUntilUnlocked() throws Exception {
        open();
        int[] buttons = {R.id.btn_play_pause, R.id.btn_next, R.id.btn_speed, R.id.btn_subtitles, R.id.btn_pip};
        // Two passes. In the first, the display is at its default rotation, so locking is expected
        // to pin portrait. The end of the pass sets ROTATION_90, so the second lock must pin
        // landscape. Unlocking always returns to UNSPECIFIED with every control shown again.
        for (int state = 0; state < 2; state++) {
            click(R.id.btn_lock);
            assertEquals(state == 0 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
            assertEquals(View.GONE, a.controlsLayout.getVisibility());
            for (int id : buttons) assertEquals(View.INVISIBLE, a.findViewById(id).getVisibility());
            assertFalse(a.timeBar.isEnabled() || a.toolbar.getMenu().findItem(R.id.action_rotate).isVisible());
            click(R.id.btn_lock);
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, a.getRequestedOrientation());
            assertEquals(View.VISIBLE, a.controlsLayout.getVisibility());
            for (int id : buttons) assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
            assertTrue(a.timeBar.isEnabled() && a.toolbar.getMenu().findItem(R.id.action_rotate).isVisible());
            shadowOf(a.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        }
    }

    @Test
    public void aspectRatioChoiceSetsTheResizeMode() throws Exception {
        open();
        popup(R.id.btn_aspect_ratio, R.id.aspect_zoom);
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, a.playerView.getResizeMode());
        popup(R.id.btn_aspect_ratio, R.id.aspect_fill);
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, a.playerView.getResizeMode());
        popup(R.id.btn_aspect_ratio, R.id.aspect_fit);
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, a.playerView.getResizeMode());
    }

    @Test
    public void chosenSubtitleFileReloadsWithSubtitlesAndASecondPressDropsThem() throws Exception {
        open();
        // Playing 500 ms first lets the check after the reload confirm that the position was kept
        // (>= 500).
        run(500);
        popup(R.id.btn_subtitles, R.id.subtitle_choose_file);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Answers the ACTION_GET_CONTENT request as if the chooser had returned the .srt file. The
        // wait then needs both a ready player and a selected text track.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path("subs.srt")))));
        until(() -> ready() && a.player.getCurrentTracks().isTypeSelected(C.TRACK_TYPE_TEXT));
        assertTrue(a.subtitlesEnabled && a.player.getCurrentPosition() >= 500);
        click(R.id.btn_subtitles);
        until(() -> ready() && !a.player.getCurrentTracks().containsType(C.TRACK_TYPE_TEXT));
        assertFalse(a.subtitlesEnabled);
    }

    @Test
    public void speedAndPitchReachThePlayerAndTheNextVideo() throws Exception {
        open();
        click(R.id.btn_speed);
        // The test expects list item 5 of the speed dialog to give speed 1.5, and pitch progress 3
        // to give pitch 0.8.
        shadowOf(((AlertDialog) a.speedFragment.getDialog()).getListView()).performItemClick(5);
        run(100);
        click(R.id.btn_pitch);
        ((SeekBar) a.settingsFragment.getView().findViewById(R.id.seek_bar_pitch)).setProgress(3);
        assertEquals(1.5f, a.player.getPlaybackParameters().speed, 0);
        assertEquals(0.8f, a.player.getPlaybackParameters().pitch, 0);
        // After skipping, both parameters must still hold on video 2, so they carry over to the
        // next item.
        click(R.id.btn_next);
        until(() -> a.videoId == 2 && ready());
        assertEquals(1.5f, a.player.getPlaybackParameters().speed, 0);
        assertEquals(0.8f, a.player.getPlaybackParameters().pitch, 0);
    }

    @Test
    public void brightnessSliderSetsTheWindowBrightness() throws Exception {
        open();
        click(R.id.btn_brightness);
        ((SeekBar) a.brightnessFragment.getDialog().findViewById(R.id.seek_bar_brightness)).setProgress(30);
        // Progress 30 is expected to read back as window brightness 0.3, within 0.001.
        assertEquals(0.3f, a.getWindow().getAttributes().screenBrightness, 0.001);
    }

    @Test
    public void playlistPausesAndPlaysTheTappedVideoAndAStartedSongPausesIt() throws Exception {
        open();
        click(R.id.btn_playing_list);
        // Merely opening the playing list is expected to pause the video.
        assertFalse(a.player.getPlayWhenReady());
        RecyclerView list = find(a.playlistFragment.getDialog().getWindow().getDecorView(), RecyclerView.class);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        until(() -> a.videoId == 2 && ready() && a.player.isPlaying());
        assertEquals("clip_two", a.toolbar.getTitle().toString());
        // Starting music must pause the video. The second round resumes the video, then pauses and
        // restarts the music, to check that this happens on every start and not only the first.
        PlaybackService music = Host.service(PlaybackService.class);
        music.play();
        until(() -> !a.player.getPlayWhenReady());
        a.player.play();
        music.pause();
        music.play();
        until(() -> !a.player.getPlayWhenReady());
    }

    @Test
    public void volumeDialogChangesTheMusicStream() throws Exception {
        open();
        AudioManager audio = a.getSystemService(AudioManager.class);
        // A known start of 5 makes the expectations exact: one up gives 6, then two down give 4.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        int volume = 5;
        click(R.id.btn_pip);
        a.volumeDialog.findViewById(R.id.btn_volume_up).performClick();
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        a.volumeDialog.findViewById(R.id.btn_volume_down).performClick();
        a.volumeDialog.findViewById(R.id.btn_volume_down).performClick();
        assertEquals(volume - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        a.volumeDialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(a.volumeDialog.isShowing());
    }

    @Test
    public void runningTimerShowsItsMinutesAndPausesTheVideoWhenItEnds() throws Exception {
        open();
        // The first activity is destroyed before the timer preferences are written, so they are in
        // place before the second activity is created.
        c.pause().stop().destroy();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Host.app());
        // If countdown 5 is read as minutes, 5 × 60000 = 300000 ms. With the start stored 300000
        // ms before end, the timer falls due at end, 3 s from now.
        long end = System.currentTimeMillis() + 3000;
        prefs.edit().putBoolean("pref_enable_video_timer", true).putInt("pref_video_time_countdown", 5)
                .putLong("pref_video_start_timer", end - 300000).apply();
        open();
        // A full stop and restart happens before the dialog is checked, so the running timer must
        // survive the activity returning to the foreground.
        c.pause().stop().restart().resume();
        menu(R.id.action_timer);
        // While a timer runs, the switch shows on and the duration bar is locked.
        assertTrue(a.timerFragment.enableSwitch.isChecked() && !a.timerFragment.durationSeekBar.isEnabled());
        assertEquals(1, a.timerFragment.durationSeekBar.getProgress());
        a.timerFragment.dismiss();
        while (System.currentTimeMillis() < end) Thread.sleep(20);
        run(1000);
        // When the timer ends, the video must be paused and the enable flag cleared.
        assertFalse(a.player.getPlayWhenReady() || prefs.getBoolean("pref_enable_video_timer", true));
        menu(R.id.action_timer);
        // Turning the switch back on must store the flag, the countdown of 5 and a fresh start
        // time from within the last second.
        a.timerFragment.enableSwitch.performClick();
        assertTrue(prefs.getBoolean("pref_enable_video_timer", false));
        assertEquals(5, prefs.getInt("pref_video_time_countdown", 0));
        assertTrue(prefs.getLong("pref_video_start_timer", 0) > System.currentTimeMillis() - 1000);
    }

    @Test
    public void rotateItemCyclesTheOrientation() throws Exception {
        open();
        // Expected order of the rotate cycle from the initial unspecified orientation: landscape,
        // portrait, then back to unspecified.
        int[] modes = {ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED};
        for (int mode : modes) {
            menu(R.id.action_rotate);
            assertEquals(mode, a.getRequestedOrientation());
        }
    }

    @Test
    public void pictureInPictureButtonsPlayPauseAndSkip() throws Exception {
        // Declares the picture-in-picture system feature before open(), because the test expects
        // the PiP button to enter that mode.
        shadowOf(Host.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        open();
        click(R.id.btn_pip);
        assertTrue(a.isInPictureInPictureMode() && !a.playerView.getUseController());
        assertEquals(View.GONE, a.toolbar.getVisibility());
        // The mode-change callback is invoked by hand, so the activity runs its PiP handling
        // before the remote actions are pressed.
        a.onPictureInPictureModeChanged(true, a.getResources().getConfiguration());
        press(1);
        until(() -> !a.player.isPlaying());
        press(1);
        until(() -> a.player.isPlaying());
        press(2);
        until(() -> a.videoId == 2 && ready());
        // Previous returns to video 1. The test then expects it to play to its end and move on to
        // video 2 by itself.
        press(0);
        until(() -> a.videoId == 1 && ready());
        until(() -> a.videoId == 2 && ready());
        press(1);
        // Seven seconds after a pause, the player must still be on video 2 and stopped, so a
        // paused video does not advance.
        run(7000);
        assertTrue(a.videoId == 2 && !a.player.isPlaying());
    }

    /**
     * The actions are rebuilt from pipParamsBuilder on each press, so they reflect the latest
     * state. There must be exactly 3; the tests use index 0 as previous, 1 as play/pause and 2 as
     * next.
     */
    void press(int button) throws Exception {
        List<RemoteAction> actions = a.pipParamsBuilder.build().getActions();
        assertEquals(3, actions.size());
        actions.get(button).getActionIntent().send();
        run(100);
    }
}
