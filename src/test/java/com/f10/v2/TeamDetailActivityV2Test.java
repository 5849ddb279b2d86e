package com.f10.v2;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.f10.login.LandingActivity;
import com.f10.login.LoginActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvonor.fan10.Backend;
import com.zalvonor.fan10.InstagramDetailActivity;
import com.zalvonor.fan10.MainActivity;
import com.zalvonor.fan10.NewDetailActivity;
import com.zalvonor.fan10.R;
import com.zalvonor.fan10.SplashActivity;
import com.zalvonor.fan10.data.ConnectionsDBFan10;
import com.zalvonor.fan10.entities.MatchObject;
import com.zalvonor.fan10.entities.News;
import com.zalvonor.fan10.entities.Standing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TeamDetailActivityV2Test {

    @Test
    public void teamDetailFromMyTeams() {
        Backend.start();
        post("http://api.matchday.example/world/NewApi/addMsg", "user_id=2&group_id=1001&message=Hola+Norte");
        final MainActivity main = startLoggedIn("aficionado1", "norte123");
        main.findViewById(R.id.btn_equipos).performClick();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.iv_search_buttom) != null && teamRows(main).getChildCount() > 1;
            }
        });
        final PullToRefreshListView myTeams = (PullToRefreshListView) main.findViewById(R.id.ptr_layout);
        myTeams.setRefreshing(true);
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !myTeams.isRefreshing();
            }
        });
        teamRows(main).performItemClick(teamRows(main).getChildAt(1), 1, 1);
        final TeamDetailActivityV2 detail = Backend.next(main);

        // Header, then the news tab: a tap opens the news of its row.
        assertEquals("Club Atlético Norte", ((TextView) detail.findViewById(R.id.tv_team_name)).getText().toString());
        assertEquals("Liga Nacional", ((TextView) detail.findViewById(R.id.tv_team_league)).getText().toString());
        waitForRows(detail, News.class);
        ListView news = tabList(detail);
        for (int i = news.getHeaderViewsCount(); i < news.getCount(); i++) {
            News shown = (News) news.getItemAtPosition(i);
            news.performItemClick(row(news, i), i, i);
            Intent opened = shadowOf(detail).getNextStartedActivity();
            if (shown.getType() == 8) {
                assertEquals(InstagramDetailActivity.class.getName(), opened.getComponent().getClassName());
                assertEquals(shown.getId(), ((News) opened.getSerializableExtra("mnew")).getId());
            } else {
                assertEquals(NewDetailActivity.class.getName(), opened.getComponent().getClassName());
                assertEquals(shown.getId(), ((News) opened.getSerializableExtra("selectedNew")).getId());
            }
        }

        // Games: a tap opens the game of its row.
        detail.findViewById(R.id.rb_tap_2).performClick();
        waitForRows(detail, MatchObject.class);
        ListView games = tabList(detail);
        for (int i = 0; i < games.getCount(); i++) {
            games.performItemClick(row(games, i), i, i);
            Intent opened = shadowOf(detail).getNextStartedActivity();
            assertEquals(MatchDetailsActivityV2.class.getName(), opened.getComponent().getClassName());
            assertEquals(((MatchObject) games.getItemAtPosition(i)).getMatchId(),
                    ((MatchObject) opened.getSerializableExtra("match_detail")).getMatchId());
        }

        // Table, then chat.
        detail.findViewById(R.id.rb_tap_4).performClick();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListView table = (ListView) detail.findViewById(R.id.lvResult);
                return table != null && table.getAdapter() != null && table.getAdapter().getCount() == 6;
            }
        });
        assertEquals(1001, ((Standing) ((ListView) detail.findViewById(R.id.lvResult)).getItemAtPosition(0)).getTeamId());
        detail.findViewById(R.id.rb_tap_3).performClick();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View chat = detail.findViewById(R.id.etSendMessage);
                return chat != null && Backend.texts(detail.findViewById(R.id.tabsFragment)).contains("Hola Norte");
            }
        });

        // The favourite toggle: off, then on again.
        final ImageView star = (ImageView) detail.findViewById(R.id.iv_option_actionbar_2);
        assertEquals(R.drawable.ic_myteams_full, shadowOf(star.getDrawable()).getCreatedFromResId());
        detail.findViewById(R.id.container_option_actionbar_2).performClick();
        waitForStar(star, R.drawable.ic_myteams_off);
        assertFalse(ConnectionsDBFan10.getInstace(detail).selectMyTeamsIds().contains("1001"));
        detail.findViewById(R.id.container_option_actionbar_2).performClick();
        waitForStar(star, R.drawable.ic_myteams_full);
        assertTrue(ConnectionsDBFan10.getInstace(detail).selectMyTeamsIds().contains("1001"));
    }

    private static ListView teamRows(MainActivity main) {
        return ((PullToRefreshListView) main.findViewById(R.id.ptr_layout)).getRefreshableView();
    }

    private static ListView tabList(TeamDetailActivityV2 detail) {
        return (ListView) detail.findViewById(R.id.tabsFragment).findViewById(R.id.listView);
    }

    /** The row at the position, scrolled into view. */
    private static View row(ListView list, int position) {
        list.setSelection(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void waitForRows(final TeamDetailActivityV2 detail, final Class<?> rows) {
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = tabList(detail);
                ListAdapter adapter = list == null ? null : list.getAdapter();
                return adapter != null && adapter.getCount() > list.getHeaderViewsCount() + 1
                        && rows.isInstance(list.getItemAtPosition(list.getHeaderViewsCount()));
            }
        });
    }

    private static void waitForStar(final ImageView star, final int drawable) {
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(star.getDrawable()).getCreatedFromResId() == drawable;
            }
        });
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
    private static MainActivity startLoggedIn(String user, String password) {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zalvonor.fan10");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        MainActivity main = Backend.next(splash);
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
        return main;
    }
}
