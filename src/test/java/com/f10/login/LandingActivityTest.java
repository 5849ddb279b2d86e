/*
 * Covers the landing screen reached from the main screen's profile button: its Facebook button
 * signs in and stores the profile, and its privacy link opens the policy page. openLanding does
 * the shared startup: it starts the backend, launches the main screen, taps the profile button and
 * returns the landing activity through Backend.next. Both tests then check state the app leaves
 * behind in the "Fan10Preferences" shared preferences or in the shadows of the activity and web
 * view.
 */
package com.f10.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;

import com.zalvonor.fan10.Backend;
import com.zalvonor.fan10.MainActivity;
import com.zalvonor.fan10.PrivacyPolicyActivity;
import com.zalvonor.fan10.R;
import com.zalvonor.fan10.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {

    @Test
    public void facebookLoginSignsInTheProfileAsSocialAccount() {
        final LandingActivity landing = openLanding();
        landing.findViewById(R.id.btnFacebook).performClick();
        // The landing screen finishing is the signal that sign-in is done and the profile has been
        // written to preferences.
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return landing.isFinishing();
            }
        });
        SharedPreferences prefs = landing.getSharedPreferences("Fan10Preferences", Context.MODE_PRIVATE);
        // The stored user name is the social profile's id with an "@facebook" suffix, not its
        // display name.
        assertEquals("10000000000001@facebook", prefs.getString("userName", ""));
        assertEquals("prueba@example.com", prefs.getString("userMail", ""));
        assertEquals("3", prefs.getString("userId", ""));
        assertTrue(prefs.getBoolean("userSocialAccount", false));
    }

    @Test
    public void privacyLinkOpensThePolicy() {
        LandingActivity landing = openLanding();
        landing.findViewById(R.id.privacy).performClick();
        // Tapping the privacy link also finishes the landing screen, as the next assertion checks.
        PrivacyPolicyActivity privacy = Backend.next(landing);
        assertTrue(landing.isFinishing());
        assertEquals("http://www.sports-portal.example:9191/app/aviso.html",
                shadowOf((WebView) privacy.findViewById(R.id.webview)).getLastLoadedUrl());
        // The action-bar container acts as back and closes the policy screen.
        privacy.findViewById(R.id.container_menu_actionbar).performClick();
        assertTrue(privacy.isFinishing());
    }

    private static LandingActivity openLanding() {
        Backend.start();
        MainActivity main = Screens.launch();
        Screens.profileButton(main).performClick();
        return Backend.next(main);
    }
}
