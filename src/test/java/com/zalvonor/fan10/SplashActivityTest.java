/*
 * Runs the app's entry path through SplashActivity under Robolectric. Each test builds the splash
 * with an intent, follows it with Backend.next to the MainActivity it starts, and then checks the
 * screen or the server's data. setUp starts Backend before each test and keeps the application for
 * string and package-manager lookups. The cases are a plain launcher start, a server version above
 * the app's, and invite links whose group id is or is not a number.
 */
package com.zalvonor.fan10;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListView;

import com.zalvonor.fan10.data.ConnectionsWSFan10;
import com.zalvonor.fan10.fragment.GroupsFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private Application app;

    @Before
    public void setUp() {
        // Called before any activity is built, because the splash reaches the server as soon as it
        // is set up; the version test edits Backend's "seed" only after this call.
        Backend.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** The launcher intent reaches MainActivity's news with the rows the server sent. */
    @Test
    public void startOpensTheNewsFromTheServer() {
        // setup() drives create, start and resume, so the splash begins its work here;
        // Backend.next then hands back the MainActivity the splash started.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, Screens.launchIntent()).setup().get();
        MainActivity main = Backend.next(splash);
        Screens.waitForFeed(main);
        // The splash must finish itself once MainActivity is started.
        assertTrue(splash.isFinishing());
        assertTrue(Backend.texts(main.findViewById(R.id.ptr_layout))
                .contains("Norte recibe a Sur en el clásico de la jornada 3"));
        // The constant is compared verbatim, TEAM_ID placeholder included.
        assertEquals("http://cache.images.globalsportsmedia.com/soccer/teams/150x150/TEAM_ID.png",
                ConnectionsWSFan10.URL_IMAGES);
    }

    /** The version gate: a version above the app's shows the update alert and the splash stays. */
    @Test
    public void newerServerVersionShowsTheUpdateAlertAndStays() throws Exception {
        ((JSONObject) Backend.serverField("seed")).getJSONArray("constantes").getJSONObject(0).put("valor", 71);
        // The seed edit above has to come before setup(), because the splash reads the constants
        // while it starts; 71 is the version above the app's.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, Screens.launchIntent()).setup().get();
        // The alert appears only after the server answers, so the test polls until a dialog
        // exists.
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.update), shadowOf(alert).getMessage().toString());
        // Letting three seconds pass on the main looper runs any delayed start; with the alert up,
        // no activity may be started and the splash may not finish.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    /** The invite link fan10://group?id=N makes the logged-in user a member of group N, then shows the groups. */
    @Test
    public void inviteLinkJoinsTheLoggedInUserToTheGroup() {
        // User 2 is first removed from group 1, and the test blocks on the reply, so the final
        // member check can only pass if the link added them back.
        Backend.Reply removed = new Backend.Reply();
        new ConnectionsWSFan10(app).deleteGroupMember("2", 1, removed);
        removed.body();
        // Makes user 2 the logged-in user that the link acts for.
        Screens.saveUser("2", null, "Aficionada Sur");

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("fan10://group?id=1"));
        // Resolving the link through the package manager checks that the fan10 scheme is routed to
        // SplashActivity.
        ResolveInfo target = app.getPackageManager().resolveActivity(link, 0);
        assertEquals(SplashActivity.class.getName(), target.activityInfo.name);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        final MainActivity main = Backend.next(splash);
        // The splash hands the join on to MainActivity through ADD_TO_GROUP, and MainActivity then
        // opens GroupsFragment.
        assertTrue(main.getIntent().getBooleanExtra(MainActivity.ADD_TO_GROUP, false));
        assertEquals(GroupsFragment.class, Screens.content(main).getClass());
        // The groups list fills in later, so the test waits for an adapter and the group's row
        // text.
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListView groups = (ListView) main.findViewById(R.id.lv_groups);
                return groups.getAdapter() != null && Screens.rowTexts(groups).contains("[Amigos del clásico]");
            }
        });

        Backend.Reply reply = new Backend.Reply();
        // Reads group 1's members back from the server; user 2 must appear again after the removal
        // at the start.
        new ConnectionsWSFan10(app).getGroupMembers("1", reply);
        String members = reply.body();
        assertTrue(members, members.contains("\"id\":\"2\""));
    }

    /** A link whose group id is no number starts the app as usual. */
    @Test
    public void inviteLinkWithoutANumberStartsAsUsual() {
        // "amigos" is not a number, so the start must be a plain one: ADD_TO_GROUP stays false and
        // the news feed still loads.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("fan10://group?id=amigos"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        MainActivity main = Backend.next(splash);
        assertFalse(main.getIntent().getBooleanExtra(MainActivity.ADD_TO_GROUP, false));
        Screens.waitForFeed(main);
    }
}
