package com.zalvonor.fan10;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvonor.fan10.data.ConnectionsWSFan10;
import com.zalvonor.fan10.data.ManagerConnection;
import com.zalvonor.fan10.entities.User;
import com.zalvonor.fan10.utils.UserManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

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
        Backend.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** J01: the launcher intent reaches MainActivity's news with the rows the server sent. */
    @Test
    public void startOpensTheNewsFromTheServer() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage("com.zalvonor.fan10")).setup().get();
        final MainActivity main = Backend.next(splash);
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = ((PullToRefreshListView) main.findViewById(R.id.ptr_layout)).getRefreshableView();
                return list.getAdapter() != null && list.getAdapter().getCount() > 2;
            }
        });
        assertTrue(splash.isFinishing());
        assertTrue(Backend.texts(main.findViewById(R.id.ptr_layout))
                .contains("Norte recibe a Sur en el clásico de la jornada 3"));
        assertEquals("http://cache.images.globalsportsmedia.com/soccer/teams/150x150/TEAM_ID.png",
                ConnectionsWSFan10.URL_IMAGES);
    }

    /** The version gate: a version above the app's shows the update alert and the splash stays. */
    @Test
    public void newerServerVersionShowsTheUpdateAlertAndStays() throws Exception {
        serverSeed().getJSONArray("constantes").getJSONObject(0).put("valor", 71);
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage("com.zalvonor.fan10")).setup().get();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.update), shadowOf(alert).getMessage().toString());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    /** J05: the invite link fan10://group?id=N makes the logged-in user a member of group N. */
    @Test
    public void inviteLinkJoinsTheLoggedInUserToTheGroup() {
        serverCall(new Call() {
            public void send(ManagerConnection.ConnectionHandlerResponse handler) {
                new ConnectionsWSFan10(app).deleteGroupMember("2", 1, handler);
            }
        });
        User user = new User();
        user.setUserId("2");
        user.setDisplayName("Aficionada Sur");
        UserManager.saveUser(user, app);

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("fan10://group?id=1"));
        ResolveInfo target = app.getPackageManager().resolveActivity(link, 0);
        assertEquals(SplashActivity.class.getName(), target.activityInfo.name);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        MainActivity main = Backend.next(splash);
        assertTrue(main.getIntent().getBooleanExtra(MainActivity.ADD_TO_GROUP, false));

        String members = serverCall(new Call() {
            public void send(ManagerConnection.ConnectionHandlerResponse handler) {
                new ConnectionsWSFan10(app).getGroupMembers("1", handler);
            }
        });
        assertTrue(members, members.contains("\"id\":\"2\""));
    }

    private interface Call {
        void send(ManagerConnection.ConnectionHandlerResponse handler);
    }

    /** Sends a request through the app's connection class and waits for the answer's body. */
    private static String serverCall(Call call) {
        final String[] body = new String[1];
        call.send(new ManagerConnection.ConnectionHandlerResponse() {
            public void onSuccess(ManagerConnection.ConnectionResponse response) {
                body[0] = response.getResponse();
            }

            public void onError(String error) {
                body[0] = "error " + error;
            }
        });
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return body[0] != null;
            }
        });
        return body[0];
    }

    /** The running stand-in server's reference content, to vary it for one test. */
    private static JSONObject serverSeed() throws Exception {
        Field state = StubServer.class.getDeclaredField("state");
        state.setAccessible(true);
        Object current = state.get(null);
        Field seed = current.getClass().getDeclaredField("seed");
        seed.setAccessible(true);
        return (JSONObject) seed.get(current);
    }
}
