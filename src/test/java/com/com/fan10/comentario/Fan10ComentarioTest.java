package com.com.fan10.comentario;

import android.app.Dialog;
import android.content.Intent;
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
import com.zalvonor.fan10.SplashActivity;
import com.zalvonor.fan10.entities.User;
import com.zalvonor.fan10.utils.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** J09: a comment written from a feed row's comment button. */
@RunWith(RobolectricTestRunner.class)
public class Fan10ComentarioTest {

    private static final String NEWS_1 = "Norte recibe a Sur en el clásico de la jornada 3";

    private ActivityController<NewDetailActivity> detailController;

    @Test
    public void commentFromTheFeedShowsInTheNewsDetail() {
        Backend.start();
        User user = new User();
        user.setUserId("1");
        user.setUsername("aficionado1");
        UserManager.saveUser(user, RuntimeEnvironment.getApplication());
        final MainActivity main = startMain();

        feedRow(main, NEWS_1).findViewById(R.id.iv_coments).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(true, dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.etSendMessage)).setText("Comentado desde la portada");
        dialog.findViewById(R.id.btnSend).performClick();

        final Intent[] started = new Intent[1];
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(main).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertFalse(dialog.isShowing());
        assertEquals(NewDetailActivity.class.getName(), started[0].getComponent().getClassName());
        detailController = Robolectric.buildActivity(NewDetailActivity.class, started[0]).setup();
        final NewDetailActivity detail = detailController.get();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListAdapter adapter = ((PullToRefreshListView) detail.findViewById(R.id.listView))
                        .getRefreshableView().getAdapter();
                if (adapter == null) {
                    return false;
                }
                View last = adapter.getView(adapter.getCount() - 1, null, null);
                TextView message = (TextView) last.findViewById(R.id.tvMessagePeople);
                return message != null && "Comentado desde la portada".equals(message.getText().toString());
            }
        });
    }

    @Test
    public void signedOutUserIsSentToLogin() {
        Backend.start();
        MainActivity main = startMain();
        feedRow(main, NEWS_1).findViewById(R.id.iv_coments).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etSendMessage)).setText("Hola");
        dialog.findViewById(R.id.btnSend).performClick();
        assertEquals(LandingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @After
    public void closeDetail() {
        if (detailController != null) {
            detailController.pause().stop().destroy();
        }
    }

    private static MainActivity startMain() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zalvonor.fan10");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        return Backend.next(splash);
    }

    private static View feedRow(final MainActivity main, final String title) {
        final View[] found = new View[1];
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = ((PullToRefreshListView) main.findViewById(R.id.ptr_layout)).getRefreshableView();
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
