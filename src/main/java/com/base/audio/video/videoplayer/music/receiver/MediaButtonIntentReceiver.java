/*
 * Turns media-button broadcasts from headsets and other hardware keys into playback commands,
 * through PermissionUtils calls or an intent to PlaybackService. A handled key is consumed when
 * the broadcast is ordered, so lower-priority receivers do not act on it as well.
 */
package com.base.audio.video.videoplayer.music.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.base.audio.video.videoplayer.music.service.PlaybackService;

import unnamed.PermissionUtils;
import unnamed.PlayerState;

public class MediaButtonIntentReceiver extends BroadcastReceiver {
    public MediaButtonIntentReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        // A media-button intent without a KeyEvent extra gives null here and is ignored by the
        // next check.
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // A single press arrives as a key-down and a key-up; acting only on key-down keeps one
        // press from running its command twice.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                // The headset hook and the play/pause key toggle: if PlayerState.isPaused is true
                // playback is started, otherwise it is paused.
                if (PlayerState.isPaused) {
                    PermissionUtils.play(context);
                } else {
                    PermissionUtils.pause(context);
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                PermissionUtils.play(context);
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                PermissionUtils.pause(context);
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                PermissionUtils.playNext(context);
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                // Previous is sent as an explicit intent to PlaybackService with the
                // "action_previous" action, the same action string the widget's previous button
                // uses.
                PermissionUtils.startPlaybackService(context, new Intent(context, PlaybackService.class).setAction("action_previous"));
                break;
            default:
                // Returning here skips abortBroadcast, so keys this receiver does not handle still
                // reach other receivers.
                return;
        }
        // abortBroadcast is only valid during an ordered broadcast, hence the check.
        if (isOrderedBroadcast()) {
            abortBroadcast();
        }
    }
}
