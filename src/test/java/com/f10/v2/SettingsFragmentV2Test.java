/*
 * Robolectric tests of the profile settings screen inside MainActivity. Each test starts the app
 * through Backend.start and Screens, logs a user in from the profile button and opens settings. It
 * then edits checkboxes or password fields and taps the action-bar container to save. Results are
 * read from the alert message that done returns, from the "Fan10Preferences" shared preferences,
 * from the activity started next, or from a fresh login against the server made with the app's own
 * ConnectionsWSFan10.
 */
package com.f10.v2;

import android.content.Context;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.f10.login.LandingActivity;
import com.zalvonor.fan10.Backend;
import com.zalvonor.fan10.MainActivity;
import com.zalvonor.fan10.PrivacyPolicyActivity;
import com.zalvonor.fan10.R;
import com.zalvonor.fan10.Screens;
import com.zalvonor.fan10.data.ConnectionsWSFan10;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentV2Test {

    @Test
    public void saveSettingsAndChangePassword() throws Exception {
        MainActivity main = openSettings();
        ((CheckBox) main.findViewById(R.id.ch_Sounds_goal)).setChecked(false);
        main.findViewById(R.id.tvPasssword).performClick();
        setPasswords(main, "norte123", "norte456", "norte456");
        // A single save carries both the unchecked goal sound and the new password.
        assertEquals(main.getString(R.string.changed_settings), done(main));

        // A login with the new password succeeding proves the change; its Settings show goal
        // notifications at 0 after the uncheck while the reminder, left alone, stays 1.
        JSONObject settings = new JSONObject(serverLogin(main, "aficionado1", "norte456"))
                .getJSONObject("response").getJSONObject("Settings");
        assertEquals(0, settings.getInt("notification_match_goal"));
        assertEquals(1, settings.getInt("notification_match_reminder"));
    }

    @Test
    public void passwordChecks() {
        MainActivity main = openSettings();
        main.findViewById(R.id.tvPasssword).performClick();
        // The password section stays open between attempts, and each setPasswords call overwrites
        // all three fields.
        setPasswords(main, "norte123", "norte456", "norte789");
        assertEquals(main.getString(R.string.pass_no_match), done(main));
        // A confirmation that differs only in case still counts as a mismatch.
        setPasswords(main, "norte123", "Norte456", "norte456");
        assertEquals(main.getString(R.string.pass_no_match), done(main));
        setPasswords(main, "", "norte456", "norte456");
        assertEquals(main.getString(R.string.error_info_no_complete), done(main));
        // A wrong current password gets past the local checks, so its error comes back from the
        // server.
        setPasswords(main, "otra", "norte456", "norte456");
        assertEquals(main.getString(R.string.error_changing_password), done(main));
    }

    @Test
    public void signOutForgetsTheUser() {
        final MainActivity main = openSettings();
        main.findViewById(R.id.tvSignOut).performClick();
        // Signing out starts a fresh MainActivity, which Backend.next waits for and builds.
        MainActivity restarted = Backend.next(main);
        assertTrue(main.isFinishing());
        // The id reads as "" rather than the null default, so it was overwritten, not removed.
        assertEquals("", main.getSharedPreferences("Fan10Preferences", Context.MODE_PRIVATE).getString("userId", null));
        Screens.profileButton(restarted).performClick();
        assertEquals(LandingActivity.class.getName(),
                shadowOf(restarted).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void privacyLinkOpensThePolicy() {
        MainActivity main = openSettings();
        main.findViewById(R.id.tvPolicy).performClick();
        assertEquals(PrivacyPolicyActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storedUserAndSettingsAfterRestart() {
        final MainActivity main = openSettings();
        ((CheckBox) main.findViewById(R.id.ch_Sounds_goal)).setChecked(false);
        main.findViewById(R.id.container_option_actionbar).performClick();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The default of 1 keeps a missing key from passing the wait.
                return main.getSharedPreferences("Fan10Preferences", Context.MODE_PRIVATE).getInt("goalScored", 1) == 0;
            }
        });

        // startApp runs Backend.start again, which clears the in-memory singletons, so what the
        // profile shows next must come from what the device stored.
        MainActivity again = startApp();
        Screens.profileButton(again).performClick();
        // Idling runs the work posted by the click, so a login screen would already be recorded by
        // the time of the null check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals("aficionado1@matchday.example", ((TextView) again.findViewById(R.id.tvMail)).getText().toString());
        assertFalse(((CheckBox) again.findViewById(R.id.ch_Sounds_goal)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.ch_Sounds_match)).isChecked());
    }

    private static MainActivity startApp() {
        Backend.start();
        return Screens.launch();
    }

    /** Logs aficionado1 in from the profile button, then opens the profile (settings). */
    private static MainActivity openSettings() {
        MainActivity main = startApp();
        Screens.logIn(Screens.openLogin(main, Screens.profileButton(main)), "aficionado1", "norte123");
        Screens.profileButton(main).performClick();
        // Idling lets work posted by the click run before tests look up the settings views.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static void setPasswords(MainActivity main, String current, String newPass, String confirm) {
        ((EditText) main.findViewById(R.id.etCurrentPass)).setText(current);
        ((EditText) main.findViewById(R.id.etNewPass)).setText(newPass);
        ((EditText) main.findViewById(R.id.etConfirmPass)).setText(confirm);
    }

    /** Taps the done action and waits for the alert that follows; its message. */
    private static String done(MainActivity main) {
        return Screens.alertAfter(main.findViewById(R.id.container_option_actionbar));
    }

    /** The server's answer to a login with these credentials. */
    private static String serverLogin(Context context, String user, String password) {
        Backend.Reply reply = new Backend.Reply();
        // loginUser answers through the Reply; body() blocks until onSuccess or onError sets it,
        // and an error body starting "error " would fail JSON parsing in the caller.
        new ConnectionsWSFan10(context).loginUser(user, password, reply);
        return reply.body();
    }
}
