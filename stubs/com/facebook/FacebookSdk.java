/* Stand-in for the Facebook SDK's FacebookSdk: keeps the application context and id it is given. */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;
    private static String applicationId;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }
}
