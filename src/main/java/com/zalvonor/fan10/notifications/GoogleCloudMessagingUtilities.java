package com.zalvonor.fan10.notifications;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Push registration helpers: the registration id is kept in the app preferences.
 */
public class GoogleCloudMessagingUtilities {

    private static final String PREFERENCES = "Fan10Preferences";
    private static final String PROPERTY_REG_ID = "registration_id";

    /**
     * Push goes through the GCM client classes, which need nothing more on the device.
     */
    public static boolean checkPlayServices(Activity activity) {
        return true;
    }

    /**
     * The stored registration id, or "" when there is none.
     */
    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
    }

    public static void setRegistrationId(Context context, String regId) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.commit();
    }
}
