/*
 * Checks that the push token reaches the server. A SplashActivity launch or a token refresh asks
 * to start RegistrationIntentService, and the test runs that service itself. Backend.waitFor is
 * then given a condition on the token the app keeps, matched against the server's record for the
 * user when one is logged in. Robolectric only records started services, which is why
 * registrationStarted drains that record and run builds the service by hand.
 */
package com.zalvonor.fan10.notifications;

import android.app.Application;
import android.content.Intent;

import com.zalvonor.fan10.Backend;
import com.zalvonor.fan10.Screens;
import com.zalvonor.fan10.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegistrationIntentServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Backend.start();
    }

    /** The push token the stand-in server holds for the user. */
    private static String serverToken(String userId) {
        return (String) Backend.serverUserField(userId, "token");
    }

    /** The next RegistrationIntentService start asked of the app, or null. */
    private Intent registrationStarted() {
        // getNextStartedService removes each recorded start as it is read, so starts of other
        // services are dropped here and later calls see only starts made after this one.
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(RegistrationIntentService.class.getName())) {
                return intent;
            }
        }
        return null;
    }

    private Intent launch() {
        Robolectric.buildActivity(SplashActivity.class, Screens.launchIntent()).setup();
        return registrationStarted();
    }

    private void run(Intent intent) {
        // startCommand(0, 1) calls onStartCommand with no flags and start id 1 on a freshly
        // created service.
        Robolectric.buildService(RegistrationIntentService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void startWithoutTokenRegistersIt() throws Exception {
        Screens.saveUser("1", null, null);
        run(launch());
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                String token = GoogleCloudMessagingUtilities.getRegistrationId(app);
                // The condition needs a non-empty kept token that equals user 1's token on the
                // server.
                return token.length() > 0 && token.equals(serverToken("1"));
            }
        });
        // with the token kept, the next start asks for none
        assertNull(launch());
    }

    @Test
    public void loggedOutDeviceStillKeepsTheToken() {
        // No user is saved in this test, so only a non-empty kept token is checked and there is no
        // server record to compare against.
        run(launch());
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return GoogleCloudMessagingUtilities.getRegistrationId(app).length() > 0;
            }
        });
    }

    @Test
    public void tokenRefreshRegistersAgain() throws Exception {
        Screens.saveUser("2", null, null);
        // Starting Fan10InstanceIDListenerService must lead to a RegistrationIntentService start,
        // which the next line takes from the record.
        Robolectric.buildService(Fan10InstanceIDListenerService.class).create().startCommand(0, 1);
        Intent again = registrationStarted();
        assertNotNull(again);
        run(again);
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return GoogleCloudMessagingUtilities.getRegistrationId(app).equals(serverToken("2"));
            }
        });
    }
}
