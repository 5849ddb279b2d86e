package com.zalvonor.fan10;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.f10.login.LoginActivity;
import com.f10.v2.LeagueFragmentV2;
import com.f10.v2.MatchDetailsActivityV2;
import com.f10.v2.MatchFragmentV2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvonor.fan10.entities.MatchObject;
import com.zalvonor.fan10.entities.Team;
import com.zalvonor.fan10.entities.User;
import com.zalvonor.fan10.share.TwitterDialog;
import com.zalvonor.fan10.utils.UserManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Screen helpers: launching and logging in, screens shown with the app's task, lists, chats, pictures, Twitter. */
public final class Screens {

    private static final List<ActivityController<?>> OPENED = new ArrayList<ActivityController<?>>();

    private Screens() {
    }

    // ---- launch and log in ----

    /** The launcher intent of the app (it opens SplashActivity). */
    public static Intent launchIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.zalvonor.fan10");
    }

    /** Launches the app; gives the MainActivity the splash starts. */
    public static MainActivity launch() {
        return launchController().get();
    }

    /** As launch, giving MainActivity's controller (to pause and resume it). */
    public static ActivityController<MainActivity> launchController() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launchIntent()).setup().get();
        return Robolectric.buildActivity(MainActivity.class, Backend.nextStarted(splash)).setup();
    }

    /** As launch, each screen shown as the host does (see show) and closed by closeAll. */
    public static MainActivity launchShown() {
        return showNext(show(SplashActivity.class, launchIntent()));
    }

    /** Waits for the news feed of main to show its first page (more than two rows). */
    public static void waitForFeed(final MainActivity main) {
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                PullToRefreshListView news = (PullToRefreshListView) main.findViewById(R.id.ptr_layout);
                ListView list = news == null ? null : news.getRefreshableView();
                return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 2;
            }
        });
    }

    /** Keeps the user as the one signed in on the device (a null field is left unset). */
    public static void saveUser(String id, String username, String displayName) {
        User user = new User();
        user.setUserId(id);
        user.setUsername(username);
        user.setDisplayName(displayName);
        UserManager.saveUser(user, RuntimeEnvironment.getApplication());
    }

    /** The bottom menu's profile button (it asks a signed-out user to log in). */
    public static View profileButton(MainActivity main) {
        return main.findViewById(R.id.fragment_menu).findViewById(R.id.btn_fandivinar);
    }

    /** Taps main's button that asks for a login, then the landing's sign-in; gives the login screen. */
    public static LoginActivity openLogin(MainActivity main, View button) {
        button.performClick();
        Activity landing = Backend.next(main);
        landing.findViewById(R.id.btnSignIn).performClick();
        return Backend.next(landing);
    }

    /** Fills in the login screen, taps sign in and waits for the screen to close. */
    public static void logIn(final LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.etUsername)).setText(user);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnSignIn).performClick();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
    }

    /** Launches the app and logs in through the landing and login screens the teams button opens. */
    public static ActivityController<MainActivity> startLoggedIn(String user, String password) {
        ActivityController<MainActivity> controller = launchController();
        MainActivity main = controller.get();
        logIn(openLogin(main, main.findViewById(R.id.btn_equipos)), user, password);
        return controller;
    }

    // ---- screens opened here and closed after the test ----

    /** Reports the app's task to Robolectric's ActivityManager with the activity on top (ResourcesFan10 reads it). */
    public static void onTop(Class<? extends Activity> top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), top);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** Shows the activity as the host does: on top of the app's task, then created and resumed (see open). */
    public static <T extends Activity> T show(Class<T> type, Intent intent) {
        onTop(type);
        return open(type, intent);
    }

    /** Waits for the activity that {@code from} starts, then shows it (see show). */
    public static <T extends Activity> T showNext(Activity from) {
        Intent started = Backend.nextStarted(from);
        return show(Backend.<T>activityClass(started), started);
    }

    /** Creates and resumes the activity, kept to be closed by closeAll (so that its timers stop). */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        OPENED.add(screen);
        return screen.get();
    }

    /** Pauses and resumes a screen opened here, as when the user comes back to it. */
    public static void pauseAndResume(Activity activity) {
        for (ActivityController<?> screen : OPENED) {
            if (screen.get() == activity) {
                screen.pause().resume();
            }
        }
    }

    /** Closes (pauses, stops, destroys) a screen opened here. */
    public static void close(Activity activity) {
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            if (OPENED.get(i).get() == activity) {
                OPENED.remove(i).pause().stop().destroy();
            }
        }
    }

    /** Closes the screens opened here, the last first, so that none of their timers runs into the next test. */
    public static void closeAll() {
        while (!OPENED.isEmpty()) {
            OPENED.remove(OPENED.size() - 1).pause().stop().destroy();
        }
    }

    // ---- lists and menus ----

    /** The fragment main shows in its content frame. */
    public static Fragment content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_frame_activity_main);
    }

    /** Taps the item at the position, with the view its adapter draws. */
    public static void tapItem(AdapterView<?> view, int position) {
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
    }

    /** The row at the position, scrolled into view. */
    public static View visibleRow(ListView list, int position) {
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The texts of each row the list's adapter draws, one "[...]" string a row. */
    public static List<String> rowTexts(ListView list) {
        List<String> out = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add(Backend.texts(adapter.getView(i, null, list)).toString());
        }
        return out;
    }

    /** Opens the side menu with its button and taps the row with that title. */
    public static void tapMenuRow(MainActivity main, String title) {
        main.findViewById(R.id.container_menu_actionbar).performClick();
        assertTrue(main.getSlidingMenu().isMenuShowing());
        ListView list = (ListView) main.findViewById(R.id.lv_menu);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(text(row, R.id.option_title))) {
                list.performItemClick(row, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu row " + title);
    }

    /** The names of the teams among the adapter's items, in order (none without an adapter). */
    public static List<String> teamNames(ListAdapter adapter) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Team) {
                names.add(((Team) adapter.getItem(i)).getTeamName());
            }
        }
        return names;
    }

    /** The team names my teams shows, in order (none while it is not on show). */
    public static List<String> myTeams(Activity main) {
        PullToRefreshListView teams = (PullToRefreshListView) main.findViewById(R.id.ptr_layout);
        return teamNames(teams == null ? null : teams.getRefreshableView().getAdapter());
    }

    /** Taps the teams button and waits for my teams' search button and team rows; gives the team list. */
    public static ListView openMyTeams(final MainActivity main) {
        main.findViewById(R.id.btn_equipos).performClick();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.iv_search_buttom) != null
                        && ((PullToRefreshListView) main.findViewById(R.id.ptr_layout)).getRefreshableView().getChildCount() > 1;
            }
        });
        return ((PullToRefreshListView) main.findViewById(R.id.ptr_layout)).getRefreshableView();
    }

    /** Waits for the leagues screen (LeagueFragmentV2) to show; gives its list. */
    public static ListView leagueList(final MainActivity main) {
        final ListView[] list = new ListView[1];
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Fragment f = content(main);
                list[0] = f instanceof LeagueFragmentV2 && f.getView() != null
                        ? (ListView) f.getView().findViewById(R.id.ptr_layout) : null;
                return list[0] != null;
            }
        });
        return list[0];
    }

    /** The matches list MatchFragmentV2 shows; null while it is not on show. */
    public static ListView matchList(MainActivity main) {
        if (!(main.content instanceof MatchFragmentV2) || main.content.getView() == null) {
            return null;
        }
        return ((PullToRefreshListView) main.content.getView().findViewById(R.id.ptr_layout)).getRefreshableView();
    }

    /** The row of the match as the list's adapter draws it. */
    public static View matchRow(ListView list, int matchId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list).findViewById(R.id.container_item_match);
            if (row != null && row.getTag() instanceof MatchObject
                    && ((MatchObject) row.getTag()).getMatchId() == matchId) {
                return row;
            }
        }
        throw new AssertionError("no row of match " + matchId);
    }

    /** Taps the match's row in the matches list (once it has loaded) and shows the detail (see show). */
    public static MatchDetailsActivityV2 openMatch(final MainActivity main, int matchId) {
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return matchList(main) != null && matchList(main).getAdapter() != null;
            }
        });
        matchRow(matchList(main), matchId).performClick();
        return showNext(main);
    }

    // ---- texts, chats and alerts ----

    /** The text of the TextView with the id under parent; null when there is none. */
    public static String text(View parent, int id) {
        TextView view = (TextView) parent.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** Types the text in the chat's message field and taps send. */
    public static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.etSendMessage)).setText(text);
        chat.findViewById(R.id.btnSend).performClick();
    }

    /** Taps the view and waits for an alert other than the one before and the progress dialog; gives its message. */
    public static String alertAfter(View button) {
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        button.performClick();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && d != before && !(d instanceof ProgressDialog) && d.isShowing();
            }
        });
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    // ---- pictures ----

    /** With the media store in place, taps the image view, picks "take photo" and answers as the camera: a picture in its file. */
    public static void takePhoto(Activity screen, int imageView) {
        Robolectric.setupContentProvider(Backend.Media.class, MediaStore.AUTHORITY);
        screen.findViewById(imageView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvTakePhoto).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Backend.writePicture(new File(Backend.Media.scanned));
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** With the media store in place, taps the image view, picks "gallery" and answers as the gallery: a picture's media URI. */
    public static void pickFromGallery(Activity screen, int imageView) {
        Robolectric.setupContentProvider(Backend.Media.class, MediaStore.AUTHORITY);
        screen.findViewById(imageView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSelectImage).performClick();
        Intent gallery = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        try {
            File picture = File.createTempFile("gallery", ".png");
            Backend.writePicture(picture);
            Backend.Media.scanned = picture.getAbsolutePath();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/internal/images/media/1")));
    }

    // ---- Twitter ----

    /**
     * Plays the user on Twitter's sign-in page once the app's TwitterDialog shows it: the page's
     * redirect to the app's callback is handed to the dialog's WebViewClient; gives whether it took it.
     */
    public static boolean signInOnTwitter() {
        final Dialog[] login = new Dialog[1];
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                login[0] = ShadowDialog.getLatestDialog();
                return login[0] instanceof TwitterDialog && login[0].isShowing();
            }
        });
        WebView page = findWebView(login[0].getWindow().getDecorView());
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
            connection.setInstanceFollowRedirects(false);
            assertEquals(302, connection.getResponseCode());
            String callback = connection.getHeaderField("Location");
            connection.disconnect();
            return shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, callback);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
