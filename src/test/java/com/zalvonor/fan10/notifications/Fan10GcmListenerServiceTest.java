/*
 * Pushes one GCM message into Fan10GcmListenerService and checks the notification it posts: the
 * title FAN10, the message as its expanded big text, and a tap that opens SplashActivity.
 */
package com.zalvonor.fan10.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.zalvonor.fan10.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Fan10GcmListenerServiceTest {

    @Test
    public void messageIsPostedAndOpensTheApp() {
        // The "from" extra names the sender, and "message" is the text the test expects to see
        // again in the notification.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "global").putExtra("message", "Norte 2 - 1 Sur");
        Robolectric.buildService(Fan10GcmListenerService.class, push).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("FAN10", notification.extras.getString(NotificationCompat.EXTRA_TITLE));
        // EXTRA_BIG_TEXT is filled by NotificationCompat.BigTextStyle, so this assertion also
        // checks that the notification uses that expanded style.
        assertEquals("Norte 2 - 1 Sur", notification.extras.getCharSequence(NotificationCompat.EXTRA_BIG_TEXT).toString());
        // getSavedIntent gives the Intent wrapped by the PendingIntent, so the tap target can be
        // checked without firing it.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
    }
}
