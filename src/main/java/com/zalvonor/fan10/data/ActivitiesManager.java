package com.zalvonor.fan10.data;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the activities of the login flow (landing, login, sign-up).
 */
public class ActivitiesManager {

    private static final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

    public static void addActivity(Activity activity) {
        activities.add(new WeakReference<Activity>(activity));
    }
}
