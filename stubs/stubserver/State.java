// Stand-in for the app's backend: the in-memory state of the stand-in server (reference content from seed.json, users, groups, chats, votes, predictions) and the answers computed from it.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class State {

    static final int NEWS_PAGE = 6;
    static final int CHAT_PAGE = 20;
    static final int SEARCH_PAGE = 10;
    static final int RESULTS_PAGE = 20;
    static final int MAX_UPLOADS = 50;
    static final long MINUTE = 60 * 1000L;
    static final long DAY = 24 * 60 * MINUTE;

    /** An error answer: {"error": message} with the given status. */
    static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static class Area {
        int id;
        JSONObject json;
    }

    static class Comp {
        int id;
        int competitionId;
        int seasonId;
        int area;
        String name;
        String seasonName;
        String type;
        String format;
        String confederation;
        LinkedHashMap<String, List<Integer>> groups = new LinkedHashMap<String, List<Integer>>();
    }

    static class Team {
        int id;
        String name;
        int area;
        int league;
    }

    static class Player {
        int id;
        int team;
        String name;
        String position;
        String lineUp;
        String type;
        int shirt;
    }

    static class Ev {
        int minute;
        boolean teamA;
        int personId;
        String person;
        String code;
    }

    static class Match {
        int id;
        Comp comp;
        Team a;
        Team b;
        Date kickoff;
        String status;
        int minute;
        String round;
        String group;
        int gameweek;
        List<Ev> events = new ArrayList<Ev>();
        JSONObject stats;
        String resumen;
        String video;
    }

    static class User {
        String id;
        String username;
        String email;
        String password;
        String displayName;
        String img;
        String socialId;
        String token;
        Date lastLogin;
        int comments = 1;
        int reminder = 1;
        int goal = 1;
        int sound = 1;
        LinkedHashSet<Integer> teams = new LinkedHashSet<Integer>();
        LinkedHashSet<Integer> competitions = new LinkedHashSet<Integer>();
    }

    static class Group {
        int id;
        String name;
        String image;
        String creator;
        LinkedHashSet<String> members = new LinkedHashSet<String>();
        LinkedHashSet<String> invited = new LinkedHashSet<String>();
        int match;
    }

    static class Msg {
        int id;
        String scope;
        String user;
        String text;
        String img;
        int parent = -1;
        Date time;
        LinkedHashSet<String> likes = new LinkedHashSet<String>();
        LinkedHashSet<String> flags = new LinkedHashSet<String>();
    }

    static class News {
        int id;
        String type;
        Date date;
        JSONObject seed;
        Set<Integer> categories = new HashSet<Integer>();
        Set<Integer> teams = new HashSet<Integer>();
        Set<Integer> competitions = new HashSet<Integer>();
        int match;
    }

    static class Poll {
        int clave;
        JSONObject seed;
        Date start;
        Date end;
        Map<String, Integer> votes = new HashMap<String, Integer>();
    }

    static class Round {
        int clave;
        String name;
        List<Match> matches = new ArrayList<Match>();
    }

    static class Pool {
        int clave;
        String name;
        List<Round> rounds = new ArrayList<Round>();
    }

    private final long started = System.currentTimeMillis();
    private final Date today;
    private final JSONObject seed;
    private final String teamImage;

    private final LinkedHashMap<Integer, Area> areas = new LinkedHashMap<Integer, Area>();
    private final LinkedHashMap<Integer, Comp> comps = new LinkedHashMap<Integer, Comp>();
    private final LinkedHashMap<Integer, Team> teams = new LinkedHashMap<Integer, Team>();
    private final LinkedHashMap<Integer, Player> players = new LinkedHashMap<Integer, Player>();
    private final LinkedHashMap<Integer, Match> matches = new LinkedHashMap<Integer, Match>();
    private final LinkedHashMap<String, User> users = new LinkedHashMap<String, User>();
    private final LinkedHashMap<Integer, Group> groups = new LinkedHashMap<Integer, Group>();
    private final LinkedHashMap<Integer, Msg> messages = new LinkedHashMap<Integer, Msg>();
    private final List<News> news = new ArrayList<News>();
    private final LinkedHashMap<Integer, Poll> polls = new LinkedHashMap<Integer, Poll>();
    private final LinkedHashMap<Integer, Pool> pools = new LinkedHashMap<Integer, Pool>();
    /** user id -> "pool:match" -> L, E or V */
    private final Map<String, Map<String, String>> predictions = new HashMap<String, Map<String, String>>();
    private final LinkedHashMap<Integer, byte[]> uploads = new LinkedHashMap<Integer, byte[]>();
    private final Map<Integer, String> uploadTypes = new HashMap<Integer, String>();
    private final Map<String, String> requestTokens = new HashMap<String, String>();
    private final Map<String, String> verifiers = new HashMap<String, String>();
    private final Map<String, String> accessTokens = new HashMap<String, String>();
    private final Set<String> statuses = new HashSet<String>();
    /** "section:client" -> banner impressions counted by the tracking call */
    private final Map<String, Integer> impressions = new HashMap<String, Integer>();

    private int nextUser = 1;
    private int nextGroup = 1;
    private int nextMessage = 1;
    private int nextUpload = 1;
    private long nextToken = 1;
    private long nextStatus = 1000;

    static JSONObject readSeed(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        } catch (JSONException e) {
            throw new IOException("Bad seed " + file + ": " + e.getMessage());
        } finally {
            in.close();
        }
    }

    State(JSONObject seed) {
        this.seed = seed;
        long now = System.currentTimeMillis();
        today = new Date(now - now % DAY);
        teamImage = seed.optJSONObject("utilerias").optJSONObject("url_all").optString("url_replace_team");
        try {
            load();
        } catch (JSONException e) {
            throw new IllegalStateException("Bad seed: " + e.getMessage(), e);
        }
    }

    // region seed

    private void load() throws JSONException {
        JSONArray list = seed.getJSONArray("areas");
        for (int i = 0; i < list.length(); i++) {
            Area a = new Area();
            a.json = list.getJSONObject(i);
            a.id = a.json.getInt("id");
            areas.put(a.id, a);
        }
        list = seed.getJSONArray("competitions");
        for (int i = 0; i < list.length(); i++) {
            JSONObject j = list.getJSONObject(i);
            Comp c = new Comp();
            c.id = j.getInt("id");
            c.competitionId = j.getInt("competition_id");
            c.seasonId = j.getInt("season_id");
            c.seasonName = j.getString("season_name");
            c.name = j.getString("name");
            c.area = j.getInt("area");
            c.type = j.getString("type");
            c.format = j.getString("format");
            c.confederation = j.optString("confederation");
            JSONObject g = j.optJSONObject("groups");
            if (g != null) {
                for (Iterator<String> it = g.keys(); it.hasNext(); ) {
                    String name = it.next();
                    c.groups.put(name, ints(g.getJSONArray(name)));
                }
            }
            comps.put(c.id, c);
        }
        list = seed.getJSONArray("teams");
        for (int i = 0; i < list.length(); i++) {
            JSONObject j = list.getJSONObject(i);
            Team t = new Team();
            t.id = j.getInt("id");
            t.name = j.getString("name");
            t.area = j.getInt("area");
            t.league = j.optInt("league", 0);
            teams.put(t.id, t);
        }
        list = seed.getJSONArray("players");
        for (int i = 0; i < list.length(); i++) {
            JSONObject j = list.getJSONObject(i);
            Player p = new Player();
            p.id = j.getInt("id");
            p.team = j.getInt("team");
            p.name = j.getString("name");
            p.position = j.optString("position", "");
            p.lineUp = j.optString("lineup", null);
            p.type = j.optString("type", "Player");
            p.shirt = j.optInt("shirt", 0);
            players.put(p.id, p);
        }
        list = seed.getJSONArray("matches");
        for (int i = 0; i < list.length(); i++) {
            JSONObject j = list.getJSONObject(i);
            Match m = new Match();
            m.id = j.getInt("id");
            m.comp = comps.get(j.getInt("comp"));
            m.a = teams.get(j.getInt("a"));
            m.b = teams.get(j.getInt("b"));
            m.status = j.getString("status");
            m.minute = j.optInt("minute", 0);
            m.round = j.getString("round");
            m.group = j.optString("group", "");
            m.gameweek = j.optInt("gameweek", 1);
            m.stats = j.optJSONObject("stats");
            m.resumen = j.optString("resumen", "");
            m.video = j.optString("video", "");
            String[] hm = j.getString("time").split(":");
            long kickoff = today.getTime() + j.getInt("day") * DAY
                    + (Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1])) * MINUTE;
            if (m.status.equals("Playing")) {
                // a live match kicked off its minutes ago, kept within today
                kickoff = Math.max(today.getTime(), started - m.minute * MINUTE);
                kickoff -= kickoff % MINUTE;
            }
            m.kickoff = new Date(kickoff);
            JSONArray evs = j.optJSONArray("events");
            for (int e = 0; evs != null && e < evs.length(); e++) {
                JSONArray x = evs.getJSONArray(e);
                Ev ev = new Ev();
                ev.minute = x.getInt(0);
                ev.teamA = x.getString(1).equals("a");
                Object who = x.get(2);
                if (who instanceof Number) {
                    ev.personId = ((Number) who).intValue();
                    ev.person = players.get(ev.personId).name;
                } else {
                    ev.person = who.toString();
                }
                ev.code = x.getString(3);
                m.events.add(ev);
            }
            matches.put(m.id, m);
        }
        list = seed.getJSONArray("users");
        for (int i = 0; i < list.length(); i++) {
            JSONObject j = list.getJSONObject(i);
            User u = newUser(j.getString("username"), j.getString("email"), j.getString("password"),
                    j.optString("display_name", null));
            u.teams.addAll(ints(j.optJSONArray("teams")));
            u.competitions.addAll(ints(j.optJSONArray("competitions")));
        }
        list = seed.getJSONArray("groups");
        for (int i = 0; i < list.length(); i++) {
            JSONObject j = list.getJSONObject(i);
            Group g = newGroup(j.getString("creator"), j.getString("name"), j.optString("image", ""));
            JSONArray members = j.getJSONArray("members");
            for (int k = 0; k < members.length(); k++) {
                g.members.add(members.getString(k));
            }
            g.match = j.optInt("match", 0);
        }
        list = seed.getJSONArray("messages");
        for (int i = 0; i < list.length(); i++) {
            JSONObject j = list.getJSONObject(i);
            Msg m = newMessage(j.getString("scope") + ":" + j.getInt("target"), j.getString("user"),
                    j.getString("text"), "", j.optInt("parent", -1));
            m.time = new Date(started - j.getInt("minutes_ago") * MINUTE);
        }
        list = seed.getJSONArray("news");
        for (int i = 0; i < list.length(); i++) {
            JSONObject j = list.getJSONObject(i);
            News n = new News();
            n.seed = j;
            n.id = j.getInt("id");
            n.type = j.getString("type");
            n.date = new Date(started - j.getInt("hours_ago") * 60 * MINUTE);
            n.categories.addAll(ints(j.optJSONArray("categories")));
            n.teams.addAll(ints(j.optJSONArray("teams")));
            n.competitions.addAll(ints(j.optJSONArray("competitions")));
            n.match = j.optInt("match", 0);
            news.add(n);
        }
        Collections.sort(news, new Comparator<News>() {
            @Override
            public int compare(News x, News y) {
                return y.date.compareTo(x.date);
            }
        });
        list = seed.getJSONArray("polls");
        for (int i = 0; i < list.length(); i++) {
            JSONObject j = list.getJSONObject(i);
            Poll p = new Poll();
            p.seed = j;
            p.clave = j.getInt("clave");
            p.start = new Date(today.getTime() + j.getInt("from_day") * DAY);
            p.end = new Date(today.getTime() + j.getInt("to_day") * DAY);
            polls.put(p.clave, p);
        }
        list = seed.getJSONArray("pools");
        for (int i = 0; i < list.length(); i++) {
            JSONObject j = list.getJSONObject(i);
            Pool p = new Pool();
            p.clave = j.getInt("clave");
            p.name = j.getString("nombre");
            JSONArray rounds = j.getJSONArray("jornadas");
            for (int k = 0; k < rounds.length(); k++) {
                JSONObject r = rounds.getJSONObject(k);
                Round round = new Round();
                round.clave = r.getInt("clave");
                round.name = r.getString("nombre");
                for (Integer id : ints(r.getJSONArray("matches"))) {
                    round.matches.add(matches.get(id));
                }
                p.rounds.add(round);
            }
            pools.put(p.clave, p);
        }
        list = seed.getJSONArray("predictions");
        for (int i = 0; i < list.length(); i++) {
            JSONObject j = list.getJSONObject(i);
            picks(j.getString("user")).put(j.getInt("pool") + ":" + j.getInt("match"), j.getString("pick"));
        }
    }

    private static List<Integer> ints(JSONArray a) {
        List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; a != null && i < a.length(); i++) {
            list.add(a.optInt(i));
        }
        return list;
    }

    // endregion

    // region JSON and dates

    static JSONObject o(Object... keyValues) {
        JSONObject j = new JSONObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            put(j, (String) keyValues[i], keyValues[i + 1]);
        }
        return j;
    }

    static void put(JSONObject j, String key, Object value) {
        try {
            j.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String fmt(String pattern, Date date) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(date);
    }

    private static Date parseDay(String day) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        f.setLenient(false);
        try {
            return f.parse(day.trim());
        } catch (ParseException e) {
            throw new Fail(400, "Invalid date " + day);
        }
    }

    private static String full(Date d) {
        return fmt("yyyy-MM-dd HH:mm:ss", d);
    }

    /** The {date, timezone_type, timezone} object the app reads, in UTC. */
    private static JSONObject dateObj(Date d) {
        return o("date", full(d), "timezone_type", "3", "timezone", "UTC");
    }

    private Date now() {
        return new Date();
    }

    private static int pages(int size, int pageSize) {
        return (size + pageSize - 1) / pageSize;
    }

    private static <T> List<T> slice(List<T> list, int page0, int pageSize) {
        int from = Math.max(0, page0) * pageSize;
        if (from >= list.size()) {
            return new ArrayList<T>();
        }
        return list.subList(from, Math.min(list.size(), from + pageSize));
    }

    // endregion

    // region start: version, image URLs, uploads, push token

    Object constante(StubServer.Req r) {
        JSONArray list = seed.optJSONArray("constantes");
        for (int i = 0; i < list.length(); i++) {
            JSONObject c = list.optJSONObject(i);
            if (c.optString("clave").equals(r.p("clave")) && c.optString("so").equals(r.p("so"))
                    && c.optString("app").equals(r.p("app"))) {
                return o("clave", c.optString("clave"), "valor", c.optInt("valor"), "test", c.optString("test"));
            }
        }
        throw new Fail(404, "No constant " + r.p("clave"));
    }

    Object utilerias(String clave) {
        JSONObject u = seed.optJSONObject("utilerias").optJSONObject(clave);
        if (u == null) {
            throw new Fail(404, "No entry " + clave);
        }
        return u;
    }

    // region web pages

    /** A page of the seed's "pages" (the privacy notice, the pool's rules): its title and text. */
    String textPage(String name) {
        JSONObject page = seed.optJSONObject("pages").optJSONObject(name);
        return html(page.optString("title"), "<p>" + page.optString("text") + "</p>");
    }

    /** The summary page of a match: its summary video, or a line saying it has none. */
    String summaryPage(int matchId) {
        Match m = match(matchId);
        return html(m.a.name + " - " + m.b.name, m.video.isEmpty() ? "<p>Este partido no tiene video resumen.</p>"
                : "<video src=\"" + m.video + "\" controls width=\"100%\"></video>");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    // endregion

    StubServer.Answer upload(String path) {
        String name = path.substring("/uploads/".length());
        int dot = name.indexOf('.');
        try {
            int id = Integer.parseInt(dot < 0 ? name : name.substring(0, dot));
            if (uploads.containsKey(id)) {
                return new StubServer.Answer(200, uploadTypes.get(id), uploads.get(id));
            }
        } catch (NumberFormatException e) {
            // not an upload id
        }
        throw new Fail(404, "No image " + name);
    }

    private String store(StubServer.Req r) {
        byte[] bytes = r.files.get("img");
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        int id = nextUpload++;
        uploads.put(id, bytes);
        String type = r.fileTypes.get("img");
        uploadTypes.put(id, type == null ? "image/jpeg" : type);
        if (uploads.size() > MAX_UPLOADS) {
            Integer oldest = uploads.keySet().iterator().next();
            uploads.remove(oldest);
            uploadTypes.remove(oldest);
        }
        return "http://" + StubServer.API_HOST + "/uploads/" + id + (type != null && type.contains("png") ? ".png" : ".jpg");
    }

    Object setToken(StubServer.Req r) {
        User u = users.get(r.p("user_id"));
        if (u == null) {
            return o("mensaje", "Usuario no encontrado", "error", "Unknown user");
        }
        u.token = r.p("token");
        return o("mensaje", "Token actualizado");
    }

    // endregion

    // region users

    private User newUser(String username, String email, String password, String displayName) {
        User u = new User();
        u.id = String.valueOf(nextUser++);
        u.username = username;
        u.email = email;
        u.password = password;
        u.displayName = displayName;
        u.img = "http://media.matchday.example/users/" + u.id + ".png";
        u.lastLogin = now();
        users.put(u.id, u);
        return u;
    }

    private User user(String id) {
        User u = users.get(id);
        if (u == null) {
            throw new Fail(400, "Unknown user " + id);
        }
        return u;
    }

    private User byName(String name) {
        for (User u : users.values()) {
            if (u.username.equalsIgnoreCase(name) || (u.email != null && u.email.equalsIgnoreCase(name))) {
                return u;
            }
        }
        return null;
    }

    private static String sha1(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject userJson(User u) {
        return o("id", u.id, "username", u.username, "email", u.email, "img", u.img,
                "last_login", full(u.lastLogin), "password", sha1(u.password), "role", "user",
                "social_id", u.socialId == null ? "0" : u.socialId, "display_name", u.displayName);
    }

    private JSONObject session(User u) {
        JSONObject settings = o("notification_comments", u.comments, "notification_match_goal", u.goal,
                "notification_match_reminder", u.reminder, "notification_sound", u.sound);
        return o("response", o("User", userJson(u), "Settings", settings));
    }

    Object signUp(StubServer.Req r) {
        String username = r.p("username").trim();
        String email = r.p("email").trim();
        if (username.length() == 0 || email.length() == 0 || r.p("password").length() == 0) {
            return o("error", "Username, email and password are required");
        }
        if (byName(username) != null || byName(email) != null) {
            return o("error", "Username or email already exists in the DB");
        }
        User u = newUser(username, email, r.p("password"), r.has("display_name") ? r.p("display_name") : null);
        u.token = r.p("token");
        return session(u);
    }

    Object login(StubServer.Req r) {
        User u;
        if (r.p("type").equals("facebook")) {
            String social = r.p("social_id");
            if (social.length() == 0) {
                return o("error", "Missing social_id");
            }
            u = null;
            for (User x : users.values()) {
                if (social.equals(x.socialId)) {
                    u = x;
                }
            }
            if (u == null && r.has("email")) {
                u = byName(r.p("email"));
            }
            if (u == null) {
                String username = r.has("username") ? r.p("username") : social + "@facebook";
                u = newUser(username, r.has("email") ? r.p("email") : username, r.has("password") ? r.p("password") : social,
                        r.has("display_name") ? r.p("display_name") : null);
                if (r.has("img")) {
                    u.img = r.p("img");
                }
            }
            u.socialId = social;
        } else {
            u = byName(r.p("username").trim());
            if (u == null || !u.password.equals(r.p("password"))) {
                return o("error", "Invalid username or password");
            }
        }
        if (r.has("token")) {
            u.token = r.p("token");
        }
        u.lastLogin = now();
        return session(u);
    }

    Object signOut(String userId, String token) {
        User u = user(userId);
        if (u.token != null && (token.length() == 0 || token.equals(u.token))) {
            u.token = null;
        }
        return o("response", "The user has logged out");
    }

    Object changePassword(String username, String password, String newPassword) {
        User u = byName(username);
        if (u == null || !u.password.equals(password)) {
            return o("error", "The current password is not valid");
        }
        if (newPassword.length() == 0) {
            return o("error", "The new password is empty");
        }
        u.password = newPassword;
        return session(u);
    }

    Object resetPassword(String email) {
        User u = byName(email.trim());
        if (u == null || !u.email.equalsIgnoreCase(email.trim())) {
            return o("error", "The email is not registered");
        }
        return o("response", "A new password has been sent to " + u.email);
    }

    Object changeSettings(StubServer.Req r) {
        User u = user(r.p("user_id"));
        u.comments = r.i("comments", u.comments);
        u.reminder = r.i("match_reminder", u.reminder);
        u.goal = r.i("match_goal", u.goal);
        u.sound = r.i("sound", u.sound);
        if (r.has("token")) {
            u.token = r.p("token");
        }
        return o("response", "The user setting have been updated");
    }

    // endregion

    // region teams and competitions

    private Team team(int id) {
        Team t = teams.get(id);
        if (t == null) {
            throw new Fail(404, "Unknown team " + id);
        }
        return t;
    }

    private Comp compById(int id) {
        Comp c = comps.get(id);
        if (c == null) {
            throw new Fail(404, "Unknown competition " + id);
        }
        return c;
    }

    private Comp compByCompetitionId(int competitionId) {
        for (Comp c : comps.values()) {
            if (c.competitionId == competitionId) {
                return c;
            }
        }
        throw new Fail(404, "Unknown competition " + competitionId);
    }

    private Comp compBySeason(int seasonId) {
        for (Comp c : comps.values()) {
            if (c.seasonId == seasonId) {
                return c;
            }
        }
        throw new Fail(404, "Unknown season " + seasonId);
    }

    private String teamImage(int teamId) {
        return teamImage.replace("TEAM_ID", String.valueOf(teamId));
    }

    private JSONObject teamJson(Team t) {
        Comp league = comps.get(t.league);
        JSONObject j = o("team_id", t.id, "team_name", t.name,
                "domestic_league", league != null ? league.name : areaName(t.area),
                "combined_id", league != null ? league.seasonId : 0);
        Match last = null;
        for (Match m : matches.values()) {
            if ((m.a == t || m.b == t) && !m.status.equals("Fixture")
                    && (last == null || m.kickoff.after(last.kickoff))) {
                last = m;
            }
        }
        if (last != null) {
            put(j, "last_match", dateObj(last.kickoff));
        }
        return j;
    }

    private String areaName(int area) {
        Area a = areas.get(area);
        return a == null ? "" : a.json.optString("name");
    }

    Object teamsOf(String userId) {
        JSONArray list = new JSONArray();
        for (Integer id : user(userId).teams) {
            list.put(teamJson(team(id)));
        }
        return o("teams", list);
    }

    Object addTeam(String userId, int teamId) {
        User u = user(userId);
        Team t = team(teamId);
        if (!u.teams.add(t.id)) {
            return o("error", "The team is already added to the user");
        }
        return o("response", "The team " + t.name + " has been added to the user");
    }

    Object removeTeam(String userId, int teamId) {
        User u = user(userId);
        if (!u.teams.remove(teamId)) {
            return o("error", "The team is not added to the user");
        }
        return o("response", "The team has been removed from the user");
    }

    Object searchTeams(String text, int page) {
        String needle = text.trim().toLowerCase();
        if (needle.length() == 0) {
            return o("error", "Empty search");
        }
        List<Team> found = new ArrayList<Team>();
        for (Team t : teams.values()) {
            if (t.name.toLowerCase().contains(needle)) {
                found.add(t);
            }
        }
        JSONArray list = new JSONArray();
        for (Team t : slice(found, page - 1, SEARCH_PAGE)) {
            list.put(teamJson(t));
        }
        return o("teams", list, "pages", pages(found.size(), SEARCH_PAGE), "total", found.size());
    }

    Object teamsOfSeason(int seasonId) {
        JSONArray list = new JSONArray();
        for (Team t : teamsOf(compBySeason(seasonId))) {
            list.put(teamJson(t));
        }
        return o("teams", list);
    }

    private List<Team> teamsOf(Comp c) {
        LinkedHashSet<Team> set = new LinkedHashSet<Team>();
        for (List<Integer> g : c.groups.values()) {
            for (Integer id : g) {
                set.add(team(id));
            }
        }
        for (Team t : teams.values()) {
            if (t.league == c.id) {
                set.add(t);
            }
        }
        for (Match m : matches.values()) {
            if (m.comp == c) {
                set.add(m.a);
                set.add(m.b);
            }
        }
        return new ArrayList<Team>(set);
    }

    Object roster(int teamId) {
        team(teamId);
        JSONArray list = new JSONArray();
        for (Player p : players.values()) {
            if (p.team == teamId) {
                list.put(o("player_id", p.id, "name", p.name, "position", p.position, "type", p.type,
                        "status", "active", "shirtnumber", p.shirt));
            }
        }
        return list;
    }

    Object competitionsByArea() {
        JSONArray list = new JSONArray();
        for (Area a : areas.values()) {
            JSONArray cs = new JSONArray();
            for (Comp c : comps.values()) {
                if (c.area == a.id) {
                    cs.put(o("id", c.id, "competition_id", c.competitionId, "active", 1, "area", c.area,
                            "type", c.type, "format", c.format, "name", c.name, "last_updated", full(today)));
                }
            }
            if (cs.length() > 0) {
                list.put(o("Area", a.json, "Competition", cs));
            }
        }
        return list;
    }

    Object follow(String userId, int competitionId) {
        User u = user(userId);
        Comp c = compByCompetitionId(competitionId);
        u.competitions.add(c.competitionId);
        return o("response", "The competition " + c.name + " is followed by the user", "UserCompetition",
                o("user_id", u.id, "competition_id", c.competitionId));
    }

    /** Unfollows when a competition is given; answers the user's followed competitions either way. */
    Object unfollow(String userId, int competitionId) {
        User u = user(userId);
        if (competitionId != 0) {
            u.competitions.remove(compByCompetitionId(competitionId).competitionId);
        }
        JSONArray list = new JSONArray();
        int n = 1;
        for (Integer id : u.competitions) {
            list.put(o("UserCompetition", o("id", n++, "user_id", u.id, "competition_id", id)));
        }
        return list;
    }

    Object hasGroups(int competitionId) {
        return o("grupos", compByCompetitionId(competitionId).groups.isEmpty() ? "N" : "S");
    }

    // endregion

    // region matches

    private Match match(int id) {
        Match m = matches.get(id);
        if (m == null) {
            throw new Fail(404, "Unknown match " + id);
        }
        return m;
    }

    private int minuteOf(Match m) {
        if (m.status.equals("Playing")) {
            return (int) Math.min(90, m.minute + (System.currentTimeMillis() - started) / MINUTE);
        }
        return m.status.equals("Played") ? 90 : 0;
    }

    private List<Ev> eventsOf(Match m) {
        List<Ev> list = new ArrayList<Ev>();
        if (m.status.equals("Fixture")) {
            return list;
        }
        int minute = minuteOf(m);
        for (Ev e : m.events) {
            if (e.minute <= minute) {
                list.add(e);
            }
        }
        return list;
    }

    private int count(Match m, boolean teamA, String... codes) {
        int n = 0;
        for (Ev e : eventsOf(m)) {
            for (String code : codes) {
                if (e.code.equals(code) && e.teamA == teamA) {
                    n++;
                }
            }
        }
        return n;
    }

    private int goals(Match m, boolean teamA) {
        return count(m, teamA, "G", "PG") + count(m, !teamA, "OG");
    }

    private String period(Match m) {
        if (m.status.equals("Played")) {
            return "FT";
        } else if (m.status.equals("Playing")) {
            return minuteOf(m) <= 45 ? "1H" : "2H";
        }
        return "";
    }

    private int chatCount(String scope) {
        int n = 0;
        for (Msg m : messages.values()) {
            if (m.scope.equals(scope)) {
                n++;
            }
        }
        return n;
    }

    private JSONObject matchJson(Match m) {
        boolean begun = !m.status.equals("Fixture");
        return o("match_id", String.valueOf(m.id), "season_id", String.valueOf(m.comp.seasonId),
                "season_name", m.comp.name + " " + m.comp.seasonName, "gsm_season_id", m.comp.seasonId,
                "competition", m.comp.name, "competition_id", m.comp.competitionId,
                "confederation", m.comp.confederation, "round_name", m.round, "group", m.group,
                "gameweek", String.valueOf(m.gameweek), "gameweek_id", m.gameweek,
                "team_a", m.a.name, "team_a_id", String.valueOf(m.a.id),
                "team_b", m.b.name, "team_b_id", String.valueOf(m.b.id),
                "team_a_goals", begun ? String.valueOf(goals(m, true)) : "",
                "team_b_goals", begun ? String.valueOf(goals(m, false)) : "",
                "team_a_penalties", "", "team_b_penalties", "",
                "match_date", dateObj(new Date(m.kickoff.getTime() - m.kickoff.getTime() % DAY)),
                "match_time", fmt("HH:mm:ss", m.kickoff), "status", m.status,
                "minute", m.status.equals("Playing") ? String.valueOf(minuteOf(m)) : "", "minute_extra", "",
                "match_period", period(m), "comments", String.valueOf(chatCount("match:" + m.id)),
                "events", String.valueOf(eventsOf(m).size()), "video_enable", 0, "resumen", m.resumen);
    }

    private JSONArray matchList(List<Match> list) {
        Collections.sort(list, new Comparator<Match>() {
            @Override
            public int compare(Match x, Match y) {
                return x.kickoff.compareTo(y.kickoff);
            }
        });
        JSONArray a = new JSONArray();
        for (Match m : list) {
            a.put(matchJson(m));
        }
        return a;
    }

    /** Matches whose day is within from..to (yyyy-MM-dd, inclusive), of a team or competition when given. */
    Object matchesBetween(String from, String to, int teamOrCompetition) {
        long start = parseDay(from).getTime();
        long end = parseDay(to).getTime() + DAY;
        List<Match> list = new ArrayList<Match>();
        for (Match m : matches.values()) {
            long k = m.kickoff.getTime();
            if (k >= start && k < end && (teamOrCompetition == 0 || m.a.id == teamOrCompetition
                    || m.b.id == teamOrCompetition || m.comp.competitionId == teamOrCompetition)) {
                list.add(m);
            }
        }
        return matchList(list);
    }

    Object matchDetail(int matchId) {
        Match m = match(matchId);
        JSONArray events = new JSONArray();
        List<Ev> evs = new ArrayList<Ev>(eventsOf(m));
        Collections.sort(evs, new Comparator<Ev>() {
            @Override
            public int compare(Ev x, Ev y) {
                return x.minute - y.minute;
            }
        });
        for (Ev e : evs) {
            events.put(o("team_id", e.teamA ? m.a.id : m.b.id, "person", e.person, "person_id", e.personId,
                    "minute", e.minute, "minute_extra", 0, "event_code", e.code));
        }
        return o("match_id", m.id, "events", events, "status", m.status,
                "is_live", m.status.equals("Playing") ? "1" : "0", "minute", minuteOf(m), "minute_extra", 0,
                "match_period", period(m), "goals", o("team_a", goals(m, true), "team_b", goals(m, false)),
                "team_a_penalties", 0, "team_b_penalties", 0, "statistics", statistics(m), "video_enable", 0);
    }

    private JSONObject statistics(Match m) {
        JSONObject s = o("id", String.valueOf(m.id), "match_id", String.valueOf(m.id),
                "created", full(m.kickoff), "modified", full(m.kickoff));
        String[] seeded = {"attacks", "dangerous_attacks", "corners", "fouls", "free_kicks", "goal_kicks",
                "offsides", "shots_blocked", "shots_off_target", "shots_on_target", "shots_woodwork",
                "throw_ins", "possession"};
        for (String key : seeded) {
            JSONArray v = m.stats == null || m.status.equals("Fixture") ? null : m.stats.optJSONArray(key);
            put(s, "team_a_" + key, v == null ? "0" : String.valueOf(v.optInt(0)));
            put(s, "team_b_" + key, v == null ? "0" : String.valueOf(v.optInt(1)));
        }
        for (int side = 0; side < 2; side++) {
            boolean a = side == 0;
            String p = a ? "team_a_" : "team_b_";
            put(s, p + "posession", s.optString(p + "possession"));
            put(s, p + "goals", String.valueOf(goals(m, a)));
            put(s, p + "yellow_cards", String.valueOf(count(m, a, "YC")));
            put(s, p + "red_cards", String.valueOf(count(m, a, "RC")));
            put(s, p + "yellow_red_cards", String.valueOf(count(m, a, "Y2C")));
            put(s, p + "substitutions", String.valueOf(count(m, a, "SI")));
            put(s, p + "penalties", String.valueOf(count(m, a, "PG", "PSM")));
        }
        return s;
    }

    /** Starting eleven (players with a line-up place) and substitutes, once the match has started. */
    Object lineUps(int matchId) {
        Match m = match(matchId);
        return o("match_id", m.id, "team_a_lineups", lineUp(m, m.a), "team_b_lineups", lineUp(m, m.b));
    }

    private JSONArray lineUp(Match m, Team t) {
        JSONArray list = new JSONArray();
        if (m.status.equals("Fixture")) {
            return list;
        }
        String[] columns = {"Goalkeeper", "Defender", "Defensive Midfielder", "Midfielder", "Attacking Midfielder", "Striker"};
        String[] rows = {"Left", "Left/Centre", "Centre", "Centre/Right", "Right"};
        int n = 0;
        for (Player p : players.values()) {
            if (p.team != t.id || !p.type.equals("Player")) {
                continue;
            }
            String position = "Substitute";
            String side = "";
            int x = 0;
            int y = 0;
            if (p.lineUp != null) {
                String[] place = p.lineUp.split("\\|");
                position = place[0];
                side = place[1];
                x = 1 + Arrays.asList(columns).indexOf(position);
                y = 1 + Arrays.asList(rows).indexOf(side);
            }
            n++;
            list.put(o("id", String.valueOf(m.id * 100 + n), "match_id", String.valueOf(m.id),
                    "position_x", String.valueOf(x), "position_y", String.valueOf(y), "event_id", n,
                    "code", p.lineUp != null ? "LINEUP" : "SUB", "name", p.name, "person", p.name,
                    "person_id", p.id, "ow_person_id", p.id, "team_id", t.id, "ow_team_id", t.id,
                    "minute", 0, "minute_extra", 0, "shirtnumber", p.shirt, "last_updated", full(m.kickoff),
                    "position", position, "position_side", side));
        }
        return list;
    }

    /** A cup's matches grouped by round, in the order the rounds are first played. */
    Object cupMatches(int competitionId) {
        Comp c = compByCompetitionId(competitionId);
        LinkedHashMap<String, List<Match>> rounds = new LinkedHashMap<String, List<Match>>();
        List<Match> all = new ArrayList<Match>();
        for (Match m : matches.values()) {
            if (m.comp == c) {
                all.add(m);
            }
        }
        matchList(all);
        for (Match m : all) {
            if (!rounds.containsKey(m.round)) {
                rounds.put(m.round, new ArrayList<Match>());
            }
            rounds.get(m.round).add(m);
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, List<Match>> e : rounds.entrySet()) {
            list.put(o("Season", o("season_id", c.seasonId, "season_name", c.seasonName, "round_name", e.getKey()),
                    "Matche", matchList(e.getValue())));
        }
        return list;
    }

    /** World cup matches of one stage: per group for the group stage, under "" for the others. */
    Object worldCupMatches(String round) {
        Comp c = compByCompetitionId(72);
        String wanted = round.equals("8th Finals") ? "Round of 16" : round;
        JSONObject answer = new JSONObject();
        if (wanted.equals("Group stage")) {
            for (String g : c.groups.keySet()) {
                List<Match> list = new ArrayList<Match>();
                for (Match m : matches.values()) {
                    if (m.comp == c && m.group.equals(g)) {
                        list.add(m);
                    }
                }
                put(answer, g, matchList(list));
            }
        } else {
            List<Match> list = new ArrayList<Match>();
            for (Match m : matches.values()) {
                if (m.comp == c && m.round.equalsIgnoreCase(wanted)) {
                    list.add(m);
                }
            }
            put(answer, "", matchList(list));
        }
        return answer;
    }

    Object matchDates(int id) {
        Comp c = compById(id);
        TreeSet<String> days = new TreeSet<String>();
        for (Match m : matches.values()) {
            if (m.comp == c) {
                days.add(fmt("yyyy-MM-dd", m.kickoff));
            }
        }
        return new JSONArray(days);
    }

    Object matchesOnDate(int id, String day) {
        Comp c = compById(id);
        String wanted = fmt("yyyy-MM-dd", parseDay(day));
        List<Match> list = new ArrayList<Match>();
        for (Match m : matches.values()) {
            if (m.comp == c && fmt("yyyy-MM-dd", m.kickoff).equals(wanted)) {
                list.add(m);
            }
        }
        JSONArray wrapped = new JSONArray();
        JSONArray plain = matchList(list);
        for (int i = 0; i < plain.length(); i++) {
            wrapped.put(o("Matche", plain.opt(i)));
        }
        return o(wanted, wrapped);
    }

    // endregion

    // region standings and scorers

    private List<JSONObject> table(Comp c, List<Team> members, String group) {
        final Map<Integer, int[]> rows = new LinkedHashMap<Integer, int[]>();
        for (Team t : members) {
            rows.put(t.id, new int[6]);
        }
        Date updated = today;
        for (Match m : matches.values()) {
            if (m.comp != c || !m.status.equals("Played") || !rows.containsKey(m.a.id) || !rows.containsKey(m.b.id)
                    || (group != null && !group.equals(m.group))) {
                continue;
            }
            int ga = goals(m, true);
            int gb = goals(m, false);
            tally(rows.get(m.a.id), ga, gb);
            tally(rows.get(m.b.id), gb, ga);
            if (m.kickoff.after(updated)) {
                updated = m.kickoff;
            }
        }
        List<Integer> order = new ArrayList<Integer>(rows.keySet());
        Collections.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer x, Integer y) {
                int[] a = rows.get(x);
                int[] b = rows.get(y);
                int pa = a[0] * 3 + a[1];
                int pb = b[0] * 3 + b[1];
                if (pa != pb) {
                    return pb - pa;
                }
                if (a[3] - a[4] != b[3] - b[4]) {
                    return (b[3] - b[4]) - (a[3] - a[4]);
                }
                return b[3] - a[3];
            }
        });
        List<JSONObject> list = new ArrayList<JSONObject>();
        int rank = 1;
        for (Integer id : order) {
            int[] r = rows.get(id);
            Team t = teams.get(id);
            list.add(o("season_id", c.seasonId, "round_id", 0, "team_id", id, "area_id", t.area, "rank", rank++,
                    "matches_won", r[0], "matches_draw", r[1], "matches_lost", r[2], "matches_total", r[0] + r[1] + r[2],
                    "goals_pro", r[3], "goals_against", r[4], "points", r[0] * 3 + r[1],
                    "round_name", group != null ? group : c.seasonName, "club_name", t.name,
                    "countrycode", areaName(t.area), "last_updated", full(updated)));
        }
        return list;
    }

    private static void tally(int[] row, int own, int other) {
        if (own > other) {
            row[0]++;
        } else if (own == other) {
            row[1]++;
        } else {
            row[2]++;
        }
        row[3] += own;
        row[4] += other;
    }

    /** Standings per group (or one table named after the competition when it has no groups). */
    Object groupStandings(int competitionId) {
        Comp c = compByCompetitionId(competitionId);
        JSONObject answer = new JSONObject();
        if (c.groups.isEmpty()) {
            put(answer, c.name, new JSONArray(table(c, teamsOf(c), null)));
        }
        for (Map.Entry<String, List<Integer>> g : c.groups.entrySet()) {
            List<Team> members = new ArrayList<Team>();
            for (Integer id : g.getValue()) {
                members.add(team(id));
            }
            put(answer, g.getKey(), new JSONArray(table(c, members, g.getKey())));
        }
        return answer;
    }

    Object seasonStandings(int seasonId) {
        Comp c = compBySeason(seasonId);
        return new JSONArray(table(c, teamsOf(c), null));
    }

    Object competitionStandings(int id, int limit, int page) {
        Comp c = compById(id);
        List<JSONObject> rows = table(c, teamsOf(c), null);
        JSONArray data = new JSONArray();
        for (JSONObject row : slice(rows, page - 1, Math.max(1, limit))) {
            Team t = teams.get(row.optInt("team_id"));
            data.put(o("Standing", row, "Team", o("id", t.id, "name", t.name, "area_id", t.area)));
        }
        return o("data", data, "pages", pages(rows.size(), Math.max(1, limit)));
    }

    Object topScorers(int id, int limit, int page) {
        Comp c = compById(id);
        final Map<String, JSONObject> byPerson = new LinkedHashMap<String, JSONObject>();
        for (Match m : matches.values()) {
            if (m.comp != c) {
                continue;
            }
            for (Ev e : eventsOf(m)) {
                String key = e.personId != 0 ? "p" + e.personId : e.person;
                JSONObject s = byPerson.get(key);
                if (s == null) {
                    Team t = e.teamA ? m.a : m.b;
                    s = o("id", e.personId, "person_id", e.personId, "team_id", t.id, "team_name", t.name,
                            "competition_id", c.competitionId, "season_id", c.seasonId, "name", e.person,
                            "goals", 0, "assists", 0, "yellow_cards", 0, "red_cards", 0, "status", "active",
                            "start_date", fmt("yyyy-MM-dd", m.kickoff), "end_date", fmt("yyyy-MM-dd", m.kickoff));
                    byPerson.put(key, s);
                }
                String field = e.code.equals("G") || e.code.equals("PG") ? "goals" : e.code.equals("AS") ? "assists"
                        : e.code.equals("YC") ? "yellow_cards" : e.code.equals("RC") ? "red_cards" : null;
                if (field != null) {
                    put(s, field, s.optInt(field) + 1);
                }
                put(s, "end_date", fmt("yyyy-MM-dd", m.kickoff));
            }
        }
        List<JSONObject> list = new ArrayList<JSONObject>(byPerson.values());
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject x, JSONObject y) {
                if (x.optInt("goals") != y.optInt("goals")) {
                    return y.optInt("goals") - x.optInt("goals");
                }
                if (x.optInt("assists") != y.optInt("assists")) {
                    return y.optInt("assists") - x.optInt("assists");
                }
                return x.optString("name").compareTo(y.optString("name"));
            }
        });
        JSONArray data = new JSONArray();
        for (JSONObject s : slice(list, page - 1, Math.max(1, limit))) {
            data.put(o("PlayerStatistic", s));
        }
        return o("data", data, "pages", pages(list.size(), Math.max(1, limit)));
    }

    // endregion

    // region news

    private JSONObject newsJson(News n) {
        JSONObject j;
        if (n.type.equals("partido")) {
            Match m = match(n.match);
            j = matchJson(m);
            put(j, "team_a_img", teamImage(m.a.id));
            put(j, "team_b_img", teamImage(m.b.id));
        } else {
            j = new JSONObject();
            for (Iterator<String> it = n.seed.keys(); it.hasNext(); ) {
                String key = it.next();
                if (!key.equals("categories") && !key.equals("teams") && !key.equals("competitions")
                        && !key.equals("hours_ago") && !key.equals("match")) {
                    put(j, key, n.seed.opt(key));
                }
            }
            put(j, "date", dateObj(n.date));
        }
        put(j, "id", n.id);
        put(j, "type", n.type);
        put(j, "messages_count", chatCount("news:" + n.id));
        return j;
    }

    private JSONObject newsPage(List<News> list, int page0) {
        JSONArray items = new JSONArray();
        for (News n : slice(list, page0, NEWS_PAGE)) {
            items.put(newsJson(n));
        }
        return o("news", items, "pages", pages(list.size(), NEWS_PAGE), "total", list.size());
    }

    Object newsOfCategory(int categoryId, int page0) {
        List<News> list = new ArrayList<News>();
        for (News n : news) {
            if (n.categories.contains(categoryId)) {
                list.add(n);
            }
        }
        return newsPage(list, page0);
    }

    Object newsGlobal(int page0) {
        return newsPage(news, page0);
    }

    Object newsOfUser(String userId, int page0) {
        User u = user(userId);
        List<News> list = new ArrayList<News>();
        for (News n : news) {
            boolean mine = false;
            for (Integer t : n.teams) {
                mine |= u.teams.contains(t);
            }
            for (Integer c : n.competitions) {
                mine |= u.competitions.contains(comps.get(c).competitionId);
            }
            if (mine) {
                list.add(n);
            }
        }
        return newsPage(list, page0);
    }

    /** News of a team, or of a competition when the id is a competition id; all news for 0. */
    Object newsOfTeam(int id, int page0) {
        List<News> list = new ArrayList<News>();
        for (News n : news) {
            boolean hit = id == 0 || n.teams.contains(id);
            for (Integer c : n.competitions) {
                hit |= comps.get(c).competitionId == id;
            }
            if (hit) {
                list.add(n);
            }
        }
        return newsPage(list, page0);
    }

    Object newsCategories() {
        return seed.optJSONArray("news_categories");
    }

    Object videos() {
        JSONArray list = new JSONArray();
        for (News n : news) {
            if (n.type.equals("youtube")) {
                list.put(o("title", n.seed.optString("text"), "description", n.seed.optString("author"),
                        "link", n.seed.optString("link"), "date", full(n.date),
                        "thumbnail", n.seed.optString("low"), "video", n.seed.optString("link")));
            }
        }
        return list;
    }

    // endregion

    // region chat

    private Msg newMessage(String scope, String userId, String text, String img, int parent) {
        Msg m = new Msg();
        m.id = nextMessage++;
        m.scope = scope;
        m.user = userId;
        m.text = text;
        m.img = img;
        m.parent = parent;
        m.time = now();
        messages.put(m.id, m);
        return m;
    }

    private String scope(StubServer.Req r) {
        if (r.has("group_id")) {
            return "group:" + r.i("group_id", 0);
        } else if (r.has("news_id")) {
            return "news:" + r.i("news_id", 0);
        } else if (r.has("match_id")) {
            return "match:" + r.i("match_id", 0);
        }
        throw new Fail(400, "Missing match_id, group_id or news_id");
    }

    private JSONObject messageJson(Msg m, String viewer, boolean nested) {
        User u = users.get(m.user);
        JSONArray flags = new JSONArray();
        for (String f : m.flags) {
            flags.put(o("user_id", Integer.parseInt(f)));
        }
        JSONObject j = o("id", m.id, "user_id", m.user, "username", u.username, "display_name", u.displayName,
                "profile_picture", u.img, "message", m.text, "img", m.img, "likes", m.likes.size(),
                "yourLike", m.likes.contains(viewer) ? 1 : 0, "type", 0, "Flags", flags,
                "timestamp", dateObj(m.time));
        if (m.parent > 0) {
            put(j, "parent", m.parent);
        }
        if (nested) {
            JSONArray replies = new JSONArray();
            for (Msg reply : messages.values()) {
                if (reply.parent == m.id) {
                    replies.put(messageJson(reply, viewer, true));
                }
            }
            if (replies.length() > 0) {
                put(j, "responses", replies);
            }
        }
        return j;
    }

    /**
     * Top-level messages of a chat, oldest first, each with its replies nested. Page 1: the newest
     * page, or everything after last_msg_id. Later pages: the page before last_msg_id (or by offset).
     */
    Object chatPage(StubServer.Req r) {
        String scope = scope(r);
        String viewer = r.p("user_id");
        int page = Math.max(1, r.i("page", 1));
        int anchor = r.i("last_msg_id", -1);
        List<Msg> top = new ArrayList<Msg>();
        for (Msg m : messages.values()) {
            if (m.scope.equals(scope) && m.parent < 0) {
                top.add(m);
            }
        }
        List<Msg> chosen = new ArrayList<Msg>();
        if (page == 1 && anchor >= 0) {
            for (Msg m : top) {
                if (m.id > anchor) {
                    chosen.add(m);
                }
            }
        } else {
            List<Msg> before = top;
            if (anchor >= 0) {
                before = new ArrayList<Msg>();
                for (Msg m : top) {
                    if (m.id < anchor) {
                        before.add(m);
                    }
                }
            }
            int end = anchor >= 0 ? before.size() : before.size() - (page - 1) * CHAT_PAGE;
            if (end > 0) {
                chosen = before.subList(Math.max(0, end - CHAT_PAGE), end);
            }
        }
        JSONArray list = new JSONArray();
        for (Msg m : chosen) {
            list.put(messageJson(m, viewer, true));
        }
        return list;
    }

    /** Every message of a chat (replies included, flat) after last_msg_id, oldest first. */
    Object chatUpdate(StubServer.Req r) {
        String scope = scope(r);
        int anchor = r.i("last_msg_id", -1);
        JSONArray list = new JSONArray();
        for (Msg m : messages.values()) {
            if (m.scope.equals(scope) && m.id > anchor) {
                list.put(messageJson(m, r.p("user_id"), false));
            }
        }
        return list;
    }

    Object addMessage(StubServer.Req r) {
        User u = user(r.p("user_id"));
        String scope = scope(r);
        checkChat(scope, u);
        String img = store(r);
        String text = img != null ? "" : r.p("message");
        if (img == null && text.trim().length() == 0) {
            throw new Fail(400, "Empty message");
        }
        int parent = r.i("parent", -1);
        if (parent >= 0) {
            Msg p = messages.get(parent);
            if (p == null || !p.scope.equals(scope)) {
                throw new Fail(400, "Unknown parent message " + parent);
            }
        }
        Msg m = newMessage(scope, u.id, text, img == null ? "" : img, parent);
        JSONObject j = messageJson(m, u.id, false);
        put(j, "response", true);
        return j;
    }

    private void checkChat(String scope, User u) {
        String[] parts = scope.split(":");
        int id = Integer.parseInt(parts[1]);
        if (parts[0].equals("group")) {
            // A team's chat (team detail) goes by group_id = team id and is open to every user.
            if (!teams.containsKey(id) && !group(id).members.contains(u.id)) {
                throw new Fail(403, "The user is not a member of the group");
            }
        } else if (parts[0].equals("match")) {
            match(id);
        } else {
            boolean found = false;
            for (News n : news) {
                found |= n.id == id;
            }
            if (!found) {
                throw new Fail(404, "Unknown news " + id);
            }
        }
    }

    private Msg message(int id) {
        Msg m = messages.get(id);
        if (m == null) {
            throw new Fail(404, "Unknown message " + id);
        }
        return m;
    }

    Object like(String userId, int messageId) {
        User u = user(userId);
        Msg m = message(messageId);
        boolean added = m.likes.add(u.id);
        return o("response", added, "likes", m.likes.size());
    }

    Object flag(String userId, int messageId) {
        User u = user(userId);
        Msg m = message(messageId);
        m.flags.add(u.id);
        return o("response", true, "flags", m.flags.size());
    }

    Object messageCount(StubServer.Req r) {
        return o("messages_count", chatCount(scope(r)));
    }

    // endregion

    // region groups

    private Group newGroup(String creator, String name, String image) {
        Group g = new Group();
        g.id = nextGroup++;
        g.name = name;
        g.image = image;
        g.creator = creator;
        g.members.add(creator);
        groups.put(g.id, g);
        return g;
    }

    private Group group(int id) {
        Group g = groups.get(id);
        if (g == null) {
            throw new Fail(404, "Unknown group " + id);
        }
        return g;
    }

    private JSONObject groupJson(Group g) {
        User creator = users.get(g.creator);
        JSONArray match = new JSONArray();
        if (g.match != 0) {
            match.put(matchJson(match(g.match)));
        }
        return o("id", g.id, "name", g.name, "image", g.image, "creator", creator.username,
                "creator_id", creator.id, "comments", chatCount("group:" + g.id), "users", g.members.size(),
                "match", match);
    }

    Object groupsOf(String userId) {
        User u = user(userId);
        JSONArray list = new JSONArray();
        JSONArray invites = new JSONArray();
        for (Group g : groups.values()) {
            if (g.members.contains(u.id)) {
                list.put(groupJson(g));
            } else if (g.invited.contains(u.email.toLowerCase())) {
                invites.put(groupJson(g));
            }
        }
        if (invites.length() > 0) {
            list.put(o("invites", invites));
        }
        return list;
    }

    Object newGroup(StubServer.Req r) {
        User u = user(r.p("user_id"));
        String name = r.p("name").trim();
        if (name.length() == 0) {
            return o("error", "The group name is empty");
        }
        String img = store(r);
        Group g = newGroup(u.id, name, img == null ? "" : img);
        return o("response", groupJson(g));
    }

    Object editGroup(StubServer.Req r) {
        Group g = group(r.i("group_id", 0));
        if (r.has("name")) {
            g.name = r.p("name");
        }
        String img = store(r);
        if (img != null) {
            g.image = img;
        }
        return o("response", "The group has been modified", "group", groupJson(g));
    }

    Object groupMembers(int groupId) {
        JSONArray list = new JSONArray();
        for (String id : group(groupId).members) {
            User u = users.get(id);
            list.put(o("id", u.id, "username", u.username, "display_name", u.displayName, "profile_picture", u.img));
        }
        return list;
    }

    Object removeMember(String userId, int groupId) {
        Group g = group(groupId);
        if (!g.members.remove(userId)) {
            return o("error", "The user is not a member of the group");
        }
        return o("response", "The user has been removed from the group");
    }

    Object invite(String userId, int groupId, String email) {
        Group g = group(groupId);
        if (!g.members.contains(user(userId).id)) {
            return o("error", "Only members can invite to the group");
        }
        String key = email.trim().toLowerCase();
        if (key.length() == 0) {
            return o("error", "The email is empty");
        }
        User invited = byName(key);
        if (invited != null && g.members.contains(invited.id)) {
            return o("error", "The user is already a member of the group");
        }
        if (!g.invited.add(key)) {
            return o("error", "The invitation has been already sent in the past.");
        }
        return o("response", o("description", "The invitation to " + email + " has been succesfully sent",
                "group_id", g.id));
    }

    Object answerInvitation(String userId, int groupId, boolean accept) {
        User u = user(userId);
        Group g = group(groupId);
        if (!g.invited.remove(u.email.toLowerCase())) {
            return o("error", "There is no invitation for the user");
        }
        if (accept) {
            g.members.add(u.id);
            return o("response", o("description", "The user has accepted the invitation", "group_id", g.id));
        }
        return o("response", o("description", "The user has declined the invitation", "group_id", g.id));
    }

    Object joinGroup(String userId, int groupId) {
        User u = user(userId);
        Group g = group(groupId);
        g.invited.remove(u.email.toLowerCase());
        if (!g.members.add(u.id)) {
            return o("response", "The user is already a member of the group " + g.name);
        }
        return o("response", "The group " + g.name + " has been added to the user");
    }

    Object setGroupMatch(String userId, int groupId, int matchId) {
        Group g = group(groupId);
        if (!g.members.contains(user(userId).id)) {
            throw new Fail(403, "The user is not a member of the group");
        }
        g.match = match(matchId).id;
        return o("response", "The match has been added to the group", "group", groupJson(g));
    }

    Object removeGroupMatch(String userId, int groupId, int matchId) {
        Group g = group(groupId);
        if (!g.members.contains(user(userId).id) || g.match != matchId) {
            return o("response", "The match could not be removed from the group");
        }
        g.match = 0;
        return o("response", "The match has been succesfully removed from the group");
    }

    // endregion

    // region polls and banners

    private JSONObject pollJson(Poll p) {
        JSONArray options = new JSONArray();
        JSONArray seeded = p.seed.optJSONArray("opciones");
        for (int i = 0; i < seeded.length(); i++) {
            JSONObject s = seeded.optJSONObject(i);
            int votes = s.optInt("votos");
            for (Integer chosen : p.votes.values()) {
                if (chosen == s.optInt("clave")) {
                    votes++;
                }
            }
            options.put(o("clave", s.optInt("clave"), "encuesta", p.clave, "respuesta", s.optString("respuesta"),
                    "imagen", s.optString("imagen"), "votos", votes));
        }
        return o("clave", p.clave, "pregunta", p.seed.optString("pregunta"), "tipo", p.seed.optString("tipo"),
                "publicar", p.seed.optString("publicar"), "cerrar", p.seed.optString("cerrar"),
                "feed_id", p.seed.optLong("feed_id"), "match_id", p.seed.optLong("match_id"),
                "inicio", fmt("yyyy-MM-dd HH:mm", p.start), "fin", fmt("yyyy-MM-dd HH:mm", p.end), "opciones", options);
    }

    Object polls(StubServer.Req r) {
        JSONArray list = new JSONArray();
        Date now = now();
        for (Poll p : polls.values()) {
            if (p.seed.optString("tipo").equals(r.p("tipo")) && p.seed.optString("publicar").equals(r.p("publicar"))
                    && p.seed.optString("cerrar").equals(r.p("cerrar")) && p.seed.optLong("match_id") == r.i("id", 0)
                    && !now.before(p.start) && now.before(p.end)) {
                list.put(pollJson(p));
            }
        }
        return o("encuestas", list);
    }

    Object vote(StubServer.Req r) {
        User u = user(r.p("usu_cve"));
        int option = r.i("opc_cve", 0);
        for (Poll p : polls.values()) {
            JSONArray options = p.seed.optJSONArray("opciones");
            for (int i = 0; i < options.length(); i++) {
                if (options.optJSONObject(i).optInt("clave") == option) {
                    if (p.votes.containsKey(u.id)) {
                        return o("error", "The user has already voted", "encuestas", new JSONArray().put(pollJson(p)));
                    }
                    p.votes.put(u.id, option);
                    return o("mensaje", "Voto registrado", "encuestas", new JSONArray().put(pollJson(p)));
                }
            }
        }
        throw new Fail(404, "Unknown option " + option);
    }

    Object hasVoted(StubServer.Req r) {
        Poll p = polls.get(r.i("enc_cve", 0));
        if (p == null) {
            throw new Fail(404, "Unknown poll " + r.p("enc_cve"));
        }
        return o("tiene", p.votes.containsKey(r.p("usu_cve")) ? "S" : "N");
    }

    Object banners(String section, int client) {
        JSONArray list = new JSONArray();
        JSONArray seeded = seed.optJSONArray("banners");
        Date now = now();
        for (int i = 0; i < seeded.length(); i++) {
            JSONObject b = seeded.optJSONObject(i);
            Date start = new Date(today.getTime() + b.optInt("from_day") * DAY);
            Date end = new Date(today.getTime() + b.optInt("to_day") * DAY);
            if (b.optString("seccion").equals(section) && b.optInt("cli_cve") == client
                    && b.optString("habilitado").equals("S") && !now.before(start) && now.before(end)) {
                list.put(o("clave", b.optInt("clave"), "clave_pixel", b.optInt("clave_pixel"),
                        "posicion", b.optInt("posicion"), "nombre", b.optString("nombre"),
                        "imagen", b.optString("imagen"), "url", b.optString("url"), "habilitado", "S",
                        "inicio", fmt("yyyy-MM-dd HH:mm", start), "termino", fmt("yyyy-MM-dd HH:mm", end)));
            }
        }
        return o("code", 200, "banners", list);
    }

    Object track(String section, int client) {
        Integer count = impressions.get(section + ":" + client);
        impressions.put(section + ":" + client, count == null ? 1 : count + 1);
        return o("code", 200);
    }

    Object gameCategories() {
        return o("categoriasJuego", seed.optJSONArray("game_categories"));
    }

    Object words(int category) {
        JSONArray list = new JSONArray();
        JSONArray seeded = seed.optJSONArray("words");
        for (int i = 0; i < seeded.length(); i++) {
            JSONObject w = seeded.optJSONObject(i);
            if (w.optInt("clave_Categoria") == category) {
                list.put(w);
            }
        }
        return o("palabras", list);
    }

    // endregion

    // region pool (faniela)

    private Map<String, String> picks(String userId) {
        Map<String, String> map = predictions.get(userId);
        if (map == null) {
            map = new HashMap<String, String>();
            predictions.put(userId, map);
        }
        return map;
    }

    private Date roundStart(Round r) {
        Date d = null;
        for (Match m : r.matches) {
            if (d == null || m.kickoff.before(d)) {
                d = m.kickoff;
            }
        }
        return d;
    }

    private Date roundEnd(Round r) {
        Date d = null;
        for (Match m : r.matches) {
            if (d == null || m.kickoff.after(d)) {
                d = m.kickoff;
            }
        }
        return new Date(d.getTime() + 2 * 60 * MINUTE);
    }

    private String result(Match m) {
        if (!m.status.equals("Played")) {
            return "-";
        }
        int a = goals(m, true);
        int b = goals(m, false);
        return a > b ? "L" : a < b ? "V" : "E";
    }

    private int points(String userId, Pool p, Round r) {
        int n = 0;
        Map<String, String> mine = picks(userId);
        for (Match m : r.matches) {
            String pick = mine.get(p.clave + ":" + m.id);
            if (pick != null && pick.equals(result(m))) {
                n++;
            }
        }
        return n;
    }

    private Pool pool(int clave) {
        Pool p = pools.get(clave);
        if (p == null) {
            throw new Fail(404, "Unknown pool " + clave);
        }
        return p;
    }

    /** The pool running now, else the next one, else the last. */
    Object currentPool(String userId) {
        Pool chosen = null;
        Date now = now();
        for (Pool p : pools.values()) {
            chosen = p;
            if (!roundEnd(p.rounds.get(p.rounds.size() - 1)).before(now)) {
                break;
            }
        }
        if (chosen == null) {
            throw new Fail(404, "No pool");
        }
        return o("clave", chosen.clave, "nombre", chosen.name,
                "inicio", fmt("yyyy-MM-dd HH:mm", roundStart(chosen.rounds.get(0))),
                "termino", fmt("yyyy-MM-dd HH:mm", roundEnd(chosen.rounds.get(chosen.rounds.size() - 1))),
                "inscrito", users.containsKey(userId) ? "S" : "N");
    }

    Object poolRounds(String userId, int poolId) {
        Pool p = pool(poolId);
        Date now = now();
        Round current = p.rounds.get(p.rounds.size() - 1);
        for (int i = p.rounds.size() - 1; i >= 0; i--) {
            if (!roundEnd(p.rounds.get(i)).before(now)) {
                current = p.rounds.get(i);
            }
        }
        Map<String, String> mine = picks(userId);
        JSONArray rounds = new JSONArray();
        int total = 0;
        for (Round r : p.rounds) {
            JSONArray games = new JSONArray();
            for (Match m : r.matches) {
                String pick = mine.get(p.clave + ":" + m.id);
                boolean started = !m.status.equals("Fixture");
                games.put(o("match_id", m.id, "jor_fan_cve", r.clave, "nombre", m.a.name + " vs " + m.b.name,
                        "fecha", fmt("dd-MM-yyyy HH:mm", m.kickoff), "team_a", m.a.name, "team_b", m.b.name,
                        "team_a_img", teamImage(m.a.id), "team_b_img", teamImage(m.b.id),
                        "team_a_id", String.valueOf(m.a.id), "team_b_id", String.valueOf(m.b.id),
                        "resultado", result(m), "area", areaName(m.comp.area), "estatus", m.status,
                        "competition", m.comp.name, "gol_team_a", started ? goals(m, true) : 0,
                        "gol_team_b", started ? goals(m, false) : 0, "pronostico", pick == null ? "-" : pick));
            }
            int points = points(userId, p, r);
            total += points;
            Date limit = roundStart(r);
            rounds.put(o("clave", r.clave, "fan_cve", p.clave, "nombre", r.name,
                    "inicia", fmt("dd-MM-yyyy HH:mm", roundStart(r)), "limite", fmt("dd-MM-yyyy HH:mm", limit),
                    "termina", fmt("dd-MM-yyyy HH:mm", roundEnd(r)), "aciertos", points,
                    "editar", now.before(limit) ? "S" : "N", "actual", r == current ? "S" : "N", "partidos", games));
        }
        return o("total_aciertos", total, "jornadas", rounds);
    }

    Object poolResults(String userId, int poolId, int page) {
        final Pool p = pool(poolId);
        List<String> players = new ArrayList<String>();
        for (String id : predictions.keySet()) {
            for (String key : predictions.get(id).keySet()) {
                if (key.startsWith(p.clave + ":") && !players.contains(id) && users.containsKey(id)) {
                    players.add(id);
                }
            }
        }
        JSONArray rounds = new JSONArray();
        final Map<String, Integer> totals = new HashMap<String, Integer>();
        for (Round r : p.rounds) {
            final Map<String, Integer> inRound = new HashMap<String, Integer>();
            for (String id : players) {
                int n = points(id, p, r);
                inRound.put(id, n);
                totals.put(id, (totals.containsKey(id) ? totals.get(id) : 0) + n);
            }
            rounds.put(o("clave", r.clave, "fan_cve", p.clave, "nombre", r.name,
                    "inicia", fmt("yyyy-MM-dd HH:mm", roundStart(r)), "limite", fmt("yyyy-MM-dd HH:mm", roundStart(r)),
                    "termina", fmt("yyyy-MM-dd HH:mm", roundEnd(r)),
                    "resultados", ranking(players, inRound, new HashMap<String, Integer>(totals), r.clave, r.name, page)));
        }
        return o("jornadas", rounds, "global", ranking(players, totals, totals, -1, "Global", page));
    }

    private JSONArray ranking(List<String> players, final Map<String, Integer> points, Map<String, Integer> totals,
                              int round, String roundName, int page) {
        List<String> order = new ArrayList<String>(players);
        Collections.sort(order, new Comparator<String>() {
            @Override
            public int compare(String x, String y) {
                return points.get(y) - points.get(x);
            }
        });
        JSONArray list = new JSONArray();
        for (String id : slice(order, page, RESULTS_PAGE)) {
            User u = users.get(id);
            list.put(o("id", Long.parseLong(u.id), "jor_fan_cve", round, "jornada", roundName,
                    "nombre", u.displayName != null ? u.displayName : u.username,
                    "puntos", points.get(id), "acumulado", totals.get(id), "imagen", u.img));
        }
        return list;
    }

    Object predict(StubServer.Req r) {
        User u = user(r.p("id"));
        Pool p = pool(r.i("fan_cve", 0));
        int roundId = r.i("jor_fan_cve", 0);
        Match m = match(r.i("match_id", 0));
        String pick = r.p("pronostico");
        if (!pick.equals("L") && !pick.equals("E") && !pick.equals("V")) {
            return o("error", "Invalid prediction " + pick);
        }
        for (Round round : p.rounds) {
            if (round.clave == roundId && round.matches.contains(m)) {
                if (!now().before(roundStart(round))) {
                    return o("error", "The round is closed");
                }
                picks(u.id).put(p.clave + ":" + m.id, pick);
                return o("mensaje", "Pronostico guardado", "match_id", m.id, "pronostico", pick);
            }
        }
        return o("error", "The match is not in the round");
    }

    // endregion

    // region twitter

    private static String oauth(StubServer.Req r, String key) {
        // Takes each OAuth value from the parameters or the Authorization header and never checks
        // the consumer key, signature, timestamp or nonce, unlike Twitter, which rejects requests
        // without a valid OAuth 1.0a signature.
        if (r.has(key)) {
            return r.p(key);
        }
        String header = r.headers.getFirst("Authorization");
        if (header == null) {
            return "";
        }
        int i = header.indexOf(key + "=\"");
        if (i < 0) {
            return "";
        }
        int start = i + key.length() + 2;
        int end = header.indexOf('"', start);
        try {
            return URLDecoder.decode(header.substring(start, end), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    StubServer.Answer twitter(StubServer.Req r) {
        String path = r.path;
        if (path.endsWith("/oauth/request_token")) {
            String token = "rt" + nextToken++;
            String callback = oauth(r, "oauth_callback");
            requestTokens.put(token, callback.length() == 0 ? "oob" : callback);
            return StubServer.Answer.text(200, "oauth_token=" + token + "&oauth_token_secret=s" + token
                    + "&oauth_callback_confirmed=true");
        } else if (path.endsWith("/oauth/authenticate") || path.endsWith("/oauth/authorize")) {
            String token = r.p("oauth_token");
            String callback = requestTokens.get(token);
            if (callback == null) {
                return StubServer.Answer.text(401, "Invalid request token");
            }
            // Issues a verifier and redirects straight to the callback, whereas Twitter first
            // shows the user its sign-in and authorization page.
            String verifier = "v" + nextToken++;
            verifiers.put(token, verifier);
            StubServer.Answer a = StubServer.Answer.text(302, "");
            a.location = callback + (callback.contains("?") ? "&" : "?") + "oauth_token=" + enc(token)
                    + "&oauth_verifier=" + enc(verifier);
            return a;
        } else if (path.endsWith("/oauth/access_token")) {
            String token = oauth(r, "oauth_token");
            String verifier = oauth(r, "oauth_verifier");
            // A request token that was never authorized passes here with any verifier; Twitter
            // requires the verifier issued when the user authorized.
            if (!requestTokens.containsKey(token) || (verifiers.containsKey(token) && !verifiers.get(token).equals(verifier))) {
                return StubServer.Answer.text(401, "Invalid request token or verifier");
            }
            requestTokens.remove(token);
            verifiers.remove(token);
            String access = "at" + nextToken++;
            accessTokens.put(access, "s" + access);
            // Every access token answers the same user_id and screen_name; Twitter returns those
            // of the account that authorized.
            return StubServer.Answer.text(200, "oauth_token=" + access + "&oauth_token_secret=s" + access
                    + "&user_id=4242&screen_name=fan10_user");
        } else if (path.endsWith("statuses/update.json") || path.endsWith("statuses/update_with_media.json")) {
            if (!accessTokens.containsKey(oauth(r, "oauth_token"))) {
                return StubServer.Answer.json(401, o("errors", new JSONArray().put(o("code", 89, "message", "Invalid or expired token."))));
            }
            String text = r.p("status");
            // Unlike Twitter, no length limit is applied to the status text.
            if (text.length() == 0) {
                return StubServer.Answer.json(403, o("errors", new JSONArray().put(o("code", 170, "message", "Missing required parameter: status."))));
            }
            // A text posted before through any token is refused as a duplicate for the server's
            // whole lifetime, while Twitter checks duplicates per account.
            if (!statuses.add(text)) {
                return StubServer.Answer.json(403, o("errors", new JSONArray().put(o("code", 187, "message", "Status is a duplicate."))));
            }
            long id = nextStatus++;
            String created = fmt("EEE MMM dd HH:mm:ss Z yyyy", now());
            JSONObject status = o("id", id, "id_str", String.valueOf(id), "text", text, "created_at", created,
                    "truncated", false, "favorited", false, "retweeted", false, "retweet_count", 0,
                    "user", o("id", 4242L, "id_str", "4242", "screen_name", "fan10_user", "name", "Fan10 User",
                            "created_at", created, "protected", false, "followers_count", 0, "friends_count", 0));
            return StubServer.Answer.json(200, status);
        }
        return StubServer.Answer.json(404, o("errors", new JSONArray().put(o("code", 34, "message", "Sorry, that page does not exist"))));
    }

    // endregion
}
