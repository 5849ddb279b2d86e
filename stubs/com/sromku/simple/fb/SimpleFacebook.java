/* Stand-in for Simple Facebook's SimpleFacebook: login signs in the Facebook stand-in's local test
   identity and answers onLogin on the main thread; publishing answers done (onComplete with a post id)
   on the main thread. */
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.entities.Photo;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

import java.util.ArrayList;
import java.util.List;

public class SimpleFacebook {

    private static SimpleFacebook instance;

    private Activity activity;
    private int postCount;

    public static SimpleFacebook getInstance(Activity activity) {
        getInstance().activity = activity;
        return instance;
    }

    public static SimpleFacebook getInstance() {
        if (instance == null) {
            instance = new SimpleFacebook();
        }
        return instance;
    }

    /**
     * Empty here, while the library passes this result on to the Facebook SDK to finish login.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public AccessToken getAccessToken() {
        return AccessToken.getCurrentAccessToken();
    }

    /**
     * Every Permission is reported granted and none declined, whatever the user does.
     */
    public void login(final OnLoginListener onLoginListener) {
        final List<Permission> granted = new ArrayList<Permission>();
        List<String> values = new ArrayList<String>();
        for (Permission permission : Permission.values()) {
            granted.add(permission);
            values.add(permission.getValue());
        }
        LoginManager.getInstance().logInWithReadPermissions(activity, values);
        final String token = getAccessToken().getToken();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onLoginListener.onLogin(token, granted, new ArrayList<Permission>());
            }
        });
    }

    /**
     * The feed and photo are ignored; each call reports a new numeric post id.
     */
    public void publish(Feed feed, OnPublishListener onPublishListener) {
        answerPublished(onPublishListener);
    }

    public void publish(Photo photo, OnPublishListener onPublishListener) {
        answerPublished(onPublishListener);
    }

    private void answerPublished(final OnPublishListener onPublishListener) {
        postCount++;
        final String postId = String.valueOf(postCount);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onPublishListener.onComplete(postId);
            }
        });
    }
}
