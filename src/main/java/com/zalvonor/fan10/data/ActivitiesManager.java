package com.zalvonor.fan10.data;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the activities of the login flow (landing, login, sign-up).
 */
public class ActivitiesManager {

    private static final List<Activity> activities = new ArrayList<Activity>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }
}
