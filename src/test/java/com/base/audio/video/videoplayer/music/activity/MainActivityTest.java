/*
 * Robolectric tests that launch MainActivity over the test media folder with PlaybackService
 * registered, and check which fragment fills content_layout and what the views show. They drive
 * the drawer, back button, dialogs, activity results and the static activityHelper messages. Each
 * test starts from the activity built in launch; some build more instances through start. The
 * helpers open the drawer before each click, run Host.frames after clicks and back presses, and
 * read TextView text by id.
 */
package com.base.audio.video.videoplayer.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

import com.base.audio.video.videoplayer.music.service.PlaybackService;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.videomusic.videoplayer.video.music.player.R;

import host.Host;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ConvertFragment;
import unnamed.MusicFragment;
import unnamed.PlayerState;
import unnamed.SettingsFragment;
import unnamed.SongItem;
import unnamed.VideoFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private ActivityController<MainActivity> controller;

    @Before
    public void launch() throws Exception {
        // The video and music counts asserted below depend on the files in
        // src/test/resources/media. PlaybackService is registered before setup so that the binding
        // checks can pass.
        Host.mount(new File("src/test/resources/media").getAbsoluteFile());
        Host.service(PlaybackService.class);
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        activity = controller.get();
        Host.settle();
    }

    @Test
    public void opensOnTheVideoScreenWithTheCounts() {
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof VideoFragment);
        // Video and music counts show two zero-padded digits, while the convert count shows (0).
        assertEquals("(02)", ((TextView) activity.findViewById(R.id.tv_total_videos)).getText().toString());
        assertEquals("(02)", ((TextView) activity.findViewById(R.id.tv_total_musics)).getText().toString());
        assertEquals("(0)", ((TextView) activity.findViewById(R.id.tv_total_mp3_convert)).getText().toString());
        // The service must already be bound after setup, with no further steps.
        assertTrue(activity.playbackService != null && activity.isServiceBound);
    }

    private static MainActivity start(String action) throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent(action)).setup().get();
        Host.settle();
        return a;
    }

    private static Fragment screen(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.content_layout);
    }

    private void click(int id) {
        // The drawer opens without animation before the item is clicked, and every click must
        // leave it closed.
        activity.drawerLayout.openDrawer(GravityCompat.START, false);
        activity.findViewById(id).performClick();
        Host.frames();
        assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
    }

    private void back() {
        activity.onBackPressed();
        Host.frames();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void opensOnTheMusicScreenWhenAskedAndExpandedWithASong() throws Exception {
        // A stored pref_playing_type of 1 makes a fresh launch open on music. The preferences are
        // then cleared so the later launches use defaults.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("pref_playing_type", 1).apply();
        assertTrue(screen(start(Intent.ACTION_MAIN)) instanceof MusicFragment);
        PreferenceManager.getDefaultSharedPreferences(activity).edit().clear().apply();
        // action_expanded_panel expands the panel only when PlayerState has a song at its
        // position; with an empty queue the panel stays collapsed.
        MainActivity empty = start("action_expanded_panel");
        assertTrue(screen(empty) instanceof MusicFragment);
        assertEquals(PanelState.COLLAPSED, empty.slidingPanel.getPanelState());
        PlayerState.queue.add(new SongItem(1, "Tone", "Artist", "/song.mp3", 0));
        PlayerState.position = 0;
        assertEquals(PanelState.EXPANDED, start("action_expanded_panel").slidingPanel.getPanelState());
    }

    @Test
    public void eachDrawerItemDoesItsJobAndClosesTheDrawer() {
        // Drawer items and the fragments they should show are paired by index.
        int[] items = {R.id.nav_music, R.id.nav_mp3_convert, R.id.nav_video, R.id.nav_setting};
        Class<?>[] screens = {MusicFragment.class, ConvertFragment.class, VideoFragment.class, SettingsFragment.class};
        for (int i = 0; i < items.length; i++) {
            click(items[i]);
            assertTrue(screens[i].isInstance(screen(activity)));
        }
        // After four drawer switches the back stack holds exactly one entry.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        click(R.id.nav_feedback);
        // Feedback starts a chooser that wraps a SENDTO intent with a mailto address.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        click(R.id.nav_info);
        List<String> texts = new ArrayList<>();
        Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
        // Texts are collected by walking the info dialog's decor view, and they must include 1.0.
        assertTrue(texts.toString(), texts.toString().contains("1.0"));
    }

    @Test
    public void backClosesDrawerPanelSearchSettingsThenAsksToExit() {
        // RATE_PRE is set true so back presses reach the exit dialog; the next test shows that
        // with false, back can bring up the rate dialog instead.
        activity.myPrefs.edit().putBoolean("RATE_PRE", true).apply();
        activity.drawerLayout.openDrawer(GravityCompat.START, false);
        back();
        assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        VideoFragment video = (VideoFragment) screen(activity);
        video.searchView.setIconified(false);
        back();
        assertTrue(video.searchView.isIconified() && video.contentView.isShown());
        click(R.id.nav_music);
        activity.slidingPanel.setPanelState(PanelState.EXPANDED);
        Host.frames();
        back();
        assertEquals(PanelState.COLLAPSED, activity.slidingPanel.getPanelState());
        MusicFragment music = (MusicFragment) screen(activity);
        music.searchView.setIconified(false);
        back();
        assertTrue(music.searchView.isIconified());
        click(R.id.nav_setting);
        back();
        // Back from settings returns to the same music fragment instance, not a new one.
        assertSame(music, screen(activity));
        // No exit dialog exists until back is pressed with nothing left to close.
        assertEquals(null, activity.exitDialog);
        back();
        assertTrue(activity.exitDialog.isShowing());
        activity.exitDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.frames();
        // The negative button closes the dialog and keeps the activity; the positive one finishes
        // it.
        assertFalse(activity.exitDialog.isShowing() || activity.isFinishing());
        back();
        activity.exitDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.frames();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateDialogButtonsSaveTheChoiceAndOpenTheStore() {
        int[] buttons = {R.id.btn_remind_later, R.id.btn_no, R.id.btn_rate};
        for (int button : buttons) {
            activity.myPrefs.edit().putBoolean("RATE_PRE", false).apply();
            activity.rateDialog = null;
            // The rate dialog shows after some number of back presses, so up to 60 tries are made,
            // dismissing any exit dialog in between.
            for (int i = 0; i < 60 && activity.rateDialog == null; i++) {
                back();
                if (activity.exitDialog != null) {
                    activity.exitDialog.dismiss();
                }
            }
            Dialog dialog = activity.rateDialog;
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
            // Remind later leaves RATE_PRE false, while No and Rate both store true.
            assertEquals(button != R.id.btn_remind_later, activity.myPrefs.getBoolean("RATE_PRE", false));
        }
        // The first activity started across all three clicks must be the store page for this
        // package.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
    }

    @Test
    public void okResultRefreshesTheMusicListAndCountsDownTheConvertList() throws Exception {
        click(R.id.nav_music);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "VideoConverter");
        dir.mkdirs();
        // The copy adds a third song in Music/VideoConverter and is the only entry on the convert
        // list.
        Files.copy(new File("src/test/resources/media/song_a.mp3").toPath(), new File(dir, "tone_c.mp3").toPath());
        // Request code 32 is the one SongListFragment uses for deletes. A cancelled result changes
        // nothing, and RESULT_OK on the music screen queries again (2 to 3 songs). On the convert
        // screen RESULT_OK lowers the count by one (1 to 0).
        activity.onActivityResult(32, Activity.RESULT_CANCELED, null);
        assertEquals("2 songs", text(R.id.tv_song_count));
        activity.onActivityResult(32, Activity.RESULT_OK, null);
        assertEquals("3 songs", text(R.id.tv_song_count));
        click(R.id.nav_mp3_convert);
        assertEquals("1 songs", text(R.id.tv_song_count));
        activity.onActivityResult(32, Activity.RESULT_OK, null);
        assertEquals("0 songs", text(R.id.tv_song_count));
    }

    @Test
    public void resumeAsksTheBoundServiceToRedrawWhileMusicPlays() {
        assertSame(Host.services.get(PlaybackService.class).get(), activity.playbackService);
        PlayerState.songId = 1;
        controller.pause().resume();
        // Setting songId alone queues no message 9 on resume; it is queued only once
        // isPlayingState is also true.
        assertFalse(PlaybackService.controller.hasMessages(9));
        PlayerState.isPlayingState = true;
        controller.pause().resume();
        assertTrue(PlaybackService.controller.hasMessages(9));
    }

    @Test
    public void helperMessagesRefreshThePanel() {
        PlayerState.queue.add(new SongItem(1, "Tone A", "Artist", "/song.mp3", 0));
        PlayerState.position = 0;
        PlayerState.isPaused = false;
        // Message 11 with a queued song fills the title and, with isPaused false, shows Pause.
        // Message 12 after isPaused is set shows Play. Message 14 carries position and duration in
        // ms, so 61000 and 180000 show as 01:01 / 03:00.
        MainActivity.activityHelper.sendEmptyMessage(11);
        Host.frames();
        assertEquals("Tone A", text(R.id.song_title));
        assertEquals("Pause", text(R.id.btn_play_pause));
        PlayerState.isPaused = true;
        MainActivity.activityHelper.sendEmptyMessage(12);
        MainActivity.activityHelper.obtainMessage(14, new long[]{61000, 180000}).sendToTarget();
        Host.frames();
        assertEquals("Play", text(R.id.btn_play_pause));
        assertEquals("01:01 / 03:00", text(R.id.tv_song_time));
    }
}
