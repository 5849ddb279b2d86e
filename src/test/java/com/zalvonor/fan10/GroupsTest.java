package com.zalvonor.fan10;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.f10.login.LoginActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvonor.fan10.data.ConnectionsWSFan10;
import com.zalvonor.fan10.data.ManagerConnection;
import com.zalvonor.fan10.entities.ChatMessage;
import com.zalvonor.fan10.entities.Group;
import com.zalvonor.fan10.utils.JSONParser;
import com.zalvonor.fan10.utils.ResourcesFan10;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Groups: create, chat, settings, invitations and a group's live match (J33-J37). */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    @Before
    public void setUp() {
        Backend.start();
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    @Test
    public void createGroupOpensItsChat() throws Exception {
        login("aficionado1", "norte123");
        NewGroupActivity screen = Robolectric.buildActivity(NewGroupActivity.class).setup().get();
        screen.findViewById(R.id.btnCreateGroup).performClick();
        assertEquals(screen.getString(R.string.no_image), alertMessage());

        ((EditText) screen.findViewById(R.id.et_group_name)).setText("Peña del Norte");
        takePhoto(screen, R.id.ivGroupImage);
        screen.findViewById(R.id.btnCreateGroup).performClick();
        GroupChatActivity chat = Backend.next(screen);
        assertEquals("PEÑA DEL NORTE", ((TextView) chat.findViewById(R.id.tv_title_actionbar)).getText().toString());
    }

    @Test
    public void groupChat() throws Exception {
        login("aficionado1", "norte123");
        for (int i = 1; i <= 20; i++) {
            post("2", "Mensaje " + i, null);
        }
        final GroupChatActivity chat = openChat(1);
        waitForRow(chat, "Mensaje 20");
        assertEquals(-1, rowsWith(chat, "¿Vemos el clásico juntos?"));

        // another member writes: the poll brings a message and a reply
        post("2", "¡Gol de Norte!", null);
        post("2", "Respuesta al 20", "" + messageId("Mensaje 20"));
        waitForRow(chat, "¡Gol de Norte!");
        waitForRow(chat, "Respuesta al 20");
        assertEquals(1, rowsWith(chat, "Respuesta al 20"));

        // older page
        chatList(chat).setRefreshing(true);
        waitForRow(chat, "¿Vemos el clásico juntos?");

        // text, reply, then text again (not a reply)
        send(chat, "Hola a todos");
        waitForRow(chat, "Hola a todos");
        row(chat, "¡Gol de Norte!").findViewById(R.id.btnReplyPeople).performClick();
        send(chat, "Golazo");
        waitForRow(chat, "Golazo");
        send(chat, "Otro mensaje");
        waitForRow(chat, "Otro mensaje");
        assertEquals(-1, parentOf("Otro mensaje"));
        assertEquals(messageId("¡Gol de Norte!"), parentOf("Golazo"));

        // like and report
        row(chat, "Mensaje 19").findViewById(R.id.btnLikePeople).performClick();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) row(chat, "Mensaje 19").findViewById(R.id.tvLikesQuantityPeople)).getText().toString().equals("1");
            }
        });
        row(chat, "Mensaje 18").findViewById(R.id.flagPeople).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // image
        takePhoto(chat, R.id.ivAddImage);
        chat.findViewById(R.id.btnSend).performClick();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return imageRows(chat) == 1;
            }
        });
        System.out.println(chatTexts(chat));
    }

    // region helpers

    private void login(String username, String password) {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUsername)).setText(username);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnSignIn).performClick();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
    }

    /** Taps the image view, picks "take photo" and answers as the camera does: a picture in the file. */
    private void takePhoto(Activity screen, int imageView) throws Exception {
        screen.findViewById(imageView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvTakePhoto).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        writePng(new File(MediaProvider.scanned));
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** Taps the image view, picks "gallery" and answers as the gallery does: a media item's URI. */
    private void pickFromGallery(Activity screen, int imageView) throws Exception {
        screen.findViewById(imageView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSelectImage).performClick();
        Intent gallery = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File picture = File.createTempFile("gallery", ".png");
        writePng(picture);
        MediaProvider.scanned = picture.getAbsolutePath();
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/internal/images/media/1")));
    }

    /** The device's media store: scans a file into a media URI and gives back the file's path. */
    public static class MediaProvider extends ContentProvider {
        static String scanned;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            scanned = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{scanned});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void writePng(File file) throws Exception {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** The group as the server lists it to the user (parsed as NewGroupActivity does). */
    private static Group group(String userId, int groupId) throws Exception {
        String body = server("/world/NewApi/getGroup", "user_id", userId);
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
        return Robolectric.buildActivity(GroupChatActivity.class, intent).setup().get();
    }

    /** A group-1 message written from another device. */
    private static void post(String userId, String text, String parent) throws Exception {
        server("/world/NewApi/addMsg", "user_id", userId, "group_id", "1", "message", text, "parent", parent);
    }

    /** A request to the stand-in server as another device makes it; gives the body. */
    private static String server(String path, String... params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            if (params[i + 1] != null) {
                form.append(form.length() > 0 ? "&" : "").append(params[i]).append('=')
                        .append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL("http://api.matchday.example" + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.toString().getBytes("UTF-8"));
        assertEquals(200, connection.getResponseCode());
        Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
        String body = in.hasNext() ? in.next() : "";
        in.close();
        return body;
    }

    private static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.etSendMessage)).setText(text);
        chat.findViewById(R.id.btnSend).performClick();
    }

    private static PullToRefreshListView chatList(Activity chat) {
        return (PullToRefreshListView) chat.findViewById(R.id.listView);
    }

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

    /** How many chat rows show the text; -1 when none. */
    private static int rowsWith(Activity chat, String text) {
        int n = Collections.frequency(chatTexts(chat), text);
        return n == 0 ? -1 : n;
    }

    private static View row(Activity chat, String text) {
        for (View row : rows(chat)) {
            if (((TextView) row.findViewById(R.id.tvMessagePeople)).getText().toString().equals(text)) {
                return row;
            }
        }
        throw new AssertionError("no row " + text + " in " + chatTexts(chat));
    }

    private static int imageRows(Activity chat) {
        int n = 0;
        for (View row : rows(chat)) {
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
        JSONArray all = new JSONArray(server("/world/NewApi/updateMessages", "group_id", "1", "user_id", "1"));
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
        return serverMessage(text).optInt("parent", -1);
    }

    private static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    // endregion
}
