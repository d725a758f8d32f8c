/*
 * Tests PlaybackService by sending it action intents the way the system starts a service, then
 * checking the static PlayerState, the shadowed MediaPlayer, the foreground notification and the
 * default preferences. Host.mount clears PlayerState before each test and serves the test media
 * folder through MediaStoreProvider and ShadowMediaPlayer. Because mount also empties
 * Host.services, Host.service then builds a fresh service. Each send goes through that same
 * controller with a rising start id, then settles the looper so queued work and any follow-up
 * service starts run before the assertions. The tests expect a queue of song_a then song_b.
 */
package com.base.audio.video.videoplayer.music.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;


import host.Host;

import java.io.File;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import devicestore.MediaStoreProvider;
import unnamed.MediaCache;
import unnamed.PlayerState;

@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {
    /**
     * Absolute, so that paths match the data sources Host.addMedia registers with getAbsolutePath
     * and the ids built by id().
     */
    private static final File MEDIA = new File("src/test/resources/media").getAbsoluteFile();
    private PlaybackService service;
    private SharedPreferences prefs;
    /**
     * JUnit makes a new instance per test, so start ids restart from 1 in each test.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        // Must run before Host.service, because mount clears the services map and resets
        // PlayerState; the service created next starts from that state.
        Host.mount(MEDIA);
        service = Host.service(PlaybackService.class);
        // The service's own default preferences, where the tests read the history, song position,
        // repeat, shuffle and timer values.
        prefs = PreferenceManager.getDefaultSharedPreferences(service);
    }

    private void send(String action) throws Exception {
        send(new Intent(service, PlaybackService.class).setAction(action));
    }

    private void send(Intent intent) throws Exception {
        // Mimics the system's onStartCommand with flags 0 on the controller that setUp created.
        // Host.settle then runs the main looper and delivers any service the call started.
        Host.services.get(PlaybackService.class).withIntent(intent).startCommand(0, ++startId);
        Host.settle();
    }

    /**
     * Hash of the absolute path with the sign bit masked off, so the id is never negative; for
     * example a hashCode of -5 gives 2147483643. The int widens to long to compare with the stored
     * ids.
     */
    private static long id(String name) {
        return new File(MEDIA, name).getAbsolutePath().hashCode() & 0x7fffffff;
    }

    /**
     * Four views of the current song must agree: the index, the id in PlayerState.songId, the
     * player's data source, and a playing player that is not flagged as paused.
     */
    private void assertPlaying(int position) {
        assertEquals(position, PlayerState.position);
        assertEquals(PlayerState.queue.get(position).id, PlayerState.songId);
        assertEquals(DataSource.toDataSource(PlayerState.queue.get(position).path), shadowOf(service.mediaPlayer).getDataSource());
        assertTrue(service.mediaPlayer.isPlaying() && !PlayerState.isPaused);
    }

    @Test
    public void playOnAnEmptyQueueRestoresTheSavedSongAndPostsTheNotification() throws Exception {
        // Saves a folder-type queue for the media folder with song_b as the last song but a stale
        // song_pos of 0. The test expects the restored queue of two to land on song_b at index 1,
        // so the id wins over the stored position.
        prefs.edit().putInt("song_type", MediaCache.TYPE_FOLDER).putString("path_folder", MEDIA.getPath())
                .putLong("song_id", id("song_b.mp3")).putInt("song_pos", 0).apply();
        send("action_play");
        assertEquals(2, PlayerState.queue.size());
        assertEquals("song_a", PlayerState.queue.get(0).title);
        assertPlaying(1);
        assertEquals(111, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("song_b", shadowOf(shadowOf(service).getLastForegroundNotification()).getContentTitle());
        // History is a comma-terminated list of ids, newest first, so one played song gives "id,".
        assertEquals(id("song_b.mp3") + ",", prefs.getString("pref_list_history", ""));
        assertEquals(1, prefs.getInt("song_pos", -1));
    }

    @Test
    public void nextAndPreviousWrapOnlyWithRepeatAll() throws Exception {
        // With nothing saved, play on an empty queue loads both songs and starts at index 0.
        send("action_play");
        assertPlaying(0);
        send("action_next");
        assertPlaying(1);
        // At the last index without repeat-all, next stays on index 1.
        send("action_next");
        assertEquals(1, PlayerState.position);
        // Set directly on the static state rather than through preferences; next then wraps from 1
        // to 0, and previous wraps from 0 to 1.
        PlayerState.repeatAll = true;
        send("action_next");
        assertPlaying(0);
        send("action_previous");
        assertPlaying(1);
        send("action_previous");
        assertPlaying(0);
        PlayerState.repeatAll = false;
        // Without repeat-all, previous at index 0 stays there.
        send("action_previous");
        assertPlaying(0);
    }

    @Test
    public void shufflePlaysEachSongOnceFromAFreshOrder() throws Exception {
        send("action_play");
        HashSet<Integer> played = new HashSet<>();
        // Two shuffle requests on a two-song queue must land on different positions, so each
        // request builds a new order. The extras are expected to be copied into songListId and
        // folderPath.
        for (int i = 0; i < 2; i++) {
            send(new Intent(service, PlaybackService.class).setAction("action_play_shuffle").putExtra("song_list_id", 7L).putExtra("path_folder", "/x"));
            assertPlaying(PlayerState.position);
            played.add(PlayerState.position);
        }
        assertEquals(2, played.size());
        assertEquals(7L, PlayerState.songListId);
        assertEquals("/x", PlayerState.folderPath);
    }

    @Test
    public void widgetButtonsCycleRepeatAndToggleShuffleInThePreferences() throws Exception {
        send("action_play");
        // Each string is the expected "repeatAll,repeatOne" after one press: off becomes all, then
        // all plus one, then off. The check joins the static flags with the stored preferences, so
        // both must match, and looping must follow repeatOne.
        for (String all1 : new String[]{"true,false", "true,true", "false,false"}) {
            send("action_play_repeat_widget");
            assertEquals(all1 + "," + all1, PlayerState.repeatAll + "," + PlayerState.repeatOne + ","
                    + prefs.getBoolean("pref_repeat_all", false) + "," + prefs.getBoolean("pref_repeat_one", false));
            assertEquals(PlayerState.repeatOne, service.mediaPlayer.isLooping());
        }
        // A stale entry in the shuffle order checks that turning shuffle on clears the order.
        PlayerState.shuffleOrder.add(1);
        send("action_play_shuffle_widget");
        assertTrue(PlayerState.shuffleEnabled && prefs.getBoolean("pref_shuffle", false));
        assertTrue(PlayerState.shuffleOrder.isEmpty());
        send("action_play_shuffle_widget");
        assertFalse(PlayerState.shuffleEnabled || prefs.getBoolean("pref_shuffle", true));
    }

    @Test
    public void pauseKeepsTheNotificationAndStopLeavesTheForeground() throws Exception {
        send("action_play");
        // Pause keeps the service in the foreground and relabels the notification's second action
        // to "Play"; stop leaves the foreground and stays paused.
        send("action_pause");
        assertTrue(PlayerState.isPaused && !service.mediaPlayer.isPlaying());
        assertFalse(shadowOf(service).isForegroundStopped());
        assertEquals("Play", shadowOf(service).getLastForegroundNotification().actions[1].title);
        send("action_stop");
        assertTrue(PlayerState.isPaused && shadowOf(service).isForegroundStopped());
    }

    @Test
    public void sleepTimerPausesWhenItEndsAndZeroCancelsIt() throws Exception {
        // Gives song_a a 600000 ms length after mount, replacing the length Host.addMedia
        // registered, so it cannot finish during the 61 seconds idled below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(MEDIA, "song_a.mp3").getPath()), new ShadowMediaPlayer.MediaInfo(600000, 0));
        send("action_play");
        // With the timer not enabled in preferences, the countdown action leaves playback running.
        send("action_time_countdown");
        assertPlaying(0);
        prefs.edit().putBoolean("pref_enable_timer", true).putLong("pref_start_time", 1).putInt("pref_time_countdown", 1).apply();
        send("action_time_countdown");
        // A countdown of 0 must drop the timer, leaving sleepTimer null.
        prefs.edit().putInt("pref_time_countdown", 0).apply();
        send("action_time_countdown");
        assertNull(service.sleepTimer);
        prefs.edit().putInt("pref_time_countdown", 1).apply();
        send("action_time_countdown");
        // With a countdown of 1 it is still playing after 59 seconds and paused after 61, so the
        // countdown counts minutes.
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertPlaying(0);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(PlayerState.isPaused && !service.mediaPlayer.isPlaying());
        assertFalse(prefs.getBoolean("pref_enable_timer", true));
        // Both stored values default to -1, so a sum of 0 expects the timer settings to be reset
        // along with the disabled flag.
        assertEquals(0, prefs.getLong("pref_start_time", -1) + prefs.getInt("pref_time_countdown", -1));
    }

    @Test
    public void aFinishedSongPlaysTheNext() throws Exception {
        send("action_play");
        // Four seconds on the main looper lets ShadowMediaPlayer reach the end of song_a at its
        // registered length and fire completion, which must start index 1.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertPlaying(1);
    }

    @Test
    public void mediaButtonAndUnpluggedHeadphonesPause() throws Exception {
        send("action_play");
        // Seeking to 2000 ms before pausing lets the resume be checked to continue from the same
        // place rather than restart.
        service.mediaPlayer.seekTo(2000);
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        // An ordered broadcast reaches the app's media-button receiver. Settle runs any service
        // start it causes: the first press pauses and the second resumes.
        service.sendOrderedBroadcast(button, null);
        Host.settle();
        assertTrue(PlayerState.isPaused && !service.mediaPlayer.isPlaying());
        service.sendOrderedBroadcast(button, null);
        Host.settle();
        assertPlaying(0);
        assertEquals(2000, service.mediaPlayer.getCurrentPosition());
        // The becoming-noisy broadcast, sent when headphones are unplugged, must pause playback.
        service.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        Host.settle();
        assertTrue(PlayerState.isPaused && !service.mediaPlayer.isPlaying());
    }

    @Test
    public void initPlayerLoadsTheCurrentSongWithoutPlaying() throws Exception {
        // Fills the queue directly from MediaCache.querySongs with null arguments and picks index
        // 1 without going through a play action.
        PlayerState.queue.addAll(MediaCache.querySongs(service, null, null));
        PlayerState.position = 1;
        // Init must prepare the song at the current index but leave the player paused.
        send("action_init_player");
        assertEquals(DataSource.toDataSource(PlayerState.queue.get(1).path), shadowOf(service.mediaPlayer).getDataSource());
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(service.mediaPlayer).getState());
        assertTrue(PlayerState.isPaused);
    }

    @Test
    public void anEmptyStoreLeavesNothingToPlay() throws Exception {
        // Removing the only folder leaves the media store empty. Each of play, next and previous
        // must keep the queue empty, the position at -1 and the player idle, and no notification
        // may be posted.
        MediaStoreProvider.folders.clear();
        for (String action : new String[]{"action_play", "action_next", "action_previous"}) {
            send(action);
            assertTrue(PlayerState.queue.isEmpty());
            assertEquals(-1, PlayerState.position);
            assertFalse(service.mediaPlayer.isPlaying());
        }
        assertNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void historyPutsTheLatestSongFirstAndKeepsTheCap() throws Exception {
        long a = id("song_a.mp3"), b = id("song_b.mp3");
        // Seeds the history with an id made of "1" followed by a's digits, plus 6, under a cap of
        // 2. After play, a goes first and 1a stays as a distinct entry, so entries are matched
        // whole; 6 is dropped by the cap.
        prefs.edit().putString("pref_list_history", "1" + a + ",6,").putInt("pref_num_of_song_history", 2).apply();
        send("action_play");
        assertEquals(a + ",1" + a + ",", prefs.getString("pref_list_history", ""));
        send("action_next");
        // Next puts b first and drops the oldest entry to keep two.
        assertEquals(b + "," + a + ",", prefs.getString("pref_list_history", ""));
        send("action_previous");
        // Going back to a moves it to the front instead of adding a second copy.
        assertEquals(a + "," + b + ",", prefs.getString("pref_list_history", ""));
    }
}
