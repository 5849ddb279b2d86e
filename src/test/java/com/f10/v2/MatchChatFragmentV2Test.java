package com.f10.v2;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.f10.login.LandingActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvonor.fan10.Backend;
import com.zalvonor.fan10.MainActivity;
import com.zalvonor.fan10.R;
import com.zalvonor.fan10.SplashActivity;
import com.zalvonor.fan10.entities.ChatMessage;
import com.zalvonor.fan10.entities.MatchObject;
import com.zalvonor.fan10.entities.User;
import com.zalvonor.fan10.utils.UserManager;

import org.apache.commons.lang3.StringEscapeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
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
        for (int i = 1; i <= 22; i++) {
            comment("Mensaje " + i);
        }
        main.findViewById(R.id.btn_partidos).performClick();
        MatchDetailsActivityV2 detail = openMatch(main, 70007);
        // Page 1: the newest 20 comments, oldest first.
        ListView chat = waitForChat(detail, "Mensaje 22");
        assertEquals("Mensaje 3", messages(chat).get(0));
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
        ((EditText) detail.findViewById(R.id.etSendMessage)).setText("Qué partido");
        detail.findViewById(R.id.btnSend).performClick();
        waitForChat(detail, "Qué partido");

        // Reply to a comment: the reply shows under it.
        row(chat, "Gol de Sur").findViewById(R.id.btnReplyPeople).performClick();
        ((EditText) detail.findViewById(R.id.etSendMessage)).setText("Fue fuera de juego");
        detail.findViewById(R.id.btnSend).performClick();
        waitForChat(detail, "> Fue fuera de juego");
        List<String> shown = messages(chat);
        assertEquals("> Fue fuera de juego", shown.get(shown.indexOf("Gol de Sur") + 1));

        // Like a comment.
        row(chat, "Gol de Sur").findViewById(R.id.btnLikePeople).performClick();
        waitForChat(detail, "Gol de Sur 1");

        // Report a comment, after confirming.
        row(chat, "Mensaje 22").findViewById(R.id.flagPeople).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final ListView list = chat;
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !row(list, "Mensaje 22").findViewById(R.id.flagPeople).isEnabled();
            }
        });

        // Send a photo taken with the camera (the device's media store gives the camera a content
        // address for the app's file).
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY);
        detail.findViewById(R.id.ivAddImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvTakePhoto).performClick();
        Intent camera = shadowOf(detail).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        FileOutputStream out = new FileOutputStream(MediaStoreProvider.scanned);
        android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ivImageAdded).getVisibility());
        detail.findViewById(R.id.btnSend).performClick();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return messages(list).get(messages(list).size() - 1).startsWith("[image] ");
            }
        });
    }

    /** The media store's part in handing a file to the camera: a content address for the file. */
    public static class MediaStoreProvider extends ContentProvider {
        static String scanned;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            scanned = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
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

    /** Each comment's text as shown, "> " before a reply's, "[image] " before one with a picture; likes after a space when any. */
    private static List<String> messages(ListView list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ChatMessage) {
                ChatMessage m = (ChatMessage) item;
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
            if (item instanceof ChatMessage && message.equals(((ChatMessage) item).getMessage())) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("no comment " + message);
    }

    @Test
    public void pollGoesOnAfterAnotherTab() throws Exception {
        MainActivity main = startApp(true);
        main.findViewById(R.id.btn_partidos).performClick();
        MatchDetailsActivityV2 detail = openMatch(main, 70007);
        waitForChat(detail, "¡Golazo de Rivas!");
        detail.findViewById(R.id.rb_tap_3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        detail.findViewById(R.id.rb_tap_2).performClick();
        waitForChat(detail, "¡Golazo de Rivas!");
        comment("Gol de Sur");
        waitForChat(detail, "Gol de Sur");
    }

    @Test
    public void sendWithoutUserOpensLogin() {
        MainActivity main = startApp(false);
        main.findViewById(R.id.btn_partidos).performClick();
        MatchDetailsActivityV2 detail = openMatch(main, 70007);
        waitForChat(detail, "¡Golazo de Rivas!");
        ((EditText) detail.findViewById(R.id.etSendMessage)).setText("Hola");
        detail.findViewById(R.id.btnSend).performClick();
        assertEquals(LandingActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Hola", ((EditText) detail.findViewById(R.id.etSendMessage)).getText().toString());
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

    /** Another fan (user 2) comments on the live match, straight to the server. */
    private static void comment(String text) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://api.matchday.example/world/NewApi/addMsg")
                .openConnection();
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        out.write(("user_id=2&match_id=70007&message=" + URLEncoder.encode(text, "UTF-8")).getBytes("UTF-8"));
        out.close();
        assertEquals(200, conn.getResponseCode());
        InputStream in = conn.getInputStream();
        while (in.read() >= 0) {
        }
        in.close();
    }

    /** Taps the match's row in the matches list (as drawn by its adapter) and shows the detail. */
    private MatchDetailsActivityV2 openMatch(final MainActivity main, int matchId) {
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.content instanceof MatchFragmentV2 && main.content.getView() != null
                        && chatList(main.content.getView(), R.id.ptr_layout).getAdapter() != null;
            }
        });
        ListView list = chatList(main.content.getView(), R.id.ptr_layout);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list).findViewById(R.id.container_item_match);
            if (row != null && ((MatchObject) row.getTag()).getMatchId() == matchId) {
                row.performClick();
            }
        }
        return next(main);
    }

    private static ListView chatList(View parent, int id) {
        return ((PullToRefreshListView) parent.findViewById(id)).getRefreshableView();
    }

    /** Waits until the comments list shows the comment (as messages() gives it), and returns the list. */
    private ListView waitForChat(final Activity detail, final String message) {
        final ListView[] list = new ListView[1];
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View chat = detail.findViewById(R.id.listView);
                list[0] = chat instanceof PullToRefreshListView ? ((PullToRefreshListView) chat).getRefreshableView() : null;
                return list[0] != null && list[0].getAdapter() != null && messages(list[0]).contains(message);
            }
        });
        return list[0];
    }
}
