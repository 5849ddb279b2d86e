/*
 * Persists the signed-in user to a private preferences file and publishes it as the current user
 * in ResourcesFan10. saveUser writes the identity, the social-account flag and, when present, four
 * notification settings; loadUser rebuilds a User from the same keys, or publishes null when no id
 * is stored. signOut clears the stored identity and social session values, logs out of Facebook
 * and restarts MainActivity. A separate helper lists the device contacts that have e-mail
 * addresses.
 */
package com.zalvonor.fan10.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.facebook.login.LoginManager;
import com.zalvonor.fan10.MainActivity;
import com.zalvonor.fan10.SplashActivity;
import com.zalvonor.fan10.entities.Contact;
import com.zalvonor.fan10.entities.Settings;
import com.zalvonor.fan10.entities.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the logged-in user in the preferences "Fan10Preferences" and in ResourcesFan10.
 */
public class UserManager {

    /**
     * Same file name as in Utils, which reads and writes its boolean flags in this same
     * preferences file.
     */
    private static final String PREFERENCES = "Fan10Preferences";
    private static final String USER_SOCIAL_ACCOUNT = "userSocialAccount";
    /**
     * Records whether settings were saved, so loadUser can tell missing settings apart from
     * settings whose four values are all zero.
     */
    private static final String USER_HAS_SETTINGS = "userHasSettings";
    // The keys the settings screen writes when the user saves them.
    private static final String NOTIFICATION_COMMENTS = ConstantsDefinitions.SETTINGS_NEW_COMMENTS;
    private static final String NOTIFICATION_MATCH_GOAL = ConstantsDefinitions.SETTINGS_GOAL_SCORED;
    private static final String NOTIFICATION_MATCH_REMINDER = ConstantsDefinitions.SETTINGS_GAME_REMINDER;
    private static final String NOTIFICATION_SOUND = ConstantsDefinitions.SETTINGS_SOUND;

    /**
     * Stores the user and makes it the current one.
     */
    public static void saveUser(User user, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putString(SplashActivity.USER_ID, user.getUserId());
        editor.putString(SplashActivity.USER_NAME, user.getUsername());
        editor.putString(SplashActivity.USER_DISPLAY_NAME, user.getDisplayName());
        editor.putString(SplashActivity.USER_MAIL, user.getEmail());
        editor.putString(SplashActivity.USER_IMG, user.getImg());
        editor.putBoolean(USER_SOCIAL_ACCOUNT, user.isSocialAccount());
        Settings settings = user.getSettings();
        // The flag is written even when settings are absent, which clears a true left by an
        // earlier user so that user's notification values are not loaded for this one.
        editor.putBoolean(USER_HAS_SETTINGS, settings != null);
        if (settings != null) {
            editor.putInt(NOTIFICATION_COMMENTS, settings.getNotification_comments());
            editor.putInt(NOTIFICATION_MATCH_GOAL, settings.getNotification_match_goal());
            editor.putInt(NOTIFICATION_MATCH_REMINDER, settings.getNotification_match_reminder());
            editor.putInt(NOTIFICATION_SOUND, settings.getNotification_sound());
        }
        // commit writes synchronously, so the values are on disk before the user is published to
        // ResourcesFan10 below.
        editor.commit();
        ResourcesFan10.getInstance(context).setUser(user);
    }

    /**
     * Makes the stored user the current one; null when no user id is stored.
     */
    public static void loadUser(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // A missing id reads as the empty string, which the check below treats as no user.
        String userId = preferences.getString(SplashActivity.USER_ID, "");
        User user = null;
        if (userId != null && !userId.isEmpty()) {
            user = new User();
            user.setUserId(userId);
            user.setUsername(preferences.getString(SplashActivity.USER_NAME, ""));
            user.setDisplayName(preferences.getString(SplashActivity.USER_DISPLAY_NAME, ""));
            user.setEmail(preferences.getString(SplashActivity.USER_MAIL, ""));
            user.setImg(preferences.getString(SplashActivity.USER_IMG, ""));
            user.setSocialAccount(preferences.getBoolean(USER_SOCIAL_ACCOUNT, false));
            // Without the flag, the user is rebuilt with no Settings object rather than one filled
            // with the zero defaults.
            if (preferences.getBoolean(USER_HAS_SETTINGS, false)) {
                Settings settings = new Settings();
                settings.setNotification_comments(preferences.getInt(NOTIFICATION_COMMENTS, 0));
                settings.setNotification_match_goal(preferences.getInt(NOTIFICATION_MATCH_GOAL, 0));
                settings.setNotification_match_reminder(preferences.getInt(NOTIFICATION_MATCH_REMINDER, 0));
                settings.setNotification_sound(preferences.getInt(NOTIFICATION_SOUND, 0));
                user.setSettings(settings);
            }
        }
        // Publishes null when nothing is stored, so an earlier in-memory user does not survive a
        // load with no saved id.
        ResourcesFan10.getInstance(context).setUser(user);
    }

    /**
     * A logged-in user: one with a user id.
     */
    /**
     * Forgets the signed-out user: the stored identity, the Twitter and Facebook sessions; then
     * starts MainActivity again and finishes the given screen.
     */
    public static void signOut(Activity activity) {
        // The in-memory user is dropped before the preferences are cleared, so code reading
        // ResourcesFan10 sees no user from here on.
        ResourcesFan10.getInstance(activity).setUser(null);
        SharedPreferences.Editor editor = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        // The keys get empty strings rather than being removed; loadUser reads an empty id the
        // same way as a missing one, as signed out.
        editor.putString(SplashActivity.USER_ID, "");
        editor.putString(SplashActivity.USER_IMG, "");
        editor.putString(SplashActivity.USER_NAME, "");
        editor.putString(SplashActivity.USER_MAIL, "");
        editor.putString("oauth_token", "");
        editor.putString("oauth_token_secret", "");
        editor.putBoolean("isTwitterLogedIn", false);
        editor.putLong("user_id_twitter", 0);
        editor.putString("user_name_twitter", "");
        editor.putString("profile_image_url_twitter", "");
        editor.commit();
        // Facebook logout is best effort. A failure here must not stop the restart.
        try {
            LoginManager.getInstance().logOut();
        } catch (Exception ex) {
        }
        // MainActivity is started before this screen finishes, so the finished screen is replaced
        // rather than just closed.
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }

    public static boolean userValid(User user) {
        // Valid means non-null with a non-empty user id. A user rebuilt by loadUser always passes,
        // and the null set by signOut always fails.
        return user != null && user.getUserId() != null && !user.getUserId().isEmpty();
    }

    /**
     * The device contacts that have an e-mail address, one entry per address.
     */
    public static List<Contact> getNameEmailDetails(Context context) {
        List<Contact> contacts = new ArrayList<Contact>();
        ContentResolver resolver = context.getContentResolver();
        // Querying the e-mail data table gives one row per address, so a contact with two
        // addresses appears twice; rows come in the provider's order because no sort order is
        // passed.
        Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.ADDRESS},
                null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(0);
                    String email = cursor.getString(1);
                    // Rows without an address are skipped, and a missing display name falls back
                    // to the address, so every entry has a non-null name to show and to take an
                    // initial from.
                    if (email != null && !email.isEmpty()) {
                        contacts.add(new Contact(name != null ? name : email, email));
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return contacts;
    }
}
