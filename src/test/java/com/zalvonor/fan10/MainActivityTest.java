/*
 * Robolectric tests of the main screen's navigation: the side menu with its login and logout, the
 * bottom buttons and the promo banner. Each test starts the Backend, builds MainActivity and
 * checks which fragment Screens.content reports after each tap. The logged-in user is read from
 * shared preferences named Fan10Preferences.
 */
package com.zalvonor.fan10;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.f10.login.LandingActivity;
import com.f10.v2.GoldCupFragmentV2;
import com.f10.v2.LeagueFragmentV2;
import com.f10.v2.MatchFragmentV2;
import com.f10.v2.MyTeamsFragmentV2;
import com.f10.v2.SettingsFragmentV2;
import com.zalvonor.fan10.fragment.ContactFragment;
import com.zalvonor.fan10.fragment.GroupsFragment;
import com.zalvonor.fan10.fragment.InviteFragment;
import com.zalvonor.fan10.fragment.NewsFragment;
import com.zalvonor.fan10.fragment.WorldCupFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Used to read the shared preferences that logout clears.
     */
    private Application app;

    @Before
    public void setUp() {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The menu button opens the side menu; after a login through the teams button it shows the
     * user and log out; each row shows its screen; log out signs out.
     */
    @Test
    public void sideMenuShowsEachOptionsScreenAndLogsOut() {
        // The controller is kept so the screen can be paused during login and resumed afterwards,
        // which is how the menu gets to show the new user.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = controller.get();
        Screens.tapMenuRow(main, "Noticias");
        // Before login the side menu has no "Cerrar sesión" row.
        assertFalse(Screens.rowTexts((ListView) main.findViewById(R.id.lv_menu)).toString().contains("Cerrar sesión"));
        controller.pause();
        Screens.logIn(Screens.openLogin(main, main.findViewById(R.id.btn_equipos)), "aficionado1", "norte123");
        controller.resume();
        assertEquals("Aficionado Norte", Screens.text(main.findViewById(R.id.menu_frame), R.id.tv_user_name_menu));
        // Menu texts and expected fragment classes are index-aligned arrays, and the row text
        // serves as the assertion message.
        String[] rows = {"Partidos", "Mis equipos", "Grupos", "Ligas", "Mundial", "Copa Oro", "Copa América",
                "Invitar amigos", "Configuración", "Contacto", "Noticias"};
        Class<?>[] screens = {MatchFragmentV2.class, MyTeamsFragmentV2.class, GroupsFragment.class, LeagueFragmentV2.class,
                WorldCupFragment.class, GoldCupFragmentV2.class, GoldCupFragmentV2.class, InviteFragment.class,
                SettingsFragmentV2.class, ContactFragment.class, NewsFragment.class};
        for (int i = 0; i < rows.length; i++) {
            Screens.tapMenuRow(main, rows[i]);
            assertEquals(rows[i], screens[i], Screens.content(main).getClass());
            // "Copa Oro" and "Copa América" share GoldCupFragmentV2. They differ only in the
            // competition, which must carry the row's name, id 74 or 75, and the matching cup
            // title.
            if (screens[i] == GoldCupFragmentV2.class) {
                assertEquals(rows[i], ((GoldCupFragmentV2) Screens.content(main)).getCompetition().getName());
                assertEquals(rows[i].equals("Copa Oro") ? 74 : 75,
                        ((GoldCupFragmentV2) Screens.content(main)).getCompetition().getCompetitionId());
                assertEquals(rows[i], ((TextView) main.findViewById(R.id.tv_title_cup)).getText().toString());
            }
        }
        Screens.tapMenuRow(main, "Cerrar sesión");
        // Logging out restarts MainActivity and stores an empty string under USER_ID.
        Intent restart = Backend.next(main).getIntent();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("", app.getSharedPreferences("Fan10Preferences", Context.MODE_PRIVATE)
                .getString(SplashActivity.USER_ID, null));
    }

    /** The bottom menu switches the screens; my teams asks a logged-out user to log in. */
    @Test
    public void bottomMenuSwitchesScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The buttons and the fragments they must show are index-aligned arrays.
        int[] buttons = {R.id.btn_partidos, R.id.btn_ligas, R.id.btn_ivitarAmigos, R.id.btn_noticias};
        Class<?>[] screens = {MatchFragmentV2.class, LeagueFragmentV2.class, InviteFragment.class,
                NewsFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // Idling the main looper lets the fragment change queued by the click take effect
            // before the content is checked.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(screens[i], Screens.content(main).getClass());
        }
        // Logged out, the teams button starts LandingActivity and leaves the news screen in place.
        main.findViewById(R.id.btn_equipos).performClick();
        assertEquals(LandingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(NewsFragment.class, Screens.content(main).getClass());

        // With a saved user, the same button shows the user's teams instead.
        Screens.saveUser("1", "aficionado1", "Aficionado Norte");
        main.findViewById(R.id.btn_equipos).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(MyTeamsFragmentV2.class, Screens.content(main).getClass());
        main.findViewById(R.id.btn_fandivinar).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(SettingsFragmentV2.class, Screens.content(main).getClass());
    }

    /** The promo banner from the server shows with tracking and closes; the ad banner hides. */
    @Test
    public void promoBannerShowsTracksAndCloses() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The banner counts as shown only when its layout is visible and the server has
                // recorded an impression under "principal:2".
                return main.findViewById(R.id.layoutBanner).getVisibility() == View.VISIBLE
                        && ((Map<?, ?>) Backend.serverField("impressions")).containsKey("principal:2");
            }
        });
        assertTrue(shadowOf((WebView) main.findViewById(R.id.bannerFan10)).getLastLoadedUrl()
                .endsWith("url=http://media.matchday.example/banners/principal.png"));
        main.findViewById(R.id.btnBannerFan10).performClick();
        // Tapping the banner opens the promo link.
        assertEquals("http://www.matchday.example/promo", shadowOf(main).getNextStartedActivity().getDataString());
        main.findViewById(R.id.bannerClose).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.layoutBanner).getVisibility());
        // Closing the banner hides it along with the first child of the ad container.
        assertEquals(View.GONE, ((android.view.ViewGroup) main.findViewById(R.id.adViewContainer))
                .getChildAt(0).getVisibility());
    }
}
