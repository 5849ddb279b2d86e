/*
 * Robolectric test of a team's detail screen, opened from the logged-in user's teams list. It
 * checks the header, then visits each tab in turn: news, games, table and chat. For every news or
 * game row it clicks the row and takes the started intent at once. It compares the item ids
 * carried in the extras with the row's item, and then toggles the favourite star both ways against
 * the local teams table. Helpers find each tab's ListView inside tabsFragment and poll through
 * Backend.waitFor until rows of the expected class are there.
 */
package com.f10.v2;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvonor.fan10.Backend;
import com.zalvonor.fan10.InstagramDetailActivity;
import com.zalvonor.fan10.MainActivity;
import com.zalvonor.fan10.NewDetailActivity;
import com.zalvonor.fan10.R;
import com.zalvonor.fan10.Screens;
import com.zalvonor.fan10.data.ConnectionsDBFan10;
import com.zalvonor.fan10.entities.MatchObject;
import com.zalvonor.fan10.entities.News;
import com.zalvonor.fan10.entities.Standing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        // The message goes into group 1001's chat before login, so the chat tab has it to show
        // later.
        Backend.addMessage("2", "group_id", "1001", "Hola Norte", null);
        MainActivity main = Screens.startLoggedIn("aficionado1", "norte123").get();
        // The team as the device keeps it since the login.
        ListView myTeams = Screens.openMyTeams(main);
        // The second row is clicked; the header assertions confirm it is the expected team.
        myTeams.performItemClick(myTeams.getChildAt(1), 1, 1);
        final TeamDetailActivityV2 detail = Backend.next(main);

        // Header, then the news tab: a tap opens the news of its row.
        assertEquals("Club Atlético Norte", ((TextView) detail.findViewById(R.id.tv_team_name)).getText().toString());
        assertEquals("Liga Nacional", ((TextView) detail.findViewById(R.id.tv_team_league)).getText().toString());
        waitForRows(detail, News.class);
        ListView news = tabList(detail);
        // The loop starts after the header views, which carry no News item; reading the next
        // started intent in each pass uses it up, so every row's check sees only its own intent.
        for (int i = news.getHeaderViewsCount(); i < news.getCount(); i++) {
            News shown = (News) news.getItemAtPosition(i);
            news.performItemClick(Screens.visibleRow(news, i), i, i);
            Intent opened = shadowOf(detail).getNextStartedActivity();
            // Rows of type 8 open one detail activity under the "mnew" extra, the others open
            // NewDetailActivity under "selectedNew"; ids are compared, not the objects.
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
        // The games list has no header, so the loop starts at 0 and every item is a MatchObject.
        waitForRows(detail, MatchObject.class);
        ListView games = tabList(detail);
        for (int i = 0; i < games.getCount(); i++) {
            games.performItemClick(Screens.visibleRow(games, i), i, i);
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
                // The table tab uses its own lvResult list; six standings are expected, with the
                // first belonging to team 1001.
                return table != null && table.getAdapter() != null && table.getAdapter().getCount() == 6;
            }
        });
        assertEquals(1001, ((Standing) ((ListView) detail.findViewById(R.id.lvResult)).getItemAtPosition(0)).getTeamId());
        detail.findViewById(R.id.rb_tap_3).performClick();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View chat = detail.findViewById(R.id.etSendMessage);
                // The chat tab is ready once its input exists and the message added at the start
                // is among the visible texts.
                return chat != null && Backend.texts(detail.findViewById(R.id.tabsFragment)).contains("Hola Norte");
            }
        });

        // The favourite toggle: off, then on again.
        final ImageView star = (ImageView) detail.findViewById(R.id.iv_option_actionbar_2);
        // The star starts full because the user already follows this team; each tap flips both the
        // drawable and the team's row in the local table.
        assertEquals(R.drawable.ic_myteams_full, shadowOf(star.getDrawable()).getCreatedFromResId());
        detail.findViewById(R.id.container_option_actionbar_2).performClick();
        waitForStar(star, R.drawable.ic_myteams_off);
        assertFalse(ConnectionsDBFan10.getInstace(detail).selectMyTeamsIds().contains("1001"));
        detail.findViewById(R.id.container_option_actionbar_2).performClick();
        waitForStar(star, R.drawable.ic_myteams_full);
        assertTrue(ConnectionsDBFan10.getInstace(detail).selectMyTeamsIds().contains("1001"));
    }

    private static ListView tabList(TeamDetailActivityV2 detail) {
        // The list is found inside tabsFragment, and it can be null while a tab is being swapped
        // in.
        return (ListView) detail.findViewById(R.id.tabsFragment).findViewById(R.id.listView);
    }

    private static void waitForRows(final TeamDetailActivityV2 detail, final Class<?> rows) {
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = tabList(detail);
                ListAdapter adapter = list == null ? null : list.getAdapter();
                // The count must exceed the header count plus one, so at least two items follow
                // the headers; the first of them must be of the wanted class, so the previous
                // tab's rows cannot satisfy the wait.
                return adapter != null && adapter.getCount() > list.getHeaderViewsCount() + 1
                        && rows.isInstance(list.getItemAtPosition(list.getHeaderViewsCount()));
            }
        });
    }

    private static void waitForStar(final ImageView star, final int drawable) {
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The drawable is matched by the resource id it was created from, which
                // Robolectric's shadow records.
                return shadowOf(star.getDrawable()).getCreatedFromResId() == drawable;
            }
        });
    }
}
