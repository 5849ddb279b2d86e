/*
 * Robolectric tests that drive NewDetailActivity the way a user reaches it: start Backend, launch
 * MainActivity through Screens, tap a feed row's image, then open the detail from the intent
 * MainActivity started. Helpers read the detail's PullToRefreshListView adapter, where position 0
 * is the pull header, 1 the article and every later row a comment whose tvMessagePeople text goes
 * into the message list the tests compare. Waits go through Backend.waitFor with a Callable that
 * is polled until it returns true. Server effects such as likes, replies and flags are read back
 * from the getMsgNew page. Every detail opened through open is registered with Screens, so the
 * @After closeScreens destroys it and its polling stops before the next test.
 */
package com.zalvonor.fan10;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.f10.login.LandingActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvonor.fan10.entities.News;
import com.zalvonor.fan10.entities.NewsCategory;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.zalvonor.fan10.Screens.text;
import static org.robolectric.Shadows.shadowOf;

/** The news detail, its comments, its share and its video, reached from the news feed. */
@RunWith(RobolectricTestRunner.class)
public class NewDetailActivityTest {

    /**
     * Title of the feed row most tests open; the comments posted with news id 1 show on the detail
     * it opens.
     */
    private static final String NEWS_1 = "Norte recibe a Sur en el clásico de la jornada 3";

