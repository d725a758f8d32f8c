/*
 * Checks the lock-screen overlay that LockService adds as a window while music plays. setUp starts
 * PlaybackService with an action_play intent and settles the host. open() then starts LockService
 * with open_lock_screen and asserts that its lockView is among the Host windows. Tests read the
 * overlay's texts and drawable resource ids, click its buttons, and compare the results with
 * PlayerState, the default SharedPreferences, a MusicWidgetProvider widget and the PlaybackService
 * media player. The overlay is closed by a slide or a stop_foreground intent, and opened by a
 * screen-off broadcast.
 */
package com.base.audio.video.videoplayer.music.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.audio.video.videoplayer.music.receiver.MusicWidgetProvider;
import com.videomusic.videoplayer.video.music.player.R;

import host.Host;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.PlayerState;

@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.mount(new File("src/test/resources/media").getAbsoluteFile());
        app = Host.app();
        // Music is started first because the screen-off test expects the lock screen only while
        // music plays.
        app.startService(new Intent(app, PlaybackService.class).setAction("action_play"));
        Host.settle();
    }

    private LockService open() throws Exception {
        app.startService(new Intent(app, LockService.class).setAction("open_lock_screen"));
        Host.settle();
        LockService lock = Host.service(LockService.class);
        assertTrue(LockService.isShowing && Host.windows().contains(lock.lockView));
        return lock;
    }

    private static int icon(View root, int id) {
        // Compares the resource id the drawable was created from rather than the drawable itself.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void click(View root, int id) throws Exception {
        root.findViewById(id).performClick();
        Host.settle();
    }

    @Test
    public void showsTheSongTheClockAndTheStateIcons() throws Exception {
        // With all three flags on, the repeat button is expected to show the repeat-one icon.
        PlayerState.shuffleEnabled = PlayerState.repeatAll = PlayerState.repeatOne = true;
        // The clock is read before and after opening, so a minute turning over in between does not
        // fail the test.
        String before = new SimpleDateFormat("HH:mm").format(new Date());
        View v = open().lockView;
        assertEquals("song_a", text(v, R.id.song_title));
        assertEquals("<unknown>", text(v, R.id.song_artist));
        String time = text(v, R.id.text_time);
        assertTrue(time, time.equals(before) || time.equals(new SimpleDateFormat("HH:mm").format(new Date())));
        assertEquals(new SimpleDateFormat("EEE, MMM dd").format(new Date()), text(v, R.id.text_date));
        assertEquals(R.drawable.btn_control_pause, icon(v, R.id.btn_play_pause));
        assertEquals(R.drawable.ic_shuffle_on, icon(v, R.id.btn_shuffle));
        assertEquals(R.drawable.ic_baseline_repeat_one_24, icon(v, R.id.btn_repeat));
    }

    @Test
    public void buttonsDriveThePlaybackService() throws Exception {
        View v = open().lockView;
        PlaybackService playback = Host.service(PlaybackService.class);
        click(v, R.id.btn_play_pause);
        assertTrue(PlayerState.isPaused && !playback.mediaPlayer.isPlaying());
        assertEquals(R.drawable.btn_control_play, icon(v, R.id.btn_play_pause));
        click(v, R.id.btn_play_pause);
        assertTrue(playback.mediaPlayer.isPlaying());
        assertEquals(R.drawable.btn_control_pause, icon(v, R.id.btn_play_pause));
        click(v, R.id.btn_next_song);
        assertEquals("song_b", text(v, R.id.song_title));
        assertEquals(PlayerState.queue.get(1).id, PlayerState.songId);
        click(v, R.id.btn_pre_song);
        assertEquals("song_a", text(v, R.id.song_title));
        assertEquals(PlayerState.queue.get(0).id, PlayerState.songId);
    }

    @Test
    public void repeatCyclesAndShuffleTogglesIntoThePreferencesAndTheWidget() throws Exception {
        // The widget exists before open(), so each click must update it as well as the overlay.
        int widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(MusicWidgetProvider.class, R.layout.music_widget);
        View v = open().lockView;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Three clicks step repeat-all (true,false), repeat-one (true,true), then off
        // (false,false). The media player loops only in the repeat-one step.
        int[] repeatIcons = {R.drawable.ic_repeat_on, R.drawable.ic_baseline_repeat_one_24, R.drawable.ic_repeat_off};
        String[] repeatStates = {"true,false", "true,true", "false,false"};
        for (int i = 0; i < 3; i++) {
            click(v, R.id.btn_repeat);
            assertEquals(repeatIcons[i], icon(v, R.id.btn_repeat));
            assertEquals(repeatIcons[i], icon(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget), R.id.btn_repeat));
            assertEquals(repeatStates[i], prefs.getBoolean("pref_repeat_all", false) + "," + prefs.getBoolean("pref_repeat_one", false));
            assertEquals(i == 1, Host.service(PlaybackService.class).mediaPlayer.isLooping());
        }
        int[] shuffleIcons = {R.drawable.ic_shuffle_on, R.drawable.ic_shuffle_off};
        for (int i = 0; i < 2; i++) {
            click(v, R.id.btn_shuffle);
            assertEquals(shuffleIcons[i], icon(v, R.id.btn_shuffle));
            assertEquals(shuffleIcons[i], icon(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget), R.id.btn_shuffle));
            assertEquals(i == 0, prefs.getBoolean("pref_shuffle", false));
        }
    }

    private static void touch(View view, int action, float x) {
        // Only the x position varies; y stays at 300 and both times are 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 300, 0));
    }

    @Test
    public void onlyASlidePastTheThresholdClosesIt() throws Exception {
        LockService lock = open();
        View front = lock.foregroundLayout, v = lock.lockView;
        // The overlay follows the finger in both slides. A quarter-width slide must leave it
        // showing, while a half-width slide must close it.
        float[] ends = {lock.screenWidth / 4f, lock.screenWidth / 2f};
        for (float end : ends) {
            touch(front, MotionEvent.ACTION_DOWN, 0);
            touch(front, MotionEvent.ACTION_MOVE, end);
            assertEquals(end, front.getTranslationX(), 0);
            touch(front, MotionEvent.ACTION_UP, end);
            assertEquals(end == ends[0], LockService.isShowing && Host.windows().contains(v));
        }
        assertTrue(shadowOf(lock).isStoppedBySelf());
    }

    @Test
    public void stopForegroundClosesIt() throws Exception {
        LockService lock = open();
        View v = lock.lockView;
        app.startService(new Intent(app, LockService.class).setAction("stop_foreground"));
        Host.settle();
        assertTrue(shadowOf(lock).isStoppedBySelf());
        // The test expects destroying the service to remove the window and clear the static
        // isShowing and serviceHandler.
        Host.services.get(LockService.class).destroy();
        assertFalse(LockService.isShowing || Host.windows().contains(v));
        assertNull(LockService.serviceHandler);
    }

    @Test
    public void screenOffDuringMusicOpensTheLockScreen() throws Exception {
        // Screen off while setUp's music plays must open the lock screen on the current song.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Host.settle();
        LockService lock = Host.service(LockService.class);
        assertTrue(LockService.isShowing && Host.windows().contains(lock.lockView));
        assertEquals("song_a", text(lock.lockView, R.id.song_title));
    }
}
