/*
 * Serializable holder for user notification preferences and a logged-in flag. The four
 * notification options are plain ints with no range check, and all accessors use snake_case names,
 * so bean property names match the fields, e.g. notification_comments.
 */
package com.zalvonor.fan10.entities;

import java.io.Serializable;

public class Settings implements Serializable {

    private int notification_comments;
    private int notification_match_reminder;
    private int notification_match_goal;
    private int notification_sound;
    private boolean is_logged;

    public int getNotification_comments() {
        return notification_comments;
    }

    public void setNotification_comments(int notification_comments) {
        this.notification_comments = notification_comments;
    }

    public int getNotification_match_reminder() {
        return notification_match_reminder;
    }

    public void setNotification_match_reminder(int notification_match_reminder) {
        this.notification_match_reminder = notification_match_reminder;
    }

    public int getNotification_match_goal() {
        return notification_match_goal;
    }

    public void setNotification_match_goal(int notification_match_goal) {
        this.notification_match_goal = notification_match_goal;
    }

    public int getNotification_sound() {
        return notification_sound;
    }

    public void setNotification_sound(int notification_sound) {
        this.notification_sound = notification_sound;
    }

    /**
     * Boolean getter named with the is prefix on a field that already starts with is_, so
     * introspection reads the property as is_logged through isIs_logged.
     */
    public boolean isIs_logged() {
        return is_logged;
    }

    public void setIs_logged(boolean is_logged) {
        this.is_logged = is_logged;
    }
}
