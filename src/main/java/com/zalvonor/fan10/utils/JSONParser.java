/*
 * Turns JSON from the app's server into entity objects: matches, standings, news, chat threads,
 * groups, users, prediction rounds, polls and more. Each public parse method walks an array or
 * object with the org.json opt or get accessors and builds one entity per element. Several of them
 * share private helpers: parseMatch for match objects, getTimeGTM for reading "yyyy-MM-dd
 * HH:mm:ss" text as UTC and moving it into the device zone, and parseMatchPeriod for periods. The
 * only shared state is the Context given at construction, which is used to fetch localized
 * strings. Error handling differs from method to method. Some skip a bad element, some stop at the
 * first failure and return what they parsed so far, and some let the exception reach the caller.
 */
package com.zalvonor.fan10.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import com.zalvonor.fan10.R;
import com.zalvonor.fan10.entities.Area;
import com.zalvonor.fan10.entities.BeanBanner;
import com.zalvonor.fan10.entities.BeanCategoria;
import com.zalvonor.fan10.entities.BeanFaniela;
import com.zalvonor.fan10.entities.BeanJornada;
import com.zalvonor.fan10.entities.BeanJornadaResultado;
import com.zalvonor.fan10.entities.BeanPalabra;
import com.zalvonor.fan10.entities.BeanPartido;
import com.zalvonor.fan10.entities.BeanResultado;
import com.zalvonor.fan10.entities.ChatMessage;
import com.zalvonor.fan10.entities.Competition;
import com.zalvonor.fan10.entities.DateFan10;
import com.zalvonor.fan10.entities.Encuesta;
import com.zalvonor.fan10.entities.Filter;
import com.zalvonor.fan10.entities.Group;
import com.zalvonor.fan10.entities.League;
import com.zalvonor.fan10.entities.LineUp;
import com.zalvonor.fan10.entities.MatchObject;
import com.zalvonor.fan10.entities.MatchState;
import com.zalvonor.fan10.entities.News;
import com.zalvonor.fan10.entities.NewsCategory;
import com.zalvonor.fan10.entities.Opcion;
import com.zalvonor.fan10.entities.Player;
import com.zalvonor.fan10.entities.Settings;
import com.zalvonor.fan10.entities.Standing;
import com.zalvonor.fan10.entities.Statistics;
import com.zalvonor.fan10.entities.Team;
import com.zalvonor.fan10.entities.TimeLine;
import com.zalvonor.fan10.entities.User;
import com.zalvonor.fan10.entities.VideoEntity;
import com.zalvonor.fan10.entities.VideoNews;
import com.zalvonor.fan10.entities.leagueEntityV2;
import com.zalvonor.fan10.fragment.MatchPeriod;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no parse state between calls apart from the Context, so one instance can serve any number
 * of responses. Every SimpleDateFormat is created inside the method that uses it, so concurrent
 * calls on one instance never share a formatter. The annotation silences the lint check about
 * formatters built without an explicit Locale.
 */
@SuppressLint("SimpleDateFormat")
public class JSONParser {

    /**
     * Used to look up localized strings for player positions and elapsed-time suffixes, and passed
     * to DateParser.getTimeAgo. Methods that reach it need it to be non-null.
     */
    Context context;
    /**
     * One hour in milliseconds: 1000 × 60 × 60 = 3,600,000. The int product fits easily before it
     * widens to long. getElapsedTimeInDays divides by it and then by 24 to get whole days.
     */
    public final static long HOUR = 1000 * 60 * 60;

    public JSONParser(Context context) {
        this.context = context;
    }

    /**
     * Maps each competition entry to a Filter holding its id, name and area id. Non-object
     * elements are skipped. Missing keys give 0 or "" from the opt accessors instead of failing.
     */
    public List<Filter> parseLeagueFilter(JSONArray leagues) {
        List<Filter> filterList = new ArrayList<Filter>();
        for (int i = 0; i < leagues.length(); i++) {
            JSONObject jObj = leagues.optJSONObject(i);
            if (jObj != null) {
                Filter aux = new Filter();

                aux.setId(jObj.optInt("competition_id"));
                aux.setName(jObj.optString("competition_name"));
                aux.setAreaId(jObj.optInt("area_id"));

                filterList.add(aux);
            }
        }
        return filterList;
    }

    /**
     * Unlike the filter parsers, this uses the strict get accessors. An entry that lacks any of
     * its nine keys, or has non-numeric text where an int is expected, throws JSONException. Only
     * that entry is logged and dropped; the later entries still parse.
     */
    public List<BeanBanner> parseBanner(JSONArray reg){
        List<BeanBanner> lst = new ArrayList<>();
        for (int i = 0; i < reg.length(); i++) {
            JSONObject jObj = reg.optJSONObject(i);
            if (jObj != null) {
                try{
                    BeanBanner bean = new BeanBanner();
                    bean.setClave(jObj.getInt("clave"));
                    bean.setClavePixel(jObj.getInt("clave_pixel"));
                    bean.setPosicion(jObj.getInt("posicion"));
                    bean.setNombre(jObj.getString("nombre"));
                    bean.setImagen(jObj.getString("imagen"));
                    bean.setUrl(jObj.getString("url"));
                    bean.setHabilitado(jObj.getString("habilitado"));
                    // Start and end times are handed to Formatear.fecha with the pattern
                    // "yyyy-MM-dd HH:mm", matching text such as "2020-05-10 19:30".
                    bean.setInicio(Formatear.fecha(jObj.getString("inicio"),"yyyy-MM-dd HH:mm"));
                    bean.setTermino(Formatear.fecha(jObj.getString("termino"),"yyyy-MM-dd HH:mm"));

                    lst.add(bean);
                }
                catch (JSONException e){
                    // The catch sits inside the loop, so one malformed banner never hides the
                    // banners after it.
                    Log.e("JSONParser", "Mensaje" + e.getMessage());
                }
            }
        }
        return lst;
    }

    /**
     * Same shape as parseLeagueFilter, but only the season id and name are read.
     */
    public List<Filter> parseSeasonFilter(JSONArray seasons) {
        List<Filter> filterList = new ArrayList<Filter>();
        for (int i = 0; i < seasons.length(); i++) {
            JSONObject jObj = seasons.optJSONObject(i);
            if (jObj != null) {
                Filter aux = new Filter();

                aux.setId(jObj.optInt("season_id"));
                aux.setName(jObj.optString("season_name"));

                filterList.add(aux);
            }
        }
        return filterList;
    }

    /**
     * Stores the gameweek number as the Filter id and keeps the start and end dates as raw
     * strings, without parsing them.
     */
    public List<Filter> parseWeeksFilter(JSONArray weeks) {
        List<Filter> filterList = new ArrayList<Filter>();
        for (int i = 0; i < weeks.length(); i++) {
            JSONObject jObj = weeks.optJSONObject(i);
            if (jObj != null) {
                Filter aux = new Filter();

                aux.setId(jObj.optInt("gameweek"));
                aux.setWeekStart(jObj.optString("start_date"));
                aux.setWeekEnd(jObj.optString("end_date"));

                filterList.add(aux);
            }
        }
        return filterList;
    }


    /**
     * Builds one Standing per row, in input order; ranks and counts are copied from the server
     * without sorting or recomputing. With array true, each element wraps its row under
     * "Standing". With false, the element is the row itself, which is how parseAmericaCupStandings
     * calls it.
     */
    public List<Standing> parseStandings(JSONArray standings, boolean array) {
        List<Standing> standingList = new ArrayList<Standing>();
        for (int i = 0; i < standings.length(); i++) {
            JSONObject jObj = standings.optJSONObject(i);
            if (array) {
                jObj = jObj.optJSONObject("Standing");
            }
            if (jObj != null) {
                Standing aux = new Standing();

                aux.setSeasonId(jObj.optInt("season_id"));
                aux.setRoundId(jObj.optInt("round_id"));
                aux.setTeamId(jObj.optInt("team_id"));
                aux.setAreaId(jObj.optInt("area_id"));
                aux.setRank(jObj.optInt("rank"));
                aux.setMatchesWon(jObj.optInt("matches_won"));
                aux.setMatchesLost(jObj.optInt("matches_lost"));
                aux.setMatchesTotal(jObj.optInt("matches_total"));
                aux.setMatchesDraw(jObj.optInt("matches_draw"));
                aux.setGoalsPro(jObj.optInt("goals_pro"));
                aux.setGoalsAgains(jObj.optInt("goals_against"));
                aux.setPoints(jObj.optInt("points"));
                aux.setRoundName(jObj.optString("round_name"));
                aux.setTeamName(jObj.optString("club_name"));
                aux.setCountryCode(jObj.optString("countrycode"));

                // last_updated can arrive in two forms. As an object with date, timezone_type and
                // timezone, it goes through getDate(JSONObject). As a bare "yyyy-MM-dd HH:mm:ss"
                // string, optJSONObject returns null and the else branch runs. That branch shifts
                // the text from UTC into the device zone and formats it back with the same
                // pattern.
                DateFan10 lastUpdated = null;
                JSONObject date = jObj.optJSONObject("last_updated");
                if (date != null) {
                    lastUpdated = getDate(date);
                } else {
                    lastUpdated = new DateFan10();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date aux1 = getTimeGTM(jObj.optString("last_updated"));
                    lastUpdated.setDate(aux1);
                    lastUpdated.setDateString(sdf.format(aux1));
                }
                if (array) {
                    jObj = standings.optJSONObject(i).optJSONObject("Team");
                }

                aux.setLastUpdated(lastUpdated);

                standingList.add(aux);
            }
        }

        return standingList;
    }

    /**
     * Reads exactly eight fixed keys, "Group A" through "Group H", and ignores any others. There
     * is no try block here. If any of the eight keys is absent, optJSONArray returns null and the
     * loop's length() call throws a NullPointerException to the caller. parseWoldCupMatchesStages
     * catches the same case instead.
     */
    public LinkedHashMap<String, LinkedList<Standing>> parseWorldCupStandings(JSONObject jsonObject) {
        LinkedHashMap<String, LinkedList<Standing>> groups = new LinkedHashMap<>();

        JSONArray standingGroupA = jsonObject.optJSONArray("Group A");
        LinkedList<Standing> listAux = new LinkedList<>();
        for (int i = 0; i < standingGroupA.length(); i++) {
            JSONObject jObj = standingGroupA.optJSONObject(i);
            if (jObj != null) {
                listAux.add(parseWorldStanding(jObj));
            }
        }
        // The LinkedHashMap keeps insertion order, so iteration always yields A to H, whatever
        // order the server used for its keys.
        groups.put("Group A", listAux);

        JSONArray standingGroupB = jsonObject.optJSONArray("Group B");
        listAux = new LinkedList<>();
        for (int i = 0; i < standingGroupB.length(); i++) {
            JSONObject jObj = standingGroupB.optJSONObject(i);
            if (jObj != null) {
                listAux.add(parseWorldStanding(jObj));
            }
        }
        groups.put("Group B", listAux);

        JSONArray standingGroupC = jsonObject.optJSONArray("Group C");
        listAux = new LinkedList<>();
        for (int i = 0; i < standingGroupC.length(); i++) {
            JSONObject jObj = standingGroupC.optJSONObject(i);
            if (jObj != null) {
                listAux.add(parseWorldStanding(jObj));
            }
        }
        groups.put("Group C", listAux);

        JSONArray standingGroupD = jsonObject.optJSONArray("Group D");
        listAux = new LinkedList<>();
        for (int i = 0; i < standingGroupD.length(); i++) {
            JSONObject jObj = standingGroupD.optJSONObject(i);
            if (jObj != null) {
                listAux.add(parseWorldStanding(jObj));
            }
        }
        groups.put("Group D", listAux);

        JSONArray standingGroupE = jsonObject.optJSONArray("Group E");
        listAux = new LinkedList<>();
        for (int i = 0; i < standingGroupE.length(); i++) {
            JSONObject jObj = standingGroupE.optJSONObject(i);
            if (jObj != null) {
                listAux.add(parseWorldStanding(jObj));
            }
        }
        groups.put("Group E", listAux);

        JSONArray standingGroupF = jsonObject.optJSONArray("Group F");
        listAux = new LinkedList<>();
        for (int i = 0; i < standingGroupF.length(); i++) {
            JSONObject jObj = standingGroupF.optJSONObject(i);
            if (jObj != null) {
                listAux.add(parseWorldStanding(jObj));
            }
        }
        groups.put("Group F", listAux);

        JSONArray standingGroupG = jsonObject.optJSONArray("Group G");
        listAux = new LinkedList<>();
        for (int i = 0; i < standingGroupG.length(); i++) {
            JSONObject jObj = standingGroupG.optJSONObject(i);
            if (jObj != null) {
                listAux.add(parseWorldStanding(jObj));
            }
        }
        groups.put("Group G", listAux);

        JSONArray standingGroupH = jsonObject.optJSONArray("Group H");
        listAux = new LinkedList<>();
        for (int i = 0; i < standingGroupH.length(); i++) {
            JSONObject jObj = standingGroupH.optJSONObject(i);
            if (jObj != null) {
                listAux.add(parseWorldStanding(jObj));
            }
        }
        groups.put("Group H", listAux);


        return groups;
    }


