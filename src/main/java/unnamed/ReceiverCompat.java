/*
 * Wrappers for newer platform APIs: picture-in-picture params and remote actions, receiver
 * registration with an export flag, and the playback notification channel. register,
 * registerNoisyReceiver and registerScreenReceiver all register not exported. Only the media
 * button receiver is exported, so broadcasts from other apps reach it.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.drawable.Icon;

import java.util.List;

public class ReceiverCompat {
    /**
     * NotificationHelper posts to this id, so it must match the id the channel is created with
     * here.
     */
    public static final String CHANNEL_ID = "music_playback";

    public static PictureInPictureParams.Builder newPipParamsBuilder() {
        return new PictureInPictureParams.Builder();
    }

    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from the system or from this app.
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static RemoteAction createPreviousAction(Icon icon, PendingIntent intent) {
        // Title and content description are both "Previous", and createNextAction does the same
        // with "Next".
        return new RemoteAction(icon, "Previous", "Previous", intent);
    }

    public static RemoteAction createAction(Icon icon, CharSequence title, CharSequence description, PendingIntent intent) {
        return new RemoteAction(icon, title, description, intent);
    }

    public static RemoteAction createNextAction(Icon icon, PendingIntent intent) {
        return new RemoteAction(icon, "Next", "Next", intent);
    }

    public static void setActions(PictureInPictureParams.Builder builder, List<RemoteAction> actions) {
        builder.setActions(actions);
    }

    public static void registerNoisyReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        registerReceiver(context, receiver, filter);
    }

    public static void registerMediaButtonReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }

    public static void registerScreenReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        registerReceiver(context, receiver, filter);
    }

    public static NotificationChannel createNotificationChannel(String name) {
        // IMPORTANCE_LOW shows the notification without sound or a heads-up popup.
        return new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
    }

    public static void configureChannel(NotificationChannel channel) {
        channel.setShowBadge(false);
        // A null sound keeps the channel silent, and public visibility shows the full notification
        // on the lock screen.
        channel.setSound(null, null);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
    }

    public static void register(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        registerReceiver(context, receiver, filter);
    }
}
