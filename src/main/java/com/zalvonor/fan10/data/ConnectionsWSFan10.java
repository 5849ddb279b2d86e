/*
 * Builds the app's web-service requests and hands them to a shared connection manager. Most public
 * methods pack their arguments into a list of name/value pairs and pass it to the
 * ManagerConnection held by this object through setNameValuePairs. They then start postAsyn,
 * postAsynMultipart or getAsyn, and the response reaches the caller only through the
 * ConnectionHandlerResponse argument. Addresses are built by plain string concatenation of a base
 * constant and a relative path, or by swapping a path segment of URL_BASE. Many mobile API
 * requests share one endpoint and differ only in the clave pair, which picks the server-side
 * action. The device registration id is read once in the constructor and reused as the token value
 * by several account calls.
 */
package com.zalvonor.fan10.data;

import android.content.Context;
import android.graphics.Bitmap;

import com.zalvonor.fan10.data.ManagerConnection.ConnectionHandlerResponse;
import com.zalvonor.fan10.notifications.GoogleCloudMessagingUtilities;
import com.zalvonor.fan10.utils.Constants;
import com.zalvonor.fan10.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Holds no state besides the manager reference and the cached registration id. Every method
 * returns void, so a caller gets results only through the handler it passes in.
 */
public class ConnectionsWSFan10 {

    /**
     * Player picture template containing the literal token PLAYER_ID, which nothing in this class
     * replaces, so callers must substitute the id themselves. The field is public and not final,
     * so any code can reassign it.
     */
    public static String URL_IMAGE_PLAYER = "http://cache.images.globalsportsmedia.com/soccer/players/150x150/PLAYER_ID.png";
    /**
     * Team picture template with the literal token TEAM_ID, which callers must substitute; like
     * the player template it is public and reassignable.
     */
    public static String URL_IMAGES = "http://cache.images.globalsportsmedia.com/soccer/teams/150x150/TEAM_ID.png";

    /**
     * URL_BASE and URL_BASE_CUP end in a slash and none of the relative paths starts with one, so
     * concatenation yields a single separator; for example URL_BASE + URL_LIKE_MSG ends in
     * NewApi/likeMsg. The two world cup constants are complete addresses and are used without a
     * base. URL_TEAM_NEWS and URL_NEWS hold the same path, so getNews and getTeamNews reach one
     * endpoint and differ only in their pairs.
     */
    private static final String URL_BASE = "http://api.matchday.example/world/NewApi/",
            URL_BASE_CUP = "http://api.matchday.example/world/",
            URL_WORLD_CUP_MATCHES = "http://api.matchday.example/world/api/getMatches",
            URL_WORLD_CUP_STANDINGS = "http://api.matchday.example/world/api/getStandings",
            URL_AMERICA_CUP_MATCHES = "CopaAmerica/getmatches",
            URL_AMERICA_CUP_STANDINGS = "CopaAmerica/standings",
            URL_GOLD_CUP_MATCHES = "GoldCup/getmatches",
            URL_GOLD_CUP_STANDINGS = "GoldCup/standings",
            URL_LEAGUES = "standings/get/competitions",
            URL_STANDINGS = "standings/get",
            URL_SEASONS = "standings/get/seasons",
            URL_RESULTS = "get/matches/results",
            URL_TEAM_MATCHS = "get/matches",
            URL_WEEKS = "get/gameweeks",
            URL_CREATE_USER = "user/new",
            URL_LOGIN_USER = "login",
            URL_SIGN_OUT = "user/logout",
            URL_CHANGE_IMAGE = "user/update/image",
            URL_RESET_PASS = "user/change/password",
            URL_DELETE_ACCOUNT = "user/delete/account",
            URL_UPDATE_SETTINGS = "user/update/settings",
            URL_GET_TEAMS = "get/user/teams",
            URL_GET_GROUPS = "getGroup",
            URL_DELETE_TEAM = "user/remove/team",
            URL_DELETE_GROUP = "group/remove",
            URL_CONFIRM_GROUP_INVITATION = "group/invite/confirm",
            URL_DECLINE_GROUP_INVITATION = "group/invite/decline",
            URL_GROUP_ADD_MEMBER = "group/add/member",
            URL_TEAM_NEWS = "get/news",
            URL_NEWS = "get/news",
            URL_TEAM_ROSTER = "get/team/roster",
            URL_CREATE_GROUPS = "group/new",
            URL_SEARCH_TEAM_BY_TEXT = "search",
            URL_SEARCH_TEAM_BY_LEAGUE = "search/teams",
            URL_ADD_TEAM = "addTeam",
            URL_ADD_LIVE_MATCH = "group/add/match",
            URL_REMOVE_MATCH = "group/remove/match",
            URL_GET_MATCH = "getmatches",
            URL_GET_MATCH_TIMELINE = "getMatch",
            URL_GET_NEWS_CATEGORIES = "get/news/categories",
            URL_GET_CHAT = "getMsg",
            URL_GET_CHAT_NEW = "getMsgNew",
            URL_POST_CHAT_MESSAGE = "addMsg",
            URL_UPDATE_CHAT_MESSAGES = "updateMessages",
            URL_LIKE_MSG = "likeMsg",
            URL_REPORT_COMMENT = "flag",
            URL_RESET_PASSWORD = "user/new/password",
            URL_GROUP_MEMBERS = "group/get/members",
            URL_INVITE_MEMBER = "group/invite",
            URL_DELETE_MEMBER = "group/remove/member",
            URL_EDIT_GROUP = "editgroup",
            URL_VIDEOS_RSS = "getVideoRss",
            URL_EDIT_DISPLAY_NAME = "edit/";

    /**
     * Endpoint names appended to URL_MOBILE_API. URL_PARTIDOS is also sent as a clave value by
     * consultaPartidosLiga, consultaAlineacion and getMensajeChat, so editing this constant
     * changes those request bodies as well as the partido address.
     */
    private static final String URL_MOBILE_API = "http://mobile.matchday.example:9191/cms/json/",
            URL_JORNADA = "jornadaFaniela",
            URL_MSG = "mensaje",
            URL_PARTIDOS = "partido",
            URL_NEWS_MOBILE = "noticia",
            URL_CONSTANTE = "constante",
            URL_SETTING = "setting",
            URL_ALINEACION = "lineup",
            URL_FANIELA = "faniela",
            URL_RESULTADO = "resultadoFaniela",
            URL_RESULTADO_JORNADA = "resultadoJornada",
            URL_COMPETITION = "competition",
            UTILERIAS = "utilerias",
            URL_USUARIO = "usuario",
            URL_GET_ENCUESTAS = "encuesta",
            URL_GET_PALABRAS = "palabra",
            URL_GET_CATEGORIAS_JUEGO = "categoriaJuego",
            URL_GET_CATEGORIAS = "categoria",
            URL_GET_BANNER = "banner";

