package com.f10.v2;

import android.content.Intent;
import android.widget.Gallery;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvonor.fan10.Backend;
import com.zalvonor.fan10.MainActivity;
import com.zalvonor.fan10.R;
import com.zalvonor.fan10.Screens;
import com.zalvonor.fan10.entities.MatchObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MatchFragmentV2Test {

    @Test
    public void matchesOfTheDayFromBothMenus() throws Exception {
        final MainActivity main = startApp();
        main.findViewById(R.id.btn_partidos).performClick();
        ListView list = waitForRows(main, "Copa del Mundo 2026");
        Map<String, List<String>> groups = groups(rows(list));
        assertEquals(2, groups.size());
        assertEquals("[Atlético Centro - Sporting Costa 0, Club Atlético Norte 1 - 1 NN' Deportivo Sur 2,"
                + " Real Oriente 2 - 1 Final Unión Poniente 0]", groups.get("Liga Nacional 2025/2026").toString());
        assertEquals("[Chile - Australia 0, España 1 - 1 NN' Países Bajos 0]",
                groups.get("Copa del Mundo 2026").toString());

        // A tap on the live match's row opens its detail.
        Screens.matchRow(list, 70007).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(MatchDetailsActivityV2.class.getName(), detail.getComponent().getClassName());
        assertEquals(70007, ((MatchObject) detail.getSerializableExtra("match_detail")).getMatchId());

        // Another fan comments on the live match; a pull brings the new count.
        Backend.addMessage("2", "match_id", "70007", "Vamos", null);
        ((PullToRefreshListView) main.content.getView().findViewById(R.id.ptr_layout)).setRefreshing(true);
        waitForRows(main, "Deportivo Sur 3");

        // The next day of the strip shows that day's matches.
        Gallery strip = (Gallery) main.content.getView().findViewById(R.id.imageGallery);
        strip.setSelection(strip.getSelectedItemPosition() + 1);
        list = waitForRows(main, "Copa Oro 2025");
        assertTrue(groups(rows(list)).keySet().toString(), !groups(rows(list)).containsKey("Liga Nacional 2025/2026"));

        // The side menu's matches entry shows today again.
        main.findViewById(R.id.container_menu_actionbar).performClick();
        ListView menu = (ListView) main.findViewById(R.id.lv_menu);
        menu.performItemClick(null, 1, 1);
        waitForRows(main, "Liga Nacional 2025/2026");
    }

    @After
    public void closeScreens() {
        Screens.closeAll();
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private static MainActivity startApp() {
        // The day strip (a Gallery) selects as on a device, telling its listener the day's view.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        Backend.start();
        return Screens.launchShown();
    }

    /** Waits until the shown matches list has a row with the text, and returns the list. */
    private static ListView waitForRows(final MainActivity main, final String text) {
        final ListView[] list = new ListView[1];
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                list[0] = Screens.matchList(main);
                return list[0] != null && list[0].getAdapter() != null && rows(list[0]).toString().contains(text);
            }
        });
        return list[0];
    }

    /** The texts of each row the list's adapter draws, one string a row. */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            List<String> texts = Backend.texts(adapter.getView(i, null, list));
            if (!texts.isEmpty()) {
                out.add(join(texts));
            }
        }
        return out;
    }

    /** Rows by the league header above them, each league's rows sorted, with no kick-off hours or live minutes. */
    private static Map<String, List<String>> groups(List<String> rows) {
        Map<String, List<String>> groups = new LinkedHashMap<String, List<String>>();
        List<String> current = null;
        for (String row : rows) {
            if (row.matches(".* [0-9]{4}(/[0-9]{4})?")) {
                current = new ArrayList<String>();
                groups.put(row, current);
            } else {
                current.add(row.replaceAll(" [0-9]+:[0-9]+ [AP]M", "").replaceAll("[0-9]+'", "NN'"));
                Collections.sort(current);
            }
        }
        return groups;
    }

    private static String join(List<String> texts) {
        StringBuilder sb = new StringBuilder();
        for (String t : texts) {
            sb.append(sb.length() == 0 ? "" : " ").append(t);
        }
        return sb.toString();
    }
}
