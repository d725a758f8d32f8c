/*
 * On screen-off, starts LockService with the "open_lock_screen" action, but only when PlayerState
 * points at a real song in the queue and the app may draw overlays.
 */
package com.base.audio.video.videoplayer.music.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.base.audio.video.videoplayer.music.service.LockService;

import unnamed.PlayerState;

public class ScreenReceiver extends BroadcastReceiver {
    public ScreenReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // All three conditions must hold: the action is screen-off, the position lies within the
        // queue (so an empty queue or -1 is excluded), and overlay permission is granted.
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) && PlayerState.position >= 0
                && PlayerState.position < PlayerState.queue.size() && Settings.canDrawOverlays(context)) {
            Intent lock = new Intent(context, LockService.class);
            lock.setAction("open_lock_screen");
            context.startService(lock);
        }
    }
}
