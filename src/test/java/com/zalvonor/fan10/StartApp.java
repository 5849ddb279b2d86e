package com.zalvonor.fan10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        MainActivity main = Screens.launch();
        Screens.waitForFeed(main);
        for (String text : Backend.texts(main.getWindow().getDecorView())) {
            System.out.println(text);
        }
    }
}
