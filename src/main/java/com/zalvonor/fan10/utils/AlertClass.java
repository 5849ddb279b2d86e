/*
 * Shows a message to the user from any thread. On an Activity that is not finishing it opens a
 * dialog whose accept button only closes it, and on any other Context it shows a long toast. The
 * display work is wrapped in a Runnable that runs at once on the main thread and is posted to the
 * main looper otherwise.
 */
package com.zalvonor.fan10.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zalvonor.fan10.R;

/**
 * Message alert with an accept button. It is shown on the main thread; without an Activity
 * (e.g. the application context of a service) the message goes to a toast.
 */
public class AlertClass {

    private AlertClass() {
    }

    public static void showAlert(final String message, final Context context) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    // A finishing activity can no longer host a dialog, so the message is dropped
                    // instead of shown.
                    if (activity.isFinishing()) {
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                } else {
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
            }
        };
        // Comparing loopers tells whether the caller is already on the UI thread; otherwise the
        // work is posted there so views are never touched from a background thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
