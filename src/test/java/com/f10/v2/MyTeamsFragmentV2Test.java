/*
 * Tests the signed-in user's teams list from the main menu. `myTeamsFromTheMenu` follows a team
 * through the search screen in add mode, refreshes by pull, deletes a row and opens a team.
 * `cachedTeamsFirstThenTheServersWhenAsked` checks when the list comes from the local cache and
 * when it comes from the server. The main activity's controller is paused and resumed around these
 * steps to mimic leaving the screen and coming back. Teams are also added directly through the
 * server API, so only a reload can show them.
 */
package com.f10.v2;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvonor.fan10.Backend;
import com.zalvonor.fan10.MainActivity;
import com.zalvonor.fan10.R;
import com.zalvonor.fan10.Screens;
import com.zalvonor.fan10.data.ConnectionsDBFan10;
import com.zalvonor.fan10.entities.Team;
import com.zalvonor.fan10.utils.ResourcesFan10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyTeamsFragmentV2Test {

    @Test
    public void myTeamsFromTheMenu() {
        Backend.start();
        // The controller is kept so the main screen can be paused and resumed later; the activity
        // itself is taken from it.
        ActivityController<MainActivity> mainController = Screens.startLoggedIn("aficionado1", "norte123");
        final MainActivity main = mainController.get();
        main.findViewById(R.id.btn_equipos).performClick();
        waitForTeams(main, "Club Atlético Norte");

        // The search button opens the search in add mode; following a team there brings it here.
        main.findViewById(R.id.iv_search_buttom).performClick();
        Intent searchIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchTeamActivityV2.class.getName(), searchIntent.getComponent().getClassName());
        assertTrue(searchIntent.getBooleanExtra(SearchTeamActivityV2.IS_ADD_TEAM, false));
        // Main is paused while the search screen runs, and resumed after it closes, as on a
        // device.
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
                // The first item's `selected` flag turning true shows the follow completed in the
                // app, and the next line confirms it on the server.
                return ((Team) ((ListView) search.findViewById(R.id.listView)).getAdapter().getItem(0)).selected;
            }
        });
        assertTrue(Backend.serverTeams("1").contains("Real Oriente"));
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
        // Deleting from the row removes the team on the server too, leaving two teams there in
        // this order.
        assertEquals("[Club Atlético Norte, Sporting Costa]", Backend.serverTeams("1").toString());

        // Open one.
        ListView list = teamList(main).getRefreshableView();
        // The click position is taken from the row view itself, since a child's index and its
        // adapter position need not be the same.
        int position = list.getPositionForView(rowOf(main, "Sporting Costa"));
        list.performItemClick(rowOf(main, "Sporting Costa"), position, position);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(TeamDetailActivityV2.class.getName(), detail.getComponent().getClassName());
        // The opened detail receives the whole `Team` under `TEAM_NAME`, with the id that was
        // added on the server.
        assertEquals(1006, ((Team) detail.getSerializableExtra(TeamDetailActivityV2.TEAM_NAME)).getTeamId());
    }

    @Test
    public void cachedTeamsFirstThenTheServersWhenAsked() {
        Backend.start();
        ActivityController<MainActivity> mainController = Screens.startLoggedIn("aficionado1", "norte123");
        MainActivity main = mainController.get();
        addTeamOnServer("1", 1006);
        main.findViewById(R.id.btn_equipos).performClick();
        waitForTeams(main, "Club Atlético Norte");

        // Flagged for refresh: the cached list shows at once, the server's replaces it.
        mainController.pause();
        // The flag is set while main is paused so it is seen when main resumes.
        ResourcesFan10.getInstance(main).setShouldRefresh(true);
        mainController.resume();
        // This is checked with no wait: the cached single team must be on screen right after
        // resume, before the server list replaces it.
        assertEquals("[Club Atlético Norte]", Screens.myTeams(main).toString());
        waitForTeams(main, "Club Atlético Norte", "Sporting Costa");
        // Loading the server list clears the refresh flag.
        assertFalse(ResourcesFan10.getInstance(main).isShouldRefresh());

        // Nothing cached: the server is asked without the flag.
        addTeamOnServer("1", 1003);
        mainController.pause();
        // With the cache emptied and no flag set, resume must still fetch from the server,
        // bringing both teams added there.
        ConnectionsDBFan10.getInstace(main).removeTeams();
        mainController.resume();
        waitForTeams(main, "Club Atlético Norte", "Real Oriente", "Sporting Costa");
    }

    private static PullToRefreshListView teamList(Activity main) {
        return (PullToRefreshListView) main.findViewById(R.id.ptr_layout);
    }

    private static void waitForTeams(final Activity main, final String... names) {
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // `equals` demands the same names in the same order, so any extra, missing or
                // reordered team keeps the wait going.
                return Screens.myTeams(main).equals(Arrays.asList(names));
            }
        });
    }

    private static View rowOf(Activity main, String name) {
        ListView list = teamList(main).getRefreshableView();
        // Only the child views drawn now are searched, so a row scrolled out of view would not be
        // found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Backend.texts(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Another device of the user follows a team. */
    private static void addTeamOnServer(String userId, int teamId) {
        // The API takes parameter names and values in alternating order; the team id is passed as
        // text.
        Backend.api("/world/NewApi/addTeam", "user_id", userId, "team_id", "" + teamId);
    }
}
