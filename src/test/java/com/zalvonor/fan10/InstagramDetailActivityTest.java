package com.zalvonor.fan10;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.f10.v2.TeamDetailActivityV2;
import com.zalvonor.fan10.entities.News;
import com.zalvonor.fan10.entities.Team;
import com.zalvonor.fan10.share.TwitterDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11: an Instagram post of a team's news: its picture, share and close. */
@RunWith(RobolectricTestRunner.class)
public class InstagramDetailActivityTest {

    @Test
    public void instagramRowOfATeamsNewsShowsThePictureSharesAndCloses() throws Exception {
        Backend.start();
        Team team = new Team();
        team.setTeamId(1001);
        team.setTeamName("Club Atlético Norte");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamDetailActivityV2.class);
        intent.putExtra(TeamDetailActivityV2.TEAM_NAME, team);
        TeamDetailActivityV2 teamDetail;
        // the server answers once the screen is on show (a quicker answer is dropped by the tab)
        synchronized (serverState()) {
            teamDetail = Robolectric.buildActivity(TeamDetailActivityV2.class, intent).setup().get();
        }

        final ListView news = (ListView) teamDetail.findViewById(R.id.listView);
        final int[] row = {-1};
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; news.getAdapter() != null && i < news.getAdapter().getCount(); i++) {
                    Object item = news.getItemAtPosition(i);
                    if (item instanceof News && ((News) item).getType() == 8) {
                        row[0] = i;
                        return true;
                    }
                }
                return false;
            }
        });
        news.performItemClick(news.getAdapter().getView(row[0], null, news), row[0], row[0]);
        Intent started = shadowOf(teamDetail).getNextStartedActivity();
        assertEquals(InstagramDetailActivity.class.getName(), started.getComponent().getClassName());
        InstagramDetailActivity instagram = Robolectric.buildActivity(InstagramDetailActivity.class, started)
                .setup().get();

        final ImageView picture = (ImageView) instagram.findViewById(R.id.ivInstagram);
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return picture.getDrawable() instanceof BitmapDrawable;
            }
        });

        // share on Twitter: sign in on Twitter's page, then the tweet is posted
        instagram.findViewById(R.id.iv_option_actionbar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_twitter).performClick();
        Dialog tweet = ShadowDialog.getLatestDialog();
        final String text = ((EditText) tweet.findViewById(R.id.etText)).getText().toString();
        assertEquals("Mira esta noticia en Fan10: C1a2b3c4d5", text);
        tweet.findViewById(R.id.btnAccept).performClick();
        signInOnTwitter();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return tweets().contains(text);
            }
        });

        instagram.findViewById(R.id.btnCloseInstagram).performClick();
        assertTrue(instagram.isFinishing());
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
        HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, connection.getHeaderField("Location")));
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

    /** The stand-in server's state: while a test holds its lock, the server answers nothing. */
    private static Object serverState() throws Exception {
        Field field = StubServer.class.getDeclaredField("state");
        field.setAccessible(true);
        return field.get(null);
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
}