    /**
     * Base of the older API; many account, group, team and news requests are built as this base
     * plus a path from the first constant group.
     */
    private static final String URL_OLD_API = "http://api.matchday.example/web/app_dev.php/api/";

    /**
     * Assigned only in the constructor, so a registration id that changes later is not seen until
     * a new instance is built. createNewUser, loginUserTwitter, signOutUser and changeSettings
     * send it as token unconditionally, while loginUser and loginUserFacebook add it only when
     * non-null.
     */
    private String regId = "";
    /**
     * Parameters are not an argument of the request calls; they travel through the earlier
     * setNameValuePairs call. For that reason every method that has pairs sets them first and
     * starts the request second.
     */
    private ManagerConnection managerConnection = null;

    /**
     * The Context is used only to look up the registration id. The manager comes from
     * ManagerConnection.getInstance() instead of being created here.
     */
    public ConnectionsWSFan10(Context context) {
        managerConnection = ManagerConnection.getInstance();
        regId = GoogleCloudMessagingUtilities.getRegistrationId(context);
    }

    /**
     * Posts the round string, unchecked, to the complete world cup matches address.
     */
    public void getWorldCupMatches(String round, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();
        qparams.add(new BasicNameValuePair("round", round));
        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_WORLD_CUP_MATCHES, handler);
    }

    /**
     * Shares the partido endpoint with getPartidos and getMatchDetail. The fixed clave value
     * mundial plus the round separates this request from their date-range and detalle forms.
     */
    public void getPartidosMundial(String round, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();
        qparams.add(new BasicNameValuePair("round", round));
        qparams.add(new BasicNameValuePair("clave", "mundial"));
        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_MOBILE_API + URL_PARTIDOS, handler);
    }

    /**
     * Sets no pair list of its own before posting. The standings constant is a complete address,
     * so no base is prepended.
     */
    public void getWorldCupStandings(ConnectionHandlerResponse handler) {
        managerConnection.postAsyn(URL_WORLD_CUP_STANDINGS, handler);
    }

    /**
     * Maps the cup to a matches path and fetches it with GET under URL_BASE_CUP, without a pair
     * list. Only AMERICA_CUP and GOLD_CUP are mapped; for example, GOLD_CUP resolves to
     * GoldCup/getmatches.
     */
    public void getCupMatches(Constants.Cups cup, ConnectionHandlerResponse handler) {
        String url = null;
        switch (cup) {
            case AMERICA_CUP:
                url = URL_AMERICA_CUP_MATCHES;
                break;
            case GOLD_CUP:
                url = URL_GOLD_CUP_MATCHES;
                break;
        }

        managerConnection.getAsyn(URL_BASE_CUP + url, handler);
    }

    /**
     * Posts to the shared competition endpoint, which tieneGrupos, consultaStandingsLiga and
     * consultaLeaguePublish also use with other clave values. The id goes out as decimal text (39
     * becomes "39"), and clave carries the URL_PARTIDOS value.
     */
    public void consultaPartidosLiga(int competition_id, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();
        qparams.add(new BasicNameValuePair("competition_id", competition_id + ""));
        qparams.add(new BasicNameValuePair("clave", URL_PARTIDOS));
        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_MOBILE_API + URL_COMPETITION, handler);
    }

    /**
     * Requests a match lineup. The long id becomes text by concatenation with an empty string, so
     * every digit of a large id is kept.
     */
    public void consultaAlineacion(long match_id, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();
        qparams.add(new BasicNameValuePair("match_id", match_id + ""));
        qparams.add(new BasicNameValuePair("clave", URL_PARTIDOS));
        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_MOBILE_API + URL_ALINEACION, handler);
    }

    /**
     * Uses the same competition endpoint as consultaPartidosLiga, but clave tiene_grupos selects
     * the group check instead of the match list.
     */
    public void tieneGrupos(int competition_id, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();
        qparams.add(new BasicNameValuePair("competition_id", competition_id + ""));
        qparams.add(new BasicNameValuePair("clave", "tiene_grupos"));
        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_MOBILE_API + URL_COMPETITION, handler);
    }

    /**
     * Sends the user key under id with clave consulta to the faniela endpoint; the key string is
     * passed through unchanged.
     */
    public void consultaFaniela(String usuCve, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();
        qparams.add(new BasicNameValuePair("id", usuCve));
        qparams.add(new BasicNameValuePair("clave", "consulta"));
        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_MOBILE_API + URL_FANIELA, handler);
    }

    /**
     * Queries a game week for a user. The int fanCve goes out as fan_cve text, and clave consultar
     * selects the query on the jornada endpoint.
     */
    public void consultaJornada(String usuCve, int fanCve, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();
        qparams.add(new BasicNameValuePair("id", usuCve));
        qparams.add(new BasicNameValuePair("fan_cve", fanCve + ""));
        qparams.add(new BasicNameValuePair("clave", "consultar"));

        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_MOBILE_API + URL_JORNADA, handler);
    }

    /**
     * Pages week results. jorFanCve is sent under the fan_cve key, not jor_fan_cve, and pagina
     * goes out as text; for example, 2 becomes "2".
     */
    public void consultaResultado(String usuCve, int jorFanCve, int pagina, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();
        qparams.add(new BasicNameValuePair("id", usuCve));
        qparams.add(new BasicNameValuePair("fan_cve", jorFanCve + ""));
        qparams.add(new BasicNameValuePair("clave", "consultar"));
        qparams.add(new BasicNameValuePair("pagina", pagina + ""));
        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_MOBILE_API + URL_RESULTADO_JORNADA, handler);
    }

    /**
     * Works like getCupMatches but for standings. The same two cups map to CopaAmerica/standings
     * and GoldCup/standings, fetched with GET under URL_BASE_CUP.
     */
    public void getCupStandings(Constants.Cups cup, ConnectionHandlerResponse handler) {
        String url = null;
        switch (cup) {
            case AMERICA_CUP:
                url = URL_AMERICA_CUP_STANDINGS;
                break;
            case GOLD_CUP:
                url = URL_GOLD_CUP_STANDINGS;
                break;
        }

        managerConnection.getAsyn(URL_BASE_CUP + url, handler);
    }

    /**
     * The date is passed to Log.e and then forwarded untouched under confecha. Clave standing
     * picks the standings action on the competition endpoint.
     */
    public void consultaStandingsLiga (int competition_id, String date, ConnectionHandlerResponse handler) {
        Log.e("ConFecha",date);
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();
        qparams.add(new BasicNameValuePair("competition_id", competition_id + ""));
        qparams.add(new BasicNameValuePair("confecha", date));
        qparams.add(new BasicNameValuePair("clave", "standing"));
        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_MOBILE_API + URL_COMPETITION, handler);
    }

    /**
     * Lists competitions of a confederation from the older API, sending the argument as given.
     */
    public void getLeagues(String confederation, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();
        qparams.add(new BasicNameValuePair("confederation", confederation));
        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_OLD_API + URL_LEAGUES, handler);
    }

    /**
     * Lists seasons for a competition whose id already arrives as a string, so no conversion
     * happens.
     */
    public void getSeasons(String competitionId, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();
        qparams.add(new BasicNameValuePair("competition_id", competitionId));
        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_OLD_API + URL_SEASONS, handler);
    }

    /**
     * Fetches standings for one season from the older API, keyed by season_id.
     */
    public void getStandings(String seasonId, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();
        qparams.add(new BasicNameValuePair("season_id", seasonId));
        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_OLD_API + URL_STANDINGS, handler);
    }

    /**
     * Fetches game weeks from the older API; the argument is sent under the competition_id key.
     */
    public void getWeeks(String seasonId, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();
        qparams.add(new BasicNameValuePair("competition_id", seasonId));
        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_OLD_API + URL_WEEKS, handler);
    }

    /**
     * Fetches one game week's results; the week id travels under gameweek beside competition_id.
     */
    public void getResults(String competitionId, String jornadaId, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();
        qparams.add(new BasicNameValuePair("competition_id", competitionId));
        qparams.add(new BasicNameValuePair("gameweek", jornadaId));
        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_OLD_API + URL_RESULTS, handler);
    }

    /**
     * Lists the members of one group from the older API.
     */
    public void getGroupMembers(String groupId, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();
        qparams.add(new BasicNameValuePair("group_id", groupId));
        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_OLD_API + URL_GROUP_MEMBERS, handler);
    }

    /**
     * Sends a group invitation from userId to an email address; all three strings are sent as
     * given.
     */
    public void inviteGroupMember(String userId, String groupId, String email, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();
        qparams.add(new BasicNameValuePair("user_id", userId));
        qparams.add(new BasicNameValuePair("group_id", groupId));
        qparams.add(new BasicNameValuePair("email", email));
        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_OLD_API + URL_INVITE_MEMBER, handler);
    }

    /**
     * Flags a chat message on the main API, sending commentId as message_id. Concatenating an
     * empty string turns a null userId into the text null instead of dropping the pair.
     */
    public void reportComment(String userId, int commentId, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();
        qparams.add(new BasicNameValuePair("user_id", userId + ""));
        qparams.add(new BasicNameValuePair("message_id", commentId + ""));
        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_BASE + URL_REPORT_COMMENT, handler);
    }

    /**
     * Removes a member from a group; the int group id becomes decimal text.
     */
    public void deleteGroupMember(String userId, int groupId, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();
        qparams.add(new BasicNameValuePair("user_id", userId + ""));
        qparams.add(new BasicNameValuePair("group_id", groupId + ""));
        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_OLD_API + URL_DELETE_MEMBER, handler);
    }

    /**
     * Detaches a match from a group, the reverse of addLiveMatch, which sends the same three ids.
     */
    public void deleteLiveMatch(String matchId, String userId, String groupId, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();
        qparams.add(new BasicNameValuePair("match_id", matchId));
        qparams.add(new BasicNameValuePair("user_id", userId));
        qparams.add(new BasicNameValuePair("group_id", groupId));
        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_OLD_API + URL_REMOVE_MATCH, handler);
    }

    /**
     * Loads one page of a match chat from getMsgNew. last_msg_id is added only for a non-null
     * lastMsg, so null leaves that key out entirely. For example, page 0 with lastMsg 120 sends
     * page=0 and last_msg_id=120.
     */
    public void getChatMessages(String matchId, String userId, int page, Integer lastMsg, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();
        qparams.add(new BasicNameValuePair("match_id", matchId));
        qparams.add(new BasicNameValuePair("user_id", userId));
        qparams.add(new BasicNameValuePair("page", page + ""));
        if (lastMsg != null) {
            qparams.add(new BasicNameValuePair("last_msg_id", lastMsg + ""));
        }
        Log.e("Connections", "matchId: " + matchId + " page:" + page + " user_id" + userId);
        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_BASE + URL_GET_CHAT_NEW, handler);
    }

    /**
     * Variant of getChatMessages aimed at the mobile mensaje endpoint. It adds clave with the
     * URL_PARTIDOS value and keeps the same null rule for last_msg_id.
     */
    public void getMensajeChat(String matchId, String userId, int page, Integer lastMsg, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();
        qparams.add(new BasicNameValuePair("match_id", matchId));
        qparams.add(new BasicNameValuePair("user_id", userId));
        qparams.add(new BasicNameValuePair("page", page + ""));
        qparams.add(new BasicNameValuePair("clave", URL_PARTIDOS));
        if (lastMsg != null) {
            qparams.add(new BasicNameValuePair("last_msg_id", lastMsg + ""));
        }
        Log.e("Connections", "getMensajeChat matchId: " + matchId + " page:" + page + " user_id" + userId);
        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_MOBILE_API + URL_MSG, handler);
    }

    /**
     * Polls updateMessages for a match chat. The chat is identified by which id key is present:
     * match_id here, group_id in updateGroupChatMessages and news_id in updateNewsChatMessages,
     * all on one endpoint.
     */
    public void updateChatMessages(String matchId, String userId, Integer lastMsg, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();
        qparams.add(new BasicNameValuePair("match_id", matchId));
        qparams.add(new BasicNameValuePair("user_id", userId));
        if (lastMsg != null) {
            qparams.add(new BasicNameValuePair("last_msg_id", lastMsg + ""));
        }
        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_BASE + URL_UPDATE_CHAT_MESSAGES, handler);
    }

    /**
     * Group form of updateChatMessages, with the same endpoint and lastMsg rule but group_id
     * instead of match_id.
     */
    public void updateGroupChatMessages(String groupId, String userId, Integer lastMsg, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();
        qparams.add(new BasicNameValuePair("group_id", groupId));
        qparams.add(new BasicNameValuePair("user_id", userId));
        if (lastMsg != null) {
            qparams.add(new BasicNameValuePair("last_msg_id", lastMsg + ""));
        }
        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_BASE + URL_UPDATE_CHAT_MESSAGES, handler);
    }

    /**
     * News form of updateChatMessages, keyed by news_id.
     */
    public void updateNewsChatMessages(String newsId, String userId, Integer lastMsg, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();
        qparams.add(new BasicNameValuePair("news_id", newsId));
        qparams.add(new BasicNameValuePair("user_id", userId));
        if (lastMsg != null) {
            qparams.add(new BasicNameValuePair("last_msg_id", lastMsg + ""));
        }
        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_BASE + URL_UPDATE_CHAT_MESSAGES, handler);
    }

    /**
     * Sends a like by one user for one message, passing both ids to Log.i first.
     */
    public void likeMessage(String userId, String messageId, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();
        qparams.add(new BasicNameValuePair("user_id", userId));
        qparams.add(new BasicNameValuePair("message_id", messageId));
        Log.i("Connections", "user_id: " + userId + " message_id:" + messageId);
        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_BASE + URL_LIKE_MSG, handler);
    }

    public void setChatMessages(String userId, String message, String matchId, String parent, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();
        String msm = StringEscapeUtils.escapeJava(message);
        qparams.add(new BasicNameValuePair("user_id", userId));
        qparams.add(new BasicNameValuePair("message", msm));
        qparams.add(new BasicNameValuePair("match_id", matchId));
        if (parent != null && !parent.isEmpty()) {
            qparams.add(new BasicNameValuePair("parent", parent));
        }
        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_BASE + URL_POST_CHAT_MESSAGE, handler);
    }

    /**
     * Loads a page of group chat from the same getMsgNew endpoint as match chat. group_id in place
     * of match_id selects the chat, and last_msg_id follows the same null rule.
     */
    public void getChatMessagesGroup(String groupId, String userId, int page, Integer lastMsg, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();
        qparams.add(new BasicNameValuePair("group_id", groupId));
        qparams.add(new BasicNameValuePair("page", page + ""));
        qparams.add(new BasicNameValuePair("user_id", userId));
        if (lastMsg != null) {
            qparams.add(new BasicNameValuePair("last_msg_id", lastMsg + ""));
        }
        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_BASE + URL_GET_CHAT_NEW, handler);
    }

    /**
     * Group form of setChatMessages, with the same Java escaping and parent rule and group_id
     * naming the chat.
     */
    public void setChatMessagesGroup(String userId, String message, String groupId, String parent, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();
        String msm = StringEscapeUtils.escapeJava(message);
        qparams.add(new BasicNameValuePair("user_id", userId));
        qparams.add(new BasicNameValuePair("message", msm));
        qparams.add(new BasicNameValuePair("group_id", groupId));
        if (parent != null && !parent.isEmpty()) {
            qparams.add(new BasicNameValuePair("parent", parent));
        }
        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_BASE + URL_POST_CHAT_MESSAGE, handler);
    }

    /**
     * Loads a news chat page from getMsgNew, keyed by news_id, with the same optional last_msg_id.
     */
    public void getChatMessagesNews(String newsId, String userId, int page, Integer lastMsg, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();
        qparams.add(new BasicNameValuePair("news_id", newsId));
        qparams.add(new BasicNameValuePair("page", page + ""));
        qparams.add(new BasicNameValuePair("user_id", userId));
        if (lastMsg != null) {
            qparams.add(new BasicNameValuePair("last_msg_id", lastMsg + ""));
        }
        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_BASE + URL_GET_CHAT_NEW, handler);
    }

    /**
     * Builds the same pairs as getChatMessagesNews but sends them to the mobile mensaje endpoint,
     * without a clave pair.
     */
    public void getChatMessagesNoticias(String newsId, String userId, int page, Integer lastMsg, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();
        qparams.add(new BasicNameValuePair("news_id", newsId));
        qparams.add(new BasicNameValuePair("page", page + ""));
        qparams.add(new BasicNameValuePair("user_id", userId));
        if (lastMsg != null) {
            qparams.add(new BasicNameValuePair("last_msg_id", lastMsg + ""));
        }
        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_MOBILE_API + URL_MSG, handler);
    }

    /**
     * Asks the mensaje endpoint for a news item's comment count. Clave numero selects that action,
     * and the int id is sent as text.
     */
    public void getNumeroComentarios(int noticiaId, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();
        qparams.add(new BasicNameValuePair("news_id", noticiaId + ""));
        qparams.add(new BasicNameValuePair("clave", "numero"));
        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_MOBILE_API + URL_MSG, handler);
    }

    /**
     * Posts a news chat message with the same escaping and optional parent as setChatMessages,
     * keyed by news_id.
     */
    public void setChatMessagesNews(String userId, String message, String newsId, String parent, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();
        String msm = StringEscapeUtils.escapeJava(message);
        qparams.add(new BasicNameValuePair("user_id", userId));
        qparams.add(new BasicNameValuePair("message", msm));
        qparams.add(new BasicNameValuePair("news_id", newsId));
        if (parent != null && !parent.isEmpty()) {
            qparams.add(new BasicNameValuePair("parent", parent));
        }
        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_BASE + URL_POST_CHAT_MESSAGE, handler);
    }

    /**
     * Sends a multipart request in which the img pair holds the text message and the bitmap goes
     * in a part also named img. parent follows the same non-null, non-empty rule as the text
     * methods.
     */
    public void setChatImageNews(String userId, String noticiaId, String parent, Bitmap image, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();
        qparams.add(new BasicNameValuePair("user_id", userId));
        qparams.add(new BasicNameValuePair("img", "message"));

        if (parent != null && !parent.isEmpty()) {
            qparams.add(new BasicNameValuePair("parent", parent));
        }

        qparams.add(new BasicNameValuePair("news_id", noticiaId));

        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsynMultipart(URL_BASE + URL_POST_CHAT_MESSAGE, "img", image, handler);
    }

    /**
     * The group flag decides the key for chatId: true sends group_id, false sends match_id. For
     * example, group=false with chatId 77 sends match_id=77. The other pairs and the img part
     * match setChatImageNews.
     */
    public void setChatImage(String userId, String chatId, String parent, Bitmap image, boolean group, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();
        qparams.add(new BasicNameValuePair("user_id", userId));
        qparams.add(new BasicNameValuePair("img", "message"));
        if (parent != null && !parent.isEmpty()) {
            qparams.add(new BasicNameValuePair("parent", parent));
        }
        if (group) {
            qparams.add(new BasicNameValuePair("group_id", chatId));
        } else {
            qparams.add(new BasicNameValuePair("match_id", chatId));
        }

        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsynMultipart(URL_BASE + URL_POST_CHAT_MESSAGE, "img", image, handler);
    }

    /**
     * Pages news from the older API; teamId is sent under category_id, not team_id.
     */
    public void getNews(int pageNumber, int teamId, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();

        qparams.add(new BasicNameValuePair("category_id", teamId + ""));
        qparams.add(new BasicNameValuePair("page", pageNumber + ""));

        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_OLD_API + URL_NEWS, handler);
    }

    /**
     * Mobile counterpart of getNews with clave json_test; the id and page are also passed to
     * Log.e.
     */
    public void getNoticia(int pageNumber, int teamId, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();

        qparams.add(new BasicNameValuePair("category_id", teamId + ""));
        qparams.add(new BasicNameValuePair("page", pageNumber + ""));
        qparams.add(new BasicNameValuePair("clave", "json_test"));
        Log.e("ConnectionsWSFan10",teamId+" "+pageNumber+" "+"json_test");
        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_MOBILE_API + URL_NEWS_MOBILE, handler);
    }

    /**
     * Differs from getNoticia only in the clave value feed.
     */
    public void getNoticiaFeed(int pageNumber, int teamId, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();

        qparams.add(new BasicNameValuePair("category_id", teamId + ""));
        qparams.add(new BasicNameValuePair("page", pageNumber + ""));
        qparams.add(new BasicNameValuePair("clave", "feed"));
        Log.e("ConnectionsWSFan10",teamId+" "+pageNumber+" "+"feed");
        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_MOBILE_API + URL_NEWS_MOBILE, handler);
    }

    /**
     * Pages news with global set to the four-letter text NULL, which is a string value, not a
     * null, and with no category or user id.
     */
    public void getNewsGlobal(int pageNumber, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();

        qparams.add(new BasicNameValuePair("global", "NULL"));
        qparams.add(new BasicNameValuePair("page", pageNumber + ""));

        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_OLD_API + URL_NEWS, handler);
    }

    /**
     * Pages news for a user's teams from the older API; the long user id becomes decimal text.
     */
    public void getNewsMyTeams(long idUser, int pageNumber, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();

        qparams.add(new BasicNameValuePair("user_id", idUser + ""));
        qparams.add(new BasicNameValuePair("page", pageNumber + ""));

        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_OLD_API + URL_NEWS, handler);
    }

    /**
     * Mobile form of getNewsMyTeams with clave json_test. idUser is already a string, so the
     * concatenation changes it only when null, producing the text null.
     */
    public void getNoticiaMyTeams(String idUser, int pageNumber, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();

        qparams.add(new BasicNameValuePair("user_id", idUser + ""));
        qparams.add(new BasicNameValuePair("page", pageNumber + ""));
        qparams.add(new BasicNameValuePair("clave", "json_test"));

        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_MOBILE_API + URL_NEWS_MOBILE, handler);
    }

    /**
     * Starts a password reset on the older API for the given email.
     */
    public void resetPassword(String email, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();

        qparams.add(new BasicNameValuePair("email", email));

        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_OLD_API + URL_RESET_PASSWORD, handler);
    }

    /**
     * Mobile form of resetPassword: it posts the email to usuario with clave reset.
     */
    public void reseteaPassword(String email, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();

        qparams.add(new BasicNameValuePair("email", email));
        qparams.add(new BasicNameValuePair("clave", "reset"));

        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_MOBILE_API + URL_USUARIO, handler);
    }

    /**
     * Registers a user on the older API. The cached registration id goes out as token even when
     * null, and os is fixed to android.
     */
    public void createNewUser(String userName, String password, String email, String displayName, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();

        qparams.add(new BasicNameValuePair("username", userName));
        qparams.add(new BasicNameValuePair("password", password));
        qparams.add(new BasicNameValuePair("email", email));
        qparams.add(new BasicNameValuePair("token", regId));
        qparams.add(new BasicNameValuePair("os", "android"));
        qparams.add(new BasicNameValuePair("display_name", displayName));

        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_OLD_API + URL_CREATE_USER, handler);
    }

    /**
     * Logs in on the main API. A null username, password or registration id leaves that key out
     * instead of sending null, while os=android is always added.
     */
    public void loginUser(String userName, String password, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();

        if (userName != null)
            qparams.add(new BasicNameValuePair("username", userName));
        if (password != null)
            qparams.add(new BasicNameValuePair("password", password));
        qparams.add(new BasicNameValuePair("os", "android"));
        if (regId != null)
            qparams.add(new BasicNameValuePair("token", regId));

        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_BASE + URL_LOGIN_USER, handler);
    }

    /**
     * Uses the same login endpoint as loginUser with a fixed type value. A non-null social id adds
     * four pairs: social_id, a picture address built from the id, a username made of the id plus a
     * fixed at-sign suffix, and the id itself as password. A null id sends none of these four, and
     * null email or display name are likewise skipped.
     */
    public void loginUserFacebook(String email, String idFacebook, String displayName, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();

        qparams.add(new BasicNameValuePair("os", "android"));
        Log.e("Landing", regId);
        if (regId != null)
            qparams.add(new BasicNameValuePair("token", regId));

        qparams.add(new BasicNameValuePair("type", "facebook"));
        if (email != null)
            qparams.add(new BasicNameValuePair("email", email));

        if (idFacebook != null) {
            qparams.add(new BasicNameValuePair("social_id", idFacebook));
            qparams.add(new BasicNameValuePair("img", "https://graph.facebook.com/" + idFacebook + "/picture?type=large"));
            qparams.add(new BasicNameValuePair("username", idFacebook + "@facebook"));
            qparams.add(new BasicNameValuePair("password", idFacebook));
        }

        if (displayName != null)
            qparams.add(new BasicNameValuePair("display_name", displayName));

        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_BASE + URL_LOGIN_USER, handler);
    }

    /**
     * Posts to the older API rather than URL_BASE, sending the access token as password with a
     * fixed social_provider. Unlike loginUser, it adds every pair even when a value is null.
     */
    public void loginUserTwitter(String access_token, String username, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();

        qparams.add(new BasicNameValuePair("username", username));
        qparams.add(new BasicNameValuePair("os", "android"));
        qparams.add(new BasicNameValuePair("token", regId));
        qparams.add(new BasicNameValuePair("password", access_token));
        qparams.add(new BasicNameValuePair("social_provider", "twitter"));

        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_OLD_API + URL_LOGIN_USER, handler);
    }

    /**
     * Signs out on the older API, sending the cached registration id with the user id.
     */
    public void signOutUser(String userId, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();

        qparams.add(new BasicNameValuePair("user_id", userId));
        qparams.add(new BasicNameValuePair("token", regId));

        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_OLD_API + URL_SIGN_OUT, handler);
    }

    /**
     * Sends userId under the username key, with the current and new passwords beside it.
     */
    public void changeUserPassword(String userId, String oldPassword, String newPassword, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();

        qparams.add(new BasicNameValuePair("username", userId));
        qparams.add(new BasicNameValuePair("password", oldPassword));
        qparams.add(new BasicNameValuePair("new_password", newPassword));

        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_OLD_API + URL_RESET_PASS, handler);
    }

    /**
     * Deletes the account of userId on the older API.
     */
    public void deleteAccount(String userId, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();

        qparams.add(new BasicNameValuePair("user_id", userId));

        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_OLD_API + URL_DELETE_ACCOUNT, handler);
    }

    /**
     * Uploads a profile picture as multipart: the img pair holds the user id, while the bitmap
     * travels in the part named img.
     */
    public void changeUserImage(String userId, Bitmap userImage, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();

        qparams.add(new BasicNameValuePair("user_id", userId));
        qparams.add(new BasicNameValuePair("img", userId));

        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsynMultipart(URL_OLD_API + URL_CHANGE_IMAGE, "img", userImage, handler);
    }

    /**
     * Sends the four ints as decimal text under names that differ from the parameters: reminder
     * goes out as match_reminder and alarms as match_goal. For example, (1, 0, 1, 1) sends
     * comments=1, match_reminder=0, match_goal=1 and sound=1, together with the cached token and
     * os=android.
     */
    public void changeSettings(String idUser, int comments, int reminder, int alarms, int sound, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();

        qparams.add(new BasicNameValuePair("user_id", idUser));
        qparams.add(new BasicNameValuePair("token", regId));
        qparams.add(new BasicNameValuePair("comments", comments + ""));
        qparams.add(new BasicNameValuePair("match_reminder", reminder + ""));
        qparams.add(new BasicNameValuePair("match_goal", alarms + ""));
        qparams.add(new BasicNameValuePair("sound", sound + ""));
        qparams.add(new BasicNameValuePair("os", "android"));

        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_OLD_API + URL_UPDATE_SETTINGS, handler);
    }

    /**
     * Lists the teams followed by a user from the older API.
     */
    public void getTeams(String userId, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();

        qparams.add(new BasicNameValuePair("user_id", userId + ""));

        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_OLD_API + URL_GET_TEAMS, handler);
    }

    /**
     * Removes one team from a user's list; the int team id is sent as text.
     */
    public void deleteTeam(String userId, int teamId, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();

        qparams.add(new BasicNameValuePair("user_id", userId + ""));
        qparams.add(new BasicNameValuePair("team_id", teamId + ""));

        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_OLD_API + URL_DELETE_TEAM, handler);
    }

    /**
     * Takes the user id as a long, unlike the String ids of the other group methods, and turns
     * both ids into decimal text.
     */
    public void deleteGroup(long userId, int groupId, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();

        qparams.add(new BasicNameValuePair("user_id", userId + ""));
        qparams.add(new BasicNameValuePair("group_id", groupId + ""));

        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_OLD_API + URL_DELETE_GROUP, handler);
    }

    /**
     * Uses the same pair layout as confirmGroupInvitation and addMemberToGroup; the three differ
     * only in endpoint.
     */
    public void declineGroupInvitation(String userId, String groupId, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();

        qparams.add(new BasicNameValuePair("user_id", userId));
        qparams.add(new BasicNameValuePair("group_id", groupId));

        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_OLD_API + URL_DECLINE_GROUP_INVITATION, handler);
    }

    /**
     * Accepts a group invitation on the older API.
     */
    public void confirmGroupInvitation(String userId, String groupId, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();

        qparams.add(new BasicNameValuePair("user_id", userId));
        qparams.add(new BasicNameValuePair("group_id", groupId));

        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_OLD_API + URL_CONFIRM_GROUP_INVITATION, handler);
    }

    /**
     * Adds userId to a group on the older API.
     */
    public void addMemberToGroup(String userId, String groupId, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();

        qparams.add(new BasicNameValuePair("user_id", userId));
        qparams.add(new BasicNameValuePair("group_id", groupId));

        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_OLD_API + URL_GROUP_ADD_MEMBER, handler);
    }

    /**
     * Posts to the same main API getmatches endpoint as getMatchs, adding team_id. The from and to
     * strings are passed as given, so their format must be whatever that endpoint accepts.
     */
    public void getTeamGames(int teamId, String from, String to, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();

        qparams.add(new BasicNameValuePair("team_id", teamId + ""));
        qparams.add(new BasicNameValuePair("from", from));
        qparams.add(new BasicNameValuePair("to", to));

        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_BASE + URL_GET_MATCH, handler);
    }

    /**
     * Shares its path with getNews but is keyed by team_id and page instead of category_id.
     */
    public void getTeamNews(int teamId, int page, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();

        qparams.add(new BasicNameValuePair("team_id", teamId + ""));
        qparams.add(new BasicNameValuePair("page", page + ""));

        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_OLD_API + URL_TEAM_NEWS, handler);
    }

    /**
     * Mobile form of getTeamNews with clave feed.
     */
    public void getTeamNoticia(int teamId, int page, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();

        qparams.add(new BasicNameValuePair("team_id", teamId + ""));
        qparams.add(new BasicNameValuePair("page", page + ""));
        qparams.add(new BasicNameValuePair("clave", "feed"));

        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_MOBILE_API + URL_NEWS_MOBILE, handler);
    }

    /**
     * Fetches a team roster from the older API.
     */
    public void getTeamRoster(int teamId, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();

        qparams.add(new BasicNameValuePair("team_id", teamId + ""));

        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_OLD_API + URL_TEAM_ROSTER, handler);
    }

    /**
     * Lists a user's groups from the main API rather than the older one.
     */
    public void getGroups(String userId, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();

        qparams.add(new BasicNameValuePair("user_id", userId + ""));

        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_BASE + URL_GET_GROUPS, handler);
    }

    /**
     * Creates a group as a multipart post. The user id and name are plain pairs, img repeats the
     * user id, and the bitmap rides in the img part.
     */
    public void createGroup(String userId, String name, Bitmap image, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();

        qparams.add(new BasicNameValuePair("user_id", userId));
        qparams.add(new BasicNameValuePair("name", name));
        qparams.add(new BasicNameValuePair("img", userId));

        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsynMultipart(URL_OLD_API + URL_CREATE_GROUPS, "img", image, handler);
    }

    /**
     * Searches teams by free text on the older API; page is already a string and is sent
     * unchanged.
     */
    public void searchTeams(String name, String page, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();

        qparams.add(new BasicNameValuePair("text", name));
        qparams.add(new BasicNameValuePair("page", page));

        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_OLD_API + URL_SEARCH_TEAM_BY_TEXT, handler);
    }

    /**
     * Lists teams of a season on the older API, sending leagueId under season_id.
     */
    public void searchTeamsByLeague(String leagueId, String string, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();

        qparams.add(new BasicNameValuePair("season_id", leagueId));
        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_OLD_API + URL_SEARCH_TEAM_BY_LEAGUE, handler);
    }

    /**
     * Adds a team to a user's list on the main API.
     */
    public void addTeam(String userId, String teamId, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();

        qparams.add(new BasicNameValuePair("user_id", userId));
        qparams.add(new BasicNameValuePair("team_id", teamId));
        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_BASE + URL_ADD_TEAM, handler);

    }

    /**
     * Attaches a match to a group on the older API; deleteLiveMatch removes it with the same three
     * ids.
     */
    public void addLiveMatch(String userId, String groupId, String matchId, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();

        qparams.add(new BasicNameValuePair("user_id", userId));
        qparams.add(new BasicNameValuePair("group_id", groupId));
        qparams.add(new BasicNameValuePair("match_id", matchId));
        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_OLD_API + URL_ADD_LIVE_MATCH, handler);
    }

    /**
     * Posts the date range to the main API getmatches endpoint, passing both bounds to Log.e
     * first.
     */
    public void getMatchs(String from, String to, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();

        qparams.add(new BasicNameValuePair("from", from));
        qparams.add(new BasicNameValuePair("to", to));
        Log.e("GETMATCH", "from" + from + " dateTo=" + to);
        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_BASE + URL_GET_MATCH, handler);
    }

    /**
     * Mobile counterpart of getMatchs: the same from/to pair goes to the partido endpoint with no
     * clave. The missing clave separates it from getPartidosMundial and getMatchDetail there.
     */
    public void getPartidos(String from, String to, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();

        qparams.add(new BasicNameValuePair("from", from));
        qparams.add(new BasicNameValuePair("to", to));
        Log.e("GETMATCH", "from" + from + " dateTo=" + to+" "+URL_MOBILE_API);
        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_MOBILE_API + URL_PARTIDOS, handler);
    }

    /**
     * Fetches a match's event timeline from getMatch on the main API.
     */
    public void getMatchTimeline(String matchId, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();

        qparams.add(new BasicNameValuePair("match_id", matchId));

        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_BASE + URL_GET_MATCH_TIMELINE, handler);
    }

    /**
     * Asks the partido endpoint for one match; clave detalle selects the detail action.
     */
    public void getMatchDetail(String matchId, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();

        qparams.add(new BasicNameValuePair("match_id", matchId));
        qparams.add(new BasicNameValuePair("clave", "detalle"));
        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_MOBILE_API + URL_PARTIDOS, handler);
    }

    /**
     * Sets an explicitly empty list before posting, unlike getWorldCupStandings, which posts
     * without setting one.
     */
    public void getNewsCategories(ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();
        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_OLD_API + URL_GET_NEWS_CATEGORIES, handler);
    }

    /**
     * Lists categories from the mobile API with clave consulta.
     */
    public void getCategorias(ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();
        qparams.add(new BasicNameValuePair("clave", "consulta"));
        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_MOBILE_API + URL_GET_CATEGORIAS, handler);
    }

    /**
     * Lists game categories from categoriaJuego with clave consulta.
     */
    public void getCategoriasJuego(ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();
        qparams.add(new BasicNameValuePair("clave", "consulta"));
        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_MOBILE_API + URL_GET_CATEGORIAS_JUEGO, handler);
    }

    /**
     * Lists words for one game category; the int key goes out as cat_jue_cve text.
     */
    public void getPalabras(int cat_jue_cve, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();
        qparams.add(new BasicNameValuePair("clave", "consulta"));
        qparams.add(new BasicNameValuePair("cat_jue_cve", cat_jue_cve+""));
        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_MOBILE_API + URL_GET_PALABRAS, handler);
    }

    /**
     * Sends an edit that includes a picture. The img pair is empty text, and the bitmap goes as
     * the multipart part img.
     */
    public void saveGroupEdits(String groupId, String name, Bitmap image, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();

        qparams.add(new BasicNameValuePair("group_id", groupId));
        qparams.add(new BasicNameValuePair("name", name));
        qparams.add(new BasicNameValuePair("img", ""));

        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsynMultipart(URL_BASE + URL_EDIT_GROUP, "img", image, handler);
    }

    /**
     * Overload for edits without a picture: a plain post that sends no img pair at all.
     */
    public void saveGroupEdits(String groupId, String name, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();

        qparams.add(new BasicNameValuePair("group_id", groupId));
        qparams.add(new BasicNameValuePair("name", name));

        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_BASE + URL_EDIT_GROUP, handler);
    }

    /**
     * Fetches the video feed path with a GET and sets no pair list.
     */
    public void getNewsVideos(int page, ConnectionHandlerResponse handler) {
        managerConnection.getAsyn(URL_BASE + URL_VIDEOS_RSS, handler);
    }

    /**
     * Appends the user id to the path instead of sending it as a pair. Since URL_EDIT_DISPLAY_NAME
     * ends in a slash, userId 42 posts to NewApi/edit/42 with only display_name in the body.
     */
    public void editDisplayName(String userId, String displayName, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();

        qparams.add(new BasicNameValuePair("display_name", displayName));
        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_BASE + URL_EDIT_DISPLAY_NAME + userId, handler);
    }

    /**
     * Builds a sibling address by swapping the NewApi/ segment of URL_BASE, so world/NewApi/
     * becomes world/Competitions/by_area. The methods below use the same replace to reach the
     * favorite, standings, scorer and match-date paths.
     */
    public void getAllLeagues(ConnectionHandlerResponse handler) {
        String url = URL_BASE.replace("NewApi/", "Competitions/by_area");
        managerConnection.getAsyn(url, handler);
    }

    /**
     * The replacement text keeps a trailing slash, so this path ends in Competitions/follow/,
     * while removeFavorite's ends in Competitions/unfollow.
     */
    public void putFavorite(String userId, int leagueId, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();

        qparams.add(new BasicNameValuePair("competition_id", leagueId + ""));
        qparams.add(new BasicNameValuePair("user_id", userId + ""));
        managerConnection.setNameValuePairs(qparams);
        String url = URL_BASE.replace("NewApi/", "Competitions/follow/");
        managerConnection.postAsyn(url, handler);
    }

    /**
     * Unfollows a competition, sending the same two pairs as putFavorite.
     */
    public void removeFavorite(String userId, int leagueId, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();

        qparams.add(new BasicNameValuePair("competition_id", leagueId + ""));
        qparams.add(new BasicNameValuePair("user_id", userId + ""));

        managerConnection.setNameValuePairs(qparams);
        String url = URL_BASE.replace("NewApi/", "Competitions/unfollow");
        managerConnection.postAsyn(url, handler);
    }

    public void getMyFavoriteLeague(String userId, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();

        qparams.add(new BasicNameValuePair("user_id", userId + ""));

        managerConnection.setNameValuePairs(qparams);
        String url = URL_BASE.replace("NewApi/", "Competitions/unfollow");
        managerConnection.postAsyn(url, handler);
    }

    /**
     * leagueId is already a string, and limit and page become decimal text; for example, limit 20
     * and page 1 send limit=20 and page=1.
     */
    public void getStandingsLeague(String leagueId, int limit, int page, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();

        qparams.add(new BasicNameValuePair("competition_id", leagueId + ""));
        qparams.add(new BasicNameValuePair("limit", limit + ""));
        qparams.add(new BasicNameValuePair("page", page + ""));
        Log.i("getStandingsLeague Jordi","competition_id: "+leagueId+" limit:"+limit+" page:"+page);
        managerConnection.setNameValuePairs(qparams);
        String url = URL_BASE.replace("NewApi/", "Competitions/standings");
        managerConnection.postAsyn(url, handler);
    }

    /**
     * Takes its arguments in the order (leagueId, page, limit), while getStandingsLeague takes
     * (leagueId, limit, page). A call site that mixes them up swaps the two values without any
     * error.
     */
    public void getTopScore(int leagueId, int page, int limit, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();

        qparams.add(new BasicNameValuePair("competition_id", leagueId + ""));
        qparams.add(new BasicNameValuePair("limit", limit + ""));
        qparams.add(new BasicNameValuePair("page", page + ""));

        managerConnection.setNameValuePairs(qparams);
        String url = URL_BASE.replace("NewApi/", "Players/statistics_by_competition");
        managerConnection.postAsyn(url, handler);
    }

    /**
     * Asks Competitions/matches_dates for one competition, passing the id to Log.e first.
     */
    public void getDatesMatches(int leagueId, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();
        Log.e("LeagueDetailActivityV2","competition_id"+leagueId);
        qparams.add(new BasicNameValuePair("competition_id", leagueId + ""));

        managerConnection.setNameValuePairs(qparams);
        String url = URL_BASE.replace("NewApi/", "Competitions/matches_dates");
        managerConnection.postAsyn(url, handler);
    }

    /**
     * Fetches a competition's matches for the given date string, sent under the plural key dates.
     */
    public void getMatchesByDate(int leagueId, String date, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();

        qparams.add(new BasicNameValuePair("competition_id", leagueId + ""));
        qparams.add(new BasicNameValuePair("dates", date));
        managerConnection.setNameValuePairs(qparams);
        String url = URL_BASE.replace("NewApi/", "Competitions/matches");
        managerConnection.postAsyn(url, handler);
    }

    /**
     * Sends only the caller's clave to the utilerias endpoint, so that value alone selects what
     * comes back.
     */
    public void getURL(String clave, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();

        qparams.add(new BasicNameValuePair("clave", clave));

        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_MOBILE_API + UTILERIAS, handler);
    }

    /**
     * The regId parameter shadows the field, so the token sent is the caller's value, not the one
     * cached in the constructor. The caller's clave picks the action on the setting endpoint.
     */
    public void modificaRegistrationId(String clave, String usu_cve, String regId, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();

        qparams.add(new BasicNameValuePair("clave", clave));
        qparams.add(new BasicNameValuePair("user_id", usu_cve));
        qparams.add(new BasicNameValuePair("token", regId));
        qparams.add(new BasicNameValuePair("os", "android"));
        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_MOBILE_API + URL_SETTING, handler);
    }

    /**
     * Asks the competition endpoint for published competitions with clave publish and no other
     * pairs.
     */
    public void consultaLeaguePublish(ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();

        qparams.add(new BasicNameValuePair("clave", "publish"));
        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_MOBILE_API + URL_COMPETITION, handler);
    }

    /**
     * Sends publish and cerrar unchanged under publicar and cerrar, and the int id as text. The
     * fixed clave tipo selects the query on the encuesta endpoint, which vota and tieneVoto reach
     * with other clave values.
     */
    public void getEncuesta(String tipo, String publish, String cerrar, int id, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();

        qparams.add(new BasicNameValuePair("publicar", publish));
        qparams.add(new BasicNameValuePair("cerrar",cerrar));
        qparams.add(new BasicNameValuePair("tipo", tipo));
        qparams.add(new BasicNameValuePair("id", id+""));
        qparams.add(new BasicNameValuePair("clave", "tipo"));
        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_MOBILE_API + URL_GET_ENCUESTAS, handler);
    }

    /**
     * Records a vote for option opc_cve by user usu_cve on the encuesta endpoint with clave
     * guardar.
     */
    public void vota(int opc_cve, String usu_cve, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();

        qparams.add(new BasicNameValuePair("opc_cve", opc_cve+""));
        qparams.add(new BasicNameValuePair("usu_cve", usu_cve+ ""));
        qparams.add(new BasicNameValuePair("clave", "guardar"));
        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_MOBILE_API + URL_GET_ENCUESTAS, handler);
    }

    /**
     * Checks whether usu_cve has voted in a poll; the poll id goes out as enc_cve with clave
     * tiene.
     */
    public void tieneVoto(int id ,String usu_cve, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();

        qparams.add(new BasicNameValuePair("enc_cve", id+""));
        qparams.add(new BasicNameValuePair("usu_cve", usu_cve+""));
        qparams.add(new BasicNameValuePair("clave", "tiene"));
        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_MOBILE_API + URL_GET_ENCUESTAS, handler);
    }

    /**
     * Passes the section and client key to Log.e, then sends the int key as text under cli_cve
     * with clave seccion.
     */
    public void getBanner(String seccion, int cli_cve, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();
        Log.e("getBanner","seccion"+seccion+", claveCliente"+cli_cve);
        qparams.add(new BasicNameValuePair("seccion", seccion));
        qparams.add(new BasicNameValuePair("cli_cve", cli_cve+""));
        qparams.add(new BasicNameValuePair("clave", "seccion"));
        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_MOBILE_API + URL_GET_BANNER, handler);
    }

    /**
     * owner is sent as fan_cve and jorFanCve as jor_fan_cve. The long match id and the pronostico
     * string travel as match_id and pronostico, with clave agregar on the resultadoFaniela
     * endpoint.
     */
    public void agregaEleccion(String usuCve, long matchId,int jorFanCve,int owner,
                               String pronostico, ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();

        qparams.add(new BasicNameValuePair("id", usuCve));
        qparams.add(new BasicNameValuePair("fan_cve", owner+""));
        qparams.add(new BasicNameValuePair("jor_fan_cve", jorFanCve+""));
        qparams.add(new BasicNameValuePair("match_id", matchId+""));
        qparams.add(new BasicNameValuePair("pronostico", pronostico));
        qparams.add(new BasicNameValuePair("clave", "agregar"));


        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_MOBILE_API + URL_RESULTADO, handler);
    }

    /**
     * Asks the constante endpoint for version data with app fan10 and clave version. It sends the
     * platform under the key so, not the os key used by the login and settings calls.
     */
    public void consultaVersion(ConnectionHandlerResponse handler) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();
        qparams.add(new BasicNameValuePair("so", "android"));
        qparams.add(new BasicNameValuePair("clave", "version"));
        qparams.add(new BasicNameValuePair("app", "fan10"));

        managerConnection.setNameValuePairs(qparams);
        managerConnection.postAsyn(URL_MOBILE_API + URL_CONSTANTE, handler);
    }
}