    /**
     * Same field mapping as the bare branch of parseStandings, except for last_updated, so a
     * Standing built here has no last-updated date.
     */
    public Standing parseWorldStanding(JSONObject jObj) {
        Standing aux = new Standing();

        aux.setSeasonId(jObj.optInt("season_id"));
        aux.setRoundId(jObj.optInt("round_id"));
        aux.setTeamId(jObj.optInt("team_id"));
        aux.setAreaId(jObj.optInt("area_id"));
        aux.setRank(jObj.optInt("rank"));
        aux.setMatchesWon(jObj.optInt("matches_won"));
        aux.setMatchesLost(jObj.optInt("matches_lost"));
        aux.setMatchesTotal(jObj.optInt("matches_total"));
        aux.setGoalsPro(jObj.optInt("goals_pro"));
        aux.setGoalsAgains(jObj.optInt("goals_against"));
        aux.setPoints(jObj.optInt("points"));
        aux.setMatchesDraw(jObj.optInt("matches_draw"));
        aux.setRoundName(jObj.optString("round_name"));
        aux.setTeamName(jObj.optString("club_name"));
        aux.setCountryCode(jObj.optString("countrycode"));


        return aux;
    }

    /**
     * Builds one User per member object, reading only the username, picture, id and display name.
     */
    public List<User> parseGroupMembers(JSONArray group) {
        List<User> members = new ArrayList<User>();
        for (int i = 0; i < group.length(); i++) {
            JSONObject jObj = group.optJSONObject(i);
            if (jObj != null) {
                User auxUser = new User();
                auxUser.setUsername(jObj.optString("username"));
                auxUser.setImg(jObj.optString("profile_picture"));
                auxUser.setUserId(jObj.optString("id"));
                // isNull is true both for a missing key and for a JSON null. Checking it first
                // stops optString from turning a JSON null into the literal text "null", so
                // members without a display name get "".
                if (!jObj.isNull("display_name"))
                    auxUser.setDisplayName(jObj.optString("display_name", ""));
                else
                    auxUser.setDisplayName("");
                members.add(auxUser);
            }
        }
        return members;
    }

    /**
     * Builds Players whose position text comes from string resources. The raw type and status
     * values are copied as they are.
     */
    public List<Player> parseRouster(JSONArray routers) {
        List<Player> players = new ArrayList<Player>();
        for (int i = 0; i < routers.length(); i++) {
            JSONObject jObj = routers.optJSONObject(i);
            if (jObj != null) {
                Player player = new Player();
                player.setPlayerId(jObj.optInt("player_id"));
                player.setName(jObj.optString("name"));
                // Positions are matched case-insensitively against four English names; for
                // example, "defender" becomes the R.string.defender text. "type" is checked for
                // "Coach" only when none of the four names match. An entry with an unknown
                // position and a non-coach type gets no position at all.
                if (jObj.optString("position") != null)
                    if (jObj.optString("position").equalsIgnoreCase("Goalkeeper")) {
                        player.setPosition(context.getResources().getString(
                                R.string.goalkeeper));
                    } else if (jObj.optString("position").equalsIgnoreCase("Defender")) {
                        player.setPosition(context.getResources().getString(
                                R.string.defender));
                    } else if (jObj.optString("position").equalsIgnoreCase("Midfielder")) {
                        player.setPosition(context.getResources().getString(
                                R.string.midfielder));
                    } else if (jObj.optString("position").equalsIgnoreCase("Attacker")) {
                        player.setPosition(context.getResources().getString(
                                R.string.attacker));
                    } else if (jObj.optString("type").equalsIgnoreCase("Coach")) {
                        player.setPosition(context.getResources().getString(
                                R.string.coach));
                    }
                player.setType(jObj.optString("type"));

                player.setStatus(jObj.optString("status"));
                players.add(player);
            }
        }
        return players;
    }

    /**
     * Copies the account fields from data. settingsObj is optional; when it is null, this method
     * attaches no Settings object to the returned User.
     */
    public User parseUserData(JSONObject data, JSONObject settingsObj) {
        User user = new User();
        user.setEmail(data.optString("email"));
        user.setImg(data.optString("img"));
        user.setLast_login(data.optString("last_login"));
        user.setPassword(data.optString("password"));
        user.setRole(data.optString("role"));
        user.setUsername(data.optString("username"));
        user.setUserId(data.optString("id"));
        // optLong gives 0 when social_id is missing or not numeric.
        user.setSocialId(data.optLong("social_id"));

        if (!data.isNull("display_name"))
            user.setDisplayName(data.optString("display_name", ""));
        else
            user.setDisplayName("");

        Settings settings = null;

        if (settingsObj != null) {
            settings = new Settings();
            settings.setNotification_comments(settingsObj
                    .optInt("notification_comments"));
            settings.setNotification_match_goal(settingsObj
                    .optInt("notification_match_goal"));
            settings.setNotification_match_reminder(settingsObj
                    .optInt("notification_match_reminder"));
            settings.setNotification_sound(settingsObj
                    .optInt("notification_sound"));
            user.setSettings(settings);
        }
        return user;
    }

    /**
     * Turns match events into TimeLine rows with numeric event codes: G=1, AS=2, YC=3, RC=4, SO=5,
     * SI=6, Y2C=7, PG=8, PSM=9, PSG=10, OG=11. Unknown codes leave the event code untouched.
     * Substitutions are paired, so the output can be shorter than the input. A null array gives an
     * empty list.
     */
    public ArrayList<TimeLine> parseMatchTimeLine(JSONArray timelineArray) {
        ArrayList<TimeLine> timelines = new ArrayList<>();
        if (timelineArray != null) {
            for (int i = 0; i < timelineArray.length(); i++) {
                JSONObject jObj = timelineArray.optJSONObject(i);
                if (jObj != null) {
                    TimeLine timeline = new TimeLine();
                    timeline.setTeamId(jObj.optInt("team_id"));
                    timeline.setPerson(jObj.optString("person"));
                    timeline.setMinute(jObj.optInt("minute"));
                    timeline.setMinuteExtra(jObj.optInt("minute_extra"));
                    // optString gives "" for a missing code, and "" matches none of the branches
                    // below.
                    String code = jObj.optString("event_code");

                    if (code.equalsIgnoreCase("G")) {
                        timeline.setEventCode(1);
                    } else if (code.equalsIgnoreCase("AS")) {
                        timeline.setEventCode(2);
                    } else if (code.equalsIgnoreCase("YC")) {
                        timeline.setEventCode(3);
                    } else if (code.equalsIgnoreCase("RC")) {
                        timeline.setEventCode(4);
                    } else if (code.equalsIgnoreCase("SI")) {
                        // For an SI row, the row's own person is the incoming player; the outgoing
                        // player is looked up in the next element.
                        timeline.setEventCode(6);

                        timeline.playerIn = timeline.getPerson();
                        // optJSONObject returns null past the end of the array, so the last
                        // element simply finds no partner.
                        JSONObject jObjAux = timelineArray.optJSONObject(i + 1);
                        if (jObjAux != null) {
                            // Pairing only happens when the next code is exactly "SO" and both
                            // events share team_id. This comparison is case-sensitive, unlike the
                            // outer checks. Otherwise playerOut stays unset and the next element
                            // is handled on its own.
                            if ((i + 1) < timelineArray.length() && jObjAux.optString("event_code") != null) {
                                if (jObjAux.optString("event_code").equals("SO")) {
                                    if (timeline.getTeamId() == jObjAux.optInt("team_id")) {
                                        timeline.playerOut = jObjAux.optString("person");
                                        // Moving i forward here, on top of the loop's own step,
                                        // skips the partner so it is not emitted again as its own
                                        // row. Example: [SI P1 team 7, SO P2 team 7, G P3 team 7]
                                        // gives two rows: code 6 with P1 in and P2 out, then code
                                        // 1 for P3.
                                        i = i + 1;
                                    }
                                }
                            }
                        }

                    } else if (code.equalsIgnoreCase("SO")) {
                        // Mirror of the SI case. The SO row's person is the outgoing player, and a
                        // following same-team "SI" supplies playerIn. A pair that starts with SO
                        // keeps code 5; a pair that starts with SI keeps code 6.
                        timeline.setEventCode(5);


                        timeline.playerOut = timeline.getPerson();
                        JSONObject jObjAux = timelineArray.optJSONObject(i + 1);
                        if (jObjAux != null){
                            if ((i + 1) < timelineArray.length() && jObjAux.optString("event_code") != null) {
                                if (jObjAux.optString("event_code").equals("SI")) {
                                    if (timeline.getTeamId() == jObjAux.optInt("team_id")) {
                                        timeline.playerIn = jObjAux.optString("person");
                                        i = i + 1;
                                    }
                                }
                            }
                        }
                    } else if (code.equalsIgnoreCase("Y2C")) {
                        timeline.setEventCode(7);
                    } else if (code.equalsIgnoreCase("PG")) {
                        timeline.setEventCode(8);
                    } else if (code.equalsIgnoreCase("PSM")) {
                        timeline.setEventCode(9);
                    } else if (code.equalsIgnoreCase("PSG")) {
                        timeline.setEventCode(10);
                    } else if (code.equalsIgnoreCase("OG")){
                        timeline.setEventCode(11);
                    }


                    timelines.add(timeline);
                }
            }
        }
        return timelines;
    }

