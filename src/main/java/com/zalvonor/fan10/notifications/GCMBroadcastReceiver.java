/*
 * Handles broadcasts that carry either a GCM registration result or a push payload. onReceive
 * checks the "error", "unregistered" and "registration_id" extras in that order, and the first one
 * present ends processing after the ReceiveGoogleToken callback from ResourcesFan10 is told. A new
 * registration id is stored through GoogleCloudMessagingUtilities and passed to ServiceRegister.
 * Any other intent becomes a notification when NOTIFICATIONS_ON is set. sendNotification picks the
 * sound, the target activity and the notification id from the payload's "type", and it reads the
 * ctx field, which onReceive sets first.
 */
package com.zalvonor.fan10.notifications;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.zalvonor.fan10.MainActivity;
import com.zalvonor.fan10.R;
import com.zalvonor.fan10.SplashActivity;
import com.zalvonor.fan10.data.ManagerConnection;
import com.zalvonor.fan10.data.ManagerData;
import com.zalvonor.fan10.utils.Log;
import com.zalvonor.fan10.utils.ResourcesFan10;

/**
 * BroadcastReceiver that handles GCM registration responses and incoming messages,
 * showing a notification for each received message.
 */

public class GCMBroadcastReceiver extends BroadcastReceiver {

    static final String TAG = "GCMDemo";

    public static final int NOTIFICATION_ID = 1;

    private NotificationManager mNotificationManager;

    /**
     * Static switch that gates whether push payloads are posted at all, and it is not final.
     */
    private static boolean NOTIFICATIONS_ON = true;

    /**
     * When set, the payload is ignored and a fixed "TEST" message with an empty type is posted
     * instead.
     */
    private static boolean DEBUG = false;

    /**
     * Overwritten on every onReceive and read by sendNotification, which therefore has to run
     * after that assignment.
     */
    private Context ctx;

    @Override
    public void onReceive(Context context, Intent intent) {
        ctx = context;
        ReceiveGoogleToken receiveGoogleToken = ResourcesFan10.getInstance(ctx).getReceiveGoogleToken();
        String regId = intent.getStringExtra("registration_id");
        String error = intent.getStringExtra("error");
        String unregistered = intent.getStringExtra("unregistered");
        // An error takes precedence over the other two extras, and every registration outcome
        // notifies the callback so a waiting caller can continue.
        if (error != null) {
            // there was an error during registration
            Log.i(TAG, "ERROR");
            if (receiveGoogleToken != null)
                receiveGoogleToken.onReceiveToken();
            return;
        }
        if (unregistered != null) {
            Log.i(TAG, "UNREGISTERED");
            if (receiveGoogleToken != null)
                receiveGoogleToken.onReceiveToken();
            return;
        }
        if (regId != null) {
            Log.i(TAG, regId);
            // The id is stored locally before it is handed to ServiceRegister, which does its work
            // asynchronously.
            GoogleCloudMessagingUtilities.setRegistrationId(context, regId);
            ServiceRegister.registerInWebServiceDevice(regId, context);
            if (receiveGoogleToken != null)
                receiveGoogleToken.onReceiveToken();
            return;
        }
        // Only reached when the intent carries none of the three registration extras.
        if (NOTIFICATIONS_ON) {
            if (DEBUG) {
                sendNotification(context, "", "TEST");
            } else {
                // If the intent has no extras, the exception is logged and nothing is posted.
                // The result code is still set.
                try {
                    sendNotification(context, intent.getExtras().getString("type"), intent.getExtras().getString("message"));
                } catch (Exception e) {
                    Log.i(TAG, "Notification not posted: " + e);
                    e.printStackTrace();
                }
            }
        }
        // Set only on the message path, because each registration branch returns before reaching
        // this line.
        setResultCode(Activity.RESULT_OK);
    }

