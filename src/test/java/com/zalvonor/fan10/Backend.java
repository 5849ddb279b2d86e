package com.zalvonor.fan10;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvonor.fan10.data.ManagerConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server and runs the main looper while it answers; talks to the server as
 * another device does, reads its state and stands in for the device's media store. Screen helpers
 * are in {@link Screens}.
 */
public final class Backend {

    private Backend() {
    }

    // ---- the server and the main looper ----

    /**
     * Starts a fresh server, forgets the app's singletons of an earlier test (they hold its
     * context) and, as an install does, signs the app's package.
     */
    public static void start() {
        StubServer.stop();
        StubServer.start();
        for (String name : new String[]{"com.zalvonor.fan10.utils.ResourcesFan10",
                "com.zalvonor.fan10.data.ManagerData", "com.zalvonor.fan10.data.ConnectionsDBFan10",
                "com.zalvonor.fan10.utils.CacheManager"}) {
            try {
                Field field = Class.forName(name).getDeclaredField("INSTANCE");
                field.setAccessible(true);
                field.set(null, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.zalvonor.fan10").signatures =
                new Signature[]{new Signature(new byte[]{1, 2, 3, 4})};
    }

    /** Runs the main looper (moving its clock on) until the condition holds, for at most 15 s. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits for the next activity that {@code from} starts; gives its intent. */
    public static Intent nextStarted(final Activity from) {
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(from).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** Waits for the activity that {@code from} starts, then creates and shows it. */
    public static <T extends Activity> T next(Activity from) {
        Intent started = nextStarted(from);
        return Robolectric.buildActivity(Backend.<T>activityClass(started), started).setup().get();
    }

    /** The activity class the intent names. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> Class<T> activityClass(Intent intent) {
        try {
            return (Class<T>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The texts of the visible TextViews under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    // ---- requests as another device makes them ----

    /** Posts the form to the stand-in server as another device does; fails unless it answers 200; gives the body. */
    public static String post(String url, String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.getBytes("UTF-8"));
            assertEquals(url, 200, connection.getResponseCode());
            Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
            String body = in.hasNext() ? in.next() : "";
            in.close();
            return body;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Posts key/value pairs (URL-encoded, a null value left out) to a path of the API host; gives the body. */
    public static String api(String path, String... pairs) {
        StringBuilder form = new StringBuilder();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                if (pairs[i + 1] != null) {
                    form.append(form.length() > 0 ? "&" : "").append(pairs[i]).append('=')
                            .append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return post("http://api.matchday.example" + path, form.toString());
    }

    /** Another user writes in a chat (chat: news_id, group_id or match_id, with its id); parent null for a top message. */
    public static void addMessage(String userId, String chat, String id, String text, String parent) {
        api("/world/NewApi/addMsg", "user_id", userId, chat, id, "message", text, "parent", parent);
    }

    /** The names of the user's teams on the server. */
    public static List<String> serverTeams(String userId) {
        try {
            JSONArray teams = new JSONObject(api("/web/app_dev.php/api/get/user/teams", "user_id", userId))
                    .getJSONArray("teams");
            List<String> names = new ArrayList<String>();
            for (int i = 0; i < teams.length(); i++) {
                names.add(teams.getJSONObject(i).getString("team_name"));
            }
            return names;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /** A handler for the app's connection classes that keeps the answer's body ("error ..." for an error). */
    public static final class Reply implements ManagerConnection.ConnectionHandlerResponse {
        private volatile String body;

        public void onSuccess(ManagerConnection.ConnectionResponse response) {
            body = response.getResponse();
        }

        public void onError(String error) {
            body = "error " + error;
        }

        /** Waits for the answer; gives its body. */
        public String body() {
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return body != null;
                }
            });
            return body;
        }
    }

    // ---- the server's state, read by reflection ----

    /** The stand-in server's state: while a test holds its lock, the server answers nothing. */
    public static Object serverState() {
        return field(StubServer.class, null, "state");
    }

    /** A field of the stand-in server's state (seed, impressions, statuses, ...). */
    public static Object serverField(String name) {
        Object state = serverState();
        return field(state.getClass(), state, name);
    }

    /** A field of a user the stand-in server keeps (token, competitions, ...). */
    public static Object serverUserField(String userId, String name) {
        Object user = ((Map<?, ?>) serverField("users")).get(userId);
        return field(user.getClass(), user, name);
    }

    /** The tweets the stand-in Twitter server has taken, copied under the server's lock. */
    @SuppressWarnings("unchecked")
    public static Set<String> tweets() {
        Object state = serverState();
        synchronized (state) {
            return new HashSet<String>((Set<String>) serverField("statuses"));
        }
    }

    private static Object field(Class<?> type, Object owner, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // ---- the device's pictures ----

    /** Writes a small picture (a 40x30 PNG) to the file. */
    public static void writePicture(File file) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** A content provider that takes no writes; a subclass answers the queries. */
    public abstract static class Provider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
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

    /** The device's media store: scans a file into a media URI and gives back the file's path. */
    public static class Media extends Provider {
        static String scanned;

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
    }
}
