/*
 * Shows a dialog that back presses and outside taps cannot cancel, so its accept button is the
 * only way out. That button sends the user to the app's store listing and then finishes the
 * calling activity.
 */
package com.zalvonor.fan10.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.zalvonor.fan10.R;

/**
 * "New version" alert: it cannot be dismissed; accepting opens the app's store page and closes
 * the screen that showed it.
 */
public class AlertUpdate {

    private AlertUpdate() {
    }

    public static void showAlert(String message, final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String packageName = activity.getPackageName();
                // The market scheme needs a store app installed; when nothing can handle it, the
                // ActivityNotFoundException leads to the web listing for the same package name
                // instead.
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException e) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
                // Runs after either intent, so the outdated screen does not stay usable behind the
                // store page.
                activity.finish();
            }
        });
        builder.show();
    }
}
