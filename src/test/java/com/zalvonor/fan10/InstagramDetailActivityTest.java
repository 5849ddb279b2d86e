/*
 * Opens the detail screen of team 1001 and waits for its news list to hold a News item of type 8.
 * Tapping that item must start InstagramDetailActivity, which the test then builds from the
 * started Intent. On that screen the picture loads, sharing to Twitter posts the prefilled text
 * once sign-in succeeds, and the close button finishes the screen.
 */
package com.zalvonor.fan10;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.f10.v2.TeamDetailActivityV2;
import com.zalvonor.fan10.entities.News;
import com.zalvonor.fan10.entities.Team;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An Instagram post of a team's news: its picture, share and close. */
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
        synchronized (Backend.serverState()) {
            // Only setup runs inside the lock, so the server's reply can come only after setup has
            // returned.
            teamDetail = Robolectric.buildActivity(TeamDetailActivityV2.class, intent).setup().get();
        }

        final ListView news = (ListView) teamDetail.findViewById(R.id.listView);
        // A one-element array lets the anonymous Callable hand the found position back out,
        // because captured locals must be final.
        final int[] row = {-1};
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The adapter can still be null while the first answer is pending, so the loop
                // ends at once and the poll simply retries.
                for (int i = 0; news.getAdapter() != null && i < news.getAdapter().getCount(); i++) {
                    Object item = news.getItemAtPosition(i);
                    // Items that are not News are skipped by the instanceof check. The first News
                    // item of type 8 wins.
                    if (item instanceof News && ((News) item).getType() == 8) {
                        row[0] = i;
                        return true;
                    }
                }
                return false;
            }
        });
        // The click goes through the list with a view built for that position, and the Intent it
        // starts is read from the team screen's shadow.
        news.performItemClick(news.getAdapter().getView(row[0], null, news), row[0], row[0]);
        Intent started = shadowOf(teamDetail).getNextStartedActivity();
        assertEquals(InstagramDetailActivity.class.getName(), started.getComponent().getClassName());
        InstagramDetailActivity instagram = Robolectric.buildActivity(InstagramDetailActivity.class, started)
                .setup().get();

        final ImageView picture = (ImageView) instagram.findViewById(R.id.ivInstagram);
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A BitmapDrawable shows the downloaded picture has been set on the ImageView.
                return picture.getDrawable() instanceof BitmapDrawable;
            }
        });

        // share on Twitter: sign in on Twitter's page, then the tweet is posted
        instagram.findViewById(R.id.iv_option_actionbar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_twitter).performClick();
        Dialog tweet = ShadowDialog.getLatestDialog();
        // The tweet dialog is prefilled, and exactly that text must later reach the server.
        final String text = ((EditText) tweet.findViewById(R.id.etText)).getText().toString();
        assertEquals("Mira esta noticia en Fan10: C1a2b3c4d5", text);
        tweet.findViewById(R.id.btnAccept).performClick();
        // Accepting leads to Twitter's sign-in page, and the tweet is waited for only after
        // sign-in reports success.
        assertTrue(Screens.signInOnTwitter());
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Backend.tweets().contains(text);
            }
        });

        instagram.findViewById(R.id.btnCloseInstagram).performClick();
        assertTrue(instagram.isFinishing());
    }
}