    /**
     * A null object returns a MatchState with nothing set. Missing numeric keys default to 0 and
     * missing text keys to "".
     */
    public MatchState parseMatchState(JSONObject object) {
        MatchState state = new MatchState();

        if (object != null) {
            try {
                state.setIsLive(object.optString("is_live", ""));
                state.setMinute(object.optInt("minute", 0));
                state.setMinuteExtra(object.optInt("minute_extra", 0));
                // The period goes through parseMatchPeriod, so a missing or unknown value becomes
                // MatchPeriod.NOT_PLAYED.
                state.setPeriod(parseMatchPeriod(object.optString("match_period", "")));

                // Goals sit in a nested "goals" object. When that object is absent, the goal
                // setters are not called at all. Penalties are read from the top level either way.
                JSONObject goals = object.optJSONObject("goals");
                if (goals != null) {
                    state.setTeamAGoals(goals.optInt("team_a", 0));
                    state.setTeamBGoals(goals.optInt("team_b", 0));
                }
                state.setTeamAPenalties(object.optInt("team_a_penalties", 0));
                state.setTeamBPenalties(object.optInt("team_b_penalties", 0));

                // An empty status sets 0. The text is then compared case-insensitively: Played=3,
                // Fixture=2, Playing=1, Postponed=4, Cancelled=6. Any other non-empty text, such
                // as "Suspended", leaves the status at MatchState's initial value.
                String status = object.optString("status");
                if (status == null || status.isEmpty()) {
                    state.setMatchStatus(0);
                }
                if (status.equalsIgnoreCase("Played")) {
                    state.setMatchStatus(3);
                } else if (status.equalsIgnoreCase("Fixture")) {
                    state.setMatchStatus(2);
                } else if (status.equalsIgnoreCase("Playing")) {
                    state.setMatchStatus(1);
                } else if (status.equalsIgnoreCase("Postponed")) {
                    state.setMatchStatus(4);
                } else if (status.equalsIgnoreCase("Cancelled")) {
                    state.setMatchStatus(6);
                }
            } catch (Exception e) {
                // An exception ends parsing here. Fields set before the failing step are kept;
                // later ones keep their initial values.
                Log.e("JSONParser", "Error parsing match state");
            }
        }

        return state;
    }

    /**
     * Compares the text case-insensitively with each constant's getPeriod value, in declaration
     * order, and returns the first match. Null or no match returns NOT_PLAYED.
     */
    private MatchPeriod parseMatchPeriod(String matchPeriod) {
        if (matchPeriod != null) {
            for (MatchPeriod period : MatchPeriod.values()) {
                if (period.getPeriod().equalsIgnoreCase(matchPeriod))
                    return period;
            }
        }
        return MatchPeriod.NOT_PLAYED;
    }

    /**
     * Parses a JSON array string of chat messages and flattens every reply thread. Afterwards each
     * top-level message holds one list of all its nested replies in depth-first order, and each
     * reply has its own responses set to null. Example: if B answers A and C answers B, then
     * A.responses becomes [B, C].
     */
    public LinkedList<ChatMessage> parseChatMessages(String strMessages) {
        LinkedList<ChatMessage> messages = parseChatMessagesList(strMessages);

        if (messages != null) {
            for (ChatMessage aux : messages) {

                if (aux.getResponses() != null) {
                    LinkedList<ChatMessage> resposnese = new LinkedList<>();
                    // The flat list is fully collected before any reply's responses are cleared.
                    // Clearing first would cut off the deeper levels that mergeResponses still has
                    // to visit.
                    mergeResponses(aux, resposnese);
                    for (ChatMessage resposne : resposnese) {
                        resposne.setResponses(null);
                    }

                    aux.setResponses(resposnese);
                }

            }
        }

        List<ChatMessage> twitterToRemoveList = new ArrayList<>();

        // For each TWITTER message with a non-empty image, the first other message (with a
        // different id) sharing its social id supplies the text. Both social ids must be non-null.
        // Only top-level messages are searched.
        for (ChatMessage messageTwitter : messages) {
            if (messageTwitter.getType() == ChatMessage.MessageType.TWITTER) {
                if (messageTwitter.getImg() != null && !messageTwitter.getImg().isEmpty()) {
                    for (ChatMessage aux : messages) {
                        if (aux.getSocialId() != null && messageTwitter.getSocialId() != null) {
                            if (aux.getSocialId().equals(messageTwitter.getSocialId()) && aux.getId() != messageTwitter.getId()) {
                                twitterToRemoveList.add(aux);
                                messageTwitter.setMessage(aux.getMessage());
                                break;
                            }
                        }
                    }
                }
            }
        }

        return messages;
    }

    /**
     * Appends aux's replies in pre-order, so each reply is directly followed by its own
     * sub-replies. Each nesting level uses one more stack frame.
     */
    private void mergeResponses(ChatMessage aux, LinkedList<ChatMessage> responses) {
        for (ChatMessage response : aux.getResponses()) {
            responses.add(response);
            if (response.getResponses() != null) {
                mergeResponses(response, responses);
            }
        }
    }

