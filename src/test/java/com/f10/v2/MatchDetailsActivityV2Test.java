package com.f10.v2;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvonor.fan10.Backend;
import com.zalvonor.fan10.MainActivity;
import com.zalvonor.fan10.R;
import com.zalvonor.fan10.SplashActivity;
import com.zalvonor.fan10.entities.MatchObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MatchDetailsActivityV2Test {

    @Test
    public void liveMatchDetail() throws Exception {
        final MatchDetailsActivityV2 detail = openMatch(70007);
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Backend.texts(detail.findViewById(R.id.tabsFragment_result)).toString().contains("62:0");
            }
        });
        System.out.println(Backend.texts(detail.getWindow().getDecorView()));
        Thread.sleep(2500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println(Backend.texts(detail.getWindow().getDecorView()));
        detail.findViewById(R.id.rb_tap_3).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("TIMELINE " + Backend.texts(detail.findViewById(R.id.tabsFragment)));
        detail.findViewById(R.id.rb_tap_4).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("LINEUP " + Backend.texts(detail.findViewById(R.id.tabsFragment)));
        detail.findViewById(R.id.rb_tap_5).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("STATS " + Backend.texts(detail.findViewById(R.id.tabsFragment)));
        System.out.println("BANNER " + detail.findViewById(R.id.layoutBanner).getVisibility());
    }

    private MatchDetailsActivityV2 openMatch(int matchId) {
        Backend.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zalvonor.fan10");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        final MainActivity main = Backend.next(splash);
        main.findViewById(R.id.btn_partidos).performClick();
        final ListView[] list = new ListView[1];
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                if (!(main.content instanceof MatchFragmentV2) || main.content.getView() == null) {
                    return false;
                }
                list[0] = ((PullToRefreshListView) main.content.getView().findViewById(R.id.ptr_layout))
                        .getRefreshableView();
                return list[0].getChildCount() > 2;
            }
        });
        for (int i = 0; i < list[0].getChildCount(); i++) {
            View row = list[0].getChildAt(i).findViewById(R.id.container_item_match);
            if (row != null && ((MatchObject) row.getTag()).getMatchId() == matchId) {
                row.performClick();
            }
        }
        return Backend.next(main);
    }
}
