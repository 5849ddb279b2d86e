/*
 * Opens the Gold Cup screen from the main menu and checks its two tabs. The test first waits for
 * the cup fragment to be resumed in the content area, then reads its header. It checks the matches
 * list, opening a match, and the action-bar options that collapse and expand all stages. It then
 * reads the groups table. The tab helper re-fetches the list of whichever tab is currently shown
 * each time it is called, so the ListView returned before rb_tap_2 is clicked is not the one read
 * after it.
 */
package com.f10.v2;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvonor.fan10.Backend;
import com.zalvonor.fan10.MainActivity;
import com.zalvonor.fan10.R;
import com.zalvonor.fan10.Screens;
import com.zalvonor.fan10.entities.MatchObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoldCupFragmentV2Test {

    @Test
    public void goldCupMatchesAndGroups() {
        Backend.start();
        final MainActivity main = Screens.launch();
        Screens.tapMenuRow(main, main.getString(R.string.menu_gold_cup));
        // A one-element array lets the anonymous Callable hand the found fragment back to the
        // test.
        final GoldCupFragmentV2[] shown = new GoldCupFragmentV2[1];
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Fragment f = Screens.content(main);
                // The fragment is accepted only once it is resumed, so its view exists for the
                // lookups below.
                shown[0] = f instanceof GoldCupFragmentV2 && f.isResumed() ? (GoldCupFragmentV2) f : null;
                return shown[0] != null;
            }
        });
        GoldCupFragmentV2 cup = shown[0];
        View view = cup.getView();
        assertEquals("Copa Oro", ((TextView) view.findViewById(R.id.tv_title_cup)).getText().toString());
        assertEquals("Norteamérica", ((TextView) view.findViewById(R.id.tv_place_cup)).getText().toString());

        // Four rows are the stage header plus the expanded stage's matches, the same count that
        // comes back after expanding again below.
        ListView matches = tab(cup, 4);
        List<String> rows = Screens.rowTexts(matches);
        assertEquals("[Group stage]", rows.get(0));
        assertEquals("[México, 2 - 0, Final, Jamaica]", rows.get(1));
        // Row 2 is built fresh from the adapter and clicked, so the row view itself must carry the
        // click handler that starts match 70042.
        matches.getAdapter().getView(2, null, matches).performClick();
        Intent match = shadowOf(main).getNextStartedActivity();
        assertEquals(MatchDetailsActivityV2.class.getName(), match.getComponent().getClassName());
        assertEquals(70042, ((MatchObject) match.getSerializableExtra("match_detail")).getMatchId());
        // the action bar's options: collapse every stage, then open them again
        main.findViewById(R.id.container_option_actionbar).performClick();
        view.findViewById(R.id.tv_option_1).performClick();
        // Collapsing every stage leaves only the stage header, giving a count of 1; expanding
        // again restores the 4 rows.
        assertEquals(1, matches.getAdapter().getCount());
        main.findViewById(R.id.container_option_actionbar).performClick();
        view.findViewById(R.id.tv_option_2).performClick();
        assertEquals(4, matches.getAdapter().getCount());

        view.findViewById(R.id.rb_tap_2).performClick();
        ListView groups = tab(cup, 8);
        rows = Screens.rowTexts(groups);
        assertEquals("[Group A]", rows.get(0));
        // Group row columns read as name, played, won, drawn, lost, goals and points, so México
        // has 1 played, 1 won and 3 points after the 2-0 win.
        assertTrue(rows.get(1).endsWith("MÉXICO, 1, 1, 0, 0, 2-0, 3]"));
        assertEquals("[JAMAICA, 1, 0, 0, 1, 0-2, 0]", rows.get(3));
        assertEquals("[Group B]", rows.get(4));
    }

    /** The list of the cup's tab shown, once it holds at least the given number of rows. */
    private static ListView tab(final GoldCupFragmentV2 cup, final int rows) {
        final ListView[] list = new ListView[1];
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Child transactions are run first so the newly selected tab's fragment is
                // attached before its list is looked up.
                cup.getChildFragmentManager().executePendingTransactions();
                list[0] = (ListView) cup.getView().findViewById(R.id.tabsFragment).findViewById(R.id.listView);
                return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() >= rows;
            }
        });
        return list[0];
    }
}
