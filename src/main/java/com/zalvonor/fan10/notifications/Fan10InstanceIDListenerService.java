package com.zalvonor.fan10.notifications;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class Fan10InstanceIDListenerService extends InstanceIDListenerService {

    /**
     * Runs when the Instance ID token changes. It restarts registration so the server receives the
     * new token.
     */
    @Override
    public void onTokenRefresh() {
        // Fetch updated Instance ID token and notify our app's server of any changes (if applicable).
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);

    }
}
