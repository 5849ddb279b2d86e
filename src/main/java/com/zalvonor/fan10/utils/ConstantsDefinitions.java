/*
 * Named constants for settings keys, a preferences file name, the YouTube app package name,
 * timeline event codes, news item type codes and a limit on chat message replies.
 */
package com.zalvonor.fan10.utils;

public class ConstantsDefinitions {
    public static final String GROUP_NUMBER = "Group";
    public static final String YOUTUBE_APP_PACKAGE = "com.google.android.youtube";

    /**
     * Settings key names; each text must stay distinct so the settings don't overwrite one
     * another.
     */
    public static final String SETTINGS_GAME_REMINDER = "gameReminder";
    public static final String SETTINGS_NEW_COMMENTS = "newComments";
    public static final String SETTINGS_GOAL_SCORED = "goalScored";
    public static final String SETTINGS_SOUND = "soundActivated";

    public static final String COMMENT_PREFERENCES = "fan10_comment_preferences";

    //Timeline ticket type

    public static final int TIMELINE_GOAL = 1;
    /**
     * Timeline event codes run from 1 to 11 without gaps.
     */
    public static final int TIMELINE_ASSIST = 2;
    public static final int TIMELINE_YELLOW_CARD = 3;
    public static final int TIMELINE_RED_CARD = 4;
    public static final int TIMELINE_OUT = 5;
    public static final int TIMELINE_ENTER = 6;
    public static final int TIMELINE_SECOND_YELLOW_CARD = 7;
    public static final int TIMELINE_PENALTY_GOAL = 8;
    public static final int TIMELINE_PENALTY_SHOTOUT_MISS = 9;
    public static final int TIMELINE_PENALTY_SHOTOUT_GOAL = 10;
    public static final int TIMELINE_OWN_GOAL = 11;


    /**
     * News type codes are not contiguous, and they overlap the timeline codes (8 is both
     * NEWS_TYPE_IMAGE and TIMELINE_PENALTY_GOAL), so only the context tells which group a value
     * belongs to.
     */
    public static final int NEWS_TYPE_IMAGE = 8;
    public static final int NEWS_TYPE_VINE = 4;
    public static final int NEWS_TYPE_YOUTUBE = 3;
    public static final int NEWS_TYPE_MATCH = 20;
    public static final int NEWS_TYPE_FEED = 9;
    public static final int NEWS_TYPE_TWITTER = 7;
    public static final int NEWS_TYPE_VIDEO_OPTA = 21;

    public static final int MAX_CHAT_MESSAGES_REPLIES = 4;

}
