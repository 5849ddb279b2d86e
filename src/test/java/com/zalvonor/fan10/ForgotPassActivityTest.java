/*
 * Drives the password-reset screen under Robolectric: the test reaches it from the main screen
 * through the login screen's forgot-password link, then submits an unknown address and a known
 * one. It checks each answer's alert text and whether dismissing that alert closes the screen.
 */
package com.zalvonor.fan10;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import com.f10.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForgotPassActivityTest {

    @Test
    public void resetSendsTheMailOrRejectsAnUnknownOne() {
        Backend.start();
        MainActivity main = Screens.launch();
        LoginActivity login = Screens.openLogin(main, Screens.profileButton(main));
        login.findViewById(R.id.tvForgotPass).performClick();
        ForgotPassActivity forgot = Backend.next(login);

        ((EditText) forgot.findViewById(R.id.etMail)).setText("nadie@matchday.example");
        // An address the backend does not know yields the email_wrong string. Dismissing its alert
        // leaves the screen open, so the same screen is reused for the second attempt.
        assertEquals(forgot.getString(R.string.email_wrong), send(forgot).toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the OK button queued before finishing is checked;
        // without it isFinishing could be read too early.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(forgot.isFinishing());

        ((EditText) forgot.findViewById(R.id.etMail)).setText("aficionada2@matchday.example");
        // A known address gets a message naming that address, and here dismissing the alert must
        // finish the screen.
        assertEquals("A new password has been sent to aficionada2@matchday.example", send(forgot));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(forgot.isFinishing());
    }

    /** Taps send and waits for the alert with the server's answer; its message. */
    private static String send(ForgotPassActivity forgot) {
        return Screens.alertAfter(forgot.findViewById(R.id.btnSend));
    }
}
