/*
 * Robolectric tests of the Faniela screen against the backend started by Backend.start() before
 * each test. Helpers open the activity and wait until its pager has pages, then find a page by the
 * text of its nombre view, stepping the pager until that page and its list with rows appear. The
 * tests cover keeping a pick in the open round and taking one back, ignoring picks in a closed
 * round, the per-round and global results tables, dropping the error of a view the user has left,
 * and sending a user with no login to the landing screen.
 */
package com.com.fan10.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.f10.login.LandingActivity;
import com.zalvonor.fan10.Backend;
import com.zalvonor.fan10.R;
import com.zalvonor.fan10.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The qualifiers fix the simulated screen at 360 by 740 dp, so layouts and pages measure the same
 * on every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class FanielaActivityTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    private FanielaActivity open() {
        // setup() takes the activity through create, start and resume; the pages load after that,
        // so the condition checks for an adapter with at least one page.
        final FanielaActivity activity = Robolectric.buildActivity(FanielaActivity.class).setup().get();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
                return pager != null && pager.getAdapter().getCount() > 0;
            }
        });
        return activity;
    }

    /** The page of the pager whose title is the given one, shown, once its list has rows. */
    private View page(final FanielaActivity activity, final int list, final String name) {
        final View[] found = new View[1];
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
                // The adapter may be absent while the screen is still loading, and the loop then
                // finds nothing on this pass.
                FragmentStatePagerAdapter adapter = pager == null ? null : (FragmentStatePagerAdapter) pager.getAdapter();
                for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                    // A page whose fragment has no view yet is skipped on this pass.
                    View view = adapter.getItem(i).getView();
                    TextView title = view == null ? null : (TextView) view.findViewById(R.id.nombre);
                    if (title != null && name.equals(title.getText().toString()) && view.findViewById(list) != null) {
                        pager.setCurrentItem(i, false);
                        found[0] = view;
                    }
                }
                // When nothing matches, the pager moves one page on and wraps at the end, so later
                // pages get created on later checks: with 5 pages, page 4 moves to 0.
                if (found[0] == null && adapter != null && adapter.getCount() > 0) {
                    pager.setCurrentItem((pager.getCurrentItem() + 1) % adapter.getCount(), false);
                }
                // A page counts only once its list has at least one row, so rows read right after
                // are already there.
                return found[0] != null && ((ViewGroup) found[0].findViewById(list)).getChildCount() > 0;
            }
        });
        return found[0];
    }

    private View row(View page, int list, int index) {
        return ((RecyclerView) page.findViewById(list)).getChildAt(index);
    }

    @Test
    public void pickInTheOpenRoundIsKept() {
        Screens.saveUser("1", "aficionado1", null);
        FanielaActivity activity = open();
        assertEquals("Faniela Liga Nacional",
                ((TextView) activity.findViewById(R.id.tv_title_actionbar)).getText().toString());
        assertEquals("Puntos acumulados: 3", ((TextView) activity.findViewById(R.id.acumulado)).getText().toString());
        // It opens on the current round: a green layer behind that round's texts, drawn whole.
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        final View[] current = new View[1];
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The current page's view is null while the adapter is empty or the fragment has
                // not built it yet.
                current[0] = pager.getAdapter() == null || pager.getAdapter().getCount() == 0 ? null
                        : ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
                // A fondo alpha below 1 is taken as the translucent layer that marks the current
                // round.
                return current[0] != null && current[0].findViewById(R.id.fondo).getAlpha() < 1;
            }
        });
        // Walks from the title up to the page root and checks that no ancestor is faded, so the
        // translucency stays on the background only.
        for (View v = current[0].findViewById(R.id.nombre); v != current[0]; v = (View) v.getParent()) {
            assertEquals(1f, v.getAlpha(), 0f);
        }


        // Rows are RecyclerView children, so index 0 is the first row laid out.
        View match = row(page(activity, R.id.partidos, "Jornada 4"), R.id.partidos, 0);
        assertEquals("Deportivo Sur", ((TextView) match.findViewById(R.id.txtTeamA)).getText().toString());
        match.findViewById(R.id.teamA).performClick();
        // The pick counts as handled once anything has been logged under the PartidoArray tag.
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowLog.getLogsForTag("PartidoArray").isEmpty();
            }
        });

        // Another visit to the rounds shows the pick the server kept.
        activity.findViewById(R.id.btn_reglas).performClick();
        // Idling the main looper runs the work posted by the rules click before its views are
        // checked.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_nombre).getVisibility());
        assertEquals("http://mobile.rules-service.example:9191/cms/reglas.jsp",
                shadowOf((WebView) activity.findViewById(R.id.reglas)).getLastLoadedUrl());
        activity.findViewById(R.id.btn_faniela).performClick();
        // The row is looked up again after switching back, so its marks come from the list shown
        // now and not from the row that was clicked.
        match = row(page(activity, R.id.partidos, "Jornada 4"), R.id.partidos, 0);
        assertEquals(View.VISIBLE, match.findViewById(R.id.local).getVisibility());
        assertEquals(View.INVISIBLE, match.findViewById(R.id.visitante).getVisibility());
    }

    @Test
    public void resultsGiveEachRoundsPointsAndTheGlobalTable() {
        Screens.saveUser("2", "aficionada2", null);
        FanielaActivity activity = open();
        activity.findViewById(R.id.btn_resultado).performClick();
        View round = page(activity, R.id.resultados, "Jornada 2");
        assertEquals(Arrays.asList("1", "Aficionado Norte", "3", "3"), Backend.texts(row(round, R.id.resultados, 0)));
        assertEquals(Arrays.asList("2", "Aficionada Sur", "1", "1"), Backend.texts(row(round, R.id.resultados, 1)));

        View global = page(activity, R.id.resultados, "Global");
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // The Global table sits on the last page of the pager.
        assertEquals(pager.getAdapter().getCount() - 1, pager.getCurrentItem());
        // The global table hides the per-round points header, so its rows have three texts instead
        // of four.
        assertEquals(View.INVISIBLE, global.findViewById(R.id.txt_header_pts).getVisibility());
        assertEquals(Arrays.asList("1", "Aficionado Norte", "3"), Backend.texts(row(global, R.id.resultados, 0)));
    }

    @Test
    public void pickTheServerDidNotGetIsTakenBack() {
        Screens.saveUser("1", "aficionado1", null);
        final FanielaActivity activity = open();
        View match = row(page(activity, R.id.partidos, "Jornada 4"), R.id.partidos, 0);
        assertEquals(View.INVISIBLE, match.findViewById(R.id.local).getVisibility());
        StubServer.stop();
        // With the server stopped, the click still shows the pick at once; the condition below
        // then waits until the row shows it removed again.
        match.findViewById(R.id.teamA).performClick();
        assertEquals(View.VISIBLE, match.findViewById(R.id.local).getVisibility());
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View shown = row(page(activity, R.id.partidos, "Jornada 4"), R.id.partidos, 0);
                return shown.findViewById(R.id.local).getVisibility() == View.INVISIBLE;
            }
        });
    }

    @Test
    public void closedRoundTakesNoPick() {
        Screens.saveUser("1", "aficionado1", null);
        FanielaActivity activity = open();
        View match = row(page(activity, R.id.partidos, "Jornada 2"), R.id.partidos, 0);
        assertEquals(View.VISIBLE, match.findViewById(R.id.visitante).getVisibility());
        match.findViewById(R.id.teamA).performClick();
        // In a closed round the click changes nothing: the earlier visitor pick stays and no local
        // pick appears.
        assertEquals(View.VISIBLE, match.findViewById(R.id.visitante).getVisibility());
        assertEquals(View.INVISIBLE, match.findViewById(R.id.local).getVisibility());
    }

    /** Without a server, only the view still shown alerts; the results view left before its answer keeps quiet. */
    @Test
    public void failedAnswerOfALeftViewIsDropped() {
        Screens.saveUser("1", "aficionado1", null);
        final FanielaActivity activity = open();
        StubServer.stop();
        activity.findViewById(R.id.btn_resultado).performClick();
        // executePendingTransactions applies each switch at once, so the results view is really
        // replaced before its request can answer.
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.findViewById(R.id.btn_faniela).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        shadowOf(activity.getMainLooper()).idle();
        // Exactly one dialog is shown, from the rounds view still on screen; the failure of the
        // results view shows none.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void loggedOutUserIsSentToLogIn() {
        FanielaActivity activity = Robolectric.buildActivity(FanielaActivity.class).setup().get();
        // With no saved user, the screen opens a dialog at once.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click before the next started activity is checked.
        shadowOf(activity.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LandingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
