/*
 * Covers how ExoPlayerActivity opens and moves between videos: view intents, the queue, resume
 * positions, the history and seen lists in SharedPreferences, error dialogs, back handling and the
 * media permission. It also holds the static helpers that VideoControlsTest imports. run advances
 * the Robolectric main looper in 50 ms steps, until polls a condition while advancing it, and path
 * resolves names under the media folder. Tests fill the shared VideoQueue through add and open an
 * activity either by queue id or by raw intent. tearDown destroys that activity and requires that
 * no player is left in ErrorCallback's list.
 */
package com.base.audio.video.videoplayer.music.exoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.videomusic.videoplayer.video.music.player.R;

import host.Host;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.ErrorCallback;
import unnamed.VideoItem;
import unnamed.VideoQueue;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    /**
     * Made absolute so path() yields full paths, which is what the activity receives and what
     * backTwice compares against the saved last_video_path.
     */
    static final File MEDIA = new File("src/test/resources/media").getAbsoluteFile();
    final VideoQueue queue = VideoQueue.getInstance();
    ActivityController<ExoPlayerActivity> c;
    ExoPlayerActivity a;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        Host.mount(MEDIA);
        prefs = PreferenceManager.getDefaultSharedPreferences(Host.app());
    }

    @After
    public void tearDown() {
        c.pause().stop().destroy();
        // Every destroyed activity must have removed its player from ErrorCallback.
        assertTrue(ErrorCallback.getInstance().players.isEmpty());
    }

    /**
     * Each step sleeps 3 ms of real time and moves the looper 50 ms. Whole steps are used, so
     * run(100) makes 2 steps (100 ms) and run(120) makes 3 steps (150 ms).
     */
    static void run(long ms) throws Exception {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(3);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Checks up to 300 times, each round sleeping 10 ms and running the looper 50 ms, which is at
     * most 15 s of looper time. The final assertion checks the condition once more and fails the
     * test if it is still false.
     */
    static void until(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            run(50);
        }
        assertTrue(done.getAsBoolean());
    }

    void add(String... paths) {
        // The id is size + 1, so on an empty list the ids run 1, 2, 3…, which is what open(long)
        // relies on to index the list.
        for (String p : paths) queue.videos.add(new VideoItem(queue.videos.size() + 1, new File(p).getName(), "", p, true));
    }

    static String path(String name) {
        return new File(MEDIA, name).getPath();
    }

    void open(Intent intent) {
        c = Robolectric.buildActivity(ExoPlayerActivity.class, intent).setup();
        a = c.get();
    }

    void open(long id) throws Exception {
        // Turns the 1-based id into a list index, so an item's id must equal its position plus
        // one.
        VideoItem v = queue.videos.get((int) id - 1);
        open(new Intent(Host.app(), ExoPlayerActivity.class).putExtra("video_id", id).putExtra("video_name", v.title)
                .putExtra("video_path", v.path).putExtra("folder_name", "media"));
        until(this::ready);
    }

    boolean ready() {
        // Checks for null because the permission test opens the activity before any player exists.
        return a.player != null && a.player.getPlaybackState() == 3;
    }

    void click(int id) throws Exception {
        Thread.sleep(300);
        a.findViewById(id).performClick();
        run(100);
    }

    void playing(long id, String title) throws Exception {
        until(() -> a.videoId == id && ready());
        // The shared queue must track the same current id as the activity.
        assertEquals(id, queue.currentId);
        assertEquals(title, a.toolbar.getTitle().toString());
    }

    @Test
    public void viewIntentPlaysTheFileUnderItsNameWithoutAQueue() throws Exception {
        open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(path("clip_one.mp4")))));
        until(this::ready);
        assertEquals("clip_one.mp4", a.toolbar.getTitle().toString());
        assertTrue(a.player.isPlaying() && a.externalVideo);
        click(R.id.btn_next);
        // With no queue behind a view intent, next leaves videoId at 0.
        assertEquals(0, a.videoId);
        click(R.id.btn_playing_list);
        assertEquals(a.getString(R.string.msg_playing_video_list_empty), ShadowToast.getTextOfLatestToast());
        queue.videos.clear();
        add(path("clip_one.mp4"), path("clip_two.mp4"));
        // A new intent carrying queue extras switches the same activity onto the queue.
        c.newIntent(new Intent().putExtra("video_id", 1L).putExtra("video_name", "clip_one.mp4").putExtra("video_path", path("clip_one.mp4")));
        playing(1, "clip_one.mp4");
        click(R.id.btn_next);
        playing(2, "clip_two.mp4");
    }

    @Test
    public void queuedVideoResumesRecordsHistoryAndCountsDownToTheNext() throws Exception {
        StringBuilder old = new StringBuilder();
        // Builds "2,3,…,21," — twenty ids in the history list.
        for (int i = 2; i <= 21; i++) old.append(i).append(',');
        prefs.edit().putString("video_id_1", "{\"current_duration\":1200,\"seen_percent\":60}")
                .putString("pref_list_history_video", old.toString()).putString("pref_list_seen_video", "11,").apply();
        add(path("clip_one.mp4"), path("clip_two.mp4"));
        open(1);
        // The saved current_duration of 1200 ms is used as the resume point.
        assertTrue(a.player.getCurrentPosition() >= 1200);
        // The seen list appends, so "11," becomes "11,1,".
        assertEquals("11,1,", prefs.getString("pref_list_seen_video", ""));
        // The history list is newest first and stays at twenty entries: "1," is put in front and
        // "21," drops off, giving "1,2,…,20,".
        assertEquals("1," + old.substring(0, old.indexOf("21,")), prefs.getString("pref_list_history_video", ""));
        until(() -> a.nextVideoLayout.getVisibility() == View.VISIBLE);
        assertEquals("clip_two.mp4", a.nextVideoTitle.getText().toString());
        assertTrue(new JSONObject(prefs.getString("video_id_1", "")).getInt("seen_percent") >= 100);
        // Three seconds into the next-video countdown the player is still on video 1, and video 2
        // follows afterwards.
        run(3000);
        assertEquals(1, a.videoId);
        playing(2, "clip_two.mp4");
        assertEquals(View.GONE, a.nextVideoLayout.getVisibility());
        // Video 2 now leads the list, with 1 and the older ids after it.
        assertTrue(prefs.getString("pref_list_history_video", "").startsWith("2,1,3,"));
    }

    @Test
    public void nextAndPreviousMoveThroughTheQueueAndWrap() throws Exception {
        add(path("clip_one.mp4"), path("clip_two.mp4"), path("clip_one.mp4"));
        open(1);
        run(500);
        click(R.id.btn_next);
        playing(2, "clip_two.mp4");
        // Leaving video 1 after 500 ms of play must have stored its position.
        assertTrue(new JSONObject(prefs.getString("video_id_1", "")).getLong("current_duration") >= 500);
        click(R.id.btn_previous);
        playing(1, "clip_one.mp4");
        // Previous on the first item wraps to the last (id 3), and next on id 3 wraps back to 1.
        click(R.id.btn_previous);
        playing(3, "clip_one.mp4");
        click(R.id.btn_next);
        playing(1, "clip_one.mp4");
    }

    @Test
    public void brokenOrMissingFileShowsTheErrorDialog() throws Exception {
        File broken = File.createTempFile("broken", ".mp4");
        // A file with text content and an .mp4 name, which the player is expected to fail on.
        Files.write(broken.toPath(), "not a video".getBytes());
        add(broken.getPath(), path("clip_two.mp4"));
        open(new Intent().putExtra("video_id", 1L).putExtra("video_path", broken.getPath()));
        until(() -> a.errorDialog != null && a.errorDialog.isShowing());
        assertEquals(a.getString(R.string.go_back), a.errorDialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The positive button moves on to the next queue item.
        a.errorDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        playing(2, "clip_two.mp4");
        assertFalse(a.errorDialog.isShowing());
        // Previous from video 2 returns to the broken item, so the dialog comes back.
        click(R.id.btn_previous);
        until(() -> a.errorDialog.isShowing());
        a.errorDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        run(50);
        assertTrue(a.isFinishing());
        // Going back from the error leaves the activity with play_last_video set to false.
        assertFalse(prefs.getBoolean("play_last_video", true));
        // This activity is destroyed by hand because open() replaces the controller, and tearDown
        // only destroys the newest one.
        c.destroy();
        open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(MEDIA, "gone.mp4"))));
        assertTrue(a.errorDialog.isShowing() && a.isFinishing());
        // For a missing file opened by a view intent, the activity is already finishing and the
        // positive button is hidden.
        assertEquals(View.GONE, a.errorDialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
    }

    @Test
    public void backTwiceLeavesAndSavesTheLastVideo() throws Exception {
        add(path("clip_one.mp4"));
        open(1);
        run(600);
        a.onBackPressed();
        assertEquals(a.getString(R.string.press_back_again_to_exit), ShadowToast.getTextOfLatestToast());
        // A wait of 2100 ms lets the back window lapse, so the next press only starts a new one,
        // and the press after it leaves.
        run(2100);
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing() && ErrorCallback.getInstance().players.isEmpty());
        assertTrue(prefs.getBoolean("play_last_video", false));
        assertEquals("clip_one.mp4", prefs.getString("last_video_title", ""));
        assertEquals(path("clip_one.mp4"), prefs.getString("last_video_path", ""));
        assertEquals(1, prefs.getLong("last_video_id", 0));
        long time = prefs.getLong("last_video_time", 0);
        // The saved time must cover the 600 ms played and stay under 2000 ms.
        assertTrue(time >= 600 && time < 2000);
        assertTrue(new JSONObject(prefs.getString("video_id_1", "")).getLong("current_duration") >= time);
    }

    @Test
    public void withoutTheMediaPermissionItAsksAndPlaysOnceGranted() throws Exception {
        shadowOf(Host.app()).denyPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        add(path("clip_two.mp4"));
        open(new Intent().putExtra("video_id", 1L).putExtra("video_name", "clip_two.mp4").putExtra("video_path", path("clip_two.mp4")));
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_MEDIA_VIDEO, request.requestedPermissions[0]);
        // No player is created until the permission is granted.
        assertNull(a.player);
        shadowOf(Host.app()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        // The result is delivered by hand after granting, as the system would deliver it.
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        playing(1, "clip_two.mp4");
    }
}
