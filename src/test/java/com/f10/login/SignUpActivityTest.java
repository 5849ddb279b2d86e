/*
 * Tests the sign-up form reached from the main screen through the profile button and the landing
 * screen. openSignUp does the navigation, fill writes all three fields each time so no value
 * carries over from an earlier case, and send taps the button and returns the text of the alert it
 * shows. A valid form creates the account and finishes the screen with the user stored in
 * preferences. Each invalid case differs from a valid form in one way and must show its own alert
 * while the screen stays open.
 */
package com.f10.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.zalvonor.fan10.Backend;
import com.zalvonor.fan10.MainActivity;
import com.zalvonor.fan10.R;
import com.zalvonor.fan10.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    @Test
    public void signUpCreatesTheAccountAndLogsIn() {
        final SignUpActivity signUp = openSignUp();
        fill(signUp, "hincha3", "hincha3@matchday.example", "clave123");
        signUp.findViewById(R.id.btnSignUp).performClick();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The screen finishing marks that the account was created and the login done.
                return signUp.isFinishing();
            }
        });
        SharedPreferences prefs = signUp.getSharedPreferences("Fan10Preferences", Context.MODE_PRIVATE);
        assertEquals("hincha3", prefs.getString("userName", ""));
        assertEquals("hincha3@matchday.example", prefs.getString("userMail", ""));
        // Only checked to be non-empty, since the server assigns the new id.
        assertFalse(prefs.getString("userId", "").isEmpty());
    }

    @Test
    public void fieldChecksAndTakenUserOrMail() {
        SignUpActivity signUp = openSignUp();
        // A 3-character user name fails with name_4_characters.
        fill(signUp, "abc", "abc@matchday.example", "clave123");
        assertEquals(signUp.getString(R.string.name_4_characters), send(signUp));
        // A password of a single space counts as empty.
        fill(signUp, "abcd", "abcd@matchday.example", " ");
        assertEquals(signUp.getString(R.string.filds_empty), send(signUp));
        fill(signUp, "abcd", "", "clave123");
        assertEquals(signUp.getString(R.string.filds_empty), send(signUp));
        // A mail with no dot after the @ is rejected as malformed.
        fill(signUp, "abcd", "abcd@matchday", "clave123");
        assertEquals(signUp.getString(R.string.email_wrong), send(signUp));
        // An existing user name with a new mail, then a new name with an existing mail: each gets
        // user_already_exists.
        fill(signUp, "aficionado1", "otro@matchday.example", "clave123");
        assertEquals(signUp.getString(R.string.user_already_exists), send(signUp));
        fill(signUp, "otro4", "aficionada2@matchday.example", "clave123");
        assertEquals(signUp.getString(R.string.user_already_exists), send(signUp));
        assertFalse(signUp.isFinishing());
    }

    private static SignUpActivity openSignUp() {
        Backend.start();
        MainActivity main = Screens.launch();
        Screens.profileButton(main).performClick();
        LandingActivity landing = Backend.next(main);
        landing.findViewById(R.id.btnSignUp).performClick();
        // Backend.next(landing) yields the sign-up activity that the landing's btnSignUp starts.
        return Backend.next(landing);
    }

    private static void fill(SignUpActivity signUp, String user, String mail, String password) {
        ((EditText) signUp.findViewById(R.id.etUsername)).setText(user);
        ((EditText) signUp.findViewById(R.id.etMail)).setText(mail);
        ((EditText) signUp.findViewById(R.id.etPassword)).setText(password);
    }

    /** Taps sign up and waits for the alert it shows; its message. */
    private static String send(SignUpActivity signUp) {
        return Screens.alertAfter(signUp.findViewById(R.id.btnSignUp));
    }
}