    /**
     * Reads one message per object element. A JSONException ends the loop and returns the messages
     * parsed so far; an unparsable input string therefore gives an empty list. Other runtime
     * errors are not caught here, for example a NullPointerException from a missing timestamp
     * object, and they reach the caller.
     */
    private LinkedList<ChatMessage> parseChatMessagesList(String strMessages) {
        LinkedList<ChatMessage> messages = new LinkedList<>();
        try {
            JSONArray dataMessages = new JSONArray(strMessages);
            for (int i = 0; i < dataMessages.length(); i++) {
                JSONObject message = dataMessages.optJSONObject(i);
                if (message != null) {
                    ChatMessage aux = new ChatMessage();

                    aux.setId(message.optInt("id"));
                    aux.setUserId(message.optString("user_id"));
                    aux.setUserName(message.optString("username"));
                    if (!message.isNull("display_name"))
                        aux.setDisplayName(message.optString("display_name", ""));
                    else
                        aux.setDisplayName("");
                    aux.setProfilePic(message.optString("profile_picture"));
                    aux.setMessage(message.optString("message"));
                    aux.setImg(message.optString("img"));
                    aux.setLikes(message.optInt("likes", 0));
                    aux.setSocialId(message.optString("social_id"));
                    aux.setSocialName(message.optString("social_name"));
                    aux.setSocialTitle(message.optString("title"));
                    aux.setSocialImage(message.optString("social_name"));
                    // A missing parent becomes -1 rather than 0.
                    aux.setParentMessageId(message.optInt("parent", -1));

                    // Any non-zero yourLike value, not only 1, marks the message as liked.
                    if (message.optInt("yourLike", 0) == 0) {
                        aux.setLiked(false);
                    } else {
                        aux.setLiked(true);
                    }

                    // Types 0–4 map to NORMAL, TWITTER, INSTAGRAM, YOUTUBE and VINE. A missing
                    // type counts as 0. Any other number leaves the message type unset.
                    int type = message.optInt("type", 0);
                    if (type == 0) {
                        aux.setType(ChatMessage.MessageType.NORMAL);
                    } else if (type == 1) {
                        aux.setType(ChatMessage.MessageType.TWITTER);
                    } else if (type == 2) {
                        aux.setType(ChatMessage.MessageType.INSTAGRAM);
                    } else if (type == 3) {
                        aux.setType(ChatMessage.MessageType.YOUTUBE);
                    } else if (type == 4) {
                        aux.setType(ChatMessage.MessageType.VINE);
                    }

                    // Replies are parsed by calling the public parseChatMessages on the nested
                    // array's text, so each level is already flattened before it is attached here.
                    JSONArray responses = message.optJSONArray("responses");
                    if (responses != null) {
                        aux.setResponses(parseChatMessages(responses.toString()));
                    }

                    // Reporter user ids are stored as strings; for example, user_id 42 becomes
                    // "42". Without a Flags array the report list is never set. A flag element
                    // that is not an object throws JSONException and ends the whole message loop.
                    JSONArray flags = message.optJSONArray("Flags");
                    ArrayList<String> userRports = new ArrayList<>();
                    if (flags != null) {
                        for (int r = 0; r < flags.length(); r++) {
                            userRports.add("" + flags.getJSONObject(r).optInt("user_id"));
                        }
                        aux.setUserReports(userRports);
                    }

                    // DATE
                    JSONObject dateMessage = message.optJSONObject("timestamp");
                    // The timestamp's date text goes through DateParser.getDateGMT and is
                    // formatted back with this pattern. timezone and timezone_type are copied
                    // unchanged.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date aux1 = DateParser.getDateGMT(dateMessage
                            .optString("date"));
                    DateFan10 messageDate = new DateFan10();
                    messageDate.setDate(aux1);
                    messageDate.setDateString(sdf.format(aux1));
                    messageDate.setTimezone(dateMessage.optString("timezone"));
                    messageDate.setTimezoneType(dateMessage
                            .optInt("timezone_type"));
                    aux.setMessageDate(messageDate);

                    messages.add(aux);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return messages;
    }

    /**
     * Builds one News per element via getNews. The try wraps the whole loop, so the first element
     * that throws ends parsing; an element with no date object is one example. The items before it
     * are returned. A null array gives an empty list.
     */
    public ArrayList<News> parseNews(JSONArray newsArray) {
        ArrayList<News> newsPieces = new ArrayList<News>();
        if (newsArray != null) {
            try {
                for (int i = 0; i < newsArray.length(); i++) {
                    News news = getNews(newsArray.optJSONObject(i));
                    newsPieces.add(news);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return newsPieces;

    }

    /**
     * Maps the type text to a numeric code, case-insensitively: twitt=7, feed=9, image=8,
     * youtube=3, vine=4, partido=20. Any other text leaves the type at News's initial value and
     * the switch falls to default, so only the provider image and the date get set.
     */
    private News getNews(JSONObject newsData) {
        News news = new News();
        String type = newsData.optString("type", "");

        if (type != null && type.equalsIgnoreCase("twitt")) {
            news.setType(7);
        } else if (type != null && type.equalsIgnoreCase("feed")) {
            news.setType(9);
        } else if (type != null && type.equalsIgnoreCase("image")) {
            news.setType(8);
        } else if (type != null && type.equalsIgnoreCase("youtube")) {
            news.setType(3);
        } else if (type != null && type.equalsIgnoreCase("vine")) {
            news.setType(4);
        } else if (type != null && type.equalsIgnoreCase("partido")) {
            news.setType(20);
        }

        // Read for every kind, before the switch, with "" as the default.
        news.setImagenProveedor(newsData.optString("imagen_proveedor",""));
        // Each kind reads its own keys, and one source key often fills several fields. For code 7,
        // author goes into author, content and provider, and idstr goes into both idStr and link.
        switch (news.getType()) {
            case 7://TWITTER
                news.setIdStr(newsData.optString("idstr", ""));
                news.setText(newsData.optString("text", ""));
                news.setAuthor(newsData.optString("author", ""));
                news.setContent(newsData.optString("author", ""));
                news.setLink(newsData.optString("idstr", ""));
                news.setProvider(newsData.optString("author", ""));
                news.setImage(newsData.optString("img", ""));
                news.setImgFull(newsData.optString("profile_image_url", ""));
                news.setIcon(newsData.optString("profile_image_url", ""));
                String twitVideo = newsData.optString("video");
                // A tweet with a video is re-typed to 4 after its tweet fields are filled, and its
                // link is replaced by the video address. The type change happens inside case 7, so
                // the code-4 branch never runs for it.
                if (twitVideo == null || twitVideo.equals("")) {
                    news.setVideo(false);
                } else {
                    news.setVideo(true);
                    news.setLink(newsData.optString("video", ""));
                    news.setType(4);
                }
                news.setLogo(R.drawable.ic_twitter);
                news.setId(newsData.optInt("id", -1));
                news.comments = newsData.optInt("messages_count",0);
                break;
            case 8://INSTAGRAM
                news.setIdStr(newsData.optString("idstr", ""));
                news.setText(newsData.optString("text", ""));
                news.setAuthor(newsData.optString("author", ""));
                news.setContent(newsData.optString("author", ""));
                news.setLink(newsData.optString("idstr", ""));
                news.setProvider(newsData.optString("author", ""));
                news.setImage(newsData.optString("full", ""));
                news.setImgFull(newsData.optString("full", ""));
                news.setImgLow(newsData.optString("low", ""));
                news.setIcon(newsData.optString("icon", ""));
                news.setInstagramUser(newsData.optString("instagram_user", ""));
                news.setLogo(R.drawable.ic_instagram);
                break;
            case 3://YOUTUBE
                news.setIdStr(newsData.optString("idstr", ""));
                news.setText(newsData.optString("text", ""));
                news.setAuthor(newsData.optString("author", ""));
                news.setContent(newsData.optString("text", ""));
                news.setImgFull(newsData.optString("full", ""));
                news.setImgLow(newsData.optString("low", ""));
                news.setIcon(newsData.optString("icon", ""));
                news.setLink(newsData.optString("link", ""));
                news.setImage( newsData.optString("low", ""));
                news.setIcon(newsData.optString("low", ""));
                news.setId(newsData.optInt("id", -1));
                news.comments = newsData.optInt("messages_count",0);
                news.setLogo(R.drawable.ic_youtube);
                news.setVideo(true);
                break;
            case 4://VINE
                news.setIdStr(newsData.optString("idstr", ""));
                news.setText(newsData.optString("text", ""));
                news.setAuthor(newsData.optString("author", ""));
                news.setContent(newsData.optString("text", ""));
                news.setImgFull(newsData.optString("full", ""));
                news.setImgLow(newsData.optString("low", ""));
                news.setImage( newsData.optString("low", ""));
                news.setIcon(newsData.optString("low", ""));
                news.setLink(newsData.optString("link", ""));
                news.setId(newsData.optInt("id", -1));
                news.comments = newsData.optInt("messages_count",0);
                news.setLogo(R.drawable.ic_vine);
                news.setVideo(true);
                break;
            case 9://FEED
                news.setIdStr(newsData.optString("idstr", ""));
                news.setText(newsData.optString("text", ""));
                news.setAuthor(newsData.optString("author", ""));
                news.setContent(newsData.optString("content", ""));
                news.setLink(newsData.optString("link", ""));
                news.setProvider(newsData.optString("provider", ""));
                news.setImage(newsData.optString("img", ""));
                news.setIcon( newsData.optString("icon", ""));
                news.setId(newsData.optInt("id", -1));
                news.comments = newsData.optInt("messages_count",0);
                // The video value is expected as two parts joined by ";". For example, "abc;xyz"
                // gives embed code "abc" and pcode "xyz". Any other number of parts sets neither
                // field, and errors in this step are swallowed.
                if (!newsData.isNull("video")) {
                    try {
                        String aux = newsData.optString("video");
                        if (aux.isEmpty() == false){
                            String[] videoInfo = aux.split(";");
                            if (videoInfo != null) {
                                if (videoInfo.length == 2) {
                                    news.setVideoEmbedCode(videoInfo[0]);
                                    news.setVideoPCode(videoInfo[1]);
                                }
                            }
                        }
                    }catch (Exception e){

                    }
                }
                break;
            // A match item's headline is "team_a VS team_b". The item also carries a full
            // MatchObject built by parseMatch from the same JSON object.
            case 20://MATCH
                news.setImgLow(newsData.optString("team_a_img"));
                news.setImgFull(newsData.optString("team_b_img"));
                news.setId(newsData.optInt("id"));
                news.setText(newsData.optString("team_a") + " VS " + newsData.optString("team_b"));

                news.setMatch(parseMatch(newsData));
                break;
            default:
                break;
        }

        // Match items are dated by match_date; every other kind, including unknown ones, needs a
        // "date" object. getDate throws if the chosen object is absent.
        if (news.getType() == 20) {
            news.setDate(getDate(newsData.optJSONObject("match_date")));
        } else {
            news.setDate(getDate(newsData.optJSONObject("date")));
        }

        return news;
    }

    /**
     * Reads a {date, timezone_type, timezone} object. The date text is treated as UTC, moved into
     * the device zone by getTimeGTM, and formatted back into dateString. timezone_type goes
     * through Integer.parseInt, so a missing or non-numeric value throws NumberFormatException.
     */
    private DateFan10 getDate(JSONObject date) {
        DateFan10 date10 = new DateFan10();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = date.optString("date");
        Date aux = getTimeGTM(dateString);
        Date fecha = getDate(dateString);

        date10.setDate(aux);
        date10.setDateString(sdf.format(aux));
        date10.setTimezoneType(Integer.parseInt(date
                .optString("timezone_type")));
        date10.setTimezone(date.optString("timezone"));
        return date10;
    }

    /**
     * An element with a non-empty invites array is replaced by one Group per invitation, each
     * marked as an invite. Other elements become one regular Group each. Example: [{invites:[x,
     * y]}, {id:5}] gives three groups: two invites, then group 5.
     */
    public List<Group> parseGroups(JSONArray groupsArray) {
        List<Group> groups = new ArrayList<>();
        Group currentGroup;
        try {
            for (int i = 0; i < groupsArray.length(); i++) {
                currentGroup = new Group();
                JSONObject groupData = groupsArray.optJSONObject(i);

                JSONArray invitations = groupData.optJSONArray("invites");
                // A failure outside parseGroup, such as a non-object element, is caught by the
                // outer try and ends the loop.
                if (invitations != null && invitations.length() > 0) {
                    for (int j = 0; j < invitations.length(); j++) {
                        currentGroup = parseGroup(invitations.optJSONObject(j), true);
                        groups.add(currentGroup);
                    }
                } else {
                    currentGroup = parseGroup(groupData, false);
                    groups.add(currentGroup);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groups;
    }

    /**
     * Errors inside are caught and the partly filled Group is returned.
     */
    public Group parseGroup(JSONObject groupData, boolean invite) {
        Group group = new Group();
        try {
            group.setCreator(groupData.optString("creator"));
            group.setCreatorId(groupData.optString("creator_id"));
            group.setGroupId(groupData.optInt("id"));
            group.setGroupName(groupData.optString("name"));
            group.setGroupImage(groupData.optString("image"));
            group.setComments(groupData.optInt("comments"));
            group.setUsers(groupData.optInt("users"));
            group.setInvite(invite);

            // Only the first element of the match array becomes the live match, and only when it
            // is a non-empty object.
            JSONArray matches = groupData.optJSONArray("match");
            if (matches != null && matches.length() > 0) {
                JSONObject matchData = matches.optJSONObject(0);
                if (matchData != null && matchData.length() > 0) {
                    group.setLiveMatch(parseMatch(matchData));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return group;
    }

    /**
     * For each team, the last match date goes through DateParser.getDateGMT and is turned into
     * relative text by DateParser.getTimeAgo with the Context. Any exception ends the loop and
     * returns the teams parsed so far; a non-object element is one example.
     */
    public List<Team> parseTeams(JSONArray teams) {
        List<Team> teamsList = new ArrayList<>();
        Team currentTeam;
        try {
            for (int i = 0; i < teams.length(); i++) {
                currentTeam = new Team();
                JSONObject teamData = teams.optJSONObject(i);

                currentTeam.setDomesticLeague(teamData.optString("domestic_league"));
                currentTeam.setTeamId(teamData.optInt("team_id"));
                currentTeam.setTeamName(teamData.optString("team_name"));
                // combined_id defaults to 0 when absent.
                currentTeam.conbinedID = teamData.optInt("combined_id",0);

                JSONObject lastMatch = teamData.optJSONObject("last_match");
                if (lastMatch != null) {

                    String dateString = lastMatch.optString("date");
                    DateFan10 lastMatchDate = new DateFan10();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    Date aux = DateParser.getDateGMT(dateString);
                    String elapsedTime = DateParser.getTimeAgo(aux, context);

                    currentTeam.setMatchMonthAgo(elapsedTime);

                    lastMatchDate.setDate(aux);
                    lastMatchDate.setDateString(sdf.format(aux));
                    lastMatchDate.setTimezone(lastMatch.optString("timezone"));
                    lastMatchDate.setTimezoneType(lastMatch.optInt("timezone_type"));

                    currentTeam.setLastMatch(lastMatchDate);

                }
                teamsList.add(currentTeam);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return teamsList;
    }

    /**
     * Gives the distance between date and now as whole days when under 31, otherwise as whole
     * 30-day months, followed by the localized suffix. The sign is dropped, so past and future
     * dates read the same. Example: 45 days gives 45 / 30 = 1 and the month_ago text; 30 days
     * stays 30 with the days_ago text.
     */
    public String timeElapsedFromDate(Date date) {
        String aux = new String();
        int elapsedTime = 0;

        Date todayDate = new Date();
        elapsedTime = getElapsedTimeInDays(date, todayDate);
        if (elapsedTime < 0)
            elapsedTime = elapsedTime * (-1);
        if (elapsedTime < 31) {
            aux = elapsedTime + " " + context.getResources().getString(R.string.days_ago);
        } else {
            elapsedTime = elapsedTime / 30;
            aux = elapsedTime + " " + context.getResources().getString(R.string.month_ago);
        }
        return aux;
    }

    /**
     * Whole days from toDate to fromDate, truncated toward zero by integer division; the result is
     * negative when fromDate is earlier. Example: 36 hours apart gives 129,600,000 / 3,600,000 /
     * 24 = 1. The int cast holds for spans under about 5.8 million years.
     */
    public int getElapsedTimeInDays(final Date fromDate, final Date toDate) {
        final long elapsedTime = fromDate.getTime() - toDate.getTime();
        return (int) (elapsedTime / HOUR / 24);
    }

    /**
     * The try surrounds the whole loop, so a non-object element throws, ends parsing, and returns
     * the categories before it.
     */
    public List<NewsCategory> parseNewsCategories(JSONArray newsCategories) {
        List<NewsCategory> categories = new ArrayList<>();
        NewsCategory category;
        try {
            for (int i = 0; i < newsCategories.length(); i++) {
                category = new NewsCategory();

                JSONObject categoryData = newsCategories.optJSONObject(i);

                category.setCategoryId(categoryData.optInt("category_id"));
                category.setName(categoryData.optString("name"));
                category.setOrder(categoryData.optInt("order"));

                categories.add(category);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return categories;
    }

    /**
     * Same loop-wide error handling as parseNewsCategories: the first element that throws ends the
     * list.
     */
    public List<BeanCategoria> parseCategorias(JSONArray categorias){
        List<BeanCategoria> lst = new ArrayList<>();
        BeanCategoria bean;
        try{
            for (int i = 0; i < categorias.length(); i++) {
                bean = new BeanCategoria();

                JSONObject categoryData = categorias.optJSONObject(i);

                bean.setClave(categoryData.optInt("clave"));
                bean.setNombre(categoryData.optString("nombre"));
                bean.setImagen(categoryData.optString("imagen"));
                bean.setOrden(categoryData.optInt("orden"));

                lst.add(bean);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return lst;
    }

    /**
     * Each round's matches come from a "partidos" array read with the strict accessor. A round
     * without that array throws, ends parsing, and leaves only the earlier rounds. Dates use
     * "dd-MM-yyyy HH:mm", e.g. "10-05-2020 19:30". parseJornadasResultado reads the same keys with
     * "yyyy-MM-dd HH:mm" instead.
     */
    public List<BeanJornada> parseJornadas(JSONArray jornadas){
        List<BeanJornada> lst = new ArrayList<>();
        BeanJornada bean;
        try{
            for (int i = 0; i < jornadas.length(); i++) {
                bean = new BeanJornada();
                JSONObject jornadaData = jornadas.optJSONObject(i);

                bean.setClave(jornadaData.optInt("clave"));
                bean.setClaveFaniela(jornadaData.optInt("fan_cve"));
                bean.setNombre(jornadaData.optString("nombre"));
                bean.setTermina(Formatear.fecha(jornadaData.optString("termina"),"dd-MM-yyyy HH:mm"));
                bean.setInicia(Formatear.fecha(jornadaData.optString("inicia"),"dd-MM-yyyy HH:mm"));
                bean.setLimite(Formatear.fecha(jornadaData.optString("limite"),"dd-MM-yyyy HH:mm"));
                // Defaults when absent: aciertos 0, editar "N", actual "N".
                bean.setAciertos(jornadaData.optInt("aciertos",0));
                bean.setEditar(jornadaData.optString("editar","N"));
                bean.setActual(jornadaData.optString("actual","N"));
                bean.setPartidos(parsePartidos(jornadaData.getJSONArray("partidos")));

                lst.add(bean);

            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return lst;
    }

    /**
     * Dates use "dd-MM-yyyy HH:mm". resultado and pronostico default to "-" when absent, and the
     * goal counts default to 0.
     */
    public List<BeanPartido> parsePartidos(JSONArray partidos){
        List<BeanPartido> lst = new ArrayList<>();
        BeanPartido bean;
        try{
            for (int i = 0; i < partidos.length(); i++) {
                bean = new BeanPartido();
                JSONObject partidoData = partidos.optJSONObject(i);

                bean.setMatchId(partidoData.optLong("match_id"));
                bean.setClaveJornada(partidoData.optInt("jor_fan_cve"));
                bean.setNombre(partidoData.optString("nombre"));
                bean.setFecha(Formatear.fecha(partidoData.optString("fecha"),"dd-MM-yyyy HH:mm"));
                bean.setTeamA(partidoData.optString("team_a"));
                bean.setTeamB(partidoData.optString("team_b"));
                bean.setTeamImgA(partidoData.optString("team_a_img"));
                bean.setTeamImgB(partidoData.optString("team_b_img"));
                bean.setTeamIdA(partidoData.optString("team_a_id"));
                bean.setTeamIdB(partidoData.optString("team_b_id"));
                bean.setResultado(partidoData.optString("resultado","-"));
                bean.setArea(partidoData.optString("area"));
                bean.setEstatus(partidoData.optString("estatus"));
                bean.setCompetition(partidoData.optString("competition"));
                bean.setGolTeamA(partidoData.optInt("gol_team_a"));
                bean.setGolTeamB(partidoData.optInt("gol_team_b"));
                bean.setPronostico(partidoData.optString("pronostico","-"));

                lst.add(bean);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return lst;
    }

    /**
     * Same header fields as parseJornadas, but the dates use "yyyy-MM-dd HH:mm". Each round's
     * "resultados" array is required; a missing one stops the loop with only the earlier rounds
     * returned.
     */
    public List<BeanJornadaResultado> parseJornadasResultado(JSONArray resultados){
        List<BeanJornadaResultado> lst = new ArrayList<>();
        BeanJornadaResultado bean;

        try{
            for (int i = 0; i < resultados.length(); i++) {
                bean = new BeanJornadaResultado();
                JSONObject resultData = resultados.optJSONObject(i);

                bean.setClave(resultData.optInt("clave"));
                bean.setClaveFaniela(resultData.optInt("fan_cve"));
                bean.setNombre(resultData.optString("nombre"));
                bean.setTermina(Formatear.fecha(resultData.optString("termina"),"yyyy-MM-dd HH:mm"));
                bean.setInicia(Formatear.fecha(resultData.optString("inicia"),"yyyy-MM-dd HH:mm"));
                bean.setLimite(Formatear.fecha(resultData.optString("limite"),"yyyy-MM-dd HH:mm"));
                bean.setResultados(parseResultados(resultData.getJSONArray("resultados")));

                lst.add(bean);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return lst;
    }

    /**
     * Plain field copy, with score fields defaulting to 0. A non-object element ends the loop.
     */
    public  List<BeanResultado> parseResultados(JSONArray resultados) {
        List<BeanResultado> lst = new ArrayList<>();
        BeanResultado bean;

        try {
            for(int i = 0; i < resultados.length(); i++){
                bean = new BeanResultado();
                JSONObject resultData = resultados.optJSONObject(i);

                bean.setId(resultData.optLong("id"));
                bean.setClaveJornada(resultData.optInt("jor_fan_cve"));
                bean.setNombre(resultData.optString("nombre"));
                bean.setJornada(resultData.optString("jornada"));
                bean.setPuntos(resultData.optInt("puntos"));
                bean.setAcumulado(resultData.optInt("acumulado"));
                bean.setImagen(resultData.optString("imagen"));

                lst.add(bean);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return lst;
    }

    /**
     * The word comes from the "palabra" key. The category key is spelled "clave_Categoria" with a
     * capital C, and JSON keys are case-sensitive.
     */
    public List<BeanPalabra> parsePalabras(JSONArray palabras){
        List<BeanPalabra> lst = new ArrayList<>();
        BeanPalabra bean;

        try{
            for (int i = 0; i < palabras.length(); i++) {
                bean = new BeanPalabra();
                JSONObject palabraData = palabras.optJSONObject(i);

                bean.setClave(palabraData.optInt("clave"));
                bean.setClaveCategoria(palabraData.optInt("clave_Categoria"));
                bean.setNombre(palabraData.optString("palabra"));
                bean.setImagen(palabraData.optString("imagen"));
                bean.setOrden(palabraData.optInt("orden"));

                lst.add(bean);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return lst;
    }

    /**
     * Unlike most list parsers here, each element is parsed inside its own try, so one bad element
     * is skipped without losing the rest. A null array gives an empty list.
     */
    @SuppressLint("SimpleDateFormat")
    public LinkedList<MatchObject> parseMatchs(JSONArray matchs, boolean array) {
        LinkedList<MatchObject> matchList = new LinkedList<MatchObject>();
        if (matchs == null)
            return matchList;
        for (int i = 0; i < matchs.length(); i++) {
            try {
                JSONObject jObj = matchs.optJSONObject(i);
                // With array true, each element wraps its match under "Matche".
                // parseAmericaCupMatches passes false because its arrays already hold bare
                // matches.
                if (array){
                    jObj = jObj.optJSONObject("Matche");
                }

                MatchObject aux = parseMatch(jObj);

                if (aux != null) {
                    matchList.add(aux);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return matchList;
    }

    /**
     * Uses the same eight fixed keys as parseWorldCupStandings, but inside one try. A missing key,
     * for example "Group E", throws at that point, and the returned map holds only groups A to D.
     */
    public LinkedHashMap<String, ArrayList<MatchObject>> parseWoldCupMatchesStages(JSONObject jsonObject) {
        LinkedHashMap<String, ArrayList<MatchObject>> groups = new LinkedHashMap<>();
        try {
            JSONArray groupMatchesA = jsonObject.optJSONArray("Group A");
            ArrayList<MatchObject> listAux = new ArrayList<>();
            for (int i = 0; i < groupMatchesA.length(); i++) {
                JSONObject jObj = groupMatchesA.optJSONObject(i);
                MatchObject aux = parseMatch(jObj);
                if (aux != null)
                    listAux.add(aux);
            }
            groups.put("Group A", listAux);

            JSONArray groupMatchesB = jsonObject.optJSONArray("Group B");
            listAux = new ArrayList<>();
            for (int i = 0; i < groupMatchesB.length(); i++) {
                JSONObject jObj = groupMatchesB.optJSONObject(i);
                MatchObject aux = parseMatch(jObj);
                if (aux != null)
                    listAux.add(aux);
            }
            groups.put("Group B", listAux);

            JSONArray groupMatchesC = jsonObject.optJSONArray("Group C");
            listAux = new ArrayList<>();
            for (int i = 0; i < groupMatchesC.length(); i++) {
                JSONObject jObj = groupMatchesC.optJSONObject(i);
                MatchObject aux = parseMatch(jObj);
                if (aux != null)
                    listAux.add(aux);
            }
            groups.put("Group C", listAux);

            JSONArray groupMatchesD = jsonObject.optJSONArray("Group D");
            listAux = new ArrayList<>();
            for (int i = 0; i < groupMatchesD.length(); i++) {
                JSONObject jObj = groupMatchesD.optJSONObject(i);
                MatchObject aux = parseMatch(jObj);
                if (aux != null)
                    listAux.add(aux);
            }
            groups.put("Group D", listAux);

            JSONArray groupMatchesE = jsonObject.optJSONArray("Group E");
            listAux = new ArrayList<>();
            for (int i = 0; i < groupMatchesE.length(); i++) {
                JSONObject jObj = groupMatchesE.optJSONObject(i);
                MatchObject aux = parseMatch(jObj);
                if (aux != null)
                    listAux.add(aux);
            }
            groups.put("Group E", listAux);

            JSONArray groupMatchesF = jsonObject.optJSONArray("Group F");
            listAux = new ArrayList<>();
            for (int i = 0; i < groupMatchesF.length(); i++) {
                JSONObject jObj = groupMatchesF.optJSONObject(i);
                MatchObject aux = parseMatch(jObj);
                if (aux != null)
                    listAux.add(aux);
            }
            groups.put("Group F", listAux);

            JSONArray groupMatchesG = jsonObject.optJSONArray("Group G");
            listAux = new ArrayList<>();
            for (int i = 0; i < groupMatchesG.length(); i++) {
                JSONObject jObj = groupMatchesG.optJSONObject(i);
                MatchObject aux = parseMatch(jObj);
                if (aux != null)
                    listAux.add(aux);
            }
            groups.put("Group G", listAux);

            JSONArray groupMatchesH = jsonObject.optJSONArray("Group H");
            listAux = new ArrayList<>();
            for (int i = 0; i < groupMatchesH.length(); i++) {
                JSONObject jObj = groupMatchesH.optJSONObject(i);
                MatchObject aux = parseMatch(jObj);
                if (aux != null)
                    listAux.add(aux);
            }
            groups.put("Group H", listAux);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return groups;
    }

    /**
     * Reads the single array stored under the empty key and returns it under that same key, so
     * callers get the same map shape as the grouped version.
     */
    public LinkedHashMap<String, ArrayList<MatchObject>> parseWoldCupMatchesNoGroups(JSONObject jsonObject) {
        LinkedHashMap<String, ArrayList<MatchObject>> groups = new LinkedHashMap<>();
        try {
            JSONArray groupMatches = jsonObject.optJSONArray("");
            ArrayList<MatchObject> listAux = new ArrayList<>();
            for (int i = 0; i < groupMatches.length(); i++) {
                JSONObject jObj = groupMatches.optJSONObject(i);
                MatchObject aux = parseMatch(jObj);
                if (aux != null)
                    listAux.add(aux);
            }
            groups.put("", listAux);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groups;
    }

    /**
     * Each element pairs a Season object, which carries round_name, with a "Matche" array; both
     * are read strictly. Matches in each round are sorted by dateString, ascending. Rounds are
     * keyed by name in input order, and a repeated name replaces the earlier list. The first
     * failure stops at that round.
     */
    public LinkedHashMap<String, ArrayList<MatchObject>> parseAmericaCupMatches(JSONArray matches) {
        LinkedHashMap<String, ArrayList<MatchObject>> roundMatches = new LinkedHashMap<>();
        ArrayList<ArrayList<MatchObject>> matchesToArrange = new ArrayList<>();
        try {
            for (int i = 0; i < matches.length(); i++) {
                JSONObject jObj = matches.optJSONObject(i);
                JSONObject seasonObj = jObj.getJSONObject("Season");
                JSONArray matchesArray = jObj.getJSONArray("Matche");

                LinkedList<MatchObject> matchstAux = parseMatchs(matchesArray, false);
                ArrayList<MatchObject> listAux = new ArrayList<>();
                for (MatchObject match : matchstAux) {
                    listAux.add(match);
                }

                // The fixed-width "yyyy-MM-dd HH:mm:ss" text makes string order equal time order,
                // so "2020-05-09 21:00:00" sorts before "2020-05-10 02:00:00".
                Collections.sort(listAux, new Comparator<MatchObject>() {
                    public int compare(MatchObject m1, MatchObject m2) {
                        return m1.getMatchDate().getDateString().compareTo(m2.getMatchDate().getDateString());
                    }
                });

                roundMatches.put(seasonObj.getString("round_name"), listAux);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return roundMatches;
    }

    /**
     * Each key holding an array becomes "Group " + key, so "A" gives "Group A". The array is
     * parsed with parseStandings in bare form, and non-array values are ignored. Map order follows
     * the order in which JSONObject.keys yields the keys.
     */
    public LinkedHashMap<String, LinkedList<Standing>> parseAmericaCupStandings(JSONObject jsonObject) {
        LinkedHashMap<String, LinkedList<Standing>> groups = new LinkedHashMap<>();
        try {
            Iterator<String> it = jsonObject.keys();
            String key;
            while (it.hasNext()) {
                key = it.next();
                if (jsonObject.get(key) instanceof JSONArray) {
                    List<Standing> groupAux = parseStandings(jsonObject.getJSONArray(key), false);
                    LinkedList<Standing> groupStandings = new LinkedList<>();
                    for (Standing aux : groupAux) {
                        groupStandings.add(aux);
                    }
                    groups.put("Group " + key, groupStandings);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groups;
    }

    // Parsing methods to obtain a Match
    private MatchObject parseMatch(JSONObject jObj) {
        // Any exception is caught at the end, and the partly filled object is still returned,
        // never null. Example: an empty comments value makes Integer.parseInt throw at that line.
        // Events, competition, confederation, gameweek id, competition id, round, period and video
        // then stay unset, while the date, ids, teams and goals are filled.
        MatchObject aux = new MatchObject();
        try {
            String matchTime = jObj.optString("match_time");
            JSONObject dateMatchJsonObj = jObj.optJSONObject("match_date");
            String matchDateString = null;
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            final SimpleDateFormat sdfNoTime =new SimpleDateFormat("yyyy-MM-dd");
            // match_date is required. When it is absent this line throws and the returned object
            // has no fields set.
            String dateValue = dateMatchJsonObj.optString("date");
            if (dateValue != null) {
                // SimpleDateFormat.parse reads only the leading date and ignores the rest of the
                // text, so "2020-05-10 00:00:00" becomes "2020-05-10".
                matchDateString = sdfNoTime.format(sdfNoTime.parse(dateValue));

                // The day is joined with match_time and read as a UTC string. For example,
                // "2020-05-10" + " " + "19:30:00" parses. With an empty match_time the full date
                // value is used without a zone shift, as in parseLeague.
                Date dat = (matchTime == null || matchTime.isEmpty())
                        ? getTimeGTM(dateValue, matchTime)
                        : getTimeGTM(matchDateString + " " + matchTime);
                String matchStatus = jObj.optString("status");//어떤 경기인지 판별하는것이다
                // An empty status sets 0. The text is then compared case-insensitively: Played=3,
                // Fixture=2, Playing=1, Postponed=4, Cancelled=6. Other text leaves the status
                // unset.
                if (matchStatus == null || matchStatus.isEmpty()) {
                    aux.setMatchStatus(0);
                }
                if (matchStatus.equalsIgnoreCase("Played")) {
                    aux.setMatchStatus(3);
                } else if (matchStatus.equalsIgnoreCase("Fixture")) {
                    aux.setMatchStatus(2);
                } else if (matchStatus.equalsIgnoreCase("Playing")) {
                    aux.setMatchStatus(1);
                } else if (matchStatus.equalsIgnoreCase("Postponed")) {
                    aux.setMatchStatus(4);
                } else if (matchStatus.equalsIgnoreCase("Cancelled")) {
                    aux.setMatchStatus(6);
                }

                DateFan10 matchAux = new DateFan10();
                matchAux.setDate(dat);

                // When getTimeGTM returns null, format throws here, and the ids, teams and later
                // fields stay unset. A match_time without seconds, such as "19:30", makes the
                // joined text unparsable.
                matchAux.setDateString(sdf.format(dat));
                        // timezone_type goes through Integer.parseInt, so a missing value throws
                        // at this point.
                        matchAux.setTimezoneType(Integer.parseInt(dateMatchJsonObj
                        .optString("timezone_type")));
                matchAux.setTimezone(dateMatchJsonObj.optString("timezone"));

                // Shows "-" when the server sends no time. Otherwise it shows the local time of
                // day of the converted date; for 19:30 UTC on a UTC−6 device this gives
                // "13:30:00".
                if(matchTime == null || matchTime.isEmpty())
                    aux.setMatch_time("-");

                else
                aux.setMatch_time(getFormatedDate(dat));


                aux.setMatchDate(matchAux);

            } else {
                DateFan10 matchAux = new DateFan10();

                matchAux.setDateString("");

                matchAux.setTimezoneType(0);
                matchAux.setTimezone("");

                aux.setMatchDate(matchAux);
            }

            aux.setResumen(jObj.optString("resumen"));
            Log.e("JSONParser", " Resumen " + jObj.optString("match_id") + " " + jObj.optString("resumen") + "fin");

            // Ids go through Integer.parseInt, so a missing or non-numeric match_id, season_id or
            // team id throws and leaves the later fields unset.
            aux.setMatchId(Integer
                    .parseInt(jObj.optString("match_id")));
            aux.setSeasonId(Integer.parseInt(jObj.optString("season_id")));

            if (jObj.optString("season_name") != null
                    && !jObj.optString("season_name").equalsIgnoreCase("null")) {
                aux.setSeason_name(jObj.optString("season_name"));
            } else {
                aux.setSeason_name(" ");
            }


            aux.setTeam_a(jObj.optString("team_a"));
            // Goal, penalty, minute and event counts treat an empty or missing value as 0;
            // non-numeric text still throws.
            aux.setTeam_a_goals(jObj.optString("team_a_goals")
                    .equalsIgnoreCase("") ? 0 : Integer.parseInt(jObj
                    .optString("team_a_goals")));
            aux.setTeam_a_id(Integer.parseInt(jObj.optString("team_a_id")));

            aux.setTeamA_penalties(jObj.optString("team_a_penalties").equalsIgnoreCase("") ? 0 :
                    Integer.parseInt(jObj.optString("team_a_penalties")));
            aux.setTeam_b(jObj.optString("team_b"));
            aux.setTeam_b_goals(jObj.optString("team_b_goals")
                    .equalsIgnoreCase("") ? 0 : Integer.parseInt(jObj
                    .optString("team_b_goals")));
            aux.setTeam_b_id(Integer.parseInt(jObj.optString("team_b_id")));

            aux.setTeam_b_penalties(jObj.optString("team_b_penalties").equalsIgnoreCase("") ? 0 :
                    Integer.parseInt(jObj.optString("team_b_penalties")));
            aux.setGameweek(jObj.optString("gameweek"));
            aux.setMinutes(jObj.optString("minute").equalsIgnoreCase("") ? 0 : Integer.parseInt(jObj.optString("minute")));
            aux.setMinutesExtra(jObj.optString("minute_extra").equalsIgnoreCase("") ? 0 : Integer.parseInt(jObj.optString("minute_extra")));
            aux.setComments(Integer.parseInt(jObj.optString("comments")));
            aux.setEvents(jObj.optString("events").equalsIgnoreCase("") ? 0 : Integer.parseInt(jObj.optString("events")));
            aux.setGsmSeasonId(jObj.optInt("gsm_season_id"));
            aux.setCompetition(jObj.optString("competition"));
            aux.setConfederation(jObj.optString("confederation"));

            aux.setGameweekId(jObj.optInt("gameweek_id"));
            aux.setCompetitionId(jObj.optInt("competition_id"));
            aux.setRoundName(jObj.optString("round_name"));
            aux.setPeriod(parseMatchPeriod(jObj.optString("match_period", "")));

            // Any non-zero video_enable turns video on. Only then are the player id, the channel
            // id and the start and end date objects read, and those objects must be present.
            aux.setVideoEnabled(jObj.optInt("video_enable") == 0 ? false : true);

            if (aux.isVideoEnabled()) {
                aux.setVideoPlayerId(jObj.optString("video_player_id"));
                aux.setVideoChannelId(jObj.optString("video_channel_id"));

                DateFan10 dateVideoStart = getDateFromVideo(jObj.optJSONObject("video_start"), sdf);
                DateFan10 dateVideoEnd = getDateFromVideo(jObj.optJSONObject("video_end"), sdf);

                aux.setVideoStartDate(dateVideoStart);
                aux.setVideoEndDate(dateVideoEnd);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return aux;
    }

    /**
     * Reads a {date, timezone_type, timezone} object and shifts the date from UTC into the device
     * zone. A null object throws, and timezone_type goes through Integer.parseInt.
     */
    private DateFan10 getDateFromVideo(JSONObject video, final SimpleDateFormat sdf) {
        String dateVideo = video.optString("date");
        if (dateVideo != null){
            Date dateAux = getTimeGTM(dateVideo);
            DateFan10 videoDate = new DateFan10();
            videoDate.setDate(dateAux);
            videoDate.setDateString(sdf.format(dateAux));
            videoDate.setTimezoneType(Integer.parseInt(video
                    .optString("timezone_type")));
            videoDate.setTimezone(video.optString("timezone"));
            return videoDate;
        }
        else{
            DateFan10 videoDate = new DateFan10();

            videoDate.setDateString("");
            videoDate.setTimezoneType(0);
            videoDate.setTimezone("");
            return videoDate;
        }
    }

    /**
     * Parses matchDate as a full "yyyy-MM-dd HH:mm:ss" local value. When a time "HH:mm:ss" is
     * given, it replaces the parsed time of day and the result is shifted by the zone offset, as
     * in getTimeGTM(String). With an empty time, the parsed value is returned without a shift. A
     * parse failure is printed and gives null. A time with fewer than three parts, or with
     * non-numbers, throws, because only ParseException is caught.
     */
    private Date getTimeGTM(String matchDate, String matchTime) {
        TimeZone tz = TimeZone.getDefault();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        long timeToAdd = 0;
        try {
            date = sdf.parse(matchDate);
            if (matchTime != null && !matchTime.isEmpty()) {
                String[] hour = matchTime.split(":");
                date.setHours(Integer.parseInt(hour[0]));
                date.setMinutes(Integer.parseInt(hour[1]));
                date.setSeconds(Integer.parseInt(hour[2]));

                // The shift is the raw offset, plus the daylight-saving amount when the date falls
                // in daylight time. A zone at +1 h with +1 h saving adds 2 h in summer.
                int offset = tz.getRawOffset();
                int dstOffset = tz.getDSTSavings();

                boolean inDaylightTime = tz.inDaylightTime(date);
                if (inDaylightTime) {
                    timeToAdd = offset + dstOffset;
                } else {
                    timeToAdd = offset;
                }

                return new Date(date.getTime() + timeToAdd);
            }else
                return new Date(date.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    private Date getTimeUTC(String matchDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = sdf.parse(matchDate);
            return date;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Treats the text as a UTC wall time and returns the matching instant: it parses the text as
     * device-local time, then adds the zone's offset for that date. Example on a UTC−6 device
     * without daylight saving: "2020-05-10 19:30:00" parses as 01:30 UTC on May 11. Adding −6 h
     * gives 19:30 UTC, which the device shows as 13:30. Unparsable text gives null.
     */
    private Date getTimeGTM(String matchDate) {
        TimeZone tz = TimeZone.getDefault();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = sdf.parse(matchDate);

            int offset = tz.getRawOffset();
            int dstOffset = tz.getDSTSavings();

            // Daylight time is judged at the parsed local instant, so dates on either side of a
            // clock change get different shifts.
            boolean inDaylightTime = tz.inDaylightTime(date);
            int timeToAdd = offset;
            if (inDaylightTime) {
                timeToAdd += dstOffset;
            }

            int hoursToAdd = timeToAdd /1000/60/ 60;
            int minutesToAdd = timeToAdd /1000/60 % 60;

            return new Date(date.getTime() + timeToAdd);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses without any zone shift. On failure it returns the current time and swallows the
     * error.
     */
    private Date getDate(String matchTime) {
        Date matchTimeDate = new Date();
        try {
            Calendar calNow = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            matchTimeDate = sdf.parse(matchTime);

        } catch (Exception e) {

        }

        return matchTimeDate;
    }

    /**
     * Formats the date's local hours, minutes and seconds with two digits each, so 9:05:07 becomes
     * "09:05:07".
     */
    private String getFormatedDate(Date date) {
        String seconds = "" + date.getSeconds();
        String minutes = "" + date.getMinutes();
        String hour = "" + date.getHours();

        if (date.getHours() < 10)
            hour = "0" + date.getHours();
        if (date.getMinutes() < 10)
            minutes = "0" + date.getMinutes();
        if (date.getSeconds() < 10)
            seconds = "0" + date.getSeconds();
        return hour + ":" + minutes + ":" + seconds;
    }

    // LEAGUES
    public List<League> parseLeagues(JSONArray leaguesArray) {
        // The try wraps the loop, so a non-object element stops parsing and the leagues before it
        // are returned.
        List<League> leagues = new ArrayList<>();
        League aux;
        try {
            for (int i = 0; i < leaguesArray.length(); i++) {
                aux = new League();
                JSONObject masterLeague = leaguesArray.optJSONObject(i);

                aux.setSeasonId(masterLeague.optInt("season_id"));
                aux.setAreaName(masterLeague.optString("area_name"));
                aux.setCompetitionName(masterLeague.optString("competition_name"));
                aux.setSeasonName(masterLeague.optString("season_name"));

                leagues.add(aux);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return leagues;
    }

    // Video Singles
    public List<VideoNews> parseVideoNews(JSONArray videoNewsArray) {
        // Video dates go through getTimeGTM and are read as UTC; an unparsable date stores null
        // instead of failing. A non-object element ends the list there.
        List<VideoNews> videoNews = new ArrayList<VideoNews>();
        VideoNews aux;
        try {
            for (int i = 0; i < videoNewsArray.length(); i++) {
                aux = new VideoNews();

                JSONObject videoNewsObj = videoNewsArray.optJSONObject(i);
                aux.setTitle(videoNewsObj.optString("title"));
                aux.setDescription(videoNewsObj.optString("description"));
                aux.setLink(videoNewsObj.optString("link"));

                final SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");

                aux.setDate(getTimeGTM(videoNewsObj.optString("date")));

                aux.setThumbnail(videoNewsObj.optString("thumbnail"));
                aux.setVideoUrl(videoNewsObj.optString("video"));

                videoNews.add(aux);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videoNews;
    }

    /**
     * Parsea el json con la informacion de los partidos de una liga
     *
     * @param matchsArray Json que contiene la informacion para parsear
     * @return LinkedList de Partidos
     */
    public LinkedList<leagueEntityV2> parseLeaguesV2(JSONArray matchsArray) {
        // parseLeague catches its own errors and never returns null. So every element adds an
        // entry, even one that failed partway through parsing.
        LinkedList<leagueEntityV2> matchList = new LinkedList<leagueEntityV2>();
        leagueEntityV2 aux;
        for (int i = 0; i < matchsArray.length(); i++) {
            try {
                aux = parseLeague(matchsArray.optJSONObject(i));
                if (aux != null)
                    matchList.add(aux);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return matchList;
    }

    /**
     * Metodo para obtener un partido de un json el cual se debe usar para
     * parsear partidos
     *
     * @param jObj json que contiene la informacion del partido
     * @return Partido con la informacion parseada
     */
    private leagueEntityV2 parseLeague(JSONObject jObj) {
        // Follows parseMatch but reads no summary or video fields, and it dates the match with
        // getTimeGTM(date, time). match_time replaces the time inside match_date before the
        // UTC-to-device shift. An empty time keeps match_date as parsed, with no shift.
        leagueEntityV2 aux = new leagueEntityV2();
        try {
            String matchTime = jObj.optString("match_time");
            JSONObject dateMatchJsonObj = jObj.optJSONObject("match_date");
            String matchDateString = null;
            final SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");

            // match_date is required. Without it this line throws and an empty entity is returned.
            matchDateString = dateMatchJsonObj.optString("date");
            if (matchDateString != null) {

                Date dat = getTimeGTM(matchDateString, matchTime);
                String matchStatus = jObj.optString("status");
                if (matchStatus == null || matchStatus.isEmpty()) {
                    aux.setMatchStatus(0);
                }
                if (matchStatus.equalsIgnoreCase("Played")) {
                    aux.setMatchStatus(3);
                } else if (matchStatus.equalsIgnoreCase("Fixture")) {
                    aux.setMatchStatus(2);
                } else if (matchStatus.equalsIgnoreCase("Playing")) {
                    aux.setMatchStatus(1);
                } else if (matchStatus.equalsIgnoreCase("Postponed")) {
                    aux.setMatchStatus(4);
                } else if (matchStatus.equalsIgnoreCase("Cancelled")) {
                    aux.setMatchStatus(6);
                }

                DateFan10 matchAux = new DateFan10();
                matchAux.setDate(dat);

                matchAux.setDateString(sdf.format(dat));

                // timezone_type goes through Integer.parseInt, so a missing value throws here, and
                // the ids and teams stay unset.
                matchAux.setTimezoneType(Integer.parseInt(dateMatchJsonObj
                        .optString("timezone_type")));
                matchAux.setTimezone(dateMatchJsonObj.optString("timezone"));

                if(matchTime == null || matchTime.isEmpty())

                    aux.setMatch_time("-");

                else
                    aux.setMatch_time(getFormatedDate(dat));

                aux.setMatchDate(matchAux);
            } else {
                DateFan10 matchAux = new DateFan10();

                matchAux.setDateString("");

                matchAux.setTimezoneType(0);
                matchAux.setTimezone("");

                aux.setMatchDate(matchAux);
            }

            // Ids and comments go through Integer.parseInt; counts treat an empty value as 0, as
            // in parseMatch.
            aux.setMatchId(Integer
                    .parseInt(jObj.optString("match_id")));
            aux.setSeasonId(Integer.parseInt(jObj.optString("season_id")));

            if (jObj.optString("season_name") != null
                    && !jObj.optString("season_name").equalsIgnoreCase("null")) {
                aux.setSeason_name(jObj.optString("season_name"));
            } else {
                aux.setSeason_name(" ");
            }
            aux.setTeam_a(jObj.optString("team_a"));
            aux.setTeam_a_goals(jObj.optString("team_a_goals")
                    .equalsIgnoreCase("") ? 0 : Integer.parseInt(jObj
                    .optString("team_a_goals")));
            aux.setTeam_a_id(Integer.parseInt(jObj.optString("team_a_id")));

            aux.setTeamA_penalties(jObj.optString("team_a_penalties").equalsIgnoreCase("") ? 0 :
                    Integer.parseInt(jObj.optString("team_a_penalties")));
            aux.setTeam_b(jObj.optString("team_b"));
            aux.setTeam_b_goals(jObj.optString("team_b_goals")
                    .equalsIgnoreCase("") ? 0 : Integer.parseInt(jObj
                    .optString("team_b_goals")));
            aux.setTeam_b_id(Integer.parseInt(jObj.optString("team_b_id")));

            aux.setTeam_b_penalties(jObj.optString("team_b_penalties").equalsIgnoreCase("") ? 0 :
                    Integer.parseInt(jObj.optString("team_b_penalties")));

            aux.setGameweek(jObj.optString("gameweek"));
            aux.setMinutes(jObj.optString("minute").equalsIgnoreCase("") ? 0 : Integer.parseInt(jObj.optString("minute")));
            aux.setMinutesExtra(jObj.optString("minute_extra").equalsIgnoreCase("") ? 0 : Integer.parseInt(jObj.optString("minute_extra")));
            aux.setComments(Integer.parseInt(jObj.optString("comments")));
            aux.setEvents(jObj.optString("events").equalsIgnoreCase("") ? 0 : Integer.parseInt(jObj.optString("events")));
            aux.setGsmSeasonId(jObj.optInt("gsm_season_id"));
            aux.setCompetition(jObj.optString("competition"));

            aux.setConfederation(jObj.optString("confederation"));

            aux.setGameweekId(jObj.optInt("gameweek_id"));
            aux.setCompetitionId(jObj.optInt("competition_id"));
            aux.setRoundName(jObj.optString("round_name"));
            aux.setPeriod(parseMatchPeriod(jObj.optString("match_period", "")));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return aux;
    }


    /**
     * Maps each Area to its competitions, and each competition is tagged with its area's name. Map
     * order comes from the TreeMap's ordering of Area keys. Any exception makes the method return
     * null rather than a partial map; an element missing its Area object is one example.
     */
    public TreeMap<Area, LinkedList<Competition>> parseLeaguesByArea(JSONArray leagues) {
        try {
            LinkedList<Competition> list = new LinkedList<>();

            TreeMap<Area, LinkedList<Competition>> leaguesByArea = new TreeMap<>();
            Area areaAux;

            for (int i = 0; i < leagues.length(); i++) {
                JSONObject jObj = leagues.optJSONObject(i);
                areaAux = parseArea(jObj.optJSONObject("Area"));
                LinkedList<Competition> leagueAux = parseCompetitionsList(jObj.optJSONArray("Competition"), areaAux.getName());
                // When two elements have areas that compare equal, they share one key, and the
                // later competition list replaces the earlier one.
                leaguesByArea.put(areaAux, leagueAux);
            }
            return leaguesByArea;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Missing numeric fields default to 0. A null object throws on the first optInt call.
     */
    private Area parseArea(JSONObject areaObj) throws Exception {
        Area area = new Area();

        area.setId(areaObj.optInt("id", 0));
        area.setCountryCode(areaObj.optInt("country_code", 0));
        area.setParentAreaId(areaObj.optInt("parent_area_id", 0));
        area.setAreaId(areaObj.optInt("area_id", 0));
        area.setName(areaObj.optString("name"));
        area.setCountryImage(areaObj.optString("country_image"));

        return area;
    }

    /**
     * Uses the strict getJSONObject, so a non-object element throws out of this method, and
     * parseLeaguesByArea then returns null.
     */
    private LinkedList<Competition> parseCompetitionsList(JSONArray leaguesArray, String areaAux) throws Exception {
        LinkedList<Competition> competitions = new LinkedList<Competition>();
        Competition competitionAux = null;
        for (int i = 0; i < leaguesArray.length(); i++) {
            JSONObject jObj = leaguesArray.getJSONObject(i);

            competitionAux = new Competition();
            competitionAux.setCompetitionId(jObj.optInt("competition_id", 0));
            competitionAux.setActive(jObj.optInt("active", 0));
            competitionAux.setArea(jObj.optInt("area", 0));
            competitionAux.setAreaName(areaAux);

            competitionAux.setId(jObj.optInt("id", 0));
            competitionAux.setType(jObj.optString("type"));
            competitionAux.setLastUpdated(jObj.optString("last_updated"));
            competitionAux.setName(jObj.optString("name"));
            competitionAux.setFormat(jObj.optString("format"));

            competitions.add(competitionAux);
        }
        return competitions;
    }


    /**
     * One LineUp per object element. Ids and positions are copied as the strings or ints received,
     * with missing ints as 0.
     */
    public ArrayList<LineUp> parseTeamLineUp(JSONArray lineUpArray) {
        ArrayList<LineUp> lineUp = new ArrayList<>();
        for (int i = 0; i < lineUpArray.length(); i++) {
            JSONObject jObj = lineUpArray.optJSONObject(i);
            if (jObj != null) {
                LineUp player = new LineUp();
                player.setId(jObj.optString("id"));
                player.setMatchId(jObj.optString("match_id"));
                player.setPosX(jObj.optString("position_x"));
                player.setPosY(jObj.optString("position_y"));
                player.setEventId(jObj.optInt("event_id"));
                player.setCode(jObj.optString("code"));
                player.setName(jObj.optString("name"));
                player.setPerson(jObj.optString("person"));
                player.setPersonId(jObj.optInt("person_id"));
                player.setOwPersonId(jObj.optInt("ow_person_id"));
                player.setTeamId(jObj.optInt("team_id"));
                player.setOwTeamId(jObj.optInt("ow_team_id"));
                player.setMinute(jObj.optInt("minute"));
                player.setMinuteExtra(jObj.optInt("minute_extra"));
                player.setShirtNumber(jObj.optInt("shirtnumber"));
                player.setLastUpdated(jObj.optString("last_updated"));
                player.setPosition(jObj.optString("position"));
                player.setPositionSide(jObj.optString("position_side"));
                lineUp.add(player);
            }
        }
        return lineUp;
    }

    /**
     * Returns null for a null object. Otherwise video_enable decides whether the player, the
     * channel and the start and end dates are read, as in parseMatch.
     */
    public VideoEntity parseVideo(JSONObject videoObj) {
        VideoEntity aux = new VideoEntity();

        if (videoObj == null)
            return null;
        aux.setVideoEnabled(videoObj.optInt("video_enable") == 0 ? false : true);

        if (aux.isVideoEnabled()) {
            aux.setVideoPlayerId(videoObj.optString("video_player_id"));
            aux.setVideoChannelId(videoObj.optString("video_channel_id"));

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            DateFan10 dateVideoStart = getDateFromVideo(videoObj.optJSONObject("video_start"), sdf);
            DateFan10 dateVideoEnd = getDateFromVideo(videoObj.optJSONObject("video_end"), sdf);

            aux.setVideoStartDate(dateVideoStart);
            aux.setVideoEndDate(dateVideoEnd);
        }

        return aux;
    }

    /**
     * Returns null for a null object. Every statistic is kept as text, with missing ones as "".
     * The spellings "possession" and "posession" are both read, into separate fields.
     */
    public Statistics parseStatistics(JSONObject statisticsObj){
        Statistics statistics = new Statistics();
        if (statisticsObj == null)
            return null;
        statistics.setId(statisticsObj.optString("id"));
        statistics.setMatchId(statisticsObj.optString("match_id"));
        statistics.setCreated(statisticsObj.optString("created"));
        statistics.setModified(statisticsObj.optString("modified"));
        statistics.setTeamAAttacks(statisticsObj.optString("team_a_attacks"));
        statistics.setTeamACorners(statisticsObj.optString("team_a_corners"));
        statistics.setTeamADangerousAttacks(statisticsObj.optString("team_a_dangerous_attacks"));
        statistics.setTeamAFouls(statisticsObj.optString("team_a_fouls"));
        statistics.setTeamAFreeKicks(statisticsObj.optString("team_a_free_kicks"));
        statistics.setTeamAGoals(statisticsObj.optString("team_a_goals"));
        statistics.setTeamAGoalKicks(statisticsObj.optString("team_a_goal_kicks"));
        statistics.setTeamAOffsides(statisticsObj.optString("team_a_offsides"));
        statistics.setTeamAShotsBlocked(statisticsObj.optString("team_a_shots_blocked"));
        statistics.setTeamAShotsOffTarget(statisticsObj.optString("team_a_shots_off_target"));
        statistics.setTeamAShotsOnTarget(statisticsObj.optString("team_a_shots_on_target"));
        statistics.setTeamAShotsWoodwork(statisticsObj.optString("team_a_shots_woodwork"));
        statistics.setTeamAThrowIns(statisticsObj.optString("team_a_throw_ins"));
        statistics.setTeamAPenalties(statisticsObj.optString("team_a_penalties"));

        statistics.setTeamAYellowCards(statisticsObj.optString("team_a_yellow_cards"));
        statistics.setTeamARedCards(statisticsObj.optString("team_a_red_cards"));
        statistics.setTeamAYellowRedCards(statisticsObj.optString("team_a_yellow_red_cards"));
        statistics.setTeamAPossession(statisticsObj.optString("team_a_possession"));
        statistics.setTeamASubstitutions(statisticsObj.optString("team_a_substitutions"));
        statistics.setTeamAPosession(statisticsObj.optString("team_a_posession"));

        statistics.setTeamBAttacks(statisticsObj.optString("team_b_attacks"));
        statistics.setTeamBCorners(statisticsObj.optString("team_b_corners"));
        statistics.setTeamBDangerousAttacks(statisticsObj.optString("team_b_dangerous_attacks"));
        statistics.setTeamBFouls(statisticsObj.optString("team_b_fouls"));
        statistics.setTeamBFreeKicks(statisticsObj.optString("team_b_free_kicks"));
        statistics.setTeamBGoals(statisticsObj.optString("team_b_goals"));
        statistics.setTeamBGoalKicks(statisticsObj.optString("team_b_goal_kicks"));
        statistics.setTeamBOffsides(statisticsObj.optString("team_b_offsides"));
        statistics.setTeamBShotsBlocked(statisticsObj.optString("team_b_shots_blocked"));
        statistics.setTeamBShotsOffTarget(statisticsObj.optString("team_b_shots_off_target"));
        statistics.setTeamBShotsOnTarget(statisticsObj.optString("team_b_shots_on_target"));
        statistics.setTeamBShotsWoodwork(statisticsObj.optString("team_b_shots_woodwork"));
        statistics.setTeamBThrowIns(statisticsObj.optString("team_b_throw_ins"));
        statistics.setTeamBPenalties(statisticsObj.optString("team_b_penalties"));

        statistics.setTeamBYellowCards(statisticsObj.optString("team_b_yellow_cards"));
        statistics.setTeamBRedCards(statisticsObj.optString("team_b_red_cards"));
        statistics.setTeamBYellowRedCards(statisticsObj.optString("team_b_yellow_red_cards"));
        statistics.setTeamBPossession(statisticsObj.optString("team_b_possession"));
        statistics.setTeamBSubstitutions(statisticsObj.optString("team_b_substitutions"));
        statistics.setTeamBPosession(statisticsObj.optString("team_b_posession"));


        return statistics;
    }


    /**
     * Reads each element's PlayerStatistic object and skips elements that lack one. Card, goal and
     * assist counts default to 0.
     */
    public List<Player> parseTopScore(JSONArray result) {
        List<Player> players = new ArrayList<>();
        for (int i = 0; i < result.length(); i++) {
            JSONObject resultObj = result.optJSONObject(i);
            JSONObject jObj = resultObj.optJSONObject("PlayerStatistic");
            if (jObj != null) {
                Player player = new Player();
                player.setPlayerId(jObj.optInt("id"));
                player.personID = jObj.optInt("person_id");
                player.teamID = jObj.optInt("team_id");
                player.competitionID = jObj.optInt("competition_id");
                player.seasonID = jObj.optInt("season_id");
                player.yellowCArd = jObj.optInt("yellow_cards");
                player.redCard = jObj.optInt("red_cards");
                player.goal = jObj.optInt("goals");
                player.assits = jObj.optInt("assists");
                player.teamName = jObj.optString("team_name");
                player.starDate = jObj.optString("start_date");
                player.endDate = jObj.optString("end_date");
                player.setName(jObj.optString("name"));
                player.setStatus(jObj.optString("status"));
                players.add(player);

            }
        }
        return players;
    }


    /**
     * Reads the "ligas" array of the object. If it is absent the loop throws to the caller.
     * Non-object elements are skipped.
     */
    public List<Competition> parseCompetitions(JSONObject groups) {
        List<Competition> competitions = new ArrayList<>();
        JSONArray array = groups.optJSONArray("ligas");
        for (int i = 0; i < array.length(); i++) {
            JSONObject jObj = array.optJSONObject(i);
            if (jObj != null) {
                Competition competition = new Competition();
                competition.setId(jObj.optInt("id"));
                competition.setCompetitionId(jObj.optInt("competition_id"));
                competition.setAreaName(jObj.optString("nombre_area"));
                competition.setName(jObj.optString("name"));
                competitions.add(competition);
            }
        }
        return competitions;
    }

    /**
     * Only the first poll in "encuestas" is read; the loop ignores every later index. JSON and
     * date errors are swallowed, and the partly filled poll is returned. Dates use "yyyy-MM-dd
     * HH:mm", for example "2020-05-10 19:30".
     */
    public Encuesta parseEncuesta(JSONObject json){
        Encuesta encuesta = new Encuesta();
        try {
            Log.e("JSONParser","cargando encuesta" +json);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            JSONArray arr = json.getJSONArray("encuestas");
            for (int i = 0; i < arr.length(); i++) {
                if(i<1){
                    JSONObject jObj = arr.optJSONObject(i);
                    if(jObj != null) {
                        // Options are set first, so when "opciones" is missing the JSONException
                        // skips every other field of the poll.
                        encuesta.setOpciones(parseOpciones(jObj.getJSONArray("opciones")));
                        encuesta.setClave(jObj.optInt("clave"));
                        encuesta.setPregunta(jObj.optString("pregunta"));
                        encuesta.setCerrar(jObj.optString("cerrar"));
                        encuesta.setPublicar(jObj.optString("publicar"));
                        encuesta.setFeedId(jObj.optLong("feed_id"));
                        encuesta.setMatchId(jObj.optLong("match_id"));
                        // A start or end that does not match the pattern throws ParseException.
                        // Fin is then left unset, while the fields above it keep their values.
                        encuesta.setInicio(sdf.parse(jObj.optString("inicio")));
                        encuesta.setFin(sdf.parse(jObj.optString("fin")));
                    }
                }
            }
        } catch (JSONException e) {
        } catch (ParseException e) {
        }
        return encuesta;
    }

    /**
     * One Opcion per object element; non-objects are skipped and vote counts default to 0.
     */
    public List<Opcion> parseOpciones(JSONArray array){
        List<Opcion> opciones = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            JSONObject jObj = array.optJSONObject(i);
            if(jObj != null) {
                Opcion opc = new Opcion();
                opc.setClave(jObj.optInt("clave"));
                opc.setClaveEncuesta(jObj.optInt("encuesta"));
                opc.setRespuesta(jObj.optString("respuesta"));
                opc.setImagen(jObj.optString("imagen"));
                opc.setVotos(jObj.optInt("votos"));

                opciones.add(opc);
            }
        }

        return opciones;
    }

    /**
     * Uses strict accessors. If any of the five keys is missing or of the wrong type, a fresh
     * empty BeanFaniela is returned instead of a partly filled one.
     */
    public BeanFaniela parseFaniela(JSONObject json){
        try
        {
            BeanFaniela bean = new BeanFaniela();
            bean.setClave(json.getInt("clave"));
            bean.setInicio(Formatear.fecha(json.getString("inicio"),"yyyy-MM-dd HH:mm"));
            bean.setTermino(Formatear.fecha(json.getString("termino"),"yyyy-MM-dd HH:mm"));
            bean.setInscrito(json.getString("inscrito"));
            bean.setNombre(json.getString("nombre"));

            return bean;
        }
        catch (JSONException e) {
            return new BeanFaniela();
        }
    }
}
