/*
 * Robolectric tests of the news section shown when MainActivity starts. They cover the category
 * gallery, each category's feed, the last row that loads more, pull to refresh and a tap on the
 * match row, plus the logged-out and empty cases of My teams. The helpers read the feed through
 * the PullToRefreshListView's inner list and build each row from the adapter with getView. Because
 * the feed arrives after the screen is built, each step waits on Backend.waitFor for an expected
 * headline. setUp starts the Backend before every test; each test sets main before any helper
 * runs.
 */
package com.zalvonor.fan10.fragment;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.f10.login.LandingActivity;
import com.f10.v2.MatchDetailsActivityV2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvonor.fan10.Backend;
import com.zalvonor.fan10.MainActivity;
import com.zalvonor.fan10.R;
import com.zalvonor.fan10.Screens;
import com.zalvonor.fan10.data.ConnectionsWSFan10;
import com.zalvonor.fan10.entities.MatchObject;
import com.zalvonor.fan10.entities.NewsCategory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {

    /**
     * Application context, used for strings and to build a ConnectionsWSFan10 outside any
     * activity.
     */
    private Application app;
    /**
     * Set by each test. list(), rows(), categories() and tapCategory() all read it, so they fail
     * if called before it is set.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** Categories, the feed of each kind, load more, pull to refresh and a match row. */
    @Test
    public void feedOfEachCategoryLoadsMoreRefreshesAndOpensAMatch() throws Exception {
        // User 1 is saved before the activity is built, so the first load already sees a signed-in
        // user.
        Screens.saveUser("1", null, null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForRows("Norte recibe a Sur en el clásico de la jornada 3");
        assertEquals(Arrays.asList("Mis equipos", "Noticias", "Liga Nacional", "Selecciones", "Redes",
                "Global", "Videos"), categories());
        // This headline is not on the first page; it must appear only after load more.
        assertFalse(rows().contains("Atlético Centro presenta su nuevo estadio"));

        ListView list = list();
        // The adapter's last item is the load-more row; for example, with a count of 11 the tapped
        // index is 10.
        int loadMore = list.getAdapter().getCount() - 1;
        Screens.tapItem(list, loadMore);
        waitForRows("Atlético Centro presenta su nuevo estadio");

        // Each category tap reloads the feed, and each wait looks for a headline from that
        // category's feed.
        tapCategory("Global");
        waitForRows("Último entrenamiento antes del clásico");
        tapCategory("Videos");
        waitForRows("Los goles de la primera jornada mundialista");
        tapCategory("Selecciones");
        waitForRows("Argentina supera a Perú en la Copa América");
        tapCategory("Mis equipos");
        waitForRows("Atlético Centro presenta su nuevo estadio");

        ((JSONObject) Backend.serverField("seed")).getJSONArray("news").getJSONObject(0).put("text", "Norte y Sur, listos para el clásico");
        ((PullToRefreshListView) main.findViewById(R.id.ptr_layout)).setRefreshing(true);
        waitForRows("Norte y Sur, listos para el clásico");
        // The refresh must also be finished, not just the rows replaced.
        assertFalse(((PullToRefreshListView) main.findViewById(R.id.ptr_layout)).isRefreshing());

        // Lets layout run so the match row exists as a child of the list for findViewById.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        list.findViewById(R.id.container_item_match).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(MatchDetailsActivityV2.class.getName(), detail.getComponent().getClassName());
        assertEquals(70007, ((MatchObject) detail.getSerializableExtra("match_detail")).getMatchId());
    }

    /** My teams asks a logged-out user to log in; a category without news says so. */
    @Test
    public void myTeamsNeedsALoginAndAnEmptyCategoryShowsTheMessage() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForRows("Norte recibe a Sur en el clásico de la jornada 3");
        tapCategory("Mis equipos");
        // Without a saved user, My teams starts LandingActivity and the feed keeps the previous
        // category's rows.
        assertEquals(LandingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(rows().contains("Norte recibe a Sur en el clásico de la jornada 3"));

        Backend.Reply removed = new Backend.Reply();
        // Deletes team 1002 for user 2 through the app's own connection class. removed.body() is
        // read before going on.
        new ConnectionsWSFan10(app).deleteTeam("2", 1002, removed);
        removed.body();
        // User 2 is saved only after the deletion, so My teams loads for that user and must come
        // back empty.
        Screens.saveUser("2", null, null);
        tapCategory("Mis equipos");
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows().isEmpty();
            }
        });
        // Runs pending main-looper work so the not-found message has been updated before its
        // visibility is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView message = (TextView) main.findViewById(R.id.tv_not_found);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(app.getString(R.string.error_no_news), message.getText().toString());
    }

    private ListView list() {
        return ((PullToRefreshListView) main.findViewById(R.id.ptr_layout)).getRefreshableView();
    }

    /** The texts of every row of the feed, laid out or not. */
    private List<String> rows() {
        ListView list = list();
        List<String> texts = new ArrayList<String>();
        // Starts past the header views, which the adapter also counts. The adapter is rechecked on
        // each pass, so a null adapter gives an empty list.
        for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // A null convertView makes getView build a fresh view for each position, independent
            // of what is on screen.
            texts.addAll(Backend.texts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }

    private void waitForRows(final String text) {
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows().contains(text);
            }
        });
    }

    private List<String> categories() {
        Gallery gallery = (Gallery) main.findViewById(R.id.gallery);
        List<String> names = new ArrayList<String>();
        // Each gallery item is a NewsCategory, and its name is what tapCategory looks up.
        for (int i = 0; gallery.getAdapter() != null && i < gallery.getAdapter().getCount(); i++) {
            names.add(((NewsCategory) gallery.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private void tapCategory(String name) {
        // indexOf gives -1 for an unknown name, and that value goes to tapItem unchanged.
        Screens.tapItem((Gallery) main.findViewById(R.id.gallery), categories().indexOf(name));
    }
}
