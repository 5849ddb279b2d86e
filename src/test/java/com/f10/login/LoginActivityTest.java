package com.f10.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.zalvonor.fan10.Backend;
import com.zalvonor.fan10.MainActivity;
import com.zalvonor.fan10.R;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void loginSavesUserFetchesTeamsAndSendsPushToken() throws Exception {
        MainActivity main = startApp();
        final LoginActivity login = openLogin(main);
        ((EditText) login.findViewById(R.id.etUsername)).setText("aficionado1");
        ((EditText) login.findViewById(R.id.etPassword)).setText("norte123");
        login.findViewById(R.id.btnSignIn).performClick();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });

        assertEquals("1", login.getSharedPreferences("Fan10Preferences", Context.MODE_PRIVATE).getString("userId", ""));
        assertEquals("aficionado1", ResourcesFan10.getInstance(login).getUser().getUsername());
        assertEquals(Arrays.asList("1001"), ConnectionsDBFan10.getInstace(login).selectMyTeamsIds());
        final String regId = GoogleCloudMessagingUtilities.getRegistrationId(login);
        assertFalse(regId.isEmpty());
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return regId.equals(serverUserField("1", "token"));
            }
        });
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStoresNothing() {
        MainActivity main = startApp();
        LoginActivity login = openLogin(main);
        login.findViewById(R.id.btnSignIn).performClick();
        assertEquals(login.getString(R.string.filds_empty), nextAlert(null));

        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) login.findViewById(R.id.etUsername)).setText("aficionado1");
        ((EditText) login.findViewById(R.id.etPassword)).setText("sur123");
        login.findViewById(R.id.btnSignIn).performClick();
        assertEquals(login.getString(R.string.user_wrong), nextAlert(before));
        assertFalse(login.isFinishing());
        assertEquals("", login.getSharedPreferences("Fan10Preferences", Context.MODE_PRIVATE).getString("userId", ""));
    }

    private MainActivity startApp() {
        Backend.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zalvonor.fan10");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The system runs the push registration service that the splash starts.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(RegistrationIntentService.class, service).create().handleIntent();
        return Backend.next(splash);
    }

    private LoginActivity openLogin(MainActivity main) {
        main.findViewById(R.id.fragment_menu).findViewById(R.id.btn_fandivinar).performClick();
        LandingActivity landing = Backend.next(main);
        landing.findViewById(R.id.btnSignIn).performClick();
        return Backend.next(landing);
    }

    /** Waits for an alert other than {@code before} and the progress dialog; its message. */
    private static String nextAlert(final AlertDialog before) {
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && d != before && !(d instanceof ProgressDialog) && d.isShowing();
            }
        });
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** A field of a user held by the stand-in server. */
    private static Object serverUserField(String userId, String name) throws Exception {
        Field state = StubServer.class.getDeclaredField("state");
        state.setAccessible(true);
        Object server = state.get(null);
        Field users = server.getClass().getDeclaredField("users");
        users.setAccessible(true);
        Object user = ((Map<?, ?>) users.get(server)).get(userId);
        Field field = user.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(user);
    }
}
