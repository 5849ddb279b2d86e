// Stand-in for the app's backend (api.matchday.example, mobile.matchday.example:9191, the web pages, the image hosts and the Twitter API): a small local HTTP server reached through the JVM's HTTP proxy setting.
package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Starts once on 127.0.0.1 with an ephemeral port and points http.proxyHost/http.proxyPort at
 * itself, so the app's HttpURLConnection calls to its hosts arrive here. Routes on host and path.
 */
public class StubServer {

    static final String API_HOST = "api.matchday.example";
    static final String MOBILE_HOST = "mobile.matchday.example";
    static final String PRIVACY_HOST = "www.sports-portal.example";
    static final String RULES_HOST = "mobile.rules-service.example";
    static final String SUMMARY_HOST = "mobile.sportsapp.example";
    private static final String SEED = "stubs/stubserver/seed.json";
    private static final int MAX_BODY = 8 * 1024 * 1024;

    private static HttpServer server;
    private static ExecutorService executor;
    private static State state;
    private static int port;
    private static byte[] placeholder;

    public static synchronized int start() {
        if (server != null) {
            return port;
        }
        try {
            state = new State(State.readSeed(new File(SEED)));
            placeholder = png(8, 8, 0xB0, 0xB0, 0xB0);
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 50);
            server.createContext("/", new Router());
            executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "stubserver");
                    t.setDaemon(true);
                    return t;
                }
            });
            server.setExecutor(executor);
            server.start();
        } catch (IOException e) {
            throw new IllegalStateException("stub server: " + e.getMessage(), e);
        }
        port = server.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    public static synchronized void stop() {
        if (server == null) {
            return;
        }
        server.stop(0);
        executor.shutdownNow();
        server = null;
        state = null;
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** One incoming request: host without port, path, and the form, query and multipart fields. */
    static class Req {
        String method;
        String host;
        String path;
        Headers headers;
        final Map<String, String> params = new LinkedHashMap<String, String>();
        final Map<String, byte[]> files = new HashMap<String, byte[]>();
        final Map<String, String> fileTypes = new HashMap<String, String>();

        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        boolean has(String name) {
            return params.containsKey(name) && params.get(name).length() > 0;
        }

        int i(String name, int def) {
            String v = p(name).trim();
            if (v.length() == 0 || v.equals("null")) {
                return def;
            }
            try {
                return Integer.parseInt(v);
            } catch (NumberFormatException e) {
                throw new State.Fail(400, "Invalid " + name);
            }
        }
    }

    /** An answer: status, content type, body and an optional redirect. */
    static class Answer {
        final int status;
        final String type;
        final byte[] body;
        String location;

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Answer json(int status, Object json) {
            return new Answer(status, "application/json; charset=UTF-8", utf8(json.toString()));
        }

        static Answer text(int status, String text) {
            return new Answer(status, "text/plain; charset=UTF-8", utf8(text));
        }
    }

    static class Router implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            Answer answer;
            try {
                Req req = read(exchange);
                answer = route(req);
            } catch (State.Fail f) {
                answer = Answer.json(f.status, State.o("error", f.getMessage()));
            } catch (RuntimeException e) {
                answer = Answer.json(500, State.o("error", String.valueOf(e)));
            }
            Headers out = exchange.getResponseHeaders();
            out.set("Content-Type", answer.type);
            if (answer.location != null) {
                out.set("Location", answer.location);
            }
            exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
            OutputStream os = exchange.getResponseBody();
            os.write(answer.body);
            os.close();
        }
    }

    static Answer route(Req req) {
        State s = state;
        if (s == null) {
            throw new State.Fail(503, "Server stopped");
        }
        if (API_HOST.equals(req.host) || MOBILE_HOST.equals(req.host)) {
            if (req.path.startsWith("/uploads/")) {
                synchronized (s) {
                    return s.upload(req.path);
                }
            }
            Object json;
            synchronized (s) {
                json = MOBILE_HOST.equals(req.host) ? mobile(s, req) : api(s, req);
            }
            return Answer.json(200, json);
        }
        if (req.path.contains("/oauth/") || req.path.contains("statuses/") || req.path.contains("media/upload")) {
            synchronized (s) {
                return s.twitter(req);
            }
        }
        String page = page(s, req);
        if (page != null) {
            return new Answer(200, "text/html; charset=utf-8", utf8(page));
        }
        // Every request that matches no route above gets the same 8x8 grey PNG with status 200,
        // whatever its host or path. Real image hosts serve the image stored at the requested
        // address, so images in the app all look alike under this stub.
        return new Answer(200, "image/png", placeholder);
    }

    /** The web pages the app shows in its WebViews; null for any other address (an image). */
    static String page(State s, Req r) {
        synchronized (s) {
            if (PRIVACY_HOST.equals(r.host) && r.path.equals("/app/aviso.html")) {
                return s.textPage("aviso");
            } else if (RULES_HOST.equals(r.host) && r.path.equals("/cms/reglas.jsp")) {
                return s.textPage("reglas");
            } else if (SUMMARY_HOST.equals(r.host) && r.path.equals("/cms//partido") && r.p("clave").equals("video_opta")) {
                return s.summaryPage(r.i("match_id", 0));
            }
        }
        return null;
    }

    /** http://mobile.matchday.example:9191/cms/json/NAME, told apart by the "clave" field. */
    static Object mobile(State s, Req r) {
        String prefix = "/cms/json/";
        if (!r.path.startsWith(prefix)) {
            throw new State.Fail(404, "Not found: " + r.path);
        }
        String name = r.path.substring(prefix.length());
        String clave = r.p("clave");
        if (name.equals("constante")) {
            return s.constante(r);
        } else if (name.equals("utilerias")) {
            return s.utilerias(clave);
        } else if (name.equals("setting") && clave.equals("modifica_token")) {
            return s.setToken(r);
        } else if (name.equals("partido")) {
            if (clave.equals("detalle")) {
                return s.matchDetail(r.i("match_id", 0));
            } else if (clave.equals("mundial")) {
                return s.worldCupMatches(r.p("round"));
            }
            return s.matchesBetween(r.p("from"), r.p("to"), 0);
        } else if (name.equals("lineup")) {
            return s.lineUps(r.i("match_id", 0));
        } else if (name.equals("competition")) {
            if (clave.equals("partido")) {
                return s.cupMatches(r.i("competition_id", 0));
            } else if (clave.equals("tiene_grupos")) {
                return s.hasGroups(r.i("competition_id", 0));
            } else if (clave.equals("standing")) {
                return s.groupStandings(r.i("competition_id", 0));
            }
        } else if (name.equals("mensaje") && clave.equals("numero")) {
            return s.messageCount(r);
        } else if (name.equals("noticia")) {
            if (clave.equals("json_test") && r.has("user_id")) {
                return s.newsOfUser(r.p("user_id"), r.i("page", 0));
            } else if (clave.equals("feed") && r.has("team_id")) {
                return s.newsOfTeam(r.i("team_id", 0), r.i("page", 0));
            } else if (clave.equals("feed")) {
                return s.newsOfCategory(r.i("category_id", 0), r.i("page", 0));
            }
        } else if (name.equals("categoria") && clave.equals("consulta")) {
            return s.newsCategories();
        } else if (name.equals("categoriaJuego") && clave.equals("consulta")) {
            return s.gameCategories();
        } else if (name.equals("palabra") && clave.equals("consulta")) {
            return s.words(r.i("cat_jue_cve", 0));
        } else if (name.equals("encuesta")) {
            if (clave.equals("tipo")) {
                return s.polls(r);
            } else if (clave.equals("guardar")) {
                return s.vote(r);
            } else if (clave.equals("tiene")) {
                return s.hasVoted(r);
            }
        } else if (name.equals("banner") && clave.equals("seccion")) {
            return s.banners(r.p("seccion"), r.i("cli_cve", 0));
        } else if (name.equals("banner") && clave.equals("tracking")) {
            return s.track(r.p("seccion"), r.i("cli_cve", 0));
        } else if (name.equals("faniela") && clave.equals("consulta")) {
            return s.currentPool(r.p("id"));
        } else if (name.equals("jornadaFaniela") && clave.equals("consultar")) {
            return s.poolRounds(r.p("id"), r.i("fan_cve", 0));
        } else if (name.equals("resultadoJornada") && clave.equals("consultar")) {
            return s.poolResults(r.p("id"), r.i("fan_cve", 0), r.i("pagina", 0));
        } else if (name.equals("resultadoFaniela") && clave.equals("agregar")) {
            return s.predict(r);
        }
        throw new State.Fail(404, "Not found: " + name + " clave=" + clave);
    }

    /** http://api.matchday.example/world/... and /web/app_dev.php/api/... */
    static Object api(State s, Req r) {
        String path = r.path;
        String newApi = "/world/NewApi/";
        String oldApi = "/web/app_dev.php/api/";
        if (path.startsWith(newApi)) {
            String name = path.substring(newApi.length());
            if (name.equals("login")) {
                return s.login(r);
            } else if (name.equals("addTeam")) {
                return s.addTeam(r.p("user_id"), r.i("team_id", 0));
            } else if (name.equals("getGroup")) {
                return s.groupsOf(r.p("user_id"));
            } else if (name.equals("getmatches")) {
                return s.matchesBetween(r.p("from"), r.p("to"), r.i("team_id", 0));
            } else if (name.equals("getMatch")) {
                return s.matchDetail(r.i("match_id", 0));
            } else if (name.equals("getMsgNew")) {
                return s.chatPage(r);
            } else if (name.equals("updateMessages")) {
                return s.chatUpdate(r);
            } else if (name.equals("addMsg")) {
                return s.addMessage(r);
            } else if (name.equals("likeMsg")) {
                return s.like(r.p("user_id"), r.i("message_id", 0));
            } else if (name.equals("flag")) {
                return s.flag(r.p("user_id"), r.i("message_id", 0));
            } else if (name.equals("editgroup")) {
                return s.editGroup(r);
            } else if (name.equals("getVideoRss")) {
                return s.videos();
            }
        } else if (path.startsWith(oldApi)) {
            String name = path.substring(oldApi.length());
            if (name.equals("user/new")) {
                return s.signUp(r);
            } else if (name.equals("user/logout")) {
                return s.signOut(r.p("user_id"), r.p("token"));
            } else if (name.equals("user/new/password")) {
                return s.resetPassword(r.p("email"));
            } else if (name.equals("user/change/password")) {
                return s.changePassword(r.p("username"), r.p("password"), r.p("new_password"));
            } else if (name.equals("user/update/settings")) {
                return s.changeSettings(r);
            } else if (name.equals("get/user/teams")) {
                return s.teamsOf(r.p("user_id"));
            } else if (name.equals("user/remove/team")) {
                return s.removeTeam(r.p("user_id"), r.i("team_id", 0));
            } else if (name.equals("group/new")) {
                return s.newGroup(r);
            } else if (name.equals("group/get/members")) {
                return s.groupMembers(r.i("group_id", 0));
            } else if (name.equals("group/remove/member")) {
                return s.removeMember(r.p("user_id"), r.i("group_id", 0));
            } else if (name.equals("group/invite")) {
                return s.invite(r.p("user_id"), r.i("group_id", 0), r.p("email"));
            } else if (name.equals("group/invite/confirm")) {
                return s.answerInvitation(r.p("user_id"), r.i("group_id", 0), true);
            } else if (name.equals("group/invite/decline")) {
                return s.answerInvitation(r.p("user_id"), r.i("group_id", 0), false);
            } else if (name.equals("group/add/member")) {
                return s.joinGroup(r.p("user_id"), r.i("group_id", 0));
            } else if (name.equals("group/add/match")) {
                return s.setGroupMatch(r.p("user_id"), r.i("group_id", 0), r.i("match_id", 0));
            } else if (name.equals("group/remove/match")) {
                return s.removeGroupMatch(r.p("user_id"), r.i("group_id", 0), r.i("match_id", 0));
            } else if (name.equals("get/news")) {
                if (r.has("team_id")) {
                    return s.newsOfTeam(r.i("team_id", 0), r.i("page", 1) - 1);
                } else if (r.has("user_id")) {
                    return s.newsOfUser(r.p("user_id"), r.i("page", 1) - 1);
                }
                return s.newsGlobal(r.i("page", 1) - 1);
            } else if (name.equals("get/team/roster")) {
                return s.roster(r.i("team_id", 0));
            } else if (name.equals("standings/get")) {
                return s.seasonStandings(r.i("season_id", 0));
            } else if (name.equals("search")) {
                return s.searchTeams(r.p("text"), r.i("page", 1));
            } else if (name.equals("search/teams")) {
                return s.teamsOfSeason(r.i("season_id", 0));
            }
        } else if (path.equals("/world/Competitions/by_area")) {
            return s.competitionsByArea();
        } else if (path.startsWith("/world/Competitions/follow")) {
            return s.follow(r.p("user_id"), r.i("competition_id", 0));
        } else if (path.startsWith("/world/Competitions/unfollow")) {
            return s.unfollow(r.p("user_id"), r.i("competition_id", 0));
        } else if (path.equals("/world/Competitions/standings")) {
            return s.competitionStandings(r.i("competition_id", 0), r.i("limit", 20), r.i("page", 1));
        } else if (path.equals("/world/Competitions/matches_dates")) {
            return s.matchDates(r.i("competition_id", 0));
        } else if (path.equals("/world/Competitions/matches")) {
            return s.matchesOnDate(r.i("competition_id", 0), r.p("dates"));
        } else if (path.equals("/world/Players/statistics_by_competition")) {
            return s.topScorers(r.i("competition_id", 0), r.i("limit", 20), r.i("page", 1));
        }
        throw new State.Fail(404, "Not found: " + path);
    }

    static Req read(HttpExchange exchange) throws IOException {
        Req req = new Req();
        req.method = exchange.getRequestMethod();
        req.headers = exchange.getRequestHeaders();
        String host = exchange.getRequestURI().getHost();
        if (host == null) {
            host = req.headers.getFirst("Host");
        }
        if (host == null) {
            host = "";
        }
        int colon = host.indexOf(':');
        req.host = (colon >= 0 ? host.substring(0, colon) : host).toLowerCase();
        req.path = exchange.getRequestURI().getPath();
        if (req.path == null) {
            req.path = "/";
        }
        parseForm(exchange.getRequestURI().getRawQuery(), req.params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = req.headers.getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            parseMultipart(body, type, req);
        } else if (body.length > 0) {
            parseForm(new String(body, "UTF-8"), req.params);
        }
        return req;
    }

    static void parseForm(String form, Map<String, String> into) throws UnsupportedEncodingException {
        if (form == null || form.length() == 0) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    static void parseMultipart(byte[] body, String type, Req req) throws UnsupportedEncodingException {
        int b = type.indexOf("boundary=");
        if (b < 0) {
            throw new State.Fail(400, "Multipart without boundary");
        }
        String boundary = type.substring(b + 9).trim();
        if (boundary.startsWith("\"")) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] delimiter = ("--" + boundary).getBytes("ISO-8859-1");
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String partHeaders = new String(body, start, headerEnd - start, "UTF-8");
            int contentStart = headerEnd + 4;
            int contentEnd = next - 2;
            byte[] content = new byte[Math.max(0, contentEnd - contentStart)];
            System.arraycopy(body, contentStart, content, 0, content.length);
            String name = headerValue(partHeaders, "name");
            String fileName = headerValue(partHeaders, "filename");
            if (name != null) {
                if (fileName != null) {
                    req.files.put(name, content);
                    String contentType = "application/octet-stream";
                    for (String line : partHeaders.split("\r\n")) {
                        if (line.toLowerCase().startsWith("content-type:")) {
                            contentType = line.substring(13).trim();
                        }
                    }
                    req.fileTypes.put(name, contentType);
                } else {
                    req.params.put(name, new String(content, "UTF-8"));
                }
            }
            pos = next;
        }
    }

    private static String headerValue(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = headers.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int start = i + key.length() + 3;
        int end = headers.indexOf('"', start);
        return end < 0 ? null : headers.substring(start, end);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            if (out.size() > MAX_BODY) {
                throw new State.Fail(413, "Body too large");
            }
        }
        in.close();
        return out.toByteArray();
    }

    static byte[] utf8(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A plain solid-colour RGB PNG. */
    static byte[] png(int width, int height, int r, int g, int b) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                raw.write(r);
                raw.write(g);
                raw.write(b);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (!deflater.finished()) {
            zipped.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        writeInt(ihdr, width);
        writeInt(ihdr, height);
        ihdr.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] typeBytes = type.getBytes("ISO-8859-1");
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
