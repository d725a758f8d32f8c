/*
 * Runs AppStart as a program with the system properties it reads, captures what it prints, and
 * checks the printed window texts and the written PNG.
 */
package host;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    @Test
    public void startShowsTheMainScreenWithTheCountsAndWritesItsPicture() throws Exception {
        File png = new File("target/start-test.png");
        // Deleting any old picture first means the size check proves this run wrote it.
        png.delete();
        System.setProperty("media", "src/test/resources/media");
        System.setProperty("app", "main; drawer");
        System.setProperty("png", png.getPath());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // Console output is restored in finally, even if start throws.
        System.setOut(new PrintStream(out, true));
        try {
            new AppStart().start();
        } finally {
            System.setOut(console);
        }
        // The expected strings are the texts AppStart joins with " | " for the video list and the
        // drawer.
        assertTrue(out.toString(), out.toString().contains("clip_one (new) | 00:02  14 kB | clip_two (new)"));
        assertTrue(out.toString().contains("Videos | (02) | Music | (02) | MP3 Converter | (0)"));
        assertTrue(png.length() > 1000);
    }
}
