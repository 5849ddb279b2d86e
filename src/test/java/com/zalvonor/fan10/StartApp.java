package com.zalvonor.fan10;

import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * The start: does the host's part. Starts the stand-in server, launches the launcher intent and
 * follows the started activities to MainActivity, then prints the texts on screen.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Backend.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zalvonor.fan10");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        final MainActivity main = Backend.next(splash);
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                PullToRefreshListView news = (PullToRefreshListView) main.findViewById(R.id.ptr_layout);
                ListView list = news == null ? null : news.getRefreshableView();
                return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 2;
            }
        });
        for (String text : Backend.texts(main.getWindow().getDecorView())) {
            System.out.println(text);
        }
    }
}
