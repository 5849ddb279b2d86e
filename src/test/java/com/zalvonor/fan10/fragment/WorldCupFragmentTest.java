/*
 * Robolectric tests of the World Cup section reached from the side menu. They cover the schedule
 * screen with its stage gallery, match rows and Twitter share; the group standings table with a
 * team tap and mail share; and the countdown before the tournament starts. openWorldCup taps the
 * menu row and waits until a new, resumed WorldCupFragment is the content. The countdown test
 * fixes Joda-Time's clock relative to WorldCupFragment.WORLD_CUP_START, and realClock restores the
 * system clock after every test so a fixed time does not carry over. The rows and row helpers
 * shift adapter positions past the header views.
 */
package com.zalvonor.fan10.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;

import com.f10.v2.MatchDetailsActivityV2;
import com.f10.v2.TeamDetailActivityV2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvonor.fan10.Backend;
import com.zalvonor.fan10.MainActivity;
import com.zalvonor.fan10.R;
import com.zalvonor.fan10.Screens;
import com.zalvonor.fan10.WorldCupScheduleActivity;
import com.zalvonor.fan10.WorldCupStandingsActivity;
import com.zalvonor.fan10.entities.MatchObject;
import com.zalvonor.fan10.entities.Team;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.zalvonor.fan10.Screens.text;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WorldCupFragmentTest {

    @After
    public void realClock() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void scheduleByStageFromTheSideMenu() throws Exception {
        Backend.start();
        MainActivity main = Screens.launch();
        openWorldCup(main).getView().findViewById(R.id.ivSchedule).performClick();
        // Backend.next(main) gives the activity started by the tap, so the schedule's own views
        // can be read.
        final WorldCupScheduleActivity schedule = Backend.next(main);
        final ListView list = ((PullToRefreshListView) schedule.findViewById(R.id.ptr_layout)).getRefreshableView();
        // the stage for today's date: every stage's last game day has passed, so the final
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The final's stage shows a single match, so one row means its rows have loaded.
                return list.getAdapter() != null && rows(list).size() == 1;
            }
        });
        Gallery gallery = (Gallery) schedule.findViewById(R.id.imageGallery);
        // The final sits at gallery position 5.
        assertEquals(5, gallery.getSelectedItemPosition());
        assertTrue(rows(list).get(0).contains("Brasil") && rows(list).get(0).contains("España"));
        assertEquals(View.VISIBLE, schedule.findViewById(R.id.layoutBanner).getVisibility());

        // a tap on a stage selects it (setSelection(int) of Robolectric's shadow calls the
        // listener once more by itself)
        gallery.setSelection(0, true);
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // rows() renders each row's text list as a string, so a group header reads "[Group
                // A]".
                return rows(list).contains("[Group A]");
            }
        });
        List<String> shown = rows(list);
        // A group header is followed by that group's matches, so b + 1 and b + 2 are group B's
        // first two matches.
        int b = shown.indexOf("[Group B]");
        assertTrue(shown.get(b + 1).contains("España") && shown.get(b + 2).contains("Chile"));
        row(list, b + 1).performClick();
        Intent match = shadowOf(schedule).getNextStartedActivity();
        assertEquals(MatchDetailsActivityV2.class.getName(), match.getComponent().getClassName());
        // Clicking the freshly built row must start the match detail for match 70033.
        assertEquals(70033, ((MatchObject) match.getSerializableExtra("match_detail")).getMatchId());

        schedule.findViewById(R.id.container_option_actionbar).performClick();
        // The share action opens a dialog, its Twitter icon opens a second one, and that dialog's
        // accept button leads to sign-in; so getLatestDialog is read twice.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_twitter).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAccept).performClick();
        Screens.signInOnTwitter();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !Backend.tweets().isEmpty();
            }
        });
        // The posted tweet must be the share_matches text.
        assertTrue(Backend.tweets().contains(schedule.getString(R.string.share_matches)));
    }

    @Test
    public void groupStandingsFromTheSideMenu() {
        Backend.start();
        MainActivity main = Screens.launch();
        openWorldCup(main).getView().findViewById(R.id.ivGroups).performClick();
        final WorldCupStandingsActivity standings = Backend.next(main);
        final ListView table = (ListView) standings.findViewById(R.id.lvResult);
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for the full adapter count, which includes any header views, before
                // reading the table.
                return table.getAdapter() != null && table.getAdapter().getCount() == 40;
            }
        });
        List<String> shown = rows(table);
        // Group A's header is row 0, its first team row 1 and its fourth team row 4.
        assertEquals("[Group A]", shown.get(0));
        assertEquals("[1, BRASIL, 1, 1, 0, 0, 3-1, 3]", shown.get(1));
        assertEquals("[4, CROACIA, 1, 0, 0, 1, 1-3, 0]", shown.get(4));
        // Position 2 goes to getView directly, without the header offset that rows() applies.
        table.getAdapter().getView(2, null, table).findViewById(R.id.itemStanding).performClick();
        Intent team = shadowOf(standings).getNextStartedActivity();
        assertEquals(TeamDetailActivityV2.class.getName(), team.getComponent().getClassName());
        assertEquals("México", ((Team) team.getSerializableExtra("teamName")).getTeamName());
        assertEquals(View.VISIBLE, standings.findViewById(R.id.layoutBanner).getVisibility());

        standings.findViewById(R.id.container_option_actionbar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_mail).performClick();
        Intent share = shadowOf(standings).getNextStartedActivity();
        // Mail goes through a chooser; the wrapped send intent must carry a .png stream.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(".png"));
    }

    @Test
    public void countdownBeforeTheStartThenTheLiveScreen() throws Exception {
        // Parses the start time with pattern yyyy-MM-dd HH:mm:ss in the JVM's default time zone,
        // giving epoch milliseconds.
        long start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(WorldCupFragment.WORLD_CUP_START).getTime();
        // Fixes the clock at exactly one day before the start: 24 × 60 × 60 × 1000 = 86,400,000 ms
        // earlier.
        DateTimeUtils.setCurrentMillisFixed(start - 24 * 60 * 60 * 1000L);
        Backend.start();
        MainActivity main = Screens.launch();
        final View countdown = openWorldCup(main).getView();
        assertEquals(View.VISIBLE, countdown.findViewById(R.id.mundialOFF).getVisibility());
        // one day to go; the first tick borrows down to 0 days 23:59:59
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(countdown, R.id.tvHourTime).equals("23");
            }
        });
        assertEquals("00", text(countdown, R.id.tvDayTime));
        assertEquals("59", text(countdown, R.id.tvMinuteTime));
        assertEquals(main.getString(R.string.count_down_day), text(countdown, R.id.tvDay));

        // One second before the start. Opening the section again gives a fresh fragment at the new
        // time, and the live view is expected once the countdown runs out.
        DateTimeUtils.setCurrentMillisFixed(start - 1000L);
        final View last = openWorldCup(main).getView();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return last.findViewById(R.id.mundialON).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, last.findViewById(R.id.mundialOFF).getVisibility());
        assertEquals("00", text(last, R.id.tvSecondTime));
    }

    /** Opens the side menu and taps its World Cup row, as a user does. */
    private static WorldCupFragment openWorldCup(final MainActivity main) {
        // Remembers the current content so an existing WorldCupFragment is not taken for the new
        // one; this lets openWorldCup be called again while the section is already shown.
        final Fragment before = Screens.content(main);
        Screens.tapMenuRow(main, main.getString(R.string.menu_world_cup));
        final WorldCupFragment[] wc = new WorldCupFragment[1];
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Fragment f = Screens.content(main);
                // The fragment must also be resumed, so that getView() on the returned fragment
                // gives its laid-out view.
                wc[0] = f instanceof WorldCupFragment && f != before && f.isResumed() ? (WorldCupFragment) f : null;
                return wc[0] != null;
            }
        });
        return wc[0];
    }

    /** The texts of the list's rows, header views left out. */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<String>();
        // Counts positions without the headers, and row() adds them back. For example, one header
        // and an adapter count of 6 give i from 0 to 4, built at positions 1 to 5.
        for (int i = 0; i < list.getAdapter().getCount() - list.getHeaderViewsCount(); i++) {
            out.add(Backend.texts(row(list, i)).toString());
        }
        return out;
    }

    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }
}
