/*
 * Checks the comment dialog that opens from a news row's comment icon in the main feed. For a
 * signed-in user, a send while offline leaves the typed text and keeps the button enabled; once
 * the saved network info is put back, a second send closes the dialog and opens the news detail,
 * whose last comment row must show the text. For a signed-out user, a send instead starts the
 * login landing screen. feedRow finds the row by title, and the @After hook closes every screen
 * opened through Screens.
 */
package com.com.fan10.comentario;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.f10.login.LandingActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvonor.fan10.Backend;
import com.zalvonor.fan10.MainActivity;
import com.zalvonor.fan10.NewDetailActivity;
import com.zalvonor.fan10.R;
import com.zalvonor.fan10.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A comment written from a feed row's comment button. */
@RunWith(RobolectricTestRunner.class)
public class Fan10ComentarioTest {

    /**
     * Title of the feed row both tests tap; it has to match the tvTitle text exactly.
     */
    private static final String NEWS_1 = "Norte recibe a Sur en el clásico de la jornada 3";

    @Test
    public void commentFromTheFeedShowsInTheNewsDetail() {
        Backend.start();
        // Saving user "1" before launch makes the dialog send instead of redirecting to login, as
        // signedOutUserIsSentToLogin shows.
        Screens.saveUser("1", "aficionado1", null);
        MainActivity main = Screens.launch();

        feedRow(main, NEWS_1).findViewById(R.id.iv_coments).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(true, dialog.isShowing());
        EditText text = (EditText) dialog.findViewById(R.id.etSendMessage);
        text.setText("Comentado desde la portada");
        // with no connection the comment stays, to be sent again
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so connectivity can be restored for the second send after being cleared.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the app see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        dialog.findViewById(R.id.btnSend).performClick();
        assertEquals("Comentado desde la portada", text.getText().toString());
        assertTrue(dialog.findViewById(R.id.btnSend).isEnabled());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The same dialog and the same typed text are sent again, now online.
        dialog.findViewById(R.id.btnSend).performClick();

        // Backend.nextStarted yields the intent the send started, which must target
        // NewDetailActivity.
        Intent started = Backend.nextStarted(main);
        assertFalse(dialog.isShowing());
        assertEquals(NewDetailActivity.class.getName(), started.getComponent().getClassName());
        final NewDetailActivity detail = Screens.open(NewDetailActivity.class, started);
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListAdapter adapter = ((PullToRefreshListView) detail.findViewById(R.id.listView))
                        .getRefreshableView().getAdapter();
                if (adapter == null) {
                    return false;
                }
                // Only the adapter's last row is checked, because the new comment is expected at
                // the end of the list; a fresh view is built from the adapter rather than read
                // from the screen.
                View last = adapter.getView(adapter.getCount() - 1, null, null);
                TextView message = (TextView) last.findViewById(R.id.tvMessagePeople);
                return message != null && "Comentado desde la portada".equals(message.getText().toString());
            }
        });
    }

    @Test
    public void signedOutUserIsSentToLogin() {
        // No saveUser here, so the app has no signed-in user.
        Backend.start();
        MainActivity main = Screens.launch();
        feedRow(main, NEWS_1).findViewById(R.id.iv_coments).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etSendMessage)).setText("Hola");
        dialog.findViewById(R.id.btnSend).performClick();
        // The intent is read from the activity's shadow right after the click.
        assertEquals(LandingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @After
    public void closeDetail() {
        // Runs after each test, whether it passed or failed, so screens opened in one test do not
        // carry over into the next.
        Screens.closeAll();
    }

    private static View feedRow(final MainActivity main, final String title) {
        // A one-element array carries the matching row out of the anonymous Callable, which can
        // only capture effectively final locals.
        final View[] found = new View[1];
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = ((PullToRefreshListView) main.findViewById(R.id.ptr_layout)).getRefreshableView();
                // Only the list's current child views are searched, i.e. rows that have been laid
                // out, not every adapter item.
                for (int i = 0; i < list.getChildCount(); i++) {
                    TextView tv = (TextView) list.getChildAt(i).findViewById(R.id.tvTitle);
                    if (tv != null && title.equals(tv.getText().toString())) {
                        found[0] = list.getChildAt(i);
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }
}
