package com.zalvonor.fan10;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.f10.login.LandingActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvonor.fan10.entities.News;
import com.zalvonor.fan10.entities.NewsCategory;
import com.zalvonor.fan10.entities.User;
import com.zalvonor.fan10.share.TwitterDialog;
import com.zalvonor.fan10.utils.UserManager;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J07 news detail, J08 its comments, J10 its share and J12 its video, reached from the news feed. */
@RunWith(RobolectricTestRunner.class)
public class NewDetailActivityTest {

    private static final String NEWS_1 = "Norte recibe a Sur en el clásico de la jornada 3";

    private final List<ActivityController<NewDetailActivity>> opened =
            new ArrayList<ActivityController<NewDetailActivity>>();

    @Test
    public void feedRowOpensTheArticleWithItsComments() {
        Backend.start();
        final NewDetailActivity detail = openFromFeed(NEWS_1);
        // the reply sits under its parent
        waitForMessages(detail, "¡Vamos Norte! Hoy se gana el clásico.", "Sur llega mejor, ya verán.",
                "¿Alguien va al estadio?");

        View article = row(detail, 1);
        assertEquals(NEWS_1, text(article, R.id.tvTitle));
        assertTrue(text(article, R.id.tvAuthor), Pattern.matches(
                "Redacción Matchday · \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d", text(article, R.id.tvAuthor)));
        assertTrue(text(article, R.id.tvContent).startsWith("El Club Atlético Norte y el Deportivo Sur"));
        assertEquals(View.GONE, article.findViewById(R.id.btn_play).getVisibility());
        final ImageView image = (ImageView) article.findViewById(R.id.ivNewsImage);
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return image.getDrawable() instanceof BitmapDrawable;
            }
        });
    }

    @Test
    public void signedInUserSendsTextAndPhotoLikesRepliesAndReports() throws Exception {
        Backend.start();
        signIn();
        Robolectric.setupContentProvider(PictureGallery.class, "media");
        final NewDetailActivity detail = openFromFeed(NEWS_1);
        waitForMessages(detail, "¡Vamos Norte! Hoy se gana el clásico.", "Sur llega mejor, ya verán.",
                "¿Alguien va al estadio?");

        type(detail, "Hoy gana Norte");
        detail.findViewById(R.id.btnSend).performClick();
        waitForMessages(detail, "¡Vamos Norte! Hoy se gana el clásico.", "Sur llega mejor, ya verán.",
                "¿Alguien va al estadio?", "Hoy gana Norte");

        // photo from the gallery
        detail.findViewById(R.id.ivAddImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSelectImage).performClick();
        Intent gallery = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(detail).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/internal/images/media/1")));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ivImageAdded).getVisibility());
        detail.findViewById(R.id.btnSend).performClick();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                List<View> rows = rows(detail);
                View last = rows.get(rows.size() - 1);
                return last.findViewById(R.id.container_chat_image).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.VISIBLE, detail.findViewById(R.id.etSendMessage).getVisibility());

        // like: the count goes up here and on the server
        View liked = rowOf(detail, "¿Alguien va al estadio?");
        assertEquals("0", text(liked, R.id.tvLikesQuantityPeople));
        liked.findViewById(R.id.btnLikePeople).performClick();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "1".equals(text(rowOf(detail, "¿Alguien va al estadio?"), R.id.tvLikesQuantityPeople));
            }
        });
        assertEquals(1, serverMessage(1, "¿Alguien va al estadio?").getInt("likes"));

        // reply: sent with its parent and shown under it
        rowOf(detail, "¡Vamos Norte! Hoy se gana el clásico.").findViewById(R.id.btnReplyPeople).performClick();
        type(detail, "Yo voy");
        detail.findViewById(R.id.btnSend).performClick();
        waitForMessages(detail, "¡Vamos Norte! Hoy se gana el clásico.", "Sur llega mejor, ya verán.",
                "Yo voy", "¿Alguien va al estadio?", "Hoy gana Norte", "");
        assertEquals("Yo voy", serverMessage(1, "¡Vamos Norte! Hoy se gana el clásico.")
                .getJSONArray("responses").getJSONObject(1).getString("message"));

        // report
        View flag = rowOf(detail, "Sur llega mejor, ya verán.").findViewById(R.id.flagPeople);
        flag.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(flag.isEnabled());
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return serverMessage(1, "¡Vamos Norte! Hoy se gana el clásico.").getJSONArray("responses")
                        .getJSONObject(0).getJSONArray("Flags").length() == 1;
            }
        });
    }

    @Test
    public void pollShowsNewCommentsWithRepliesUnderTheirParent() throws Exception {
        Backend.start();
        final NewDetailActivity detail = openFromFeed(NEWS_1);
        waitForMessages(detail, "¡Vamos Norte! Hoy se gana el clásico.", "Sur llega mejor, ya verán.",
                "¿Alguien va al estadio?");
        comment(1, "Yo llevo la bandera", 3);
        comment(1, "Gol de Norte", -1);
        // within one 7 s poll, without reopening the screen
        waitForMessages(detail, "¡Vamos Norte! Hoy se gana el clásico.", "Sur llega mejor, ya verán.",
                "¿Alguien va al estadio?", "Yo llevo la bandera", "Gol de Norte");

        // closed with its back button, the screen polls no more
        detail.findViewById(R.id.iv_menu_actionbar).performClick();
        assertTrue(detail.isFinishing());
        opened.remove(0).pause().stop().destroy();
        comment(1, "Nadie lo ve", -1);
        final long end = System.currentTimeMillis() + 8000;
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
        assertEquals(5, messages(detail).size());
    }

    @Test
    public void pullLoadsTheOlderPageAlsoAfterAPullDuringALoad() throws Exception {
        Backend.start();
        for (int i = 1; i <= 25; i++) {
            comment(1, "Comentario " + i, -1);
        }
        MainActivity main = tapFeedRow(NEWS_1);
        final NewDetailActivity detail;
        final PullToRefreshListView chat;
        // the server holds its answers: pulled while the first page is still loading
        synchronized (serverState()) {
            detail = open(main);
            chat = (PullToRefreshListView) detail.findViewById(R.id.listView);
            pull(detail);
            assertTrue(chat.isRefreshing());
        }
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return adapter(detail) != null && !chat.isRefreshing();
            }
        });
        assertEquals("Comentario 6", messages(detail).get(0));
        assertEquals(20, messages(detail).size());

        final List<String> all = list("¡Vamos Norte! Hoy se gana el clásico.", "Sur llega mejor, ya verán.",
                "¿Alguien va al estadio?");
        for (int i = 1; i <= 25; i++) {
            all.add("Comentario " + i);
        }
        // pulled again should the 7 s poll have been running at the pull
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                if (!chat.isRefreshing() && !messages(detail).equals(all)) {
                    pull(detail);
                }
                return messages(detail).equals(all);
            }
        });
    }

    @Test
    public void signedOutUserIsSentToLoginToSendLikeOrReportAndSeesAllReplies() throws Exception {
        Backend.start();
        for (int i = 1; i <= 5; i++) {
            comment(1, "Respuesta " + i, 3);
        }
        final NewDetailActivity detail = openFromFeed(NEWS_1);
        waitForMessages(detail, "¡Vamos Norte! Hoy se gana el clásico.", "Sur llega mejor, ya verán.",
                "¿Alguien va al estadio?", "Respuesta 1", "Respuesta 2", "Respuesta 3", "Respuesta 4");
        View showAll = rowOf(detail, "¿Alguien va al estadio?").findViewById(R.id.tvShowAllReplies);
        assertEquals(View.VISIBLE, showAll.getVisibility());
        showAll.performClick();
        assertEquals("Respuesta 5", messages(detail).get(7));

        type(detail, "Hola");
        detail.findViewById(R.id.btnSend).performClick();
        assertLogin(detail);
        assertEquals("Hola", ((EditText) detail.findViewById(R.id.etSendMessage)).getText().toString());
        rowOf(detail, "Respuesta 1").findViewById(R.id.btnLikePeople).performClick();
        assertLogin(detail);
        rowOf(detail, "Respuesta 1").findViewById(R.id.flagPeople).performClick();
        assertLogin(detail);
        assertEquals(2, new JSONArray(post("http://api.matchday.example/world/NewApi/getMsgNew",
                "news_id=1&page=1")).length());
    }

    @Test
    public void shareToFacebookTwitterMailAndWhatsApp() throws Exception {
        Backend.start();
        final NewDetailActivity detail = openFromFeed(NEWS_1);
        waitForMessages(detail, "¡Vamos Norte! Hoy se gana el clásico.", "Sur llega mejor, ya verán.",
                "¿Alguien va al estadio?");
        detail.findViewById(R.id.iv_option_actionbar).performClick();
        Dialog share = ShadowDialog.getLatestDialog();

        // Facebook (stand-in): the user's text is published
        share.findViewById(R.id.iv_facebook).performClick();
        Dialog facebook = ShadowDialog.getLatestDialog();
        ((EditText) facebook.findViewById(R.id.etText)).setText("Gran clásico");
        facebook.findViewById(R.id.btnAccept).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Publicado en Facebook", ShadowToast.getTextOfLatestToast());
        assertFalse(facebook.isShowing());

        // Twitter: sign in on Twitter's page, then the tweet is posted
        share.findViewById(R.id.iv_twitter).performClick();
        Dialog tweet = ShadowDialog.getLatestDialog();
        String text = ((EditText) tweet.findViewById(R.id.etText)).getText().toString();
        assertEquals("Mira esta noticia en Fan10: http://www.matchday.example/noticias/1", text);
        tweet.findViewById(R.id.btnAccept).performClick();
        signInOnTwitter();
        final String posted = text;
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return tweets().contains(posted);
            }
        });

        // mail: a chooser for a message with the link and the picture, saved in the media store
        Uri saved = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        shadowOf(detail.getContentResolver()).setNextDatabaseIdForInserts(0);
        shadowOf(detail.getContentResolver()).registerOutputStream(saved, picture);
        share.findViewById(R.id.iv_mail).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Mira esta noticia en Fan10: http://www.matchday.example/noticias/1",
                mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(saved, mail.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(picture.size() > 0);

        // WhatsApp is not installed here
        detail.findViewById(R.id.iv_option_actionbar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_whatsapp).performClick();
        assertEquals("WhatsApp not Installed", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void videoButtonOpensThePlayerOfItsKind() throws Exception {
        Backend.start();
        MainActivity main = startMain();

        // YouTube: the browser while the YouTube app is missing, then the YouTube player
        tapCategory(main, "Redes");
        tapFeedRow(main, "Resumen: Sporting Costa 1-2 Club Atlético Norte");
        NewDetailActivity detail = open(main);
        View video = article(detail);
        assertEquals(View.VISIBLE, video.findViewById(R.id.btn_play).getVisibility());
        video.findViewById(R.id.new_image_container).performClick();
        Intent browser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.youtube.com/watch?v=M7lc1UVf-VE", browser.getDataString());
        ComponentName youtubeApp = new ComponentName("com.google.android.youtube", "com.google.android.youtube.HomeActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(youtubeApp);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(youtubeApp, launcher);
        video.findViewById(R.id.new_image_container).performClick();
        assertPlays(detail, YoutubeSimplePlayer.class, "videoURL", "http://www.youtube.com/watch?v=M7lc1UVf-VE");

        // another video link: the streaming player
        tapFeedRow(main, "La chilena del entrenamiento de Norte");
        detail = open(main);
        article(detail).findViewById(R.id.new_image_container).performClick();
        assertPlays(detail, VideoPlayerStreaming.class, "videoUrl", "http://media.matchday.example/video/13.mp4");

        // an article with an Ooyala video: the Ooyala player
        tapCategory(main, "Liga Nacional");
        tapFeedRow(main, "Atlético Centro presenta su nuevo estadio");
        detail = open(main);
        video = article(detail);
        assertEquals(View.VISIBLE, video.findViewById(R.id.btn_play).getVisibility());
        video.findViewById(R.id.new_image_container).performClick();
        Activity player = assertPlays(detail, VideoPlayerActivity.class, null, null);
        assertEquals("centro-estadio", ((News) player.getIntent().getSerializableExtra("item")).getVideoEmbedCode());
    }

    // ---- helpers ----

    /** The player the detail started, shown; it keeps playing (a player without its video closes). */
    private static Activity assertPlays(NewDetailActivity detail, Class<? extends Activity> playerClass,
            String extra, String url) {
        Intent started = shadowOf(detail).getNextStartedActivity();
        assertEquals(playerClass.getName(), started.getComponent().getClassName());
        if (extra != null) {
            assertEquals(url, started.getStringExtra(extra));
        }
        Activity player = Robolectric.buildActivity(playerClass, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.isFinishing());
        return player;
    }

    /** The article row of the detail, once the detail has loaded. */
    private static View article(final NewDetailActivity detail) {
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return adapter(detail) != null;
            }
        });
        return row(detail, 1);
    }

    /**
     * Plays the user on Twitter's sign-in page that the app's TwitterDialog shows: the page's answer
     * (a redirect to the app's callback) is handed to the dialog's WebViewClient, as a WebView does.
     */
    private static void signInOnTwitter() throws Exception {
        final Dialog[] login = new Dialog[1];
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                login[0] = ShadowDialog.getLatestDialog();
                return login[0] instanceof TwitterDialog && login[0].isShowing();
            }
        });
        WebView page = findWebView(login[0].getWindow().getDecorView());
        String url = shadowOf(page).getLastLoadedUrl();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        String callback = connection.getHeaderField("Location");
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, callback));
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The tweets the stand-in Twitter server has taken. */
    @SuppressWarnings("unchecked")
    private static Set<String> tweets() throws Exception {
        Object state = serverState();
        Field field = state.getClass().getDeclaredField("statuses");
        field.setAccessible(true);
        synchronized (state) {
            return new HashSet<String>((Set<String>) field.get(state));
        }
    }

    private static void assertLogin(Activity from) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(LandingActivity.class.getName(), started.getComponent().getClassName());
    }

    /** Pulls the comment list down, as a finger does: swipes that scroll it to its top, then the pull. */
    private static void pull(NewDetailActivity detail) {
        View decor = detail.getWindow().getDecorView();
        PullToRefreshListView chat = (PullToRefreshListView) detail.findViewById(R.id.listView);
        for (int swipe = 0; swipe < 3 && !chat.isRefreshing(); swipe++) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 320, 470);
            long t = SystemClock.uptimeMillis();
            float[] ys = {20, 60, 400, 400};
            int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                    MotionEvent.ACTION_UP};
            for (int i = 0; i < ys.length; i++) {
                MotionEvent event = MotionEvent.obtain(t, t + i * 20, actions[i], 100, ys[i], 0);
                chat.dispatchTouchEvent(event);
                event.recycle();
            }
        }
    }

    /** The stand-in server's state: while a test holds its lock, the server answers nothing. */
    private static Object serverState() throws Exception {
        Field field = StubServer.class.getDeclaredField("state");
        field.setAccessible(true);
        return field.get(null);
    }

    /** Posts a comment (a reply when parent >= 0) of the other seeded user to a news item's chat. */
    private static void comment(int newsId, String text, int parent) throws Exception {
        post("http://api.matchday.example/world/NewApi/addMsg", "user_id=2&news_id=" + newsId
                + "&message=" + URLEncoder.encode(text, "UTF-8") + (parent >= 0 ? "&parent=" + parent : ""));
    }


    /** The device's gallery: it holds one picture, a PNG file. */
    public static class PictureGallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            try {
                File file = new File(getContext().getCacheDir(), "picked.png");
                OutputStream out = new FileOutputStream(file);
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
                cursor.addRow(new Object[]{file.getAbsolutePath()});
                return cursor;
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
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

    private static void signIn() {
        User user = new User();
        user.setUserId("1");
        user.setUsername("aficionado1");
        user.setDisplayName("Aficionado Norte");
        UserManager.saveUser(user, RuntimeEnvironment.getApplication());
    }

    private NewDetailActivity openFromFeed(String title) {
        return open(tapFeedRow(title));
    }

    /** As Backend.next, keeping the screen to close it after the test. */
    private NewDetailActivity open(final MainActivity main) {
        final Intent[] started = new Intent[1];
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(main).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertEquals(NewDetailActivity.class.getName(), started[0].getComponent().getClassName());
        ActivityController<NewDetailActivity> controller =
                Robolectric.buildActivity(NewDetailActivity.class, started[0]).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Closes the news screens a test opened. */
    @After
    public void closeScreens() {
        for (ActivityController<NewDetailActivity> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    /** Starts the app and taps the image of the feed row with that title. */
    private static MainActivity tapFeedRow(String title) {
        MainActivity main = startMain();
        tapFeedRow(main, title);
        return main;
    }

    /** Starts the app and waits for the first feed (a later answer would replace another category's). */
    private static MainActivity startMain() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zalvonor.fan10");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        MainActivity main = Backend.next(splash);
        final ListView list = ((PullToRefreshListView) main.findViewById(R.id.ptr_layout)).getRefreshableView();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 2;
            }
        });
        return main;
    }

    /** Taps the image of the feed row with that title, once the image is on show. */
    private static void tapFeedRow(MainActivity main, final String title) {
        final ListView list = ((PullToRefreshListView) main.findViewById(R.id.ptr_layout)).getRefreshableView();
        final View[] image = new View[1];
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; image[0] == null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                    Object item = list.getItemAtPosition(i);
                    if (item instanceof News && title.equals(((News) item).getText())) {
                        image[0] = list.getAdapter().getView(i, null, list).findViewById(R.id.ivLogo);
                    }
                }
                return image[0] != null && image[0].hasOnClickListeners();
            }
        });
        image[0].performClick();
    }


    private static void tapCategory(MainActivity main, final String name) {
        final Gallery gallery = (Gallery) main.findViewById(R.id.gallery);
        final int[] position = {-1};
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; gallery.getAdapter() != null && i < gallery.getAdapter().getCount(); i++) {
                    if (name.equals(((NewsCategory) gallery.getAdapter().getItem(i)).getName())) {
                        position[0] = i;
                    }
                }
                return position[0] >= 0;
            }
        });
        gallery.performItemClick(gallery.getAdapter().getView(position[0], null, gallery), position[0], position[0]);
    }

    private static ListAdapter adapter(NewDetailActivity detail) {
        return ((PullToRefreshListView) detail.findViewById(R.id.listView)).getRefreshableView().getAdapter();
    }

    private static View row(NewDetailActivity detail, int position) {
        ListView list = ((PullToRefreshListView) detail.findViewById(R.id.listView)).getRefreshableView();
        return list.getAdapter().getView(position, null, list);
    }

    /** The comment rows, after the pull header (0) and the article (1). */
    private static List<View> rows(NewDetailActivity detail) {
        List<View> out = new ArrayList<View>();
        for (int i = 2; i < adapter(detail).getCount(); i++) {
            out.add(row(detail, i));
        }
        return out;
    }

    private static List<String> messages(NewDetailActivity detail) {
        List<String> out = new ArrayList<String>();
        if (adapter(detail) == null) {
            return out;
        }
        for (View row : rows(detail)) {
            out.add(text(row, R.id.tvMessagePeople));
        }
        return out;
    }

    private static View rowOf(NewDetailActivity detail, String message) {
        for (View row : rows(detail)) {
            if (message.equals(text(row, R.id.tvMessagePeople))) {
                return row;
            }
        }
        throw new AssertionError("no comment " + message + " in " + messages(detail));
    }

    private static void waitForMessages(final NewDetailActivity detail, final String... expected) {
        try {
            Backend.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return messages(detail).equals(list(expected));
                }
            });
        } catch (AssertionError e) {
            assertEquals(list(expected), messages(detail));
        }
    }

    private static void type(NewDetailActivity detail, String text) {
        ((EditText) detail.findViewById(R.id.etSendMessage)).setText(text);
    }

    private static String text(View parent, int id) {
        TextView view = (TextView) parent.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    private static List<String> list(String... values) {
        List<String> out = new ArrayList<String>();
        for (String value : values) {
            out.add(value);
        }
        return out;
    }

    /** The top-level message of the news item's chat on the server, as its first page gives it. */
    private static org.json.JSONObject serverMessage(int newsId, String message) throws Exception {
        JSONArray page = new JSONArray(post("http://api.matchday.example/world/NewApi/getMsgNew",
                "news_id=" + newsId + "&page=1&user_id=2"));
        for (int i = 0; i < page.length(); i++) {
            if (message.equals(page.getJSONObject(i).getString("message"))) {
                return page.getJSONObject(i);
            }
        }
        throw new AssertionError("no message " + message + " on the server: " + page);
    }

    private static String post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes("UTF-8"));
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
