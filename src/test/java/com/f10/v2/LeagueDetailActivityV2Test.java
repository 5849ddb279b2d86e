/*
 * Checks the league detail screen for a league and for a cup. For the league it covers fixtures
 * grouped by date, with collapse and expand kept in the "compressed fixtured" preference, then the
 * standings table and the top-scorers tab. A separate test feeds the standings request 40 teams
 * out of rank order and checks the rows come out sorted. The @Before/@After pair pins the default
 * zone to UTC and restores it, and openLeague and tabList do the navigation and the waiting each
 * test shares.
 */
package com.f10.v2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.zalvonor.fan10.Backend;
import com.zalvonor.fan10.MainActivity;
import com.zalvonor.fan10.R;
import com.zalvonor.fan10.Screens;
import com.zalvonor.fan10.data.ManagerConnection;
import com.zalvonor.fan10.entities.Competition;
import com.zalvonor.fan10.entities.MatchObject;
import com.zalvonor.fan10.entities.Team;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LeagueDetailActivityV2Test {

    /**
     * The default zone before the test, put back in restoreZone so other tests keep theirs.
     */
    private TimeZone zone;

    /** Match days are the server's (UTC) days; the app shows them in the device's zone. */
    @Before
    public void utc() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void leagueFixturesStandingsTopScorers() {
        Backend.start();
        // a date collapsed on an earlier visit
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("Fan10Preferences", Context.MODE_PRIVATE);
        // A collapsed date that the current fixtures do not include is preset; opening the league
        // resets the preference to "".
        prefs.edit().putString("compressed fixtured", "!&&XX&&!2000-01-01").commit();
        LeagueDetailActivityV2 detail = openLeague("Liga Nacional");
        // tabList with R.id.ptr_layout returns the fixtures list once it has at least 4 rows.
        final ListView fixtures = tabList(detail, R.id.ptr_layout, 4);
        assertEquals("", prefs.getString("compressed fixtured", null));
        List<String> dates = Screens.rowTexts(fixtures);
        // the first date's three matches under its header, the later dates collapsed
        assertTrue(dates.get(1).contains("Deportivo Sur"));
        // Seven rows: the first date's header and its three matches, then three collapsed date
        // headers.
        assertEquals(7, dates.size());
        // Tapping the first date's header collapses it, leaving 4 headers, and the preference is
        // rewritten starting with the collapsed-date marker.
        Screens.tapItem(fixtures, 0);
        assertEquals(4, fixtures.getAdapter().getCount());
        assertTrue(prefs.getString("compressed fixtured", "").startsWith("!&&XX&&!"));
        Screens.tapItem(fixtures, 0);
        assertEquals("", prefs.getString("compressed fixtured", null));
        assertEquals(7, fixtures.getAdapter().getCount());
        // Row 2 is a match under the first date and opens match 70001.
        Screens.tapItem(fixtures, 2);
        Intent match = shadowOf(detail).getNextStartedActivity();
        assertEquals(MatchDetailsActivityV2.class.getName(), match.getComponent().getClassName());
        assertEquals(70001, ((MatchObject) match.getSerializableExtra("match_detail")).getMatchId());
        // one tap on a later date fetches and shows its matches
        Screens.tapItem(fixtures, 4);
        tabList(detail, R.id.ptr_layout, 8);

        detail.findViewById(R.id.rb_tap_2).performClick();
        ListView table = tabList(detail, R.id.lvResult, 6);
        // The top standings row shows the rank first and the club name upper-cased; 2 played, 2
        // won and 6 points.
        assertEquals("[1, CLUB ATLÉTICO NORTE, 2, 2, 0, 0, 4-2, 6]", Screens.rowTexts(table).get(0));
        // Row 4 is Real Oriente, and its Team object travels in the "teamName" extra.
        Screens.tapItem(table, 4);
        Intent team = shadowOf(detail).getNextStartedActivity();
        assertEquals(TeamDetailActivityV2.class.getName(), team.getComponent().getClassName());
        assertEquals("Real Oriente", ((Team) team.getSerializableExtra("teamName")).getTeamName());

        detail.findViewById(R.id.rb_tap_3).performClick();
        ListView scorers = tabList(detail, R.id.listView, 1);
        assertEquals("[Bruno Castillo, Real Oriente, 4]", Screens.rowTexts(scorers).get(0));
    }

    @Test
    public void standingsShownInRankOrderAndTheTappedTeamOpens() throws Exception {
        Backend.start();
        // The Competition is built by hand and passed under "league datav2_competition", so this
        // test skips the menu and opens the screen directly.
        Competition league = new Competition();
        league.setId(201);
        league.setCompetitionId(31);
        league.setName("Liga Nacional");
        LeagueDetailActivityV2 detail = Robolectric.buildActivity(LeagueDetailActivityV2.class,
                new Intent().putExtra("league datav2_competition", league)).setup().get();
        // Waits for the fixtures tab to load before switching, so the standings fragment that
        // follows is the one in tabsFragment.
        tabList(detail, R.id.ptr_layout, 1);
        detail.findViewById(R.id.rb_tap_2).performClick();
        ListView table = tabList(detail, R.id.lvResult, 6);
        // a table of 40 teams answered out of rank order
        JSONArray data = new JSONArray();
        for (int i = 0; i < 40; i++) {
            // Since 7 and 40 share no factor, i*7 % 40 runs through 0..39 once each, so the ranks
            // are 1..40 with none repeated; e.g. i=1 gives 8 and i=7 gives 49 % 40 + 1 = 10.
            int rank = i * 7 % 40 + 1;
            data.put(new JSONObject().put("Standing", new JSONObject().put("rank", rank).put("team_id", 9000 + rank)
                    .put("club_name", "Equipo " + rank).put("last_updated", "2026-01-01 00:00:00")));
        }
        TableFragmentV2 standings = (TableFragmentV2) detail.getSupportFragmentManager().findFragmentById(R.id.tabsFragment);
        // The handler is called directly with a 200 response, so the table shows this data without
        // a server round trip.
        standings.hrStandings.onSuccess(new ManagerConnection.ConnectionResponse(200,
                new JSONObject().put("data", data).toString()));
        List<String> shown = Screens.rowTexts(table);
        for (int i = 0; i < 40; i++) {
            // Row i must hold rank i+1 with its club name upper-cased, whatever order the data
            // came in.
            assertTrue(shown.get(i), shown.get(i).startsWith("[" + (i + 1) + ", EQUIPO " + (i + 1) + ","));
        }
        // Row 9 is rank 10, sent by i=7, so team 9010 opens and keeps its original-case name.
        Screens.tapItem(table, 9);
        Team team = (Team) shadowOf(detail).getNextStartedActivity().getSerializableExtra("teamName");
        assertEquals(9010, team.getTeamId());
        assertEquals("Equipo 10", team.getTeamName());
    }

    @Test
    public void cupWithGroupsMatchesAndGroupTables() {
        Backend.start();
        LeagueDetailActivityV2 detail = openLeague("Copa Nacional");
        // For a cup the first tab's list uses R.id.listView, with stage headers mixed in among the
        // match rows.
        ListView matches = tabList(detail, R.id.listView, 7);
        List<String> shown = Screens.rowTexts(matches);
        assertTrue(shown.contains("[Group stage]") && shown.contains("[Final]"));
        // The trailing underscore keeps the name clear of the reserved word final.
        int final_ = shown.indexOf("[Final]");
        assertTrue(shown.get(final_ + 1).startsWith("[Club Atlético Norte,") && shown.get(final_ + 1).endsWith(", Deportivo Sur]"));
        matches.getAdapter().getView(final_ + 1, null, matches).performClick();
        Intent match = shadowOf(detail).getNextStartedActivity();
        assertEquals(MatchDetailsActivityV2.class.getName(), match.getComponent().getClassName());
        assertEquals(70025, ((MatchObject) match.getSerializableExtra("match_detail")).getMatchId());

        detail.findViewById(R.id.rb_tap_2).performClick();
        ListView groups = tabList(detail, R.id.listView, 8);
        shown = Screens.rowTexts(groups);
        // Rows are found relative to the "[Group B]" header, so the test does not depend on how
        // many rows come before it.
        int b = shown.indexOf("[Group B]");
        assertTrue(shown.get(b + 1).endsWith("DEPORTIVO SUR, 1, 1, 0, 0, 2-0, 3]"));
        assertEquals("[UNIÓN PONIENTE, 1, 0, 0, 1, 0-2, 0]", shown.get(b + 3));
    }

    private static LeagueDetailActivityV2 openLeague(String name) {
        final MainActivity main = Screens.launch();
        Screens.tapMenuRow(main, main.getString(R.string.leagues_title));
        final ListView list = Screens.leagueList(main);
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The list is ready once the "[México]" row is shown.
                return list.getAdapter() != null && Screens.rowTexts(list).contains("[México]");
            }
        });
        Screens.tapItem(list, Screens.rowTexts(list).indexOf("[México]"));
        // The row texts are read again after the first tap, since that tap changes the rows and
        // their positions.
        Screens.tapItem(list, Screens.rowTexts(list).indexOf("[" + name + "]"));
        return Backend.next(main);
    }

    /** The list of the tab shown, once it holds at least the given number of rows. */
    private static ListView tabList(final LeagueDetailActivityV2 detail, final int id, final int rows) {
        final ListView[] list = new ListView[1];
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Pending transactions are run so the tab just selected has its fragment in
                // tabsFragment before the view with the given id is looked up.
                detail.getSupportFragmentManager().executePendingTransactions();
                list[0] = (ListView) detail.findViewById(R.id.tabsFragment).findViewById(id);
                return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() >= rows;
            }
        });
        return list[0];
    }
}
