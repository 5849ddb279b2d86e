/*
 * Sends GCM broadcasts to the app on Robolectric's main looper and checks three things: the
 * notification each message type posts (its text, sound and tap target), the hand-off of a comment
 * to MainActivity's groups section through the static ManagerData.shouldChange flag, and the
 * registration id kept from a REGISTRATION broadcast. Backend is started before each test, and
 * tearDown clears shouldChange so a flag left set by one test does not carry into the next.
 */
package com.zalvonor.fan10.notifications;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.zalvonor.fan10.Backend;
import com.zalvonor.fan10.MainActivity;
import com.zalvonor.fan10.R;
import com.zalvonor.fan10.Screens;
import com.zalvonor.fan10.data.ManagerData;
import com.zalvonor.fan10.fragment.GroupsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GCMBroadcastReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Backend.start();
    }

    @After
    public void tearDown() {
        ManagerData.shouldChange = false;
    }

    /**
     * Sends a RECEIVE broadcast with the given type and message and returns the notification
     * posted under id. A later push of the same type under the same id replaces the earlier
     * notification, and eachTypeHasItsSound reads that newer one.
     */
    private Notification push(String type, String message, int id) {
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("type", type).putExtra("message", message));
        // Idling the main looper delivers the queued broadcast, so the receiver has run before the
        // notification is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /**
     * Builds the android.resource URI of a raw resource, for example raw(R.raw.whistle), to
     * compare with a notification's sound.
     */
    private Uri raw(int id) {
        return Uri.parse("android.resource://com.zalvonor.fan10/" + id);
    }

    @Test
    public void commentOpensMainForTheGroups() {
        Notification comment = push("comment", "Aficionada Sur: ¡vamos!", 3);
        assertEquals("Aficionada Sur: ¡vamos!", comment.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString());
        Intent open = shadowOf(comment.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra(MainActivity.NEW_GROUP_MESSAGE, false));

        // MainActivity takes the comment's request for the groups section when it comes up
        assertTrue(ManagerData.shouldChange);
        Screens.saveUser("2", null, null);
        // setup() takes the activity through create, start and resume with the comment's Intent,
        // so MainActivity sees NEW_GROUP_MESSAGE as it comes up.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        // Runs whatever MainActivity posted to the main looper before the flag and the fragment
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ManagerData.shouldChange);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_frame_activity_main)
                instanceof GroupsFragment);
    }

    @Test
    public void eachTypeHasItsSound() {
        assertEquals(raw(R.raw.whistle), push("match_reminder", "Norte - Sur en 15 minutos", 1).sound);
        assertEquals(raw(R.raw.correcto), push("match_goal", "¡Gol de Norte!", 2).sound);
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, push("comment", "Aficionada Sur: hola", 3).sound);

        // commit writes soundActivated = 0 at once, so the next push already reads sounds as off
        // and posts with a null sound.
        app.getSharedPreferences("Fan10Preferences", Context.MODE_PRIVATE).edit().putInt("soundActivated", 0).commit();
        assertNull(push("match_goal", "¡Gol de Sur!", 2).sound);
    }

    @Test
    public void registrationIdIsKept() {
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-42"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("reg-42", GoogleCloudMessagingUtilities.getRegistrationId(app));
    }
}
