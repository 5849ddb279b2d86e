package com.f10.v2;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvonor.fan10.Backend;
import com.zalvonor.fan10.MainActivity;
import com.zalvonor.fan10.R;
import com.zalvonor.fan10.SplashActivity;
import com.zalvonor.fan10.data.ConnectionsWSFan10;
import com.zalvonor.fan10.data.ManagerConnection;
import com.zalvonor.fan10.entities.Area;
import com.zalvonor.fan10.entities.Competition;
import com.zalvonor.fan10.entities.MatchObject;
import com.zalvonor.fan10.utils.JSONParser;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoldCupFragmentV2Test {

    @Test
    public void goldCupMatchesAndGroups() throws Exception {
        Backend.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zalvonor.fan10");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        final MainActivity main = Backend.next(splash);
        // as the side menu shows a cup: a new GoldCupFragmentV2 with the cup's Competition
        GoldCupFragmentV2 cup = new GoldCupFragmentV2();
        cup.setCompetition(competition(main, 74));
        main.switchContent(cup);
        final View view = shown(main, cup);
        assertEquals("Copa Oro", ((TextView) view.findViewById(R.id.tv_title_cup)).getText().toString());
        assertEquals("Norteamérica", ((TextView) view.findViewById(R.id.tv_place_cup)).getText().toString());

        ListView matches = tab(cup, 4);
        List<String> shown = rows(matches);
        assertEquals("[Group stage]", shown.get(0));
        assertEquals("[México, 2 - 0, Final, Jamaica]", shown.get(1));
        matches.getAdapter().getView(2, null, matches).performClick();
        Intent match = shadowOf(main).getNextStartedActivity();
        assertEquals(MatchDetailsActivityV2.class.getName(), match.getComponent().getClassName());
        assertEquals(70042, ((MatchObject) match.getSerializableExtra("match_detail")).getMatchId());
        // the action bar's options: collapse every stage, then open them again
        main.findViewById(R.id.container_option_actionbar).performClick();
        view.findViewById(R.id.tv_option_1).performClick();
        assertEquals(1, matches.getAdapter().getCount());
        main.findViewById(R.id.container_option_actionbar).performClick();
        view.findViewById(R.id.tv_option_2).performClick();
        assertEquals(4, matches.getAdapter().getCount());

        view.findViewById(R.id.rb_tap_2).performClick();
        ListView groups = tab(cup, 8);
        shown = rows(groups);
        assertEquals("[Group A]", shown.get(0));
        assertTrue(shown.get(1).endsWith("MÉXICO, 1, 1, 0, 0, 2-0, 3]"));
        assertEquals("[JAMAICA, 1, 0, 0, 1, 0-2, 0]", shown.get(3));
        assertEquals("[Group B]", shown.get(4));
    }

    /** The competition of the server's list, as the app reads it. */
    private static Competition competition(MainActivity main, int competitionId) throws Exception {
        final String[] answer = new String[1];
        new ConnectionsWSFan10(main).getAllLeagues(new ManagerConnection.ConnectionHandlerResponse() {
            public void onSuccess(ManagerConnection.ConnectionResponse response) {
                answer[0] = response.getResponse();
            }

            public void onError(String error) {
                answer[0] = error;
            }
        });
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return answer[0] != null;
            }
        });
        for (Map.Entry<Area, LinkedList<Competition>> area
                : new JSONParser(main).parseLeaguesByArea(new JSONArray(answer[0])).entrySet()) {
            for (Competition c : area.getValue()) {
                if (c.getCompetitionId() == competitionId) {
                    return c;
                }
            }
        }
        throw new AssertionError("no competition " + competitionId);
    }

    private static View shown(final MainActivity main, final Fragment fragment) {
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.getSupportFragmentManager().findFragmentById(R.id.main_frame_activity_main) == fragment
                        && fragment.isResumed();
            }
        });
        return fragment.getView();
    }

    /** The list of the cup's tab shown, once it holds at least the given number of rows. */
    private static ListView tab(final GoldCupFragmentV2 cup, final int rows) {
        final ListView[] list = new ListView[1];
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                cup.getChildFragmentManager().executePendingTransactions();
                list[0] = (ListView) cup.getView().findViewById(R.id.tabsFragment).findViewById(R.id.listView);
                return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() >= rows;
            }
        });
        return list[0];
    }

    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(Backend.texts(list.getAdapter().getView(i, null, list)).toString());
        }
        return out;
    }
}
