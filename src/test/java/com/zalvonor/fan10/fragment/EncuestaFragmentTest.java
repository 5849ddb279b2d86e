package com.zalvonor.fan10.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.f10.v2.MatchDetailsActivityV2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvonor.fan10.Backend;
import com.zalvonor.fan10.MainActivity;
import com.zalvonor.fan10.R;
import com.zalvonor.fan10.SplashActivity;
import com.zalvonor.fan10.entities.MatchObject;
import com.zalvonor.fan10.entities.User;
import com.zalvonor.fan10.utils.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EncuestaFragmentTest {

    @Test
    public void voteInTheMatchesListAndInTheMatch() {
        MainActivity main = startApp(true);
        main.findViewById(R.id.btn_partidos).performClick();
        View poll = waitForPoll(main, "¿Quién será campeón de la Liga Nacional?", "Deportivo Sur 9");
        assertTrue(optionsOpen(poll));
        option(poll, "Deportivo Sur").performClick();
        poll = waitForPoll(main, "¿Quién será campeón de la Liga Nacional?", "Deportivo Sur 10");
        assertFalse(optionsOpen(poll));

        MatchDetailsActivityV2 detail = openMatch(main, 70007);
        poll = waitForPoll(detail, "¿Quién gana el clásico?", "Norte 5");
        assertTrue(optionsOpen(poll));
        option(poll, "Norte").performClick();
        poll = waitForPoll(detail, "¿Quién gana el clásico?", "Norte 6");
        assertFalse(optionsOpen(poll));
        assertEquals("[¿Quién gana el clásico?, Norte 6, Empate 2, Sur 4]", texts(poll).toString());
    }

    @Test
    public void pollOfAFanWhoVotedIsClosed() throws Exception {
        Backend.start();
        post("http://mobile.matchday.example:9191/cms/json/encuesta", "clave=guardar&opc_cve=12&usu_cve=1");
        MainActivity main = launch(true);
        main.findViewById(R.id.btn_partidos).performClick();
        View poll = waitForPoll(main, "¿Quién será campeón de la Liga Nacional?", "Deportivo Sur 10");
        assertFalse(optionsOpen(poll));
    }

    @Test
    public void voteWithoutUserAsksToSignIn() {
        MainActivity main = startApp(false);
        main.findViewById(R.id.btn_partidos).performClick();
        View poll = waitForPoll(main, "¿Quién será campeón de la Liga Nacional?", "Deportivo Sur 9");
        assertTrue(optionsOpen(poll));
        option(poll, "Deportivo Sur").performClick();
        assertEquals("Inicia sesión para participar",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    private static void post(String url, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        assertEquals(200, conn.getResponseCode());
        conn.getInputStream().close();
    }

    /** Screens this test opened; closed after it so that none of their timers runs on into the next test. */
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    @After
    public void closeScreens() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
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

    private MainActivity startApp(boolean signedIn) {
        Backend.start();
        return launch(signedIn);
    }

    private MainActivity launch(boolean signedIn) {
        if (signedIn) {
            User user = new User();
            user.setUserId("1");
            user.setUsername("aficionado1");
            user.setDisplayName("Aficionado Norte");
            UserManager.saveUser(user, RuntimeEnvironment.getApplication());
        }
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zalvonor.fan10");
        SplashActivity splash = show(SplashActivity.class, launch);
        return next(splash);
    }

    /** Taps the match's row in the matches list (as drawn by its adapter) and shows the detail. */
    private MatchDetailsActivityV2 openMatch(MainActivity main, int matchId) {
        ListView list = ((PullToRefreshListView) main.content.getView().findViewById(R.id.ptr_layout))
                .getRefreshableView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list).findViewById(R.id.container_item_match);
            if (row != null && ((MatchObject) row.getTag()).getMatchId() == matchId) {
                row.performClick();
            }
        }
        return next(main);
    }

    /** Waits until the screen's poll shows the question and the option text, and returns the poll's view. */
    private View waitForPoll(final Activity activity, final String question, final String option) {
        final View[] poll = new View[1];
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                poll[0] = activity.findViewById(R.id.container_encuesta);
                List<String> texts = poll[0] == null ? new ArrayList<String>() : texts(poll[0]);
                return texts.contains(question) && texts.contains(option);
            }
        });
        return poll[0];
    }

    private static boolean optionsOpen(View poll) {
        ViewGroup options = (ViewGroup) poll.findViewById(R.id.opciones);
        boolean open = options.getChildCount() > 0;
        for (int i = 0; i < options.getChildCount(); i++) {
            open &= options.getChildAt(i).hasOnClickListeners();
        }
        return open;
    }

    private static View option(View poll, String answer) {
        ViewGroup options = (ViewGroup) poll.findViewById(R.id.opciones);
        for (int i = 0; i < options.getChildCount(); i++) {
            if (Backend.texts(options.getChildAt(i)).contains(answer)) {
                return options.getChildAt(i);
            }
        }
        throw new AssertionError("no option " + answer);
    }

    /** The question, then one "answer votes" text a row. */
    private static List<String> texts(View poll) {
        List<String> out = new ArrayList<String>();
        if (poll.findViewById(R.id.txt_pregunta) == null) {
            return out;
        }
        out.addAll(Backend.texts(poll.findViewById(R.id.txt_pregunta)));
        ViewGroup options = (ViewGroup) poll.findViewById(R.id.opciones);
        for (int i = 0; i < options.getChildCount(); i++) {
            List<String> row = Backend.texts(options.getChildAt(i));
            out.add(row.get(0) + " " + row.get(1));
        }
        return out;
    }
}