    private void sendNotification(Context context, String type, String message) {
        // Looked up again on every call, so the field always holds the manager from the latest
        // context.
        mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx);
        mBuilder.setSmallIcon(R.drawable.ic_launcher);
        mBuilder.setAutoCancel(true);
        mBuilder.setContentTitle(context.getString(R.string.app_name));
        mBuilder.setContentText(message);
        try {
            SharedPreferences prefs = ctx.getSharedPreferences("Fan10Preferences", Context.MODE_PRIVATE);
            // The default of 1 means sound is on unless some other value was stored. For example,
            // a stored 0 leaves the notification without any sound.
            if (prefs.getInt("soundActivated", 1) == 1) {
                // Types are compared case-insensitively, so "MATCH_GOAL" also selects the correcto
                // sound. Each custom sound is addressed through an android.resource URI built from
                // the package name and the raw resource id.
                if (type != null && type.equalsIgnoreCase("match_reminder")) {
                    mBuilder.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + R.raw.whistle));
                } else if (type != null && type.equalsIgnoreCase("match_goal")) {
                    mBuilder.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + R.raw.correcto));
                } else {
                    mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                }
            }
        } catch (Exception ex) {
            // If reading the preferences throws, the sound is still chosen by type, as though
            // sound were activated.
            ex.printStackTrace();
            if (type != null && type.equalsIgnoreCase("match_reminder")) {
                mBuilder.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + R.raw.whistle));
            } else if (type != null && type.equalsIgnoreCase("match_goal")) {
                mBuilder.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + R.raw.correcto));
            } else {
                mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }
        }

        // The literal comes first, so a null type simply falls through to the SplashActivity
        // branch. ManagerData.shouldChange is raised for every comment, and in both isOpenApp
        // cases the tap opens MainActivity with the newGroupMessage extra.
        if ("comment".equalsIgnoreCase(type)) {
            ManagerData.shouldChange = true;
            if (ManagerData.isOpenApp) {
                Intent notificationIntent = new Intent(ctx, MainActivity.class);
                // CLEAR_TOP together with SINGLE_TOP reuses a running MainActivity at the top of
                // the task, which receives this intent instead of being recreated.
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                notificationIntent.putExtra("newGroupMessage", true);
                // FLAG_UPDATE_CURRENT with request code 0 makes a matching existing pending intent
                // take on these extras rather than keep its old ones.
                PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
                        notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(contentIntent);
            } else {
                Intent notificationIntent = new Intent(ctx, MainActivity.class);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                notificationIntent.putExtra("newGroupMessage", true);
                PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
                        notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(contentIntent);
            }
        } else {
            Intent notificationIntent = new Intent(ctx, SplashActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(contentIntent);
        }

        // Reminders, goals and comments each use a fixed id (1, 2 and 3), so a new one replaces
        // the previous one of the same type. Other types get a time-based id and stack.
        if ("match_reminder".equalsIgnoreCase(type)) {
            mNotificationManager.notify(1, mBuilder.build());
        } else if ("match_goal".equalsIgnoreCase(type)) {
            mNotificationManager.notify(2, mBuilder.build());
        } else if ("comment".equalsIgnoreCase(type)) {
            mNotificationManager.notify(3, mBuilder.build());
        } else {
            // The cast applies before the modulo: the long is truncated to its low 32 bits, which
            // can be negative. The modulo then only folds Integer.MAX_VALUE to 0, so messages
            // arriving in different milliseconds normally get different ids.
            mNotificationManager.notify((int) System.currentTimeMillis() % Integer.MAX_VALUE, mBuilder.build());
        }
    }

    /**
     * Logs only whether the request succeeded or failed. The response body is never read.
     */
    ManagerConnection.ConnectionHandlerResponseBody handlerResponseBody = new ManagerConnection.ConnectionHandlerResponseBody() {

        @Override
        public void onSuccess(String response) {
            Log.i(TAG, "success CONNECTION");
        }

        @Override
        public void onError(String ex) {
            Log.i(TAG, "ERROR CONNECTION");
        }
    };
}
