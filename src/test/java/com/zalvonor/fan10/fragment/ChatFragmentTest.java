/*
 * Drives the team chat tab of TeamDetailActivityV2 from start to finish. Messages from user 2 are
 * seeded through Backend.addMessage, and the activity opens either as a visitor from search or as
 * a logged-in user from My Teams. The third tab, rb_tap_3, shows the chat. Helpers read the chat's
 * PullToRefreshListView inside tabsFragment and poll with Backend.waitFor, because loading,
 * polling and sending all finish asynchronously. The tests cover paging, polled arrivals, replies
 * placed after their parent, likes, flags, sending and zooming an image, a poll answer that lands
 * after the user leaves the tab, and keeping a single poll timer across resumes.
 */
package com.zalvonor.fan10.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.f10.v2.TeamDetailActivityV2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvonor.fan10.Backend;
import com.zalvonor.fan10.MainActivity;
import com.zalvonor.fan10.R;
import com.zalvonor.fan10.Screens;
import com.zalvonor.fan10.entities.ChatMessage;
import com.zalvonor.fan10.entities.Team;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {

    @Test
    public void teamChatTab() throws Exception {
        Backend.start();
        // 21 messages are seeded so that the first page leaves out "Mensaje 1", which means older
        // messages need a pull.
        for (int i = 1; i <= 21; i++) {
            postMessage("Mensaje " + i, null);
        }
        TeamDetailActivityV2 detail = openNorteLoggedIn();
        detail.findViewById(R.id.rb_tap_3).performClick();
        waitForMessage(detail, "Mensaje 21");
        assertFalse(messages(detail).contains("Mensaje 1"));

        // Older page (a pull while a poll runs is dropped: pull again), then another fan's
        // message arrives by the poll.
        final TeamDetailActivityV2 screen = detail;
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A pull started while a poll is running is dropped, so refreshing is set again
                // whenever the list is idle and "Mensaje 1" is still missing.
                if (!chatList(screen).isRefreshing() && !messages(screen).contains("Mensaje 1")) {
                    chatList(screen).setRefreshing(true);
                }
                return messages(screen).contains("Mensaje 1");
            }
        });
        postMessage("Llegó el autobús", null);
        // The parent is Mensaje 18's id passed as a string.
        postMessage("Y el árbitro", "" + message(detail, "Mensaje 18").getId());
        waitForMessage(detail, "Llegó el autobús");
        waitForMessage(detail, "Y el árbitro");
        List<String> shown = messages(detail);
        // A reply is shown directly after its parent: if Mensaje 18 sits at index 17, "Y el
        // árbitro" must be the last entry, at index 18.
        assertEquals(shown.indexOf("Mensaje 18") + 1, shown.lastIndexOf("Y el árbitro"));

        // Send text, like, reply, report.
        Screens.send(detail, "Vamos Norte");
        waitForMessage(detail, "Vamos Norte");
        // The wait watches the liked flag on this same ChatMessage object, and its like count must
        // then be 1.
        rowOf(detail, "Mensaje 21").findViewById(R.id.btnLikePeople).performClick();
        waitFor(message(detail, "Mensaje 21"), true);
        assertEquals(1, message(detail, "Mensaje 21").getLikes());
        // Tapping reply on Mensaje 20 makes the next text sent a reply to it.
        rowOf(detail, "Mensaje 20").findViewById(R.id.btnReplyPeople).performClick();
        Screens.send(detail, "Te respondo");
        waitForMessage(detail, "Te respondo");
        shown = messages(detail);
        assertEquals(shown.indexOf("Mensaje 20") + 1, shown.lastIndexOf("Te respondo"));
        // indexOf equal to lastIndexOf means the reply is shown once, not also at the bottom.
        assertEquals(shown.indexOf("Te respondo"), shown.lastIndexOf("Te respondo"));
        rowOf(detail, "Mensaje 19").findViewById(R.id.flagPeople).performClick();
        // Confirms the report dialog; the flag is then checked in the server's JSON rather than on
        // screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForServer("\"Flags\":[{\"user_id\":1}]");

        // Pick a photo from the gallery and send it; it shows as a message of its own, and a tap
        // zooms it.
        Screens.pickFromGallery(detail, R.id.ivAddImage);
        // A picked image shows a preview before it is sent.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ivImageAdded).getVisibility());
        detail.findViewById(R.id.btnSend).performClick();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The send is done once the last item holds an uploaded image path, has a negative
                // parent id (no parent) and the send button is enabled again.
                ChatMessage last = (ChatMessage) lastItem(screen);
                return last.getImg().contains("/uploads/") && last.getParentMessageId() < 0
                        && screen.findViewById(R.id.btnSend).isEnabled();
            }
        });
        final ListView list = chatList(detail).getRefreshableView();
        // Takes the image view of the last row; its drawable loads asynchronously, so the tap
        // waits until one is set.
        final View sent = Screens.visibleRow(list, list.getCount() - 1).findViewById(R.id.ivMessagePeople);
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) sent).getDrawable() != null;
            }
        });
        sent.performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.zoomLayout).getVisibility());
        // Back closes the zoom first and leaves the activity running.
        detail.onBackPressed();
        assertEquals(View.GONE, detail.findViewById(R.id.zoomLayout).getVisibility());
        assertFalse(detail.isFinishing());
    }

    @Test
    public void visitorSeesTheChatAndItGoesOnAfterLeavingTheTab() throws Exception {
        Backend.start();
        postMessage("Hola", null);
        // Opened as a visitor from search, with no user logged in.
        TeamDetailActivityV2 detail = openNorte().get();
        detail.findViewById(R.id.rb_tap_3).performClick();
        waitForMessage(detail, "Hola");

        // The next poll (every 7 s) is queued, then the user leaves the tab; its answer comes
        // while the chat is away.
        Thread.sleep(ChatFragment.TIMER_TIME + 100);
        // After waiting past TIMER_TIME a poll is pending; switching to tab 4 now makes its answer
        // arrive while the chat is away, and coming back must still show later messages.
        detail.findViewById(R.id.rb_tap_4).performClick();
        // Keeps the main looper running for about a second so the pending answer is delivered.
        idleFor(1000);
        postMessage("Otra vez", null);
        detail.findViewById(R.id.rb_tap_3).performClick();
        waitForMessage(detail, "Otra vez");
    }

    @Test
    public void eachResumeKeepsOnePollTimer() {
        Backend.start();
        postMessage("Hola", null);
        // Counts timer threads that are already alive, so the end can expect exactly one more.
        int before = timers();
        ActivityController<TeamDetailActivityV2> controller = openNorte();
        final TeamDetailActivityV2 detail = controller.get();
        detail.findViewById(R.id.rb_tap_3).performClick();
        waitForMessage(detail, "Hola");
        for (int i = 0; i < 3; i++) {
            idleFor(300);
            // Each pause and resume must not add a timer; the loop waits for the loading view to
            // go before the next round.
            controller.pause().resume();
            Backend.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return detail.findViewById(R.id.loading).getVisibility() == View.GONE;
                }
            });
        }
        // what was shown stays, with a message posted meanwhile after it
        assertEquals(View.VISIBLE, chatList(detail).getVisibility());
        postMessage("Otra vez", null);
        // After a resume the new message must follow "Hola", with nothing duplicated.
        controller.pause().resume();
        waitForMessage(detail, "Otra vez");
        assertEquals(Arrays.asList("Hola", "Otra vez"), messages(detail));
        final int expected = before + 1;
        // The thread count is polled because timer threads may take a moment to end.
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return timers() == expected;
            }
        });
    }

    /** Opens the team detail as a team row of the search does, without a user. */
    private static ActivityController<TeamDetailActivityV2> openNorte() {
        Team team = new Team();
        team.setTeamId(1001);
        team.setTeamName("Club Atlético Norte");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamDetailActivityV2.class);
        // The Team object goes under the "teamName" key, and searchTeam marks the start as coming
        // from search.
        intent.putExtra("teamName", team);
        intent.putExtra("searchTeam", true);
        return Robolectric.buildActivity(TeamDetailActivityV2.class, intent).setup();
    }

    /** Live poll timers (java.util.Timer threads). */
    private static int timers() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its threads "Timer-" plus a number by default; a timer given
            // another name is not counted.
            if (thread.isAlive() && thread.getName().startsWith("Timer-")) {
                count++;
            }
        }
        return count;
    }

    private static void idleFor(long millis) {
        // A wall-clock loop that idles the main looper every 20 ms, so work posted from background
        // threads runs while time passes; an interrupt is rethrown unchecked.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static TeamDetailActivityV2 openNorteLoggedIn() {
        MainActivity main = Screens.startLoggedIn("aficionado1", "norte123").get();
        ListView teams = Screens.openMyTeams(main);
        // Row 1 of My Teams is clicked with 1 as both position and id; Backend.next returns the
        // detail activity that main started.
        teams.performItemClick(teams.getChildAt(1), 1, 1);
        return Backend.next(main);
    }

    private static PullToRefreshListView chatList(Activity detail) {
        // Looks up listView under tabsFragment, so the list returned belongs to the tab shown
        // there.
        return (PullToRefreshListView) detail.findViewById(R.id.tabsFragment).findViewById(R.id.listView);
    }

    /** The texts of the messages the chat shows, top to bottom. */
    private static List<String> messages(Activity detail) {
        List<String> texts = new ArrayList<String>();
        ListView list = chatList(detail).getRefreshableView();
        // A null adapter gives an empty list, and rows that are not ChatMessage items are skipped.
        for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof ChatMessage) {
                texts.add(((ChatMessage) list.getItemAtPosition(i)).getMessage());
            }
        }
        return texts;
    }

    private static Object lastItem(Activity detail) {
        ListView list = chatList(detail).getRefreshableView();
        // The last row may not be a ChatMessage; callers cast it themselves.
        return list.getItemAtPosition(list.getCount() - 1);
    }

    private static ChatMessage message(Activity detail, String text) {
        ListView list = chatList(detail).getRefreshableView();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof ChatMessage && text.equals(((ChatMessage) item).getMessage())) {
                return (ChatMessage) item;
            }
        }
        // A missing text fails the test instead of returning null.
        throw new AssertionError("no message " + text);
    }

    private static View rowOf(Activity detail, String text) {
        ListView list = chatList(detail).getRefreshableView();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof ChatMessage && text.equals(((ChatMessage) item).getMessage())) {
                return Screens.visibleRow(list, i);
            }
        }
        throw new AssertionError("no message " + text);
    }

    private static void waitForMessage(final Activity detail, final String text) {
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Stays false until the view under tabsFragment is the chat's
                // PullToRefreshListView, for example before the chat tab is shown.
                return detail.findViewById(R.id.tabsFragment).findViewById(R.id.listView) instanceof PullToRefreshListView
                        && messages(detail).contains(text);
            }
        });
    }

    private static void waitFor(final ChatMessage message, final boolean liked) {
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return message.isLiked() == liked;
            }
        });
    }

    /** Waits for the team chat on the server to hold the text in its JSON. */
    private static void waitForServer(final String json) {
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Asks the server directly for page 1 of group 1001 as user 1, bypassing the
                // screen.
                return Backend.post("http://api.matchday.example/world/NewApi/getMsgNew", "group_id=1001&page=1&user_id=1")
                        .contains(json);
            }
        });
    }

    /** Another fan (user 2) writes in the team chat of Club Atlético Norte; parent null for a top message. */
    private static void postMessage(String text, String parent) {
        // "group_id" names the kind of target, and 1001 is Norte's team id, the same one openNorte
        // uses.
        Backend.addMessage("2", "group_id", "1001", text, parent);
    }
}
