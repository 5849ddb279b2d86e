/*
 * Robolectric tests for groups: creating one, its chat, its settings, invitations and a match
 * shown inside a group, all run against the test Backend. Each test logs in through LoginActivity
 * and opens screens with an Intent carrying the Group, under "GroupName", exactly as the server
 * lists it. Server answers arrive asynchronously, so checks poll with Backend.waitFor instead of
 * asserting at once. The helpers read chat rows by building views from the list adapter and read
 * the server's records through Backend.api.
 */
package com.zalvonor.fan10;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.f10.login.LoginActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvonor.fan10.entities.Contact;
import com.zalvonor.fan10.entities.Group;
import com.zalvonor.fan10.entities.MatchObject;
import com.zalvonor.fan10.utils.JSONParser;
import com.zalvonor.fan10.utils.ResourcesFan10;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Groups: create, chat, settings, invitations and a group's live match. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    /**
     * Registers the media and contacts providers so photo picks and contact reads resolve to test
     * data. The contact list stays empty until a test assigns ContactsProvider.contacts.
     */
    @Before
    public void setUp() {
        Backend.start();
        Robolectric.setupContentProvider(Backend.Media.class, MediaStore.AUTHORITY);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }

    /**
     * JUnit runs this after every test, including failing ones.
     */
    @After
    public void closeChats() {
        Screens.closeAll();
    }

    /**
     * The create button validates in order: the name first, then the image. Only with both does it
     * open the chat. The new group is looked up as id 2 in user 1's list, because the existing
     * group is id 1.
     */
    @Test
    public void createGroupOpensItsChat() throws Exception {
        login("aficionado1", "norte123");
        NewGroupActivity screen = Robolectric.buildActivity(NewGroupActivity.class).setup().get();
        screen.findViewById(R.id.btnCreateGroup).performClick();
        // With no name typed, the first tap stops at the name check.
        assertEquals(screen.getString(R.string.group_name_needed), alertMessage());

        ((EditText) screen.findViewById(R.id.et_group_name)).setText("Peña del Norte");
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        screen.findViewById(R.id.btnCreateGroup).performClick();
        // With a name but no picture, the image check is what fails next, and its alert is left
        // showing.
        assertEquals(screen.getString(R.string.no_image), alertMessage());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        Screens.takePhoto(screen, R.id.ivGroupImage);
        screen.findViewById(R.id.btnCreateGroup).performClick();
        GroupChatActivity chat = Backend.next(screen);
        assertTrue(screen.isFinishing());
        // The chat title shows the group name in upper case, while the server keeps the name as
        // typed.
        assertEquals("PEÑA DEL NORTE", ((TextView) chat.findViewById(R.id.tv_title_actionbar)).getText().toString());
        // A newly created group opens with its add-members bar visible.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.layAddMembers).getVisibility());
        Group created = group("1", 2);
        assertEquals("Peña del Norte", created.getGroupName());
        assertTrue(created.getGroupImage().startsWith("http://api.matchday.example/uploads/"));
    }

    @Test
    public void groupChat() throws Exception {
        login("aficionado1", "norte123");
        // Twenty newer messages are posted first, so the seeded message "¿Vemos el clásico
        // juntos?" falls outside the first page and is only loaded by the later pull.
        for (int i = 1; i <= 20; i++) {
            post("2", "Mensaje " + i, null);
        }
        final GroupChatActivity chat = openChat(1);
        waitForRow(chat, "Mensaje 20");
        assertEquals(0, rowsWith(chat, "¿Vemos el clásico juntos?"));

        // another member writes: the poll brings a message and a reply
        post("2", "¡Gol de Norte!", null);
        // The parent is the server id of "Mensaje 20", passed as a string, so the chat receives a
        // reply rather than a plain message.
        post("2", "Respuesta al 20", "" + messageId("Mensaje 20"));
        waitForRow(chat, "¡Gol de Norte!");
        waitForRow(chat, "Respuesta al 20");
        // Exactly one row is expected, so a polled message must not be added twice.
        assertEquals(1, rowsWith(chat, "Respuesta al 20"));

        // older page
        chatList(chat).setRefreshing(true);
        waitForRow(chat, "¿Vemos el clásico juntos?");

        // back on the screen, what was shown stays, with a message posted meanwhile
        post("2", "Sigo aquí", null);
        // After pause and resume, rows already shown must stay without duplicates, and a message
        // posted meanwhile must appear.
        Screens.pauseAndResume(chat);
        waitForRow(chat, "Sigo aquí");
        assertEquals(1, rowsWith(chat, "¡Gol de Norte!"));

        // text, reply, then text again (not a reply)
        Screens.send(chat, "Hola a todos");
        waitForRow(chat, "Hola a todos");
        // Tapping reply on a row marks only the next sent message as a reply. The third send must
        // have no parent, which parentOf reports as -1.
        row(chat, "¡Gol de Norte!").findViewById(R.id.btnReplyPeople).performClick();
        Screens.send(chat, "Golazo");
        waitForRow(chat, "Golazo");
        Screens.send(chat, "Otro mensaje");
        waitForRow(chat, "Otro mensaje");
        assertEquals(-1, parentOf("Otro mensaje"));
        assertEquals(messageId("¡Gol de Norte!"), parentOf("Golazo"));

        // like and report
        row(chat, "Mensaje 19").findViewById(R.id.btnLikePeople).performClick();
        // The like count of the row is read from a freshly built view until it shows 1.
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) row(chat, "Mensaje 19").findViewById(R.id.tvLikesQuantityPeople)).getText().toString().equals("1");
            }
        });
        // Flagging asks for confirmation through an alert. After that the server keeps one flag
        // and the row's flag button is disabled.
        row(chat, "Mensaje 18").findViewById(R.id.flagPeople).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return serverMessage("Mensaje 18").getJSONArray("Flags").length() == 1;
            }
        });
        assertFalse(row(chat, "Mensaje 18").findViewById(R.id.flagPeople).isEnabled());

        // image
        Screens.takePhoto(chat, R.id.ivAddImage);
        chat.findViewById(R.id.btnSend).performClick();
        // Sending with a photo attached must produce exactly one row whose image container is
        // visible.
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return imageRows(chat) == 1;
            }
        });
    }

    /**
     * The match is removed from group 1 first, so picking it from the list is a fresh assignment
     * and the later removal check starts from a known state.
     */
    @Test
    public void groupLiveMatch() throws Exception {
        login("aficionado1", "norte123");
        GroupChatActivity chat = openChat(1);
        Backend.api("/web/app_dev.php/api/group/remove/match", "user_id", "1", "group_id", "1", "match_id", "70007");
        chat.findViewById(R.id.btnAddMatch).performClick();
        final ListView matches = (ListView) chat.findViewById(R.id.lvMatches);
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return matches.getAdapter() != null;
            }
        });
        // The row is chosen by match id, not by list position. If 70007 is not listed, position
        // stays -1.
        int position = -1;
        for (int i = 0; i < matches.getAdapter().getCount(); i++) {
            if (((MatchObject) matches.getAdapter().getItem(i)).getMatchId() == 70007) {
                position = i;
            }
        }
        Screens.onTop(MatchChatActivity.class);
        matches.performItemClick(null, position, position);
        // The admin choosing a match closes the group chat and starts MatchChatActivity; the
        // server then reports 70007 as the group's match.
        final MatchChatActivity live = Backend.next(chat);
        assertTrue(chat.isFinishing());
        assertEquals(70007, groupMatch());

        // result and timeline pages, the clock
        final ViewPager pager = (ViewPager) live.findViewById(R.id.viewpager);
        // The pager is ready once its adapter holds both pages: the result at index 0 and the
        // timeline at index 1.
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getAdapter() != null && pager.getAdapter().getCount() == 2;
            }
        });
        View result = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0).getView();
        assertEquals("Club Atlético Norte", ((TextView) result.findViewById(R.id.tvTeamA)).getText().toString());
        assertEquals("1 - 1", ((TextView) result.findViewById(R.id.tvResult)).getText().toString());
        final TextView clock = (TextView) result.findViewById(R.id.tvMatchTime);
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !clock.getText().toString().isEmpty();
            }
        });
        // The clock must start at minute 62 and then change, which shows that it keeps ticking
        // rather than being set once.
        final String time = clock.getText().toString();
        assertTrue(time, time.startsWith("62:"));
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !clock.getText().toString().equals(time);
            }
        });
        // The next arrow moves the pager from page 0 to page 1.
        live.findViewById(R.id.arrowNext).performClick();
        assertEquals(1, pager.getCurrentItem());
        View timeline = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(1).getView();
        assertTrue(Backend.texts(timeline).contains("Tomás Rivas"));

        // the chat
        waitForRow(live, "¡Golazo de Rivas!");
        Screens.send(live, "¡Vamos Norte!");
        waitForRow(live, "¡Vamos Norte!");

        // the group's settings and members
        live.findViewById(R.id.container_option_actionbar).performClick();
        // The first option button starts the settings screen with the group itself, id 1, as the
        // "GroupName" extra.
        Intent settings = shadowOf(live).getNextStartedActivity();
        assertEquals(GroupEditActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(1, ((Group) settings.getSerializableExtra("GroupName")).getGroupId());
        // With a single device contact, the invite list built by the second option button has
        // exactly one entry.
        ContactsProvider.contacts = new String[][]{{"Carla Pérez", "carla@example.com"}};
        live.findViewById(R.id.container_option_actionbar_2).performClick();
        assertEquals(View.VISIBLE, live.findViewById(R.id.container_add_contact).getVisibility());
        assertEquals(1, ((StickyListHeadersListView) live.findViewById(R.id.list)).getAdapter().getCount());

        // the admin removes the match
        live.findViewById(R.id.ivCloseMatch).performClick();
        // Closing the match finishes the live screen, and the server then lists no match for the
        // group, so groupMatch returns 0.
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return live.isFinishing();
            }
        });
        assertEquals(0, groupMatch());
    }

    @Test
    public void groupSettings() throws Exception {
        login("aficionado1", "norte123");
        GroupChatActivity chat = openChat(1);
        chat.findViewById(R.id.container_option_actionbar).performClick();
        final GroupEditActivity edit = Backend.next(chat);
        final TextView members = (TextView) edit.findViewById(R.id.tvMembers);
        waitForText(members, "2 Miembros");
        edit.findViewById(R.id.tvEditMembers).performClick();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.listContainer).getVisibility());
        View sur = member(edit, "Aficionada Sur");
        assertEquals(View.GONE, member(edit, "Aficionado Norte").findViewById(R.id.ivDeleteUser).getVisibility());
        sur.findViewById(R.id.ivDeleteUser).performClick();
        sur.findViewById(R.id.btnConfirmDelete).performClick();
        waitForText(members, "1 Miembros");

        EditText name = (EditText) edit.findViewById(R.id.etGroupName);
        assertEquals("Amigos Del Clásico", name.getText().toString());
        name.setText("Clásico en casa");
        Screens.pickFromGallery(edit, R.id.ivGroupImage);
        edit.findViewById(R.id.btnSaveChanges).performClick();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return edit.getString(R.string.group_modified).equals(alertMessage());
            }
        });
        Group saved = group("1", 1);
        assertEquals("Clásico en casa", saved.getGroupName());
        assertTrue(saved.getGroupImage().startsWith("http://api.matchday.example/uploads/"));
        assertEquals(null, group("2", 1));
    }

    @Test
    public void groupInvitation() throws Exception {
        int groupId = newGroup("1", "Los de siempre", "aficionada2@matchday.example");
        login("aficionada2", "sur123");

        GroupInvitationActivity invitation = openInvitation(groupId);
        // The invitation text names the inviter's username and the group name in upper case.
        assertEquals("aficionado1 te invitó al grupo LOS DE SIEMPRE",
                ((TextView) invitation.findViewById(R.id.tvInvited)).getText().toString());
        invitation.findViewById(R.id.btnJoin).performClick();
        GroupChatActivity chat = Backend.next(invitation);
        assertTrue(invitation.isFinishing());
        assertEquals("LOS DE SIEMPRE", ((TextView) chat.findViewById(R.id.tv_title_actionbar)).getText().toString());
        // Joining finishes the invitation screen, opens the chat and brings the group to two
        // members.
        assertEquals(2, new JSONArray(Backend.api("/web/app_dev.php/api/group/get/members", "group_id", "" + groupId)).length());

        int other = newGroup("1", "Otro grupo", "aficionada2@matchday.example");
        final GroupInvitationActivity second = openInvitation(other);
        // Declining only finishes the screen: no other activity starts, and the group stays out of
        // user 2's list.
        second.findViewById(R.id.btnDecline).performClick();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return second.isFinishing();
            }
        });
        assertEquals(null, shadowOf(second).getNextStartedActivity());
        assertEquals(null, group("2", other));
    }

    @Test
    public void onlyTheCreatorSeesTheAdminActions() throws Exception {
        login("aficionada2", "sur123");
        GroupChatActivity chat = openChat(1);
        assertEquals(View.GONE, chat.findViewById(R.id.btnAddMatch).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.container_option_actionbar_2).getVisibility());
        chat.findViewById(R.id.container_option_actionbar).performClick();
        final GroupEditActivity edit = Backend.next(chat);
        waitForText((TextView) edit.findViewById(R.id.tvMembers), "2 Miembros");
        assertEquals(View.GONE, edit.findViewById(R.id.btnSaveChanges).getVisibility());
        assertFalse(edit.findViewById(R.id.etGroupName).isEnabled());
        assertFalse(edit.findViewById(R.id.ivGroupImage).isEnabled());
        assertEquals(View.GONE, member(edit, "Aficionado Norte").findViewById(R.id.ivDeleteUser).getVisibility());
        assertEquals(View.GONE, member(edit, "Aficionada Sur").findViewById(R.id.ivDeleteUser).getVisibility());
    }

    @Test
    public void invitationsAsTheServerKeepsThem() throws Exception {
        Backend.api("/web/app_dev.php/api/group/remove/member", "user_id", "2", "group_id", "1");
        ContactsProvider.contacts = new String[][]{
                {"Norte", "aficionado1@matchday.example"}, {"Aficionada Sur", "aficionada2@matchday.example"}};
        login("aficionado1", "norte123");
        GroupChatActivity chat = openChat(1);
        chat.findViewById(R.id.container_option_actionbar_2).performClick();
        StickyListHeadersListView contacts = (StickyListHeadersListView) chat.findViewById(R.id.list);
        // The first entry of the invite list is aficionada2's address.
        assertEquals("aficionada2@matchday.example", ((Contact) contacts.getAdapter().getItem(0)).getEmail());

        // A successful invite hides the contact list, which is why invite reopens it on every
        // call.
        invite(chat, 0, R.string.add_successful);
        assertEquals(View.GONE, chat.findViewById(R.id.container_add_contact).getVisibility());
        // Inviting the same address again gets the already-invited message, and the second contact
        // gets the not-added message.
        invite(chat, 0, R.string.error_already_invited);
        invite(chat, 1, R.string.error_user_not_added);
        JSONArray seen = new JSONArray(Backend.api("/world/NewApi/getGroup", "user_id", "2"));
        // The server's invites list for user 2 has a first entry whose id is 1.
        assertEquals(1, seen.getJSONObject(0).getJSONArray("invites").getJSONObject(0).getInt("id"));
    }

    /**
     * While the server is held, the first load and a user pull overlap. Once the first page
     * arrives and the refresh ends, a second pull must still load the older page; the overlapping
     * pull must not have used it up.
     */
    @Test
    public void aPullDuringALoadLeavesTheOlderPageToTheNextPull() throws Exception {
        for (int i = 1; i <= 20; i++) {
            post("2", "Mensaje " + i, null);
        }
        login("aficionado1", "norte123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupChatActivity.class);
        intent.putExtra("GroupName", group("1", 1));
        final GroupChatActivity chat;
        // the server is slow: it answers the first load only after the user has pulled
        synchronized (Backend.serverState()) {
            chat = Robolectric.buildActivity(GroupChatActivity.class, intent).setup().get();
            chatList(chat).setRefreshing(true);
        }
        waitForRow(chat, "Mensaje 20");
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !chatList(chat).isRefreshing();
            }
        });
        chatList(chat).setRefreshing(true);
        waitForRow(chat, "¿Vemos el clásico juntos?");
    }

    // region helpers

    /** Opens the contact list and taps the contact; waits for the code's message. */
    private static void invite(final Activity chat, int position, final int message) {
        chat.findViewById(R.id.container_option_actionbar_2).performClick();
        StickyListHeadersListView contacts = (StickyListHeadersListView) chat.findViewById(R.id.list);
        contacts.getWrappedList().performItemClick(null, position, position);
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return chat.getString(message).equals(alertMessage());
            }
        });
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }

    /** The live match group 1 has at the server; 0 for none. */
    private static int groupMatch() throws Exception {
        // Takes the first group in user 1's list, which these tests treat as group 1.
        JSONArray groups = new JSONArray(Backend.api("/world/NewApi/getGroup", "user_id", "1"));
        JSONArray match = groups.getJSONObject(0).getJSONArray("match");
        // An empty "match" array means no live match and gives 0; otherwise the first entry's
        // match_id is returned.
        return match.length() == 0 ? 0 : match.getJSONObject(0).getInt("match_id");
    }

    /** A group made on another device by its creator, who invites the e-mail; gives its id. */
    private static int newGroup(String creator, String name, String invited) throws Exception {
        // The new group's id is read from response.id. It is sent as a string in the invite call
        // and returned as an int.
        JSONObject created = new JSONObject(Backend.api("/web/app_dev.php/api/group/new", "user_id", creator, "name", name));
        String id = "" + created.getJSONObject("response").getInt("id");
        Backend.api("/web/app_dev.php/api/group/invite", "user_id", creator, "group_id", id, "email", invited);
        return Integer.parseInt(id);
    }

    private static GroupInvitationActivity openInvitation(int groupId) throws Exception {
        // Looks the group up as the logged-in user sees it, using the id ResourcesFan10 holds for
        // the current user.
        Group invited = group(ResourcesFan10.getInstance(RuntimeEnvironment.getApplication()).getUser().getUserId(), groupId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupInvitationActivity.class);
        intent.putExtra("GroupName", invited);
        return Robolectric.buildActivity(GroupInvitationActivity.class, intent).setup().get();
    }

    /**
     * Builds every row fresh, with no convertView, and returns the first whose tvUsername equals
     * the name. If none matches it throws an AssertionError.
     */
    private static View member(Activity edit, String name) {
        ListView list = (ListView) edit.findViewById(R.id.memberList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.tvUsername)).getText().toString().equals(name)) {
                return row;
            }
        }
        throw new AssertionError("no member " + name);
    }

    private static void waitForText(final TextView view, final String text) {
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return view.getText().toString().equals(text);
            }
        });
    }

    private static void login(String username, String password) {
        Screens.logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), username, password);
    }

    /** The device's contacts: one e-mail row per contact. */
    public static class ContactsProvider extends Backend.Provider {
        static String[][] contacts = new String[0][];

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] contact : contacts) {
                cursor.addRow(contact);
            }
            return cursor;
        }
    }

    /** The group as the server lists it to the user (parsed as NewGroupActivity does). */
    private static Group group(String userId, int groupId) throws Exception {
        // Parses the body with JSONParser.parseGroups and returns the group with the matching id.
        // It returns null when the user does not see that group, which the removal checks rely on.
        String body = Backend.api("/world/NewApi/getGroup", "user_id", userId);
        for (Group g : new JSONParser(RuntimeEnvironment.getApplication()).parseGroups(new JSONArray(body))) {
            if (g.getGroupId() == groupId) {
                return g;
            }
        }
        return null;
    }

    private static GroupChatActivity openChat(int groupId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupChatActivity.class);
        intent.putExtra("GroupName", group(ResourcesFan10.getInstance(RuntimeEnvironment.getApplication()).getUser().getUserId(), groupId));
        return Screens.open(GroupChatActivity.class, intent);
    }

    /** A group-1 message written from another device. */
    private static void post(String userId, String text, String parent) {
        // A null parent makes a plain message; a message id string makes a reply to that message.
        Backend.addMessage(userId, "group_id", "1", text, parent);
    }

    private static PullToRefreshListView chatList(Activity chat) {
        return (PullToRefreshListView) chat.findViewById(R.id.listView);
    }

    /**
     * Starts at getHeaderViewsCount because the list's adapter includes its header views. Each row
     * is built fresh with no convertView. A list with no adapter yet gives an empty list.
     */
    private static List<View> rows(Activity chat) {
        ListView list = chatList(chat).getRefreshableView();
        List<View> rows = new ArrayList<View>();
        ListAdapter adapter = list.getAdapter();
        for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount(); i++) {
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    private static List<String> chatTexts(Activity chat) {
        List<String> out = new ArrayList<String>();
        for (View row : rows(chat)) {
            out.add(((TextView) row.findViewById(R.id.tvMessagePeople)).getText().toString());
        }
        return out;
    }

    /** How many chat rows show the text. */
    private static int rowsWith(Activity chat, String text) {
        return Collections.frequency(chatTexts(chat), text);
    }

    private static View row(Activity chat, String text) {
        for (View row : rows(chat)) {
            if (((TextView) row.findViewById(R.id.tvMessagePeople)).getText().toString().equals(text)) {
                return row;
            }
        }
        // The failure message lists every row's text, to show what the chat held instead.
        throw new AssertionError("no row " + text + " in " + chatTexts(chat));
    }

    private static int imageRows(Activity chat) {
        int n = 0;
        for (View row : rows(chat)) {
            // Counts the rows whose image container is visible.
            n += row.findViewById(R.id.container_chat_image).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return n;
    }

    private static void waitForRow(final Activity chat, final String text) {
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rowsWith(chat, text) > 0;
            }
        });
    }

    /** The server's record of the group-1 message with the text. */
    private static JSONObject serverMessage(String text) throws Exception {
        // Fetches the group-1 messages as user 1 and returns the first record whose message text
        // matches. It throws if there is none.
        JSONArray all = new JSONArray(Backend.api("/world/NewApi/updateMessages", "group_id", "1", "user_id", "1"));
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("message").equals(text)) {
                return all.getJSONObject(i);
            }
        }
        throw new AssertionError("no message " + text);
    }

    private static int messageId(String text) throws Exception {
        return serverMessage(text).getInt("id");
    }

    private static int parentOf(String text) throws Exception {
        // optInt gives -1 when the record has no parent.
        return serverMessage(text).optInt("parent", -1);
    }

    private static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Reads the message of the most recent alert, or null when no alert has been shown.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    // endregion
}
