/*
 * Receives GCM downstream messages and shows each one as a system notification that opens
 * SplashActivity. onMessageReceived takes the "message" value from the payload and hands it to
 * sendNotification. sendNotification builds an expandable-text notification with the default
 * sound, a shared group key and auto-cancel, then posts it. The remaining callbacks only pass
 * through to the superclass.
 */
package com.zalvonor.fan10.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.zalvonor.fan10.R;
import com.zalvonor.fan10.SplashActivity;
import com.zalvonor.fan10.utils.Log;
import com.google.android.gms.gcm.GcmListenerService;

public class Fan10GcmListenerService extends GcmListenerService {
    /**
     * Group key given to every notification built here, so the system can bundle them together.
     */
    private final String GROUP_KEY_FAN10 = "fan10";
    private static final String TAG = "Fan10GcmListenerService";

    public Fan10GcmListenerService() {
        super();
        Log.e(TAG, "Levantado");
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        Log.e(TAG, "Entro");
        // Bundle.getString returns null when the payload has no "message" key, and that null is
        // passed on to sendNotification as is.
        String message = data.getString("message");
        Log.e(TAG, "From: " + from);
        sendNotification(message);
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);
    }

    @Override
    public void onSendError(String s, String s1) {
        super.onSendError(s, s1);
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param message GCM message received.
     */
    private void sendNotification(String message) {
        Intent intent = new Intent(this, SplashActivity.class);

        // With CLEAR_TOP, if SplashActivity is already in the task, the activities above it are
        // finished instead of a second copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent be sent only once, so tapping the notification
        // launches the activity a single time.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /*Request code*/, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.logo_fb)
                .setContentTitle("FAN10")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setGroup(GROUP_KEY_FAN10) // set group
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 makes each new message replace the notification currently shown instead
        // of adding another one.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        Log.e(TAG, "Pone notificacion");
    }

}
