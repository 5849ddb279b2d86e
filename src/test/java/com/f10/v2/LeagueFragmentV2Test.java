package com.f10.v2;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zalvonor.fan10.Backend;
import com.zalvonor.fan10.MainActivity;
import com.zalvonor.fan10.R;
import com.zalvonor.fan10.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LeagueFragmentV2Test {

    @Test
    public void leaguesByAreaCollapseFollowUnfollow() {
        Backend.start();
        // aficionado1 logged in earlier; the server lists Liga Nacional among the leagues he follows
        RuntimeEnvironment.getApplication().getSharedPreferences("Fan10Preferences", Context.MODE_PRIVATE)
                .edit().putString(SplashActivity.USER_ID, "1").commit();
        final MainActivity main = startMain();
        main.findViewById(R.id.btn_ligas).performClick();
        final ListView list = leagueList(main);
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && rows(list).size() == 5;
            }
        });
        // the first visit shows every area collapsed, under the followed leagues
        assertEquals("[[Favoritas, Liga Nacional], [Países, Mundo], [México], [Norteamérica], [Sudamérica]]",
                rows(list).toString());
        tapRow(list, 2);
        assertEquals("[[Favoritas, Liga Nacional], [Países, Mundo], [México], [Liga Nacional], [Copa Nacional], "
                + "[Norteamérica], [Sudamérica]]", rows(list).toString());

        star(list, 4).performClick();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list).get(1).equals("[Copa Nacional]");
            }
        });
        assertEquals(main.getString(R.string.favorite_league_mark_succes), ShadowToast.getTextOfLatestToast());
        star(list, 0).performClick();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list).get(0).equals("[Favoritas, Copa Nacional]");
            }
        });
        assertEquals(main.getString(R.string.favorite_league_unmark_succes), ShadowToast.getTextOfLatestToast());
        assertEquals("[[Favoritas, Copa Nacional], [Países, Mundo], [México], [Liga Nacional], [Copa Nacional], "
                + "[Norteamérica], [Sudamérica]]", rows(list).toString());
        assertEquals("[32]", followed("1"));

        tapRow(list, 2);
        assertEquals("[[Favoritas, Copa Nacional], [Países, Mundo], [México], [Norteamérica], [Sudamérica]]",
                rows(list).toString());
    }

    /** The competition ids the stand-in server keeps as followed by the user. */
    private static String followed(String userId) {
        try {
            Field state = StubServer.class.getDeclaredField("state");
            state.setAccessible(true);
            Object server = state.get(null);
            Field users = server.getClass().getDeclaredField("users");
            users.setAccessible(true);
            Object user = ((Map<?, ?>) users.get(server)).get(userId);
            Field competitions = user.getClass().getDeclaredField("competitions");
            competitions.setAccessible(true);
            return competitions.get(user).toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void tapRow(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
    }

    private static View star(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        View star = row.findViewById(R.id.iv_favorite);
        return star != null ? star : row.findViewById(R.id.iv_favorite_league);
    }

    private static MainActivity startMain() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zalvonor.fan10");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        return Backend.next(splash);
    }

    private static ListView leagueList(final MainActivity main) {
        final ListView[] list = new ListView[1];
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.main_frame_activity_main);
                list[0] = f instanceof LeagueFragmentV2 && f.getView() != null
                        ? (ListView) f.getView().findViewById(R.id.ptr_layout) : null;
                return list[0] != null;
            }
        });
        return list[0];
    }

    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<String>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            View v = a.getView(i, null, list);
            out.add(Backend.texts(v).toString());
        }
        return out;
    }
}
