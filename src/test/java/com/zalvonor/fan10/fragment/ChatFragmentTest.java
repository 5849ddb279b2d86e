package com.zalvonor.fan10.fragment;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.f10.login.LandingActivity;
import com.f10.login.LoginActivity;
import com.f10.v2.TeamDetailActivityV2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvonor.fan10.Backend;
import com.zalvonor.fan10.MainActivity;
import com.zalvonor.fan10.R;
import com.zalvonor.fan10.SplashActivity;
import com.zalvonor.fan10.entities.ChatMessage;
import com.zalvonor.fan10.entities.Team;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {

    @Test
    public void teamChatTab() throws Exception {
        Backend.start();
        for (int i = 1; i <= 21; i++) {
            postMessage("2", "Mensaje " + i);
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
                if (!chatList(screen).isRefreshing() && !messages(screen).contains("Mensaje 1")) {
                    chatList(screen).setRefreshing(true);
                }
                return messages(screen).contains("Mensaje 1");
            }
        });
        postMessage("2", "Llegó el autobús");
        postReply("2", message(detail, "Mensaje 18").getId(), "Y el árbitro");
        waitForMessage(detail, "Llegó el autobús");
        waitForMessage(detail, "Y el árbitro");
        List<String> shown = messages(detail);
        assertEquals(shown.indexOf("Mensaje 18") + 1, shown.lastIndexOf("Y el árbitro"));

        // Send text, like, reply, report.
        send(detail, "Vamos Norte");
        waitForMessage(detail, "Vamos Norte");
        rowOf(detail, "Mensaje 21").findViewById(R.id.btnLikePeople).performClick();
        waitFor(message(detail, "Mensaje 21"), true);
        assertEquals(1, message(detail, "Mensaje 21").getLikes());
        rowOf(detail, "Mensaje 20").findViewById(R.id.btnReplyPeople).performClick();
        send(detail, "Te respondo");
        waitForMessage(detail, "Te respondo");
        shown = messages(detail);
        assertEquals(shown.indexOf("Mensaje 20") + 1, shown.lastIndexOf("Te respondo"));
        assertEquals(shown.indexOf("Te respondo"), shown.lastIndexOf("Te respondo"));
        rowOf(detail, "Mensaje 19").findViewById(R.id.flagPeople).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForServer("\"Flags\":[{\"user_id\":1}]");

        // Pick a photo from the gallery and send it; it shows as a message of its own, and a tap
        // zooms it.
        final File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "foto.jpg");
        writePhoto(photo);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Gallery(photo));
        detail.findViewById(R.id.ivAddImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSelectImage).performClick();
        Intent gallery = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(detail).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/internal/images/media/7")));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ivImageAdded).getVisibility());
        detail.findViewById(R.id.btnSend).performClick();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ChatMessage last = (ChatMessage) lastItem(screen);
                return last.getImg().contains("/uploads/") && last.getParentMessageId() < 0
                        && screen.findViewById(R.id.btnSend).isEnabled();
            }
        });
        final ListView list = chatList(detail).getRefreshableView();
        final View sent = row(list, list.getCount() - 1).findViewById(R.id.ivMessagePeople);
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) sent).getDrawable() != null;
            }
        });
        sent.performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.zoomLayout).getVisibility());
        detail.onBackPressed();
        assertEquals(View.GONE, detail.findViewById(R.id.zoomLayout).getVisibility());
        assertFalse(detail.isFinishing());
    }

    @Test
    public void visitorSeesTheChatAndItGoesOnAfterLeavingTheTab() throws Exception {
        Backend.start();
        postMessage("2", "Hola");
        TeamDetailActivityV2 detail = openNorte().get();
        detail.findViewById(R.id.rb_tap_3).performClick();
        waitForMessage(detail, "Hola");

        // The next poll (every 7 s) is queued, then the user leaves the tab; its answer comes
        // while the chat is away.
        Thread.sleep(ChatFragment.TIMER_TIME + 100);
        detail.findViewById(R.id.rb_tap_4).performClick();
        idleFor(1000);
        postMessage("2", "Otra vez");
        detail.findViewById(R.id.rb_tap_3).performClick();
        waitForMessage(detail, "Otra vez");
    }

    @Test
    public void eachResumeKeepsOnePollTimer() {
        Backend.start();
        postMessage("2", "Hola");
        int before = timers();
        ActivityController<TeamDetailActivityV2> controller = openNorte();
        final TeamDetailActivityV2 detail = controller.get();
        detail.findViewById(R.id.rb_tap_3).performClick();
        waitForMessage(detail, "Hola");
        for (int i = 0; i < 3; i++) {
            idleFor(300);
            controller.pause().resume();
            Backend.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return detail.findViewById(R.id.loading).getVisibility() == View.GONE;
                }
            });
        }
        final int expected = before + 1;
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
        intent.putExtra("teamName", team);
        intent.putExtra("searchTeam", true);
        return Robolectric.buildActivity(TeamDetailActivityV2.class, intent).setup();
    }

    /** Live poll timers (java.util.Timer threads). */
    private static int timers() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.isAlive() && thread.getName().startsWith("Timer-")) {
                count++;
            }
        }
        return count;
    }

    private static void idleFor(long millis) {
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
        final MainActivity main = startLoggedIn("aficionado1", "norte123");
        main.findViewById(R.id.btn_equipos).performClick();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.iv_search_buttom) != null
                        && ((PullToRefreshListView) main.findViewById(R.id.ptr_layout)).getRefreshableView().getChildCount() > 1;
            }
        });
        ListView teams = ((PullToRefreshListView) main.findViewById(R.id.ptr_layout)).getRefreshableView();
        teams.performItemClick(teams.getChildAt(1), 1, 1);
        return Backend.next(main);
    }

    private static void send(TeamDetailActivityV2 detail, String text) {
        ((EditText) detail.findViewById(R.id.etSendMessage)).setText(text);
        detail.findViewById(R.id.btnSend).performClick();
    }

    private static PullToRefreshListView chatList(Activity detail) {
        return (PullToRefreshListView) detail.findViewById(R.id.tabsFragment).findViewById(R.id.listView);
    }

    /** The texts of the messages the chat shows, top to bottom. */
    private static List<String> messages(Activity detail) {
        List<String> texts = new ArrayList<String>();
        ListView list = chatList(detail).getRefreshableView();
        for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof ChatMessage) {
                texts.add(((ChatMessage) list.getItemAtPosition(i)).getMessage());
            }
        }
        return texts;
    }

    private static Object lastItem(Activity detail) {
        ListView list = chatList(detail).getRefreshableView();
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
        throw new AssertionError("no message " + text);
    }

    private static View rowOf(Activity detail, String text) {
        ListView list = chatList(detail).getRefreshableView();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof ChatMessage && text.equals(((ChatMessage) item).getMessage())) {
                return row(list, i);
            }
        }
        throw new AssertionError("no message " + text);
    }

    /** The row at the position, scrolled into view. */
    private static View row(ListView list, int position) {
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void waitForMessage(final Activity detail, final String text) {
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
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
                return post("http://api.matchday.example/world/NewApi/getMsgNew", "group_id=1001&page=1&user_id=1")
                        .contains(json);
            }
        });
    }

    private static void writePhoto(File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /** The device's media store: the picked image's file. */
    private static class Gallery extends ContentProvider {
        private final File photo;

        Gallery(File photo) {
            this.photo = photo;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{photo.getAbsolutePath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Another fan writes in the team chat of Club Atlético Norte. */
    private static void postMessage(String userId, String text) {
        try {
            post("http://api.matchday.example/world/NewApi/addMsg",
                    "user_id=" + userId + "&group_id=1001&message=" + URLEncoder.encode(text, "UTF-8"));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Another fan answers a message of the team chat. */
    private static void postReply(String userId, int parent, String text) {
        try {
            post("http://api.matchday.example/world/NewApi/addMsg", "user_id=" + userId + "&group_id=1001&parent="
                    + parent + "&message=" + URLEncoder.encode(text, "UTF-8"));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static String post(String url, String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.getBytes("UTF-8"));
            Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "";
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts the app, logs in from the teams button through the landing and login screens. */
    private static MainActivity startLoggedIn(String user, String password) {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zalvonor.fan10");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        MainActivity main = Backend.next(splash);
        main.findViewById(R.id.btn_equipos).performClick();
        LandingActivity landing = Backend.next(main);
        landing.findViewById(R.id.btnSignIn).performClick();
        final LoginActivity login = Backend.next(landing);
        ((EditText) login.findViewById(R.id.etUsername)).setText(user);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnSignIn).performClick();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        return main;
    }
}
