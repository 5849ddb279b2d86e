package com.f10.v2;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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
import com.zalvonor.fan10.entities.User;
import com.zalvonor.fan10.utils.ResourcesFan10;
import com.zalvonor.fan10.utils.UserManager;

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
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTeamActivityV2Test {

    @Test
    public void searchMoreAndFollowFromMyTeams() {
        ActivityController<MainActivity> mainController = startLoggedIn("aficionada2", "sur123");
        final MainActivity main = mainController.get();
        main.findViewById(R.id.btn_equipos).performClick();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.iv_search_buttom) != null;
            }
        });
        main.findViewById(R.id.iv_search_buttom).performClick();
        mainController.pause();
        SearchTeamActivityV2 search = Robolectric.buildActivity(SearchTeamActivityV2.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        search(search, "ia");
        waitForRows(search, 10, 11);
        row(search, 10).findViewById(R.id.tvLeagueName).performClick();
        waitForRows(search, 11, 11);
        assertTrue(shownTeams(search).contains("Rusia"));

        int italia = shownTeams(search).indexOf("Italia");
        row(search, italia).findViewById(R.id.iv_favorite).performClick();
        waitForSelected(search, italia, true);
        assertEquals("[Deportivo Sur, Italia]", serverTeams("2").toString());

        row(search, italia).findViewById(R.id.iv_favorite).performClick();
        waitForSelected(search, italia, false);
        assertEquals("[Deportivo Sur]", serverTeams("2").toString());

        int grecia = shownTeams(search).indexOf("Grecia");
        row(search, grecia).findViewById(R.id.iv_favorite).performClick();
        waitForSelected(search, grecia, true);

        search.finish();
        mainController.resume();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return myTeams(main).equals("[Deportivo Sur, Grecia]");
            }
        });
    }

    @Test
    public void newSearchStartsAtItsFirstPage() {
        Backend.start();
        SearchTeamActivityV2 search = Robolectric.buildActivity(SearchTeamActivityV2.class).setup().get();
        search(search, "ia");
        waitForRows(search, 10, 11);
        row(search, 10).findViewById(R.id.tvLeagueName).performClick();
        waitForRows(search, 11, 11);

        search(search, "Sur");
        waitForRows(search, 2, 2);
        assertEquals("[Deportivo Sur, Corea del Sur]", shownTeams(search).toString());
    }

    @Test
    public void followThenUnfollow() {
        Backend.start();
        User user = new User();
        user.setUserId("1");
        user.setUsername("aficionado1");
        UserManager.saveUser(user, RuntimeEnvironment.getApplication());
        SearchTeamActivityV2 search = Robolectric.buildActivity(SearchTeamActivityV2.class).setup().get();
        search(search, "Oriente");
        waitForRows(search, 1, 1);

        row(search, 0).findViewById(R.id.iv_favorite).performClick();
        waitForSelected(search, 0, true);
        assertTrue(ConnectionsDBFan10.getInstace(search).selectMyTeamsIds().contains("1003"));
        assertTrue(ResourcesFan10.getInstance(search).isShouldRefresh());
        assertTrue(serverTeams("1").contains("Real Oriente"));

        row(search, 0).findViewById(R.id.iv_favorite).performClick();
        waitForSelected(search, 0, false);
        assertFalse(ConnectionsDBFan10.getInstace(search).selectMyTeamsIds().contains("1003"));
        assertFalse(serverTeams("1").contains("Real Oriente"));

        // Signed out: the star leads to the login screen and nothing is followed.
        UserManager.saveUser(new User(), search);
        row(search, 0).findViewById(R.id.iv_favorite).performClick();
        assertEquals(LandingActivity.class.getName(),
                shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        assertFalse(((Team) list(search).getAdapter().getItem(0)).selected);
    }

    private static void search(SearchTeamActivityV2 search, String text) {
        EditText field = (EditText) search.findViewById(R.id.etSearch);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static ListView list(SearchTeamActivityV2 search) {
        return (ListView) search.findViewById(R.id.listView);
    }

    /** Waits for the list to show that many teams and that many rows (a "view more" row too). */
    private static void waitForRows(final SearchTeamActivityV2 search, final int teams, final int rows) {
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListAdapter adapter = list(search).getAdapter();
                return adapter != null && adapter.getCount() == rows && shownTeams(search).size() == teams;
            }
        });
    }

    private static void waitForSelected(final SearchTeamActivityV2 search, final int position, final boolean selected) {
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((Team) list(search).getAdapter().getItem(position)).selected == selected;
            }
        });
    }

    /** The names of the team rows shown, in order. */
    private static List<String> shownTeams(SearchTeamActivityV2 search) {
        List<String> names = new ArrayList<String>();
        ListAdapter adapter = list(search).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Team) {
                names.add(((Team) adapter.getItem(i)).getTeamName());
            }
        }
        return names;
    }

    /** The row at the position, scrolled into view. */
    private static View row(SearchTeamActivityV2 search, int position) {
        ListView list = list(search);
        list.setSelection(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String myTeams(MainActivity main) {
        List<String> names = new ArrayList<String>();
        PullToRefreshListView teams = (PullToRefreshListView) main.findViewById(R.id.ptr_layout);
        ListAdapter adapter = teams == null ? null : teams.getRefreshableView().getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Team) {
                names.add(((Team) adapter.getItem(i)).getTeamName());
            }
        }
        return names.toString();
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
