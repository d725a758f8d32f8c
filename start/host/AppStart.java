/*
 * Runs the app under Robolectric as a scripted session driven by system properties. It mounts the
 * media folder and runs each step from the app property. Each step starts an activity, sends a
 * service intent, or clicks, taps or holds a view found in the topmost window that has it, then
 * waits or goes back. The host is settled and frames are drawn after every step, so later steps
 * see a finished screen. At the end it prints the shown texts of each window and saves the top
 * window as a PNG.
 */
package host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.base.audio.video.videoplayer.music.activity.MainActivity;
import com.base.audio.video.videoplayer.music.exoplayer.ExoPlayerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app under Robolectric. -Dmedia=folder of the user's audio and video files; -Dapp=steps separated by ';':
 * "main [action]", "video file", "service PlaybackService|LockService action [key=value]", "click view_id", "tap text", "hold text", "drawer", "back", "wait ms".
 * Prints the texts of every window and writes a PNG of the top one (-Dpng, default target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Without the property, the folder is "media" under the working directory.
        Host.mount(new File(System.getProperty("media", "media")).getAbsoluteFile());
        for (String step : System.getProperty("app", "main").split(";")) {
            // Words are split on runs of spaces. For example "service PlaybackService action_play
            // a=b" gives the service class name, the action and one extra; all extras are passed
            // as strings.
            String[] w = step.trim().split(" +");
            System.out.println("> " + step.trim());
            switch (w[0]) {
                case "main":
                    // An optional second word replaces ACTION_MAIN; the service is created first
                    // so the activity's binds reach it.
                    Intent main = new Intent(w.length > 1 ? w[1] : Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
                    Host.service(com.base.audio.video.videoplayer.music.service.PlaybackService.class);
                    Host.activities.add(Robolectric.buildActivity(MainActivity.class, main.setClass(Host.app(), MainActivity.class)).setup());
                    break;
                case "video":
                    Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(w[1]).getAbsoluteFile()), "video/*");
                    Host.activities.add(Robolectric.buildActivity(ExoPlayerActivity.class, view.setClass(Host.app(), ExoPlayerActivity.class)).setup());
                    break;
                case "service":
                    // The second word is the simple name of a class in the app's service package.
                    Intent intent = new Intent(w[2]).setClassName(Host.app(), "com.base.audio.video.videoplayer.music.service." + w[1]);
                    for (int i = 3; i < w.length; i++) {
                        intent.putExtra(w[i].split("=")[0], w[i].split("=")[1]);
                    }
                    // This only queues the start; Host.settle after the switch delivers it to the
                    // service.
                    Host.app().startService(intent);
                    break;
                case "click":
                    find(w[1]).performClick();
                    break;
                case "tap":
                case "hold":
                    // Both verbs plus the space before the text take four characters, so "tap
                    // Music" yields "Music"; the text may contain spaces.
                    Host.touch(Host.withText(step.trim().substring(4).trim()), w[0].equals("hold"));
                    break;
                case "drawer":
                    ((DrawerLayout) find("drawer_layout")).openDrawer(GravityCompat.START, false);
                    break;
                case "back":
                    // The last activity added, including ones Host.settle started, counts as the
                    // top one.
                    Activity top = Host.activities.get(Host.activities.size() - 1).get();
                    top.onBackPressed();
                    break;
                case "wait":
                    ShadowLooper.idleMainLooper(Long.parseLong(w[1]), TimeUnit.MILLISECONDS);
                    break;
                default:
                    throw new IllegalArgumentException("unknown step: " + step);
            }
            // The first settle delivers what the step started, frames let animations end, and the
            // second settle runs work those frames queued.
            Host.settle();
            Host.frames();
            Host.settle();
        }
        List<View> windows = Host.windows();
        for (View root : windows) {
            // Each root is measured and laid out at its current size before its texts are read.
            root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
            root.layout(0, 0, root.getWidth(), root.getHeight());
            List<String> texts = new ArrayList<>();
            Host.texts(root, texts);
            System.out.println("window " + root.getClass().getSimpleName() + ": " + String.join(" | ", texts));
        }
        // Windows come bottom first, so the last one is on top.
        View top = windows.get(windows.size() - 1);
        Bitmap bitmap = Host.draw(top);
        File png = new File(System.getProperty("png", "target/screen.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
    }

    /** The view with that id in the topmost window that has it. */
    private static View find(String name) {
        List<View> windows = Host.windows();
        // Resolves the id name in the app's own package, so names are given without a prefix, as
        // in "drawer_layout".
        int id = Host.app().getResources().getIdentifier(name, "id", Host.app().getPackageName());
        for (int i = windows.size() - 1; i >= 0; i--) {
            View v = windows.get(i).findViewById(id);
            if (v != null) {
                return v;
            }
        }
        throw new IllegalArgumentException("no view " + name + " on screen");
    }
}
