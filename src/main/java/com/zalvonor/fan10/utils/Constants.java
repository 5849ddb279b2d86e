/*
 * Shared compile-time constants: a debug switch, a separator string, key names, a fragment stack
 * name, and integer type codes for items and league rows.
 */
package com.zalvonor.fan10.utils;

public class Constants {
    public static final boolean DEBUG = false;
    public final static String SEPARATORDIVIDER = "!&&XX&&!";

    /**
     * Key names; each must keep distinct text, since equal strings would address the same entry.
     */
    public final static String KEY_COMPRESSED_LEAGUE_BY_AREA = "compressed league by area";
    public final static String KEY_COMPRESSED_FIXTURED = "compressed fixtured";
    public final static String KEY_TABCUP_COMPRESS_GROUPS = "compressed group tab cups";
    public final static String KEY_TABCUP_COMPRESS_MAMTCHES = "compressed matches tabcup";
    public final static String KEY_COMPRESSED_MATCH_DATES_LEAGUES = "compressed match dates";
    public final static String KEY_LEAGUE_DATA_COMPETITION = "league datav2_competition";
    public final static String KEY_NO_FIRSTIME_LEAGUE = "firstime league";
    public final static String KEY_MyFAVORITE_LEAGUE = "my_favorite_league";
    public static final String KEY_MATCH_DEATAIL = "match_detail";
    public final static int MAX_MATCH_PLAYED = 5;

    public static final String STACK_MENU_FRAGMENT = "menu fragment stack";

    /**
     * Item type codes 1 to 5.
     */
    public static final int TYPE_GAME = 1;
    public static final int TYPE_NEWS = 2;
    public static final int TYPE_ROSTER = 3;
    public static final int TYPE_TOPSCORE = 4;
    public static final int TYPE_GROUPS = 5;

    /**
     * League row types start at 11, so they do not overlap the item codes 1 to 5 above.
     */
    public static final int TYPE_LEAGUE_NORMAL = 11;
    public static final int TYPE_LEAGUE_FAVORITE = 12;
    public static final int TYPE_LEAGUE_HEADER = 13;
    /**
     * These reuse the values 1 to 3 of TYPE_GAME, TYPE_NEWS and TYPE_ROSTER, so a bare int alone
     * can't tell the two groups apart.
     */
    public static final int TYPE_CONFEDERATION = 1;
    public static final int TYPE_LEAGUE = 2;
    public static final int TYPE_SEASON = 3;

    public enum Cups {
        AMERICA_CUP, GOLD_CUP
    }

}
