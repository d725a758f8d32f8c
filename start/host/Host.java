package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.base.audio.video.videoplayer.music.activity.MainActivity;
import com.base.audio.video.videoplayer.music.service.LockService;
import com.base.audio.video.videoplayer.music.service.PlaybackService;

import devicestore.MediaStoreProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

import unnamed.PlayerState;
import unnamed.VideoQueue;

/** The device's part under Robolectric: storage, permissions, and the services the app starts or binds. */
public final class Host {
    /**
     * One controller per service class, so repeated starts and binds reach the same instance.
     */
    public static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    public static final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * The last request stays readable after it is answered, so this set keeps each one from being
     * answered again on later settles.
     */
    private static final Set<ShadowActivity.IntentSenderRequest> answered = new HashSet<>();
    /** The user's answer to the system's confirmation of a delete request. */
    public static int deleteAnswer = Activity.RESULT_OK;
    private static int startId;

    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the app's process anew (its static state as at a fresh start) and serves the audio and video files of a folder
     * through the media store and the media player, with the user's grants.
     */
    public static void mount(File folder) {
        // Static fields survive between tests in the same Robolectric sandbox, so each one is
        // reset to its value at a fresh start.
        services.clear();
        activities.clear();
        answered.clear();
        deleteAnswer = Activity.RESULT_OK;
        PlayerState.queue.clear();
        PlayerState.shuffleOrder.clear();
        // -1 means no song is chosen.
        PlayerState.position = -1;
        PlayerState.songId = -1;
        PlayerState.isPaused = true;
        PlayerState.shuffleEnabled = PlayerState.repeatAll = PlayerState.repeatOne = PlayerState.isPlayingState = false;
        PlaybackService.playbackError = false;
        MainActivity.activityHelper = null;
        LockService.serviceHandler = null;
        LockService.isShowing = false;
        VideoQueue.getInstance().videos.clear();
        VideoQueue.getInstance().currentId = 0;
        MediaStoreProvider.folders.clear();
        MediaStoreProvider.folders.add(folder);
        // Registered under "media", the media store's authority, so the app's queries reach the
        // test folder.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(app()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
        addMedia(folder);
    }

    private static void addMedia(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    addMedia(f);
                } else {
                    // The media store's duration; a file whose length can't be read plays as a minute long.
                    Long duration = MediaStoreProvider.scan(f).getAsLong("duration");
                    // A missing or non-positive duration becomes 60000 ms, so every file can still
                    // be prepared and played.
                    int ms = duration == null || duration <= 0 ? 60000 : duration.intValue();
                    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(ms, 0));
                }
            }
        }
    }

    /** Creates a service as the system does on its first start or bind, and makes later binds reach it. */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> c = services.get(cls);
        if (c == null) {
            Intent intent = new Intent(app(), cls);
            c = Robolectric.buildService(cls, intent).create();
            services.put(cls, c);
            // The binder from a single onBind serves every later bind to this component.
            shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), cls), c.get().onBind(intent));
        }
        return (T) c.get();
    }

    /** Delivers the started services' intents and runs the main looper and the background work until nothing is left. */
    public static void settle() throws Exception {
        // Runs at least five rounds (about 250 ms of real time) and at most twenty (about 1 s). It
        // stops early once no service start is pending after round 3.
        for (int round = 0; round < 20; round++) {
            Intent intent;
            while ((intent = shadowOf(app()).getNextStartedService()) != null) {
                Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                service(cls);
                services.get(cls).withIntent(intent).startCommand(0, ++startId);
            }
            while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
                // Activities of the app itself are built and shown. Delete confirmations are
                // answered as the user would. Any other request is only printed.
                if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app().getPackageName())) {
                    activities.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup());
                } else if (MediaStoreProvider.CONFIRM_DELETE.equals(intent.getAction())) {
                    confirmDelete(intent.getClipData());
                } else {
                    System.out.println("system asked to start: " + intent);
                }
            }
            // Gives background threads real time to post their results to the main looper.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            if (shadowOf(app()).peekNextStartedService() == null && round > 3) {
                return;
            }
        }
    }

    /** The system's confirmation of a delete request: on the user's yes the files go, and the answer returns to the activity that asked. */
    @SuppressWarnings("unchecked")
    private static void confirmDelete(ClipData uris) throws ReflectiveOperationException {
        // On a cancel nothing is deleted, but the answer is still delivered.
        for (int i = 0; deleteAnswer == Activity.RESULT_OK && i < uris.getItemCount(); i++) {
            app().getContentResolver().delete(uris.getItemAt(i).getUri(), null, null);
        }
        // Walks every live activity through ActivityThread's records, since the one that asked is
        // not known here.
        Object thread = Class.forName("android.app.ActivityThread").getMethod("currentActivityThread").invoke(null);
        Field records = thread.getClass().getDeclaredField("mActivities");
        records.setAccessible(true);
        for (Object record : ((Map<Object, Object>) records.get(thread)).values()) {
            Field field = record.getClass().getDeclaredField("activity");
            field.setAccessible(true);
            ShadowActivity asker = shadowOf((Activity) field.get(record));
            ShadowActivity.IntentSenderRequest asked = asker.getLastIntentSenderRequest();
            if (asked != null && answered.add(asked)) {
                asker.callOnActivityResult(asked.requestCode, deleteAnswer, null);
            }
        }
    }

    /** Lets 400 ms pass in frames of 20 ms, drawing every window as the screen does, so that animations end. */
    public static void frames() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            for (View root : windows()) {
                draw(root);
            }
        }
    }

    /** Draws a window at its own size, as the screen does. */
    public static Bitmap draw(View root) {
        // At least 1×1, because a bitmap cannot have a zero width or height before the first
        // layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Touches the middle of a view on screen as a finger does, for a tap or, held past the long-press time, a long press. */
    public static void touch(View v, boolean hold) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding twice the long-press timeout makes it fire; 50 ms stays below it, so the touch
        // is a tap.
        ShadowLooper.idleMainLooper(hold ? ViewConfiguration.getLongPressTimeout() * 2 : 50, TimeUnit.MILLISECONDS);
        // The same down time ties both events into one gesture.
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The shown view whose text is that text, in the topmost window that has one. */
    public static View withText(String text) {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            List<View> views = new ArrayList<>();
            shown(windows.get(i), views);
            for (View v : views) {
                if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
                    return v;
                }
            }
        }
        throw new IllegalArgumentException("no text " + text + " on screen");
    }

    /** The root views of every window on screen, bottom first. */
    @SuppressWarnings("unchecked")
    public static List<View> windows() {
        try {
            Class<?> g = Class.forName("android.view.WindowManagerGlobal");
            Field f = g.getDeclaredField("mViews");
            f.setAccessible(true);
            // A copy, so windows opened or closed later don't change the list a caller is walking.
            return new ArrayList<>((List<View>) f.get(g.getMethod("getInstance").invoke(null)));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts a person sees in a view tree. */
    public static void texts(View root, List<String> out) {
        List<View> views = new ArrayList<>();
        shown(root, views);
        for (View v : views) {
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                out.add(((TextView) v).getText().toString());
            }
        }
    }

    /** The shown views of a view tree, each before its children. */
    private static void shown(View v, List<View> out) {
        // A hidden view's whole subtree is skipped, even when its children are marked visible.
        if (v.getVisibility() == View.VISIBLE) {
            out.add(v);
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                shown(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
