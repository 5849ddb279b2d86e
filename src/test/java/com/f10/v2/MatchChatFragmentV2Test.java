/*
 * Exercises the live match's comment list for match 70007, with comments from user 2 posted
 * straight to the server, covering paging by pull, sending, replying, liking, reporting and
 * sending a photo. Two further tests check that polling resumes after leaving the comments tab,
 * and that sending with no signed-in user opens the login screen. `messages()` flattens the
 * adapter's `ChatMessage` items into one comparable string each. `waitForChat()` waits on those
 * strings, and `row()` builds the view of a given comment so its buttons can be clicked.
 * `closeScreens()` runs after each test.
 */
package com.f10.v2;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.f10.login.LandingActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvonor.fan10.Backend;
import com.zalvonor.fan10.MainActivity;
import com.zalvonor.fan10.R;
import com.zalvonor.fan10.Screens;
import com.zalvonor.fan10.entities.ChatMessage;

import org.apache.commons.lang3.StringEscapeUtils;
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
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MatchChatFragmentV2Test {

    @Test
    public void commentsOfTheLiveMatch() throws Exception {
        MainActivity main = startApp(true);
        // Twenty-two comments are posted before the screen opens, so the first page of 20 holds
        // Mensaje 3 to Mensaje 22; Mensaje 1 and 2 are left for the older page.
        for (int i = 1; i <= 22; i++) {
            comment("Mensaje " + i);
        }
        main.findViewById(R.id.btn_partidos).performClick();
        MatchDetailsActivityV2 detail = Screens.openMatch(main, 70007);
        // Page 1: the newest 20 comments, oldest first.
        ListView chat = waitForChat(detail, "Mensaje 22");
        assertEquals("Mensaje 3", messages(chat).get(0));
        // The match's existing comment is older than all 22, so it must not be on the first page.
        assertFalse(messages(chat).contains("¡Golazo de Rivas!"));

        // The poll brings another fan's comment.
        comment("Gol de Sur");
        waitForChat(detail, "Gol de Sur");

        // A pull brings the older page, replies under their message.
        ((PullToRefreshListView) detail.findViewById(R.id.listView)).setRefreshing(true);
        waitForChat(detail, "¡Golazo de Rivas!");
        assertEquals("[¡Golazo de Rivas!, > Hubo falta antes del gol., Mensaje 1, Mensaje 2, Mensaje 3]",
                messages(chat).subList(0, 5).toString());

        // Send a comment.
        Screens.send(detail, "Qué partido");
        waitForChat(detail, "Qué partido");

        // Reply to a comment: the reply shows under it.
        row(chat, "Gol de Sur").findViewById(R.id.btnReplyPeople).performClick();
        Screens.send(detail, "Fue fuera de juego");
        waitForChat(detail, "> Fue fuera de juego");
        List<String> shown = messages(chat);
        assertEquals("> Fue fuera de juego", shown.get(shown.indexOf("Gol de Sur") + 1));

        // Like a comment.
        row(chat, "Gol de Sur").findViewById(R.id.btnLikePeople).performClick();
        // In `messages()` form, "Gol de Sur 1" means that comment now has one like.
        waitForChat(detail, "Gol de Sur 1");

        // Report a comment, after confirming.
        row(chat, "Mensaje 22").findViewById(R.id.flagPeople).performClick();
        // Reporting only goes ahead once the dialog's positive button is clicked; a disabled flag
        // on a freshly built row is taken as the sign it went through.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The list gets a final alias so the anonymous `Callable`s can capture it.
        final ListView list = chat;
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !row(list, "Mensaje 22").findViewById(R.id.flagPeople).isEnabled();
            }
        });

        // Send a photo taken with the camera (the device's media store gives the camera a content
        // address for the app's file).
        Screens.takePhoto(detail, R.id.ivAddImage);
        // A visible preview shows the photo is attached before send is pressed.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ivImageAdded).getVisibility());
        detail.findViewById(R.id.btnSend).performClick();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The new comment is last, and `messages()` puts "[image] " in front of any
                // comment whose image is non-empty.
                return messages(list).get(messages(list).size() - 1).startsWith("[image] ");
            }
        });
    }

    /** Each comment's text as shown, "> " before a reply's, "[image] " before one with a picture; likes after a space when any. */
    private static List<String> messages(ListView list) {
        // Items that are not `ChatMessage` are skipped, so the strings line up with comments only,
        // not adapter positions.
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ChatMessage) {
                ChatMessage m = (ChatMessage) item;
                // `unescapeJava` turns Java-style escapes in the stored text back into characters,
                // so expectations written with accents still match. A like count is appended only
                // when it is above zero, so "Gol de Sur" and "Gol de Sur 1" tell the two states
                // apart.
                out.add((m.getMessageLevel() > 0 ? "> " : "")
                        + (m.getImg() != null && !m.getImg().isEmpty() ? "[image] " : "")
                        + StringEscapeUtils.unescapeJava(m.getMessage())
                        + (m.getLikes() > 0 ? " " + m.getLikes() : ""));
            }
        }
        return out;
    }

    /** The row of the comment as the list's adapter draws it. */
    private static View row(ListView list, String message) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // This compares the stored message as-is, with no prefix or unescaping, and returns
            // the first match only.
            if (item instanceof ChatMessage && message.equals(((ChatMessage) item).getMessage())) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        // Throwing fails the test at once when no comment has that text.
        throw new AssertionError("no comment " + message);
    }

    @Test
    public void pollGoesOnAfterAnotherTab() throws Exception {
        MainActivity main = startApp(true);
        main.findViewById(R.id.btn_partidos).performClick();
        MatchDetailsActivityV2 detail = Screens.openMatch(main, 70007);
        waitForChat(detail, "¡Golazo de Rivas!");
        // Switching to the third tab and idling the main looper lets the tab change settle; then
        // the test goes back to the comments tab.
        detail.findViewById(R.id.rb_tap_3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        detail.findViewById(R.id.rb_tap_2).performClick();
        waitForChat(detail, "¡Golazo de Rivas!");
        // The comment is posted only after returning, so it can appear only if polling started
        // again.
        comment("Gol de Sur");
        waitForChat(detail, "Gol de Sur");
    }

    @Test
    public void sendWithoutUserOpensLogin() {
        MainActivity main = startApp(false);
        main.findViewById(R.id.btn_partidos).performClick();
        MatchDetailsActivityV2 detail = Screens.openMatch(main, 70007);
        waitForChat(detail, "¡Golazo de Rivas!");
        Screens.send(detail, "Hola");
        // With no saved user, sending starts the login screen instead, and the typed text must
        // stay in the field.
        assertEquals(LandingActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Hola", ((EditText) detail.findViewById(R.id.etSendMessage)).getText().toString());
    }

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    /**
     * Only a signed-in start saves user "1"; otherwise the app launches with no user.
     */
    private static MainActivity startApp(boolean signedIn) {
        Backend.start();
        if (signedIn) {
            Screens.saveUser("1", "aficionado1", "Aficionado Norte");
        }
        return Screens.launchShown();
    }

    /** Another fan (user 2) comments on the live match, straight to the server. */
    private static void comment(String text) {
        Backend.addMessage("2", "match_id", "70007", text, null);
    }

    /** Waits until the comments list shows the comment (as messages() gives it), and returns the list. */
    private static ListView waitForChat(final Activity detail, final String message) {
        // A one-element array lets the anonymous condition hand out the list it found on its last
        // successful check.
        final ListView[] list = new ListView[1];
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View chat = detail.findViewById(R.id.listView);
                // A missing view, or one of another type, gives null, so the condition stays false
                // until the pull-to-refresh list is in place.
                list[0] = chat instanceof PullToRefreshListView ? ((PullToRefreshListView) chat).getRefreshableView() : null;
                return list[0] != null && list[0].getAdapter() != null && messages(list[0]).contains(message);
            }
        });
        return list[0];
    }
}
