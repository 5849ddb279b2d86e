package com.f10.v2;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.f10.login.LandingActivity;
import com.f10.login.LoginActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvonor.fan10.Backend;
import com.zalvonor.fan10.MainActivity;
import com.zalvonor.fan10.R;
import com.zalvonor.fan10.SplashActivity;
import com.zalvonor.fan10.data.ConnectionsDBFan10;
import com.zalvonor.fan10.entities.Team;
import com.zalvonor.fan10.utils.ResourcesFan10;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyTeamsFragmentV2Test {

    @Test
    public void myTeamsFromTheMenu() {
        ActivityController<MainActivity> mainController = startLoggedIn("aficionado1", "norte123");
        final MainActivity main = mainController.get();
        main.findViewById(R.id.btn_equipos).performClick();
        waitForTeams(main, "Club Atlético Norte");

        // The search button opens the search in add mode; following a team there brings it here.
        main.findViewById(R.id.iv_search_buttom).performClick();
        Intent searchIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchTeamActivityV2.class.getName(), searchIntent.getComponent().getClassName());
        assertTrue(searchIntent.getBooleanExtra(SearchTeamActivityV2.IS_ADD_TEAM, false));
        mainController.pause();
        final SearchTeamActivityV2 search = Robolectric.buildActivity(SearchTeamActivityV2.class, searchIntent)
                .setup().get();
        ((EditText) search.findViewById(R.id.etSearch)).setText("Oriente");
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) search.findViewById(R.id.listView)).getChildCount() > 0;
            }
        });
        ((ListView) search.findViewById(R.id.listView)).getChildAt(0).findViewById(R.id.iv_favorite).performClick();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((Team) ((ListView) search.findViewById(R.id.listView)).getAdapter().getItem(0)).selected;
            }
        });
        assertTrue(serverTeams("1").contains("Real Oriente"));
        search.finish();
        mainController.resume();
        waitForTeams(main, "Club Atlético Norte", "Real Oriente");

        // Pull to refresh shows the server's list.
        addTeamOnServer("1", 1006);
        teamList(main).setRefreshing(true);
        waitForTeams(main, "Club Atlético Norte", "Real Oriente", "Sporting Costa");

        // Delete a team from its row.
        rowOf(main, "Real Oriente").findViewById(R.id.ivDelete).performClick();
        waitForTeams(main, "Club Atlético Norte", "Sporting Costa");
        assertEquals("[Club Atlético Norte, Sporting Costa]", serverTeams("1").toString());

        // Open one.
        ListView list = teamList(main).getRefreshableView();
        int position = list.getPositionForView(rowOf(main, "Sporting Costa"));
        list.performItemClick(rowOf(main, "Sporting Costa"), position, position);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(TeamDetailActivityV2.class.getName(), detail.getComponent().getClassName());
        assertEquals(1006, ((Team) detail.getSerializableExtra(TeamDetailActivityV2.TEAM_NAME)).getTeamId());
    }

    @Test
    public void cachedTeamsFirstThenTheServersWhenAsked() {
        ActivityController<MainActivity> mainController = startLoggedIn("aficionado1", "norte123");
        MainActivity main = mainController.get();
        addTeamOnServer("1", 1006);
        main.findViewById(R.id.btn_equipos).performClick();
        waitForTeams(main, "Club Atlético Norte");

        // Flagged for refresh: the cached list shows at once, the server's replaces it.
        mainController.pause();
        ResourcesFan10.getInstance(main).setShouldRefresh(true);
        mainController.resume();
        assertEquals("[Club Atlético Norte]", shownTeams(main).toString());
        waitForTeams(main, "Club Atlético Norte", "Sporting Costa");
        assertFalse(ResourcesFan10.getInstance(main).isShouldRefresh());

        // Nothing cached: the server is asked without the flag.
        addTeamOnServer("1", 1003);
        mainController.pause();
        ConnectionsDBFan10.getInstace(main).removeTeams();
        mainController.resume();
        waitForTeams(main, "Club Atlético Norte", "Real Oriente", "Sporting Costa");
    }

    private static PullToRefreshListView teamList(Activity main) {
        return (PullToRefreshListView) main.findViewById(R.id.ptr_layout);
    }

    /** The team names the list shows, in order. */
    private static List<String> shownTeams(Activity main) {
        List<String> names = new ArrayList<String>();
        ListAdapter adapter = teamList(main).getRefreshableView().getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Team) {
                names.add(((Team) adapter.getItem(i)).getTeamName());
            }
        }
        return names;
    }

    private static void waitForTeams(final Activity main, final String... names) {
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.ptr_layout) != null && shownTeams(main).equals(Arrays.asList(names));
            }
        });
    }

    private static View rowOf(Activity main, String name) {
        ListView list = teamList(main).getRefreshableView();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Backend.texts(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The names of the user's teams on the server. */
    private static List<String> serverTeams(String userId) {
        try {
            JSONArray teams = new JSONObject(post("http://api.matchday.example/web/app_dev.php/api/get/user/teams",
                    "user_id=" + userId)).getJSONArray("teams");
            List<String> names = new ArrayList<String>();
            for (int i = 0; i < teams.length(); i++) {
                names.add(teams.getJSONObject(i).getString("team_name"));
            }
            return names;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /** Another device of the user follows a team. */
    private static void addTeamOnServer(String userId, int teamId) {
        post("http://api.matchday.example/world/NewApi/addTeam", "user_id=" + userId + "&team_id=" + teamId);
    }

    private static String post(String url, String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.getBytes("UTF-8"));
            Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "";
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts the app, logs in from the teams button through the landing and login screens. */
    private static ActivityController<MainActivity> startLoggedIn(String user, String password) {
        Backend.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zalvonor.fan10");
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        final Intent[] started = new Intent[1];
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(splash).getNextStartedActivity();
                return started[0] != null;
            }
        });
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, started[0]).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.btn_equipos).performClick();
        LandingActivity landing = Backend.next(main);
        landing.findViewById(R.id.btnSignIn).performClick();
        final LoginActivity login = Backend.next(landing);
        ((EditText) login.findViewById(R.id.etUsername)).setText(user);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnSignIn).performClick();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        return controller;
    }
}