    @Test
    public void feedRowOpensTheArticleWithItsComments() {
        Backend.start();
        // Reaches the detail by tapping the feed row's image, not by building the intent by hand.
        final NewDetailActivity detail = openFromFeed(NEWS_1);
        // the reply sits under its parent
        waitForMessages(detail, "¡Vamos Norte! Hoy se gana el clásico.", "Sur llega mejor, ya verán.",
                "¿Alguien va al estadio?");

        // Row 1 is the article, because row 0 is the pull header.
        View article = row(detail, 1);
        assertEquals(NEWS_1, text(article, R.id.tvTitle));
        // The byline's date and time are matched by digit count only, so the assertion does not
        // depend on the article's exact timestamp.
        assertTrue(text(article, R.id.tvAuthor), Pattern.matches(
                "Redacción Matchday · \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d", text(article, R.id.tvAuthor)));
        assertTrue(text(article, R.id.tvContent).startsWith("El Club Atlético Norte y el Deportivo Sur"));
        // An article without a video keeps its play button gone;
        // videoButtonOpensThePlayerOfItsKind checks the visible case.
        assertEquals(View.GONE, article.findViewById(R.id.btn_play).getVisibility());
        final ImageView image = (ImageView) article.findViewById(R.id.ivNewsImage);
        // The article image loads asynchronously, so the test waits for a BitmapDrawable rather
        // than asserting at once.
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return image.getDrawable() instanceof BitmapDrawable;
            }
        });
    }

    @Test
    public void signedInUserSendsTextAndPhotoLikesRepliesAndReports() throws Exception {
        Backend.start();
        // Saving user 1 as the signed-in user makes send, like and reply act directly; without it
        // they open LandingActivity, as the signed-out test shows.
        Screens.saveUser("1", "aficionado1", "Aficionado Norte");
        final NewDetailActivity detail = openFromFeed(NEWS_1);
        waitForMessages(detail, "¡Vamos Norte! Hoy se gana el clásico.", "Sur llega mejor, ya verán.",
                "¿Alguien va al estadio?");

        // Screens.send fills etSendMessage and taps btnSend.
        Screens.send(detail, "Hoy gana Norte");
        waitForMessages(detail, "¡Vamos Norte! Hoy se gana el clásico.", "Sur llega mejor, ya verán.",
                "¿Alguien va al estadio?", "Hoy gana Norte");

        // photo from the gallery
        Screens.pickFromGallery(detail, R.id.ivAddImage);
        // After the gallery answers, the picked picture is previewed in ivImageAdded before
        // sending.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ivImageAdded).getVisibility());
        detail.findViewById(R.id.btnSend).performClick();
        // The photo comment has no text, so the wait looks for the chat image container on the
        // last comment row instead of a message string.
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                List<View> rows = rows(detail);
                View last = rows.get(rows.size() - 1);
                return last.findViewById(R.id.container_chat_image).getVisibility() == View.VISIBLE;
            }
        });
        // The message field is shown again once the photo is sent.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.etSendMessage).getVisibility());

        // like: the count goes up here and on the server
        View liked = rowOf(detail, "¿Alguien va al estadio?");
        // The seeded comment starts with no likes, so a single tap must bring it to exactly 1.
        assertEquals("0", text(liked, R.id.tvLikesQuantityPeople));
        liked.findViewById(R.id.btnLikePeople).performClick();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // rowOf is called on every poll because each row is rebuilt by getView with a null
                // convertView, and a view fetched earlier would never update.
                return "1".equals(text(rowOf(detail, "¿Alguien va al estadio?"), R.id.tvLikesQuantityPeople));
            }
        });
        // Reads the like count back from the server, fetched as user 2, so the count is checked
        // beyond the screen.
        assertEquals(1, serverMessage(1, "¿Alguien va al estadio?").getInt("likes"));

        // reply: sent with its parent and shown under it
        rowOf(detail, "¡Vamos Norte! Hoy se gana el clásico.").findViewById(R.id.btnReplyPeople).performClick();
        // After btnReplyPeople on a row, the next send goes out as a reply to that row's message.
        Screens.send(detail, "Yo voy");
        // The reply "Yo voy" lands after the existing reply "Sur llega mejor" under its parent,
        // and the photo comment stays last with empty text.
        waitForMessages(detail, "¡Vamos Norte! Hoy se gana el clásico.", "Sur llega mejor, ya verán.",
                "Yo voy", "¿Alguien va al estadio?", "Hoy gana Norte", "");
        // Index 1 of responses is the new reply, after the seeded reply at index 0.
        assertEquals("Yo voy", serverMessage(1, "¡Vamos Norte! Hoy se gana el clásico.")
                .getJSONArray("responses").getJSONObject(1).getString("message"));

        // report
        View flag = rowOf(detail, "Sur llega mejor, ya verán.").findViewById(R.id.flagPeople);
        flag.performClick();
        // Confirms the report in the alert dialog; idling the main looper then runs the work the
        // click posted, before the flag state is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(flag.isEnabled());
        // The reported comment is the first reply of the first message on the server, so its Flags
        // array must reach length 1.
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
        // Parent 3 puts the reply under "¿Alguien va al estadio?", which is where the expected
        // list places it.
        comment(1, "Yo llevo la bandera", 3);
        // A parent of -1 makes a top-level comment, shown after the existing ones.
        comment(1, "Gol de Norte", -1);
        // within one 7 s poll, without reopening the screen
        waitForMessages(detail, "¡Vamos Norte! Hoy se gana el clásico.", "Sur llega mejor, ya verán.",
                "¿Alguien va al estadio?", "Yo llevo la bandera", "Gol de Norte");

        // back on the screen, a comment made meanwhile shows once, also after the next poll
        comment(1, "Vuelvo al partido", -1);
        // Pausing and resuming simulates a return to the screen; the comment made meanwhile must
        // appear once, not twice.
        Screens.pauseAndResume(detail);
        waitForMessages(detail, "¡Vamos Norte! Hoy se gana el clásico.", "Sur llega mejor, ya verán.",
                "¿Alguien va al estadio?", "Yo llevo la bandera", "Gol de Norte", "Vuelvo al partido");
        // Waiting 8 s lets at least one 7 s poll pass, so a duplicate added by the poll would show
        // in the next check.
        final long poll = System.currentTimeMillis() + 8000;
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() > poll;
            }
        });
        waitForMessages(detail, "¡Vamos Norte! Hoy se gana el clásico.", "Sur llega mejor, ya verán.",
                "¿Alguien va al estadio?", "Yo llevo la bandera", "Gol de Norte", "Vuelvo al partido");

        // closed with its back button, the screen polls no more
        detail.findViewById(R.id.iv_menu_actionbar).performClick();
        // The action bar's back button finishes the detail.
        assertTrue(detail.isFinishing());
        // Destroying the screen is what must stop the poll; the comment posted after it must never
        // reach the list.
        Screens.close(detail);
        comment(1, "Nadie lo ve", -1);
        final long end = System.currentTimeMillis() + 8000;
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
        // Still the six messages from before the close, so "Nadie lo ve" was never fetched.
        assertEquals(6, messages(detail).size());
    }

    @Test
    public void pullLoadsTheOlderPageAlsoAfterAPullDuringALoad() throws Exception {
        Backend.start();
        // 25 top-level comments plus the 3 seeded messages give 28 in all, more than one page.
        for (int i = 1; i <= 25; i++) {
            comment(1, "Comentario " + i, -1);
        }
        MainActivity main = tapFeedRow(NEWS_1);
        final NewDetailActivity detail;
        final PullToRefreshListView chat;
        // the server holds its answers: pulled while the first page is still loading
        synchronized (Backend.serverState()) {
            detail = open(main);
            chat = (PullToRefreshListView) detail.findViewById(R.id.listView);
            pull(detail);
            // The pull must already be refreshing while the first page is still pending.
            assertTrue(chat.isRefreshing());
        }
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return adapter(detail) != null && !chat.isRefreshing();
            }
        });
        // The first page holds the newest 20 of the 28, so Comentario 1 to 5 and the seeded three
        // are left out and the list starts at Comentario 6.
        assertEquals("Comentario 6", messages(detail).get(0));
        assertEquals(20, messages(detail).size());

        // Full expected order once every page is in: the three seeded messages, then Comentario 1
        // to 25.
        final List<String> all = list("¡Vamos Norte! Hoy se gana el clásico.", "Sur llega mejor, ya verán.",
                "¿Alguien va al estadio?");
        for (int i = 1; i <= 25; i++) {
            all.add("Comentario " + i);
        }
        // pulled again should the 7 s poll have been running at the pull
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Pulls again only when no refresh is running and the list is still incomplete, so
                // a pull swallowed by a running poll is retried.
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
        // Five replies to the message with id 3 make one more than the detail shows at first.
        for (int i = 1; i <= 5; i++) {
            comment(1, "Respuesta " + i, 3);
        }
        final NewDetailActivity detail = openFromFeed(NEWS_1);
        // Only four of the five replies show until "show all" is tapped.
        waitForMessages(detail, "¡Vamos Norte! Hoy se gana el clásico.", "Sur llega mejor, ya verán.",
                "¿Alguien va al estadio?", "Respuesta 1", "Respuesta 2", "Respuesta 3", "Respuesta 4");
        View showAll = rowOf(detail, "¿Alguien va al estadio?").findViewById(R.id.tvShowAllReplies);
        assertEquals(View.VISIBLE, showAll.getVisibility());
        showAll.performClick();
        // Indexes 0 to 2 are the seeded messages and 3 to 6 the first four replies, so the fifth
        // reply becomes index 7.
        assertEquals("Respuesta 5", messages(detail).get(7));

        Screens.send(detail, "Hola");
        // With no saved user, sending opens LandingActivity and keeps the typed text in the field.
        assertLogin(detail);
        assertEquals("Hola", ((EditText) detail.findViewById(R.id.etSendMessage)).getText().toString());
        rowOf(detail, "Respuesta 1").findViewById(R.id.btnLikePeople).performClick();
        assertLogin(detail);
        rowOf(detail, "Respuesta 1").findViewById(R.id.flagPeople).performClick();
        assertLogin(detail);
        // The server's first page still has its 2 top-level messages, so nothing was posted by the
        // signed-out attempts.
        assertEquals(2, new JSONArray(Backend.post("http://api.matchday.example/world/NewApi/getMsgNew",
                "news_id=1&page=1")).length());
    }

    @Test
    public void shareToFacebookTwitterMailAndWhatsApp() throws Exception {
        Backend.start();
        final NewDetailActivity detail = openFromFeed(NEWS_1);
        waitForMessages(detail, "¡Vamos Norte! Hoy se gana el clásico.", "Sur llega mejor, ya verán.",
                "¿Alguien va al estadio?");
        // The action bar's option button opens the share dialog.
        detail.findViewById(R.id.iv_option_actionbar).performClick();
        Dialog share = ShadowDialog.getLatestDialog();

        // Facebook (stand-in): the user's text is published
        share.findViewById(R.id.iv_facebook).performClick();
        // The Facebook tap opens a second dialog on top of the share dialog, so the latest dialog
        // is that one.
        Dialog facebook = ShadowDialog.getLatestDialog();
        ((EditText) facebook.findViewById(R.id.etText)).setText("Gran clásico");
        facebook.findViewById(R.id.btnAccept).performClick();
        // Idling runs the work the accept click posted, so the toast has shown and the dialog has
        // closed before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Publicado en Facebook", ShadowToast.getTextOfLatestToast());
        assertFalse(facebook.isShowing());

        // Twitter: sign in on Twitter's page, then the tweet is posted
        share.findViewById(R.id.iv_twitter).performClick();
        Dialog tweet = ShadowDialog.getLatestDialog();
        String text = ((EditText) tweet.findViewById(R.id.etText)).getText().toString();
        // The tweet dialog is prefilled with the share text and the article's link.
        assertEquals("Mira esta noticia en Fan10: http://www.matchday.example/noticias/1", text);
        tweet.findViewById(R.id.btnAccept).performClick();
        // signInOnTwitter follows the sign-in page's redirect into the dialog's WebViewClient; it
        // must take the callback for the tweet to go out.
        assertTrue(Screens.signInOnTwitter());
        final String posted = text;
        // The tweet is posted asynchronously, so the test waits until Backend's tweet record holds
        // the exact text.
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Backend.tweets().contains(posted);
            }
        });

        // mail: a chooser for a message with the link and the picture, saved in the media store
        Uri saved = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
        // Captures the bytes the app writes for the picture, through the output stream registered
        // below for the saved URI.
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        shadowOf(detail.getContentResolver()).setNextDatabaseIdForInserts(0);
        shadowOf(detail.getContentResolver()).registerOutputStream(saved, picture);
        share.findViewById(R.id.iv_mail).performClick();
        // Mail starts a chooser whose EXTRA_INTENT is the ACTION_SEND intent that carries the text
        // and the picture.
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Mira esta noticia en Fan10: http://www.matchday.example/noticias/1",
                mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(saved, mail.getParcelableExtra(Intent.EXTRA_STREAM));
        // Checks that the picture was actually written to the media store, not only that its URI
        // was attached.
        assertTrue(picture.size() > 0);

        // WhatsApp is not installed here
        detail.findViewById(R.id.iv_option_actionbar).performClick();
        // The share dialog is reopened from the action bar before the WhatsApp tap.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_whatsapp).performClick();
        assertEquals("WhatsApp not Installed", ShadowToast.getTextOfLatestToast());
        // No activity is started when WhatsApp is missing; only the toast shows.
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void videoButtonOpensThePlayerOfItsKind() throws Exception {
        Backend.start();
        // startMain waits for the first feed before a category is tapped.
        MainActivity main = startMain();

        // YouTube: the browser while the YouTube app is missing, then the YouTube player
        tapCategory(main, "Redes");
        tapFeedRow(main, "Resumen: Sporting Costa 1-2 Club Atlético Norte");
        NewDetailActivity detail = open(main);
        View video = article(detail);
        assertEquals(View.VISIBLE, video.findViewById(R.id.btn_play).getVisibility());
        video.findViewById(R.id.new_image_container).performClick();
        // While no YouTube activity is registered, the tap falls back to a browser ACTION_VIEW on
        // the watch URL.
        Intent browser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.youtube.com/watch?v=M7lc1UVf-VE", browser.getDataString());
        ComponentName youtubeApp = new ComponentName("com.google.android.youtube", "com.google.android.youtube.HomeActivity");
        // Registering a YouTube activity with a launcher filter makes the package manager report
        // the app as present, so the same tap now starts YoutubeSimplePlayer.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(youtubeApp);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(youtubeApp, launcher);
        video.findViewById(R.id.new_image_container).performClick();
        // YoutubeSimplePlayer gets its link in the "videoURL" extra.
        assertPlays(detail, YoutubeSimplePlayer.class, "videoURL", "http://www.youtube.com/watch?v=M7lc1UVf-VE");

        // another video link: the streaming player
        tapFeedRow(main, "La chilena del entrenamiento de Norte");
        detail = open(main);
        article(detail).findViewById(R.id.new_image_container).performClick();
        // The streaming player reads "videoUrl", whose case differs from the YouTube player's
        // extra.
        assertPlays(detail, VideoPlayerStreaming.class, "videoUrl", "http://media.matchday.example/video/13.mp4");

        // an article with an Ooyala video: the Ooyala player
        tapCategory(main, "Liga Nacional");
        tapFeedRow(main, "Atlético Centro presenta su nuevo estadio");
        detail = open(main);
        video = article(detail);
        assertEquals(View.VISIBLE, video.findViewById(R.id.btn_play).getVisibility());
        video.findViewById(R.id.new_image_container).performClick();
        // The embed-code player gets no URL extra, so the extra check is skipped and the News item
        // passed in "item" is checked instead.
        Activity player = assertPlays(detail, VideoPlayerActivity.class, null, null);
        assertEquals("centro-estadio", ((News) player.getIntent().getSerializableExtra("item")).getVideoEmbedCode());
    }

    // ---- helpers ----

    /** The player the detail started, shown; it keeps playing (a player without its video closes). */
    private static Activity assertPlays(NewDetailActivity detail, Class<? extends Activity> playerClass,
            String extra, String url) {
        // Takes the next activity the detail started and checks it is the expected player class.
        Intent started = shadowOf(detail).getNextStartedActivity();
        assertEquals(playerClass.getName(), started.getComponent().getClassName());
        if (extra != null) {
            assertEquals(url, started.getStringExtra(extra));
        }
        // Builds the player from the started intent, so it sees the same extras the detail put in.
        Activity player = Robolectric.buildActivity(playerClass, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A player still running after idling had the video it needed.
        assertFalse(player.isFinishing());
        return player;
    }

    /** The article row of the detail, once the detail has loaded. */
    private static View article(final NewDetailActivity detail) {
        // The adapter is null until the detail has loaded its content.
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return adapter(detail) != null;
            }
        });
        return row(detail, 1);
    }

    private static void assertLogin(Activity from) {
        // A null started intent means no login screen was asked for, and the test fails here.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(LandingActivity.class.getName(), started.getComponent().getClassName());
    }

    /** Pulls the comment list down, as a finger does: swipes that scroll it to its top, then the pull. */
    private static void pull(NewDetailActivity detail) {
        View decor = detail.getWindow().getDecorView();
        PullToRefreshListView chat = (PullToRefreshListView) detail.findViewById(R.id.listView);
        // Up to three swipes, stopping once a refresh starts; the earlier swipes scroll the list
        // to its top so the last one can pull.
        for (int swipe = 0; swipe < 3 && !chat.isRefreshing(); swipe++) {
            // Measures and lays out the window at 320 by 470 before each swipe, so the touch
            // coordinates fall on laid-out views.
            decor.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 320, 470);
            long t = SystemClock.uptimeMillis();
            // Down at y 20, moves to 60 and 400, then up at 400: a 380 px drag downward.
            float[] ys = {20, 60, 400, 400};
            int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                    MotionEvent.ACTION_UP};
            for (int i = 0; i < ys.length; i++) {
                // Events are spaced 20 ms apart from a single down time, as one gesture.
                MotionEvent event = MotionEvent.obtain(t, t + i * 20, actions[i], 100, ys[i], 0);
                chat.dispatchTouchEvent(event);
                event.recycle();
            }
        }
    }

    /** Posts a comment (a reply when parent >= 0) of the other seeded user to a news item's chat. */
    private static void comment(int newsId, String text, int parent) {
        // A null parent makes a top-level comment; a parent id makes a reply. User "2" posts it.
        Backend.addMessage("2", "news_id", "" + newsId, text, parent >= 0 ? "" + parent : null);
    }

    private static NewDetailActivity openFromFeed(String title) {
        return open(tapFeedRow(title));
    }

    /** As Backend.next, keeping the screen to close it after the test. */
    private static NewDetailActivity open(MainActivity main) {
        // Backend.nextStarted gives the intent main started, checked to target the detail.
        Intent started = Backend.nextStarted(main);
        assertEquals(NewDetailActivity.class.getName(), started.getComponent().getClassName());
        // Screens.open registers the controller, so closeAll can destroy the screen after the
        // test.
        return Screens.open(NewDetailActivity.class, started);
    }

    /** Closes the news screens a test opened. */
    @After
    public void closeScreens() {
        // Destroys the screens the last first, so no detail poll keeps running into the next test.
        Screens.closeAll();
    }

    /** Starts the app and taps the image of the feed row with that title. */
    private static MainActivity tapFeedRow(String title) {
        MainActivity main = startMain();
        tapFeedRow(main, title);
        return main;
    }

    /** Starts the app and waits for the first feed (a later answer would replace another category's). */
    private static MainActivity startMain() {
        // Screens.launch goes through the splash to MainActivity.
        MainActivity main = Screens.launch();
        Screens.waitForFeed(main);
        return main;
    }

    /** Taps the image of the feed row with that title, once the image is on show. */
    private static void tapFeedRow(MainActivity main, final String title) {
        // Rows are looked up by the News item's text, so the test finds the row wherever it sits
        // in the feed.
        final ListView list = ((PullToRefreshListView) main.findViewById(R.id.ptr_layout)).getRefreshableView();
        final View[] image = new View[1];
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The loop stops once the image is found, so a later poll only waits for its click
                // listener.
                for (int i = 0; image[0] == null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                    Object item = list.getItemAtPosition(i);
                    if (item instanceof News && title.equals(((News) item).getText())) {
                        // Builds the row fresh with getView, because the feed row may not be on
                        // screen.
                        image[0] = list.getAdapter().getView(i, null, list).findViewById(R.id.ivLogo);
                    }
                }
                // The image is tapped only once it has a click listener, which comes after the row
                // is bound.
                return image[0] != null && image[0].hasOnClickListeners();
            }
        });
        image[0].performClick();
    }

    private static void tapCategory(MainActivity main, final String name) {
        final Gallery gallery = (Gallery) main.findViewById(R.id.gallery);
        // Holds -1 until the category is found; when two categories share a name, the last one
        // wins.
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
        // Screens.tapItem clicks the item with the view its adapter draws.
        Screens.tapItem(gallery, position[0]);
    }

    private static ListAdapter adapter(NewDetailActivity detail) {
        // Null until the detail has loaded its first content.
        return ((PullToRefreshListView) detail.findViewById(R.id.listView)).getRefreshableView().getAdapter();
    }

    private static View row(NewDetailActivity detail, int position) {
        ListView list = ((PullToRefreshListView) detail.findViewById(R.id.listView)).getRefreshableView();
        // A fresh view from the adapter, not the on-screen child, so rows off screen can be read
        // too.
        return list.getAdapter().getView(position, null, list);
    }

    /** The comment rows, after the pull header (0) and the article (1). */
    private static List<View> rows(NewDetailActivity detail) {
        List<View> out = new ArrayList<View>();
        // Starts at 2 to skip the pull header and the article.
        for (int i = 2; i < adapter(detail).getCount(); i++) {
            out.add(row(detail, i));
        }
        return out;
    }

    private static List<String> messages(NewDetailActivity detail) {
        List<String> out = new ArrayList<String>();
        // Before the adapter exists there are no messages, so waits compare against an empty list
        // instead of failing on null.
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
        // The failure lists the messages on screen, to show what was there instead.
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
            // When the wait fails, assertEquals repeats the comparison, so the failure shows the
            // expected and actual lists.
            assertEquals(list(expected), messages(detail));
        }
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
        // Fetches page 1 as user 2; only top-level messages are matched, with replies nested under
        // "responses".
        JSONArray page = new JSONArray(Backend.api("/world/NewApi/getMsgNew",
                "news_id", "" + newsId, "page", "1", "user_id", "2"));
        for (int i = 0; i < page.length(); i++) {
            if (message.equals(page.getJSONObject(i).getString("message"))) {
                return page.getJSONObject(i);
            }
        }
        // Includes the whole page in the failure to show what the server held.
        throw new AssertionError("no message " + message + " on the server: " + page);
    }
}
