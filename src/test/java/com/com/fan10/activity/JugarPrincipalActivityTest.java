/*
 * Drives the tilt word game end to end under Robolectric: it opens the category list, picks the
 * first category and steers the game by feeding fake rotation-vector sensor events. Each test
 * builds a fresh instance, so setUp registers a new rotation sensor with the shadow sensor manager
 * and hooks media-player creation into the players list before any screen is built. The sensor,
 * players and MediaInfoProvider set up there are what tilt and sound later read. The tests assert
 * on-screen texts, which sounds started, the end-of-game summary and where the back button leads.
 */
package com.com.fan10.activity;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvonor.fan10.Backend;
import com.zalvonor.fan10.R;
import com.zalvonor.fan10.fragment.CategoriaJugarFragment;
import com.zalvonor.fan10.fragment.JugarPrincipalFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JugarPrincipalActivityTest {

    /** Rotation vectors (x, y, z, w): held level on the forehead, tilted down (right), tilted up (pass). */
    private static final float[] LEVEL = {0.7071f, 0f, 0f, 0.7071f};
    /**
     * The x component is larger than w here, while PASS swaps the two; each vector is about unit
     * length, e.g. 0.86² + 0.5102² ≈ 0.9999.
     */
    private static final float[] RIGHT = {0.86f, 0f, 0f, 0.5102f};
    private static final float[] PASS = {0.5102f, 0f, 0f, 0.86f};

    /**
     * The one rotation sensor every fake event is tagged with; it is created again for each test
     * in setUp.
     */
    private Sensor rotation;
    /**
     * Filled by the create listener in setUp with every MediaPlayer the app makes, in creation
     * order, so sound and the final END check can inspect them.
     */
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

    @Before
    public void setUp() {
        // The backend has to be running before any screen is built, because the categories and
        // words come from it.
        Backend.start();
        rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        // Without this registration the app would find no rotation sensor, and
        // sendSensorEventToListeners would reach no listener.
        sensors().addSensor(rotation);
        // Gives every data source a 1000 ms duration and zero preparation delay, so the shadow
        // players can be prepared and started without a real audio file.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
        // Records each MediaPlayer as it is created; the app's players cannot be reached any other
        // way.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
    }

    /**
     * Looks the shadow up from the application's SensorManager on each call, rather than caching
     * it, so it is always the shadow of the manager the app registers with.
     */
    private ShadowSensorManager sensors() {
        return shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
    }

    private void tilt(float[] values) {
        // Delivers the event synchronously to every listener on the shared sensor manager, so the
        // game reacts before tilt returns; high accuracy is set so the event carries a valid
        // accuracy value.
        sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotation).setValues(values)
                .setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build());
    }

    private static String text(JugarPrincipalActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the state of the first recorded player whose source is the given raw resource, or
     * null if no such player was created yet.
     */
    private ShadowMediaPlayer.State sound(int raw) {
        for (MediaPlayer player : players) {
            if (shadowOf(player).getSourceResId() == raw) {
                return shadowOf(player).getState();
            }
        }
        return null;
    }

    /**
     * The condition passed to Backend.waitFor checks only that a view with the given id is present
     * in the activity.
     */
    private static void waitForView(final JugarPrincipalActivity activity, final int id) {
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(id) != null;
            }
        });
    }

    /** Categories, then the first one's game started level and its first word shown. */
    private JugarPrincipalActivity startGame() {
        // setup() takes the activity through create, start and resume, so the start screen's views
        // exist before jugar is clicked.
        final JugarPrincipalActivity activity = Robolectric.buildActivity(JugarPrincipalActivity.class).setup().get();
        activity.findViewById(R.id.jugar).performClick();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView list = (RecyclerView) activity.findViewById(R.id.categoria);
                // The test expects exactly two category rows, and the assertions below read them
                // by index 0 and 1.
                return list != null && list.getChildCount() == 2;
            }
        });
        RecyclerView categories = (RecyclerView) activity.findViewById(R.id.categoria);
        assertEquals(Arrays.asList("Jugadas"), Backend.texts(categories.getChildAt(0)));
        assertEquals(Arrays.asList("Posiciones"), Backend.texts(categories.getChildAt(1)));
        // The click goes on the image inside the first row, not on the row itself.
        categories.getChildAt(0).findViewById(R.id.ivImagen).performClick();
        waitForView(activity, R.id.pregunta);
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // the words have arrived once the game shows one after the countdown
                tilt(LEVEL);
                // Advancing the main looper 5 simulated seconds runs the pending countdown
                // callbacks; the LEVEL event sent just before it puts the phone in the rest
                // position the game waits for.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
                return text(activity, R.id.pregunta).equals("Chilena");
            }
        });
        return activity;
    }

    @Test
    public void tiltGameScoresAndGoesBackToCategories() {
        JugarPrincipalActivity activity = startGame();
        // A tilt down marks the shown word correct: the question text becomes "Correcto" and the
        // correcto sound is started.
        tilt(RIGHT);
        assertEquals("Correcto", text(activity, R.id.pregunta));
        assertEquals(ShadowMediaPlayer.State.STARTED, sound(R.raw.correcto));
        // Going back to level moves on to the next word, "Penal".
        tilt(LEVEL);
        assertEquals("Penal", text(activity, R.id.pregunta));
        // A tilt up passes the word: the text shows "Incorrecto" and the whistle sound starts.
        tilt(PASS);
        assertEquals("Incorrecto", text(activity, R.id.pregunta));
        assertEquals(ShadowMediaPlayer.State.STARTED, sound(R.raw.whistle));
        tilt(LEVEL);

        // Advancing 61 seconds ends the round; the summary counts 1 hit and 1 pass, and lists
        // Chilena under aciertos and Penal under incorrecto.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("Fin del juego. Aciertos: 1", text(activity, R.id.pregunta));
        assertEquals("Correcto: 1", text(activity, R.id.correctos));
        assertEquals("Pasadas: 1", text(activity, R.id.pasar));
        assertEquals("Chilena", text(activity, R.id.aciertos).trim());
        assertEquals("Penal", text(activity, R.id.incorrecto).trim());

        // Back from the game leads to the categories fragment and must have moved every created
        // player to END, i.e. released, as the loop below checks.
        activity.findViewById(R.id.iv_menu_actionbar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof CategoriaJugarFragment);
        for (MediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
    }

    @Test
    public void heldTiltCountsTheWordOnce() {
        // Two RIGHT events with no LEVEL between them must score only the first word; the later
        // LEVEL then RIGHT scores the second word, so the total is 2.
        JugarPrincipalActivity activity = startGame();
        tilt(RIGHT);
        tilt(RIGHT);
        tilt(LEVEL);
        tilt(RIGHT);
        tilt(LEVEL);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("Fin del juego. Aciertos: 2", text(activity, R.id.pregunta));
        assertEquals("Chilena\nPenal", text(activity, R.id.aciertos).trim());
    }

    @Test
    public void tutorialAndBackToTheStart() {
        // Covers navigation only, with no backend started: the tutorial dialog, then one back
        // press from the game and one from the start screen.
        JugarPrincipalActivity activity = Robolectric.buildActivity(JugarPrincipalActivity.class).setup().get();
        activity.findViewById(R.id.tuturial).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment main = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        // The tutorial is shown as a child fragment of the content fragment under the tag
        // "dialog_fragment", so it is looked up there and not in the activity's manager.
        DialogFragment tutorial = (DialogFragment) main.getChildFragmentManager().findFragmentByTag("dialog_fragment");
        ViewPager pages = (ViewPager) tutorial.getView().findViewById(R.id.myviewpager);
        assertEquals(5, pages.getAdapter().getCount());
        // Only page 0 is checked, because the ViewPager has created views just for the current
        // page and its neighbours.
        ImageView first = (ImageView) pages.getChildAt(0).findViewById(R.id.iv_slide_page);
        assertEquals(R.drawable.image0, shadowOf(first.getDrawable()).getCreatedFromResId());
        tutorial.dismiss();

        // jugar is clicked without waiting for categories to load, since only the back navigation
        // is under test.
        activity.findViewById(R.id.jugar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.iv_menu_actionbar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof JugarPrincipalFragment);
        // Back on the start fragment, the same action-bar button finishes the activity instead of
        // swapping fragments.
        activity.findViewById(R.id.iv_menu_actionbar).performClick();
        assertTrue(activity.isFinishing());
    }
}
