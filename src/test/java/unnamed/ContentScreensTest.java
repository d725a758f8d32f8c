/*
 * Drives MainActivity's screens under Robolectric against the test media folder plus one converted
 * song that each test copies into public Music/VideoConverter. Tests open drawer items, tap or
 * hold list rows and pick settings from dialogs. Host.frames lets 400 ms of animation pass so
 * views are laid out before they are read, and Host.settle delivers the service starts and delete
 * confirmations the app requests. Results are checked in the views, the files on disk,
 * PlayerState, VideoQueue and the preferences. The service is created before the activity so the
 * activity's binds reach it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.base.audio.video.videoplayer.music.activity.MainActivity;
import com.base.audio.video.videoplayer.music.exoplayer.ExoPlayerActivity;
import com.base.audio.video.videoplayer.music.service.PlaybackService;
import com.videomusic.videoplayer.video.music.player.R;

import host.Host;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {
    private static final File MEDIA = new File("src/test/resources/media").getAbsoluteFile();
    /**
     * Captured when the test object is built, so restoreLocale can undo the language that the
     * settings test switches to.
     */
    private final Locale locale = Locale.getDefault();
    private MainActivity activity;
    private SharedPreferences prefs;
    private File converted;

    @Before
    public void launch() throws Exception {
        Host.mount(MEDIA);
        // The converted copy of song_b is counted both in the music total, (03), and in the MP3
        // converter total, (01).
        converted = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "VideoConverter");
        converted.mkdirs();
        Files.copy(new File(MEDIA, "song_b.mp3").toPath(), new File(converted, "tone_c.mp3").toPath());
        // Host.service registers the service's binder, so the activity's bindService calls made
        // during setup reach it.
        Host.service(PlaybackService.class);
        activity = start();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private static MainActivity start() throws Exception {
        // setup runs create through resume; settle then delivers the services and background loads
        // the activity started.
        MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Host.settle();
        return a;
    }

    private void open(int item) {
        // The drawer opens without animation so the item can be clicked at once; frames then lets
        // the screen switch finish.
        activity.drawerLayout.openDrawer(GravityCompat.START, false);
        activity.findViewById(item).performClick();
        Host.frames();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicks a settings row, then the list item at that index in the dialog it opened.
     */
    private void choose(int row, int index) {
        activity.findViewById(row).performClick();
        Host.frames();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
        Host.frames();
    }

    private void playFirstSong() throws Exception {
        RecyclerView songs = activity.findViewById(R.id.list_song);
        songs.findViewHolderForAdapterPosition(0).itemView.performClick();
        Host.settle();
    }

    @Test
    public void eachScreenListsItsFiles() {
        ListView videos = activity.findViewById(R.id.list_video);
        assertEquals(2, videos.getAdapter().getCount());
        assertEquals("clip_one", ((VideoItem) videos.getAdapter().getItem(0)).title);
        // The drawer totals are zero-padded in parentheses: two videos, three songs and one
        // converted file.
        assertEquals("(02)(03)(01)", text(R.id.tv_total_videos) + text(R.id.tv_total_musics) + text(R.id.tv_total_mp3_convert));
        open(R.id.nav_music);
        // The music screen counts all three songs, including the converted copy; the converter
        // screen shows only the copy.
        assertEquals("3 songs", text(R.id.tv_song_count));
        open(R.id.nav_mp3_convert);
        assertEquals("1 songs", text(R.id.tv_song_count));
        RecyclerView songs = activity.findViewById(R.id.list_song);
        assertEquals("tone_c", ((TextView) songs.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
    }

    @Test
    public void searchFiltersTheVideos() {
        VideoFragment screen = (VideoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_layout);
        // The query is applied without submitting, and "two" leaves only clip_two.
        screen.searchView.setQuery("two", false);
        Host.frames();
        ListView videos = activity.findViewById(R.id.list_video);
        assertEquals(1, videos.getAdapter().getCount());
        assertEquals("clip_two", ((VideoItem) videos.getAdapter().getItem(0)).title);
    }

    @Test
    public void aTappedSongPlaysThroughTheService() throws Exception {
        open(R.id.nav_music);
        playFirstSong();
        assertFalse(PlayerState.isPaused);
        // The first row is song_a; tapping it must make the service play it and show its title.
        assertEquals(new File(MEDIA, "song_a.mp3").getPath(), PlayerState.queue.get(PlayerState.position).path);
        assertEquals("song_a", text(R.id.song_title));
    }

    @Test
    public void aTappedVideoOpensThePlayerWithItsQueue() throws Exception {
        // A second folder also named media, holding a copy of clip_one, makes three videos, and
        // onQueryTextChange("") reloads the list. The queue of two, with next and previous both
        // pointing to clip_one in MEDIA, is expected to come from the tapped video's own directory
        // rather than from the folder name.
        File other = new File(Environment.getExternalStorageDirectory(), "Movies/media");
        other.mkdirs();
        Files.copy(new File(MEDIA, "clip_one.mp4").toPath(), new File(other, "clip_one.mp4").toPath());
        ((VideoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_layout)).onQueryTextChange("");
        ListView videos = activity.findViewById(R.id.list_video);
        assertEquals(3, videos.getAdapter().getCount());
        VideoItem tapped = (VideoItem) videos.getAdapter().getItem(2);
        videos.performItemClick(null, 2, tapped.id);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(tapped.id, intent.getLongExtra("video_id", 0));
        assertEquals("clip_two", intent.getStringExtra("video_name"));
        assertEquals(new File(MEDIA, "clip_two.mp4").getPath(), intent.getStringExtra("video_path"));
        assertEquals("media", intent.getStringExtra("folder_name"));
        assertEquals(2, VideoQueue.getInstance().videos.size());
        assertEquals(tapped.id, VideoQueue.getInstance().currentId);
        assertEquals(new File(MEDIA, "clip_one.mp4").getPath(), VideoQueue.getInstance().next().path);
        // With two videos, next and previous from clip_two both reach the same other video.
        assertEquals(new File(MEDIA, "clip_one.mp4").getPath(), VideoQueue.getInstance().previous().path);
    }

    private void holdSong(int position) throws Exception {
        ((RecyclerView) activity.findViewById(R.id.list_song)).findViewHolderForAdapterPosition(position).itemView.performLongClick();
        Host.settle();
    }

    @Test
    public void aHeldSongIsDeletedFromTheListTheDrawerCountAndTheQueue() throws Exception {
        open(R.id.nav_music);
        playFirstSong();
        // Row 2 is tone_c. After deleting it, the screen count, the drawer total and the playlist
        // built when song_a was played must all drop to two.
        holdSong(2);
        assertFalse(new File(converted, "tone_c.mp3").exists());
        assertEquals("2 songs", text(R.id.tv_song_count));
        assertEquals("(02)", text(R.id.tv_total_musics));
        assertEquals(2, activity.playbackFragment.getPlaylistHolder().songs.size());
    }

    @Test
    public void aHeldVideoIsDeletedFromTheListAndTheDrawerCount() throws Exception {
        // The third video is added before start() launches a fresh activity, so its count is three
        // from the first load.
        File copy = new File(Environment.getExternalStorageDirectory(), "Movies/clip_three.mp4");
        copy.getParentFile().mkdirs();
        Files.copy(new File(MEDIA, "clip_one.mp4").toPath(), copy.toPath());
        activity = start();
        ListView videos = activity.findViewById(R.id.list_video);
        assertEquals("(03)", text(R.id.tv_total_videos));
        // Calls the long-click listener directly with no row view, for the video at index 1.
        videos.getOnItemLongClickListener().onItemLongClick(videos, null, 1, 0);
        Host.settle();
        assertFalse(copy.exists());
        assertEquals(2, videos.getAdapter().getCount());
        assertEquals("(02)", text(R.id.tv_total_videos));
    }

    @Test
    public void aCancelledDeleteChangesNothing() throws Exception {
        open(R.id.nav_mp3_convert);
        // Makes Host.confirmDelete skip the delete and pass RESULT_CANCELED back, so the file and
        // all counts must stay as they were.
        Host.deleteAnswer = Activity.RESULT_CANCELED;
        holdSong(0);
        assertTrue(new File(converted, "tone_c.mp3").exists());
        assertEquals("1 songs", text(R.id.tv_song_count));
        assertEquals("(03)(01)", text(R.id.tv_total_musics) + text(R.id.tv_total_mp3_convert));
    }

    @Test
    public void settingsChangeWhatTheAppReads() throws Exception {
        open(R.id.nav_setting);
        // Index 3 of the language list is expected to be French, and index 0 of the history list a
        // cap of 10. Index 1 of the sleep-timer list starts a timer and index 0 cancels it.
        choose(R.id.tv_language, 3);
        choose(R.id.tv_song_history, 0);
        choose(R.id.tv_sleep_timer, 1);
        Host.settle();
        PlaybackService service = Host.service(PlaybackService.class);
        assertNotNull(service.sleepTimer);
        choose(R.id.tv_sleep_timer, 0);
        Host.settle();
        assertNull(service.sleepTimer);
        // The running activity keeps English, while a newly started one is French, so the language
        // takes effect on the next launch.
        assertEquals("en", activity.getResources().getConfiguration().locale.getLanguage());
        assertEquals("fr", start().getResources().getConfiguration().locale.getLanguage());
        // Seeds twelve ids, so after one play the cap must trim the history to ten with the new
        // song first.
        prefs.edit().putString("pref_list_history", "1,2,3,4,5,6,7,8,9,10,11,12,").apply();
        open(R.id.nav_music);
        playFirstSong();
        String[] history = prefs.getString("pref_list_history", "").split(",");
        assertEquals(10, history.length);
        assertEquals(String.valueOf(PlayerState.songId), history[0]);
    }
}
