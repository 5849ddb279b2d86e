/*
 * Checks the match detail screen. For live match 70007 it checks that the header clock runs, the
 * tabs show the timeline, line-ups and statistics, the banner opens its page, and sharing by mail
 * attaches a non-empty screenshot. For played match 70008 it checks that the screen opens on the
 * summary video. The second test stops the server and feeds `MatchState` values straight into
 * `refreshMatchStatus`, then checks the clock text and visibility for each period and status. The
 * helpers read the clock or a tab's texts after the main looper has been idled or a condition has
 * been waited on.
 */
package com.f10.v2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalvonor.fan10.Backend;
import com.zalvonor.fan10.MainActivity;
import com.zalvonor.fan10.R;
import com.zalvonor.fan10.Screens;
import com.zalvonor.fan10.entities.MatchObject;
import com.zalvonor.fan10.entities.MatchState;
import com.zalvonor.fan10.fragment.MatchPeriod;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MatchDetailsActivityV2Test {

    @Test
    public void liveMatchDetail() {
        Backend.start();
        MainActivity main = Screens.launchShown();
        main.findViewById(R.id.btn_partidos).performClick();
        final MatchDetailsActivityV2 detail = Screens.openMatch(main, 70007);

        // Result header with the running clock.
        final String first = waitForClock(detail, "6[0-9]:[0-9][0-9]");
        assertEquals("[Club Atlético Norte, 1, :, 1, " + first + ", Deportivo Sur]",
                Backend.texts(detail.findViewById(R.id.tabsFragment_result)).toString());
        // Waiting for the text to differ from the first reading shows the clock keeps ticking.
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !clock(detail).equals(first);
            }
        });

        // Timeline, line-ups and statistics tabs.
        tab(detail, R.id.rb_tap_3, "18'", "Club Atlético Norte", "Tomás Rivas");
        tab(detail, R.id.rb_tap_4, "10 Tomás Rivas");
        String stats = tab(detail, R.id.rb_tap_5, "Tarjetas rojas").toString();
        // The whole stats text is the failure message. `endsWith` checks that the red cards row
        // comes last.
        assertTrue(stats, stats.contains("Posesión, 53, 47") && stats.endsWith("Tarjetas rojas, 0, 0]"));

        // The banner opens its page.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layoutBanner).getVisibility());
        detail.findViewById(R.id.btnBannerFan10).performClick();
        Intent banner = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, banner.getAction());
        assertEquals("http://www.matchday.example/promo", banner.getDataString());

        // Share a screenshot by mail.
        detail.findViewById(R.id.container_option_actionbar).performClick();
        // The latest dialog is the share dialog. The mail icon starts a chooser, and the real send
        // intent is carried inside its `EXTRA_INTENT`.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_mail).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // A file length above zero proves a screenshot was written before it was shared.
        assertTrue(new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);

        // A played match with a summary opens on its summary video.
        detail.finish();
        MatchDetailsActivityV2 played = Screens.openMatch(main, 70008);
        // The summary tab is visible for this played match, and idling the looper lets the tab
        // content load before the video's URL is read.
        assertEquals(View.VISIBLE, played.findViewById(R.id.rb_tap_1).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        WebView video = (WebView) played.findViewById(R.id.tabsFragment).findViewById(R.id.video);
        assertEquals("http://mobile.sportsapp.example:9191/cms//partido?clave=video_opta&match_id=70008",
                shadowOf(video).getLastLoadedUrl());
    }

    @Test
    public void clockTextOfEachPeriod() {
        Backend.start();
        // No server: only the states given here reach the header.
        StubServer.stop();
        MatchObject match = new MatchObject();
        match.setMatchId(70007);
        match.setTeam_a("Club Atlético Norte");
        match.setTeam_b("Deportivo Sur");
        // The match is passed in the intent, so the header has teams and a status before any state
        // is applied.
        match.setMatchStatus(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchDetailsActivityV2.class)
                .putExtra("match_detail", match);
        MatchDetailsActivityV2 detail = Screens.show(MatchDetailsActivityV2.class, intent);
        shadowOf(Looper.getMainLooper()).idle();

        // At minute 0 of the first half the clock is hidden rather than showing zero.
        assertEquals(View.GONE, clockAt(detail, 1, MatchPeriod.FIRST_HALF, 0, 0).getVisibility());
        assertTrue(clockAt(detail, 1, MatchPeriod.FIRST_HALF, 30, 0).getText().toString().startsWith("30:0"));
        assertEquals("Medio tiempo", clockAt(detail, 1, MatchPeriod.HALF_TIME, 45, 0).getText().toString());
        // The minute shown is minute plus extra: 45 + 2 gives "47:0…", and 118 + 2 gives "120:0…"
        // further down.
        assertTrue(clockAt(detail, 1, MatchPeriod.SECOND_HALF, 45, 2).getText().toString().startsWith("47:0"));
        assertTrue(clockAt(detail, 1, MatchPeriod.EXTRA_TIME_FIRST_HALF, 95, 0).getText().toString().startsWith("95:0"));
        assertEquals("Descanso del tiempo extra",
                clockAt(detail, 1, MatchPeriod.EXTRA_TIME_BREAK, 105, 0).getText().toString());
        assertTrue(clockAt(detail, 1, MatchPeriod.EXTRA_TIME_SECOND_HALF, 118, 2).getText().toString()
                .startsWith("120:0"));
        assertEquals("Penales", clockAt(detail, 1, MatchPeriod.PENALTIES, 120, 0).getText().toString());
        assertEquals("Final", clockAt(detail, 1, MatchPeriod.FULLTIME, 120, 0).getText().toString());
        // Status 3 shows "Final" even with the `NOT_PLAYED` period.
        assertEquals("Final", clockAt(detail, 3, MatchPeriod.NOT_PLAYED, 90, 0).getText().toString());
        // Status 4 shows "Pospuesto" and keeps the clock visible, even at first half minute 0,
        // which otherwise hides it.
        TextView postponed = clockAt(detail, 4, MatchPeriod.FIRST_HALF, 0, 0);
        assertEquals("Pospuesto", postponed.getText().toString());
        assertEquals(View.VISIBLE, postponed.getVisibility());
    }

    /** Gives the header a match state as the timeline poll does, and returns the clock. */
    private static TextView clockAt(MatchDetailsActivityV2 detail, int status, MatchPeriod period, int minute,
                                    int extra) {
        MatchState state = new MatchState();
        state.setMatchStatus(status);
        state.setPeriod(period);
        state.setMinute(minute);
        state.setMinuteExtra(extra);
        // The looper is idled after the update so any UI work posted by `refreshMatchStatus` has
        // run before the clock is read.
        detail.refreshMatchStatus(state);
        shadowOf(Looper.getMainLooper()).idle();
        return (TextView) detail.findViewById(R.id.tabsFragment_result).findViewById(R.id.tvMatchTime);
    }

    private static String clock(Activity detail) {
        // The clock is looked up inside the result fragment's view, not on the whole activity.
        return ((TextView) detail.findViewById(R.id.tabsFragment_result).findViewById(R.id.tvMatchTime))
                .getText().toString();
    }

    private static String waitForClock(final Activity detail, final String pattern) {
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A null check comes first because the header may not be inflated when waiting
                // begins.
                return detail.findViewById(R.id.tvMatchTime) != null && clock(detail).matches(pattern);
            }
        });
        return clock(detail);
    }

    /** Taps the tab, waits until it shows the texts and returns all it shows. */
    private static List<String> tab(final Activity detail, int button, final String... texts) {
        // The texts are read again after the wait so the caller gets everything the tab shows, not
        // only the awaited ones.
        detail.findViewById(button).performClick();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Backend.texts(detail.findViewById(R.id.tabsFragment)).containsAll(Arrays.asList(texts));
            }
        });
        return Backend.texts(detail.findViewById(R.id.tabsFragment));
    }

    @After
    public void closeScreens() {
        // Closes the screens after each test so none carry into the next.
        Screens.closeAll();
    }
}
