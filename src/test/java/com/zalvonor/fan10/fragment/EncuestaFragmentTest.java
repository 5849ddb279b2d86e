/*
 * Robolectric tests of the poll shown in the matches section and in a match's detail screen. They
 * cover a signed-in fan voting, a poll that is already closed because the vote was posted
 * beforehand, and a sign-in prompt when no user is saved. Each test starts the Backend, may save
 * user "1", launches MainActivity, and reads the poll container through waitForPoll until the
 * expected question and "answer votes" row appear. A poll counts as open when it has option rows
 * and every one has a click listener; after a vote the tests expect it not to be open.
 * closeScreens runs after every test.
 */
package com.zalvonor.fan10.fragment;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.f10.v2.MatchDetailsActivityV2;
import com.zalvonor.fan10.Backend;
import com.zalvonor.fan10.MainActivity;
import com.zalvonor.fan10.R;
import com.zalvonor.fan10.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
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
        // The vote must raise Deportivo Sur from 9 to 10. Waiting for that text makes sure the new
        // count reached the screen before the options are checked.
        option(poll, "Deportivo Sur").performClick();
        poll = waitForPoll(main, "¿Quién será campeón de la Liga Nacional?", "Deportivo Sur 10");
        assertFalse(optionsOpen(poll));

        // The same voting flow is repeated inside the detail screen of match 70007, which has its
        // own poll.
        MatchDetailsActivityV2 detail = Screens.openMatch(main, 70007);
        poll = waitForPoll(detail, "¿Quién gana el clásico?", "Norte 5");
        assertTrue(optionsOpen(poll));
        option(poll, "Norte").performClick();
        poll = waitForPoll(detail, "¿Quién gana el clásico?", "Norte 6");
        assertFalse(optionsOpen(poll));
        // Whole poll in display order: the question, then one "answer votes" string per option
        // row.
        assertEquals("[¿Quién gana el clásico?, Norte 6, Empate 2, Sur 4]", texts(poll).toString());
    }

    @Test
    public void pollOfAFanWhoVotedIsClosed() throws Exception {
        Backend.start();
        // Posts a vote for user 1 straight to the poll endpoint before anything is launched.
        // launch(true) then saves that same user id "1", so the poll must load with the raised
        // count and already be closed.
        Backend.post("http://mobile.matchday.example:9191/cms/json/encuesta", "clave=guardar&opc_cve=12&usu_cve=1");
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
        // With no saved user, tapping an option brings up an alert rather than counting a vote;
        // the assert compares the latest alert's message.
        option(poll, "Deportivo Sur").performClick();
        assertEquals("Inicia sesión para participar",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    /**
     * Starts the Backend, then launches. pollOfAFanWhoVotedIsClosed calls launch directly because
     * it must start the Backend and post its vote before the screen loads.
     */
    private static MainActivity startApp(boolean signedIn) {
        Backend.start();
        return launch(signedIn);
    }

    private static MainActivity launch(boolean signedIn) {
        if (signedIn) {
            Screens.saveUser("1", "aficionado1", "Aficionado Norte");
        }
        return Screens.launchShown();
    }

    /** Waits until the screen's poll shows the question and the option text, and returns the poll's view. */
    private static View waitForPoll(final Activity activity, final String question, final String option) {
        // The one-element array lets the anonymous Callable hand the view back. The method returns
        // the view found on the last, successful check.
        final View[] poll = new View[1];
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                poll[0] = activity.findViewById(R.id.container_encuesta);
                // findViewById gives null before the container exists; the empty list keeps the
                // condition false instead of throwing.
                List<String> texts = poll[0] == null ? new ArrayList<String>() : texts(poll[0]);
                return texts.contains(question) && texts.contains(option);
            }
        });
        return poll[0];
    }

    private static boolean optionsOpen(View poll) {
        ViewGroup options = (ViewGroup) poll.findViewById(R.id.opciones);
        // Starts false when there are no option rows, so an empty poll counts as closed. After
        // that, every row must also have a click listener.
        boolean open = options.getChildCount() > 0;
        for (int i = 0; i < options.getChildCount(); i++) {
            open &= options.getChildAt(i).hasOnClickListeners();
        }
        return open;
    }

    private static View option(View poll, String answer) {
        ViewGroup options = (ViewGroup) poll.findViewById(R.id.opciones);
        // Matches when any text in the row contains the answer, and returns the first such row in
        // order.
        for (int i = 0; i < options.getChildCount(); i++) {
            if (Backend.texts(options.getChildAt(i)).contains(answer)) {
                return options.getChildAt(i);
            }
        }
        // Fails the test instead of returning null, so a missing option is reported by name.
        throw new AssertionError("no option " + answer);
    }

    /** The question, then one "answer votes" text a row. */
    private static List<String> texts(View poll) {
        List<String> out = new ArrayList<String>();
        // Without the question view the poll is not built yet. The empty result keeps waitForPoll
        // checking.
        if (poll.findViewById(R.id.txt_pregunta) == null) {
            return out;
        }
        out.addAll(Backend.texts(poll.findViewById(R.id.txt_pregunta)));
        ViewGroup options = (ViewGroup) poll.findViewById(R.id.opciones);
        for (int i = 0; i < options.getChildCount(); i++) {
            List<String> row = Backend.texts(options.getChildAt(i));
            // Expects at least two texts per row, answer first and count second; for example
            // "Norte" and "6" give "Norte 6".
            out.add(row.get(0) + " " + row.get(1));
        }
        return out;
    }
}
