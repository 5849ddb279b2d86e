/*
 * Robolectric tests of the team search screen. Each test types a query and submits it through the
 * search editor action, waits for the list adapter to fill, can load the next page through the
 * extra row, and toggles a row's star. The result is then checked in the local database, in the
 * shared refresh flag and in the server's team list for that user. Each test calls Backend.start
 * first, so it runs against a fresh server with the app's cached singletons cleared. The helpers
 * at the end find the ListView by id and poll with Backend.waitFor, which runs the main looper in
 * 50 ms steps for at most 15 s.
 */
package com.f10.v2;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.f10.login.LandingActivity;
import com.zalvonor.fan10.Backend;
import com.zalvonor.fan10.MainActivity;
import com.zalvonor.fan10.R;
import com.zalvonor.fan10.Screens;
import com.zalvonor.fan10.data.ConnectionsDBFan10;
import com.zalvonor.fan10.entities.Team;
import com.zalvonor.fan10.entities.User;
import com.zalvonor.fan10.utils.ResourcesFan10;
import com.zalvonor.fan10.utils.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTeamActivityV2Test {

    @Test
    public void searchMoreAndFollowFromMyTeams() {
        // Backend.start must come before any screen is built, because it clears singletons that
        // still hold the previous test's context.
        Backend.start();
        ActivityController<MainActivity> mainController = Screens.startLoggedIn("aficionada2", "sur123");
        final MainActivity main = mainController.get();
        main.findViewById(R.id.btn_equipos).performClick();
        // The search icon is looked up only after the teams screen has been drawn; clicking it
        // before this wait would dereference null.
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.iv_search_buttom) != null;
            }
        });
        main.findViewById(R.id.iv_search_buttom).performClick();
        // Main stays paused while search is in front, and is resumed only before the final check
        // of its teams list.
        mainController.pause();
        // Search is built from the intent that main recorded, so any extras main put there reach
        // it.
        SearchTeamActivityV2 search = Robolectric.buildActivity(SearchTeamActivityV2.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        search(search, "ia");
        // Ten teams plus one extra row, the "view more" row; clicking that row's tvLeagueName
        // loads the next page, after which 11 teams fill 11 rows and the extra row is gone.
        waitForRows(search, 10, 11);
        row(search, 10).findViewById(R.id.tvLeagueName).performClick();
        waitForRows(search, 11, 11);
        assertTrue(shownTeams(search).contains("Rusia"));

        // The index in the shown names is used as the adapter position for row() and
        // waitForSelected.
        int italia = shownTeams(search).indexOf("Italia");
        row(search, italia).findViewById(R.id.iv_favorite).performClick();
        waitForSelected(search, italia, true);
        assertEquals("[Deportivo Sur, Italia]", Backend.serverTeams("2").toString());

        row(search, italia).findViewById(R.id.iv_favorite).performClick();
        waitForSelected(search, italia, false);
        assertEquals("[Deportivo Sur]", Backend.serverTeams("2").toString());

        int grecia = shownTeams(search).indexOf("Grecia");
        row(search, grecia).findViewById(R.id.iv_favorite).performClick();
        waitForSelected(search, grecia, true);

        // Italia was followed and then unfollowed, so after the return main's list must hold only
        // the earlier team plus Grecia.
        search.finish();
        mainController.resume();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Screens.myTeams(main).toString().equals("[Deportivo Sur, Grecia]");
            }
        });
    }

    @Test
    public void newSearchStartsAtItsFirstPage() {
        Backend.start();
        // Built with no intent and no login.
        SearchTeamActivityV2 search = Robolectric.buildActivity(SearchTeamActivityV2.class).setup().get();
        search(search, "ia");
        waitForRows(search, 10, 11);
        row(search, 10).findViewById(R.id.tvLeagueName).performClick();
        waitForRows(search, 11, 11);

        // A second query after paging must show only its own two matches with no extra row: 2
        // teams in 2 rows.
        search(search, "Sur");
        waitForRows(search, 2, 2);
        assertEquals("[Deportivo Sur, Corea del Sur]", shownTeams(search).toString());
    }

    @Test
    public void followThenUnfollow() {
        Backend.start();
        // A saved user id is what lets the star follow instead of opening the login screen.
        Screens.saveUser("1", "aficionado1", null);
        SearchTeamActivityV2 search = Robolectric.buildActivity(SearchTeamActivityV2.class).setup().get();
        search(search, "Oriente");
        waitForRows(search, 1, 1);

        row(search, 0).findViewById(R.id.iv_favorite).performClick();
        waitForSelected(search, 0, true);
        // Following touches three places: team id 1003 in the local table, the refresh flag that
        // tells other screens to reload, and the user's list on the server.
        assertTrue(ConnectionsDBFan10.getInstace(search).selectMyTeamsIds().contains("1003"));
        assertTrue(ResourcesFan10.getInstance(search).isShouldRefresh());
        assertTrue(Backend.serverTeams("1").contains("Real Oriente"));

        row(search, 0).findViewById(R.id.iv_favorite).performClick();
        waitForSelected(search, 0, false);
        assertFalse(ConnectionsDBFan10.getInstace(search).selectMyTeamsIds().contains("1003"));
        assertFalse(Backend.serverTeams("1").contains("Real Oriente"));

        // Signed out: the star leads to the login screen and nothing is followed.
        UserManager.saveUser(new User(), search);
        row(search, 0).findViewById(R.id.iv_favorite).performClick();
        assertEquals(LandingActivity.class.getName(),
                shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        // Read from the adapter's Team, not from the row view, so it checks the model flag; there
        // is no wait because nothing should change.
        assertFalse(((Team) list(search).getAdapter().getItem(0)).selected);
    }

    private static void search(SearchTeamActivityV2 search, String text) {
        EditText field = (EditText) search.findViewById(R.id.etSearch);
        field.setText(text);
        // The query is submitted the way the keyboard's search key does it, through the editor
        // action.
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
                // The adapter is null before the first answer. Both counts must match, so a page
                // that is still loading does not pass: 10 teams in 11 rows while more remain, 11
                // in 11 on the last page.
                return adapter != null && adapter.getCount() == rows && shownTeams(search).size() == teams;
            }
        });
    }

    private static void waitForSelected(final SearchTeamActivityV2 search, final int position, final boolean selected) {
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The position must be a team row, since the item is cast to Team.
                return ((Team) list(search).getAdapter().getItem(position)).selected == selected;
            }
        });
    }

    /** The names of the team rows shown, in order. */
    private static List<String> shownTeams(SearchTeamActivityV2 search) {
        return Screens.teamNames(list(search).getAdapter());
    }

    /** The row at the position, scrolled into view. */
    private static View row(SearchTeamActivityV2 search, int position) {
        return Screens.visibleRow(list(search), position);
    }
}
