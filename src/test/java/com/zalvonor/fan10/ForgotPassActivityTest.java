package com.zalvonor.fan10;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.f10.login.LandingActivity;
import com.f10.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForgotPassActivityTest {

    @Test
    public void resetSendsTheMailOrRejectsAnUnknownOne() {
        Backend.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zalvonor.fan10");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        MainActivity main = Backend.next(splash);
        main.findViewById(R.id.fragment_menu).findViewById(R.id.btn_fandivinar).performClick();
        LandingActivity landing = Backend.next(main);
        landing.findViewById(R.id.btnSignIn).performClick();
        LoginActivity login = Backend.next(landing);
        login.findViewById(R.id.tvForgotPass).performClick();
        ForgotPassActivity forgot = Backend.next(login);

        ((EditText) forgot.findViewById(R.id.etMail)).setText("nadie@matchday.example");
        assertEquals(forgot.getString(R.string.email_wrong), send(forgot).toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(forgot.isFinishing());

        ((EditText) forgot.findViewById(R.id.etMail)).setText("aficionada2@matchday.example");
        assertEquals("A new password has been sent to aficionada2@matchday.example", send(forgot));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(forgot.isFinishing());
    }

    /** Taps send and waits for the alert with the server's answer; its message. */
    private static String send(ForgotPassActivity forgot) {
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        forgot.findViewById(R.id.btnSend).performClick();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && d != before && !(d instanceof ProgressDialog) && d.isShowing();
            }
        });
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
