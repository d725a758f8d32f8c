/*
 * Process-wide static flags shared across the app: whether ads are off, whether rating is on, and
 * the path of the current video.
 */
package com.base.audio.video.videoplayer.music;

import android.app.Application;

import java.util.concurrent.atomic.AtomicBoolean;

public class MyApplication extends Application {
    /**
     * Starts false; being an AtomicBoolean, reads and writes from different threads see each
     * other's latest value.
     */
    public static AtomicBoolean adsDisabled = new AtomicBoolean(false);
    public static boolean rateEnabled;
    public static String currentVideoPath = "";
}
