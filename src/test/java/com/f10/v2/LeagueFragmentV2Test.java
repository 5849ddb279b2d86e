/*
 * Drives the leagues screen end to end for user "1": it stores that id in shared preferences,
 * opens the leagues tab, and checks the flattened row texts as an area expands and collapses and a
 * league is followed and unfollowed. Each server-driven change is awaited through
 * `Backend.waitFor` before the rows are read. The test ends by reading the followed competitions
 * the server kept for the user.
 */
package com.f10.v2;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.zalvonor.fan10.Backend;
import com.zalvonor.fan10.MainActivity;
import com.zalvonor.fan10.R;
import com.zalvonor.fan10.Screens;
import com.zalvonor.fan10.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LeagueFragmentV2Test {

    @Test
    public void leaguesByAreaCollapseFollowUnfollow() {
        // The backend starts and the user id is written before `Screens.launch`, so the id is
        // already stored when the main screen starts.
        Backend.start();
        // aficionado1 logged in earlier; the server lists Liga Nacional among the leagues he follows
        RuntimeEnvironment.getApplication().getSharedPreferences("Fan10Preferences", Context.MODE_PRIVATE)
                .edit().putString(SplashActivity.USER_ID, "1").commit();
        final MainActivity main = Screens.launch();
        main.findViewById(R.id.btn_ligas).performClick();
        final ListView list = Screens.leagueList(main);
        // A non-null adapter is not enough, because the rows arrive later; five rows means the
        // favourites row plus the four area rows are all in.
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && Screens.rowTexts(list).size() == 5;
            }
        });
        // the first visit shows every area collapsed, under the followed leagues
        assertEquals("[[Favoritas, Liga Nacional], [Países, Mundo], [México], [Norteamérica], [Sudamérica]]",
                Screens.rowTexts(list).toString());
        // Position 2 is México; tapping it inserts its two leagues right after it, taking the list
        // from 5 rows to 7.
        Screens.tapItem(list, 2);
        assertEquals("[[Favoritas, Liga Nacional], [Países, Mundo], [México], [Liga Nacional], [Copa Nacional], "
                + "[Norteamérica], [Sudamérica]]", Screens.rowTexts(list).toString());

        // Position 4 is Copa Nacional under México. Once it is followed, the favourites gain a
        // second row, so Copa Nacional moves to index 1 and Países shifts down.
        star(list, 4).performClick();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Screens.rowTexts(list).get(1).equals("[Copa Nacional]");
            }
        });
        assertEquals(main.getString(R.string.favorite_league_mark_succes), ShadowToast.getTextOfLatestToast());
        // Position 0 is the favourites row holding Liga Nacional; unfollowing it leaves Copa
        // Nacional as the only favourite shown in that row.
        star(list, 0).performClick();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Screens.rowTexts(list).get(0).equals("[Favoritas, Copa Nacional]");
            }
        });
        assertEquals(main.getString(R.string.favorite_league_unmark_succes), ShadowToast.getTextOfLatestToast());
        assertEquals("[[Favoritas, Copa Nacional], [Países, Mundo], [México], [Liga Nacional], [Copa Nacional], "
                + "[Norteamérica], [Sudamérica]]", Screens.rowTexts(list).toString());
        // After one follow and one unfollow, the server must hold exactly one competition id for
        // the user.
        assertEquals("[32]", followed("1"));

        // A second tap on México collapses it again, back to five rows, with the favourites now
        // showing Copa Nacional.
        Screens.tapItem(list, 2);
        assertEquals("[[Favoritas, Copa Nacional], [Países, Mundo], [México], [Norteamérica], [Sudamérica]]",
                Screens.rowTexts(list).toString());
    }

    /** The competition ids the stand-in server keeps as followed by the user. */
    private static String followed(String userId) {
        // The field is turned into text so it can be compared with a bracketed list string.
        return Backend.serverUserField(userId, "competitions").toString();
    }

    private static View star(ListView list, int position) {
        // A new row is built from the adapter with no view to reuse, so it reflects the current
        // item even if the on-screen row is stale.
        View row = list.getAdapter().getView(position, null, list);
        View star = row.findViewById(R.id.iv_favorite);
        // Favourite rows and the league rows under an area carry the star under different ids, so
        // the first id is tried and the second is the fallback.
        return star != null ? star : row.findViewById(R.id.iv_favorite_league);
    }
}
