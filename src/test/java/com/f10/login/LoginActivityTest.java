/*
 * Tests username and password login from the profile button. startApp goes through the real splash
 * screen, so the push registration service the splash starts is run by hand before the main screen
 * is taken. A good login must store the user id, cache the user, save the user's team ids in the
 * local database and send the push registration token to the server. Empty fields and a wrong
 * password each show their alert, keep the login screen open and store no user id.
 */
package com.f10.login;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.zalvonor.fan10.Backend;
import com.zalvonor.fan10.MainActivity;
import com.zalvonor.fan10.R;
import com.zalvonor.fan10.Screens;
import com.zalvonor.fan10.SplashActivity;
import com.zalvonor.fan10.data.ConnectionsDBFan10;
import com.zalvonor.fan10.notifications.GoogleCloudMessagingUtilities;
import com.zalvonor.fan10.notifications.RegistrationIntentService;
import com.zalvonor.fan10.utils.ResourcesFan10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void loginSavesUserFetchesTeamsAndSendsPushToken() throws Exception {
        MainActivity main = startApp();
        LoginActivity login = Screens.openLogin(main, Screens.profileButton(main));
        Screens.logIn(login, "aficionado1", "norte123");

        // userId lives in the same "Fan10Preferences" file the other login tests read.
        assertEquals("1", login.getSharedPreferences("Fan10Preferences", Context.MODE_PRIVATE).getString("userId", ""));
        assertEquals("aficionado1", ResourcesFan10.getInstance(login).getUser().getUsername());
        // The expected list holds the one team id "1001", fetched after login and written to the
        // local database.
        assertEquals(Arrays.asList("1001"), ConnectionsDBFan10.getInstace(login).selectMyTeamsIds());
        final String regId = GoogleCloudMessagingUtilities.getRegistrationId(login);
        // A non-empty id means the registration service that startApp ran saved a token.
        assertFalse(regId.isEmpty());
        // The token reaches the server asynchronously, so the test waits until the server's
        // "token" field for user "1" equals the local id.
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return regId.equals(Backend.serverUserField("1", "token"));
            }
        });
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStoresNothing() {
        MainActivity main = startApp();
        LoginActivity login = Screens.openLogin(main, Screens.profileButton(main));
        // Tapping sign in with both fields empty must give the filds_empty alert before anything
        // reaches the server.
        assertEquals(login.getString(R.string.filds_empty), Screens.alertAfter(login.findViewById(R.id.btnSignIn)));

        ((EditText) login.findViewById(R.id.etUsername)).setText("aficionado1");
        ((EditText) login.findViewById(R.id.etPassword)).setText("sur123");
        // A known user with the wrong password gets user_wrong.
        assertEquals(login.getString(R.string.user_wrong), Screens.alertAfter(login.findViewById(R.id.btnSignIn)));
        assertFalse(login.isFinishing());
        // The empty default means no userId key was written.
        assertEquals("", login.getSharedPreferences("Fan10Preferences", Context.MODE_PRIVATE).getString("userId", ""));
    }

    private static MainActivity startApp() {
        Backend.start();
        // The splash is built with Screens.launchIntent(), so it gets the intent a real launch
        // would give it.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, Screens.launchIntent()).setup().get();
        // The system runs the push registration service that the splash starts.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // create() then handleIntent() runs the service's work synchronously on the test thread
        // with the intent the splash started.
        Robolectric.buildIntentService(RegistrationIntentService.class, service).create().handleIntent();
        // The activity the splash moves on to is the main screen the tests drive.
        return Backend.next(splash);
    }
}
