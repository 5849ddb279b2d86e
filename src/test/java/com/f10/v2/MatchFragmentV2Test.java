package com.f10.v2;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvonor.fan10.Backend;
import com.zalvonor.fan10.MainActivity;
import com.zalvonor.fan10.R;
import com.zalvonor.fan10.SplashActivity;
import com.zalvonor.fan10.entities.MatchObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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
        rowOf(list, 70007).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(MatchDetailsActivityV2.class.getName(), detail.getComponent().getClassName());
        assertEquals(70007, ((MatchObject) detail.getSerializableExtra("match_detail")).getMatchId());

        // Another fan comments on the live match; a pull brings the new count.
        comment("Vamos");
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

    /** Screens this test opened; closed after it so that none of their timers runs on into the next test. */
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    @After
    public void closeScreens() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * Shows the activity as the host does, with the app's task (which ResourcesFan10.getCurrentActivity()
     * reads) having it on top.
     */
    private <T extends Activity> T show(Class<T> type, Intent intent) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), type);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** As Backend.next: waits for the activity that {@code from} starts, then shows it. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T next(final Activity from) {
        final Intent[] started = new Intent[1];
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(from).getNextStartedActivity();
                return started[0] != null;
            }
        });
        try {
            return show((Class<T>) Class.forName(started[0].getComponent().getClassName()), started[0]);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private MainActivity startApp() {
        // The day strip (a Gallery) selects as on a device, telling its listener the day's view.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        Backend.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zalvonor.fan10");
        SplashActivity splash = show(SplashActivity.class, launch);
        return next(splash);
    }

    /** Waits until the shown matches list has a row with the text, and returns the list. */
    private ListView waitForRows(final MainActivity main, final String text) {
        final ListView[] list = new ListView[1];
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                if (!(main.content instanceof MatchFragmentV2) || main.content.getView() == null) {
                    return false;
                }
                list[0] = ((PullToRefreshListView) main.content.getView().findViewById(R.id.ptr_layout))
                        .getRefreshableView();
                return list[0].getAdapter() != null && rows(list[0]).toString().contains(text);
            }
        });
        return list[0];
    }

    /** Another fan (user 2) comments on the live match, straight to the server. */
    private static void comment(String text) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://api.matchday.example/world/NewApi/addMsg")
                .openConnection();
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        out.write(("user_id=2&match_id=70007&message=" + text).getBytes("UTF-8"));
        out.close();
        assertEquals(200, conn.getResponseCode());
        conn.getInputStream().close();
    }

    /** The row of the match as the list's adapter draws it. */
    private static View rowOf(ListView list, int matchId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list).findViewById(R.id.container_item_match);
            if (row != null && row.getTag() instanceof MatchObject
                    && ((MatchObject) row.getTag()).getMatchId() == matchId) {
                return row;
            }
        }
        throw new AssertionError("no row of match " + matchId);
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
