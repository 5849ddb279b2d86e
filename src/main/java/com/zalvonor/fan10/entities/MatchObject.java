/*
 * Serializable match record with scores, penalties, teams, season, competition, round, timing,
 * period and video data. Identity is the numeric matchId alone: equals and hashCode ignore every
 * other field, so objects describing the same match at different moments compare equal. Many
 * accessors use snake_case names such as getTeam_a while the fields use camelCase, so bean
 * introspection and any name-based mapper see properties like team_a, not teamA. Seven integer
 * constants name status codes from 0 to 6; the class itself never reads them.
 */
package com.zalvonor.fan10.entities;

import com.zalvonor.fan10.fragment.MatchPeriod;

import java.io.Serializable;

public class MatchObject implements Serializable {

    /**
     * Status codes 0 through 6 kept as plain ints; matchStatus is a free int and setMatchStatus
     * accepts any value, including ones outside this range.
     */
    public static final int UNKNOW = 0;
    public static final int LIVE = 1;
    public static final int NOT_PLAYED = 2;
    public static final int PLAYED = 3;
    public static final int POSTPONED = 4;
    public static final int FIXTURE = 5;
    public static final int CANCELLED = 6;

    /**
     * Fixed stream identifier for Java serialization; changing it makes previously serialized
     * MatchObject instances fail to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = -2407997697644374621L;
    /**
     * None of the object fields is transient, so writing a MatchObject also writes its non-null
     * DateFan10, MatchPeriod and VideoEntity values, and each of those must be serializable or
     * writing fails with NotSerializableException.
     */
    private DateFan10 matchDate;
    private int matchId;
    private int seasonId;
    private String seasonName;
    private String teamA;
    private int teamA_goals;
    private int teamA_id;
    private String teamB;
    /**
     * Its accessors are getTeamA_penalties and setTeamA_penalties, unlike the getTeam_b_penalties
     * pair, so the two penalty properties show up under differently shaped names: teamA_penalties
     * and team_b_penalties.
     */
    private int teamA_penalties;
    private int teamB_goals;
    private int teamB_id;
    private int teamB_penalties;
    private String gameweek;
    private String matchTime;
    private String status;
    private int comments;
    private int events;
    private int matchStatus;
    private int minutes;
    private int minutesExtra;
    private int gameweekId;
    private int gsmSeasonId;
    private int competitionId;
    private String competition;
    private String confederation;
    private String roundName;
    private MatchPeriod period;
    private VideoEntity videoData;
    private boolean videoEnabled;
    private String videoPlayerId;
    private String videoChannelId;
    private String resumen;
    private DateFan10 videoStartDate;
    private DateFan10 videoEndDate;

    /**
     * Unset resumen reads as "N", so callers never get null for this flag.
     */
    public String getResumen() {
        if (resumen == null)
            return "N";
        return resumen;
    }

    public void setResumen(String resumen) {
        this.resumen = resumen;
    }

    /**
     * Equality depends on the class and matchId only. Example: two instances with matchId 42, one
     * at 0-0 and one at 2-1, are equal, so a HashSet or a list's contains treats them as the same
     * match; a subclass instance is never equal to a MatchObject because getClass is compared, not
     * instanceof.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MatchObject that = (MatchObject) o;

        if (matchId != that.matchId) return false;

        return true;
    }

    /**
     * Returns matchId unchanged, which keeps the equals/hashCode contract: equal objects have the
     * same id and therefore the same hash, e.g. 42 for matchId 42. Changing matchId after the
     * object is stored in a hash-based collection leaves it in the wrong bucket.
     */
    @Override
    public int hashCode() {
        return matchId;
    }

    public DateFan10 getMatchDate() {
        return matchDate;
    }

    public void setMatchDate(DateFan10 matchDate) {
        this.matchDate = matchDate;
    }

    public int getMatchId() {
        return matchId;
    }

    /**
     * matchId is the identity key for equals and hashCode, so set it before using the object as a
     * map key or set element.
     */
    public void setMatchId(int matchId) {
        this.matchId = matchId;
    }

    public int getSeasonId() {
        return seasonId;
    }

    public void setSeasonId(int seasonId) {
        this.seasonId = seasonId;
    }

    /**
     * Accessor named season_name for the seasonName field; the same snake_case pattern applies to
     * team_a, team_b, their goals and ids, and match_time.
     */
    public String getSeason_name() {
        return seasonName;
    }

    public void setSeason_name(String seasonName) {
        this.seasonName = seasonName;
    }

    public String getTeam_a() {
        return teamA;
    }

    public void setTeam_a(String teamA) {
        this.teamA = teamA;
    }

    public int getTeam_a_goals() {
        return teamA_goals;
    }

    public void setTeam_a_goals(int teamA_goals) {
        this.teamA_goals = teamA_goals;
    }

    public int getTeam_a_id() {
        return teamA_id;
    }

    public void setTeam_a_id(int teamA_id) {
        this.teamA_id = teamA_id;
    }

    public String getTeam_b() {
        return teamB;
    }

    public void setTeam_b(String teamB) {
        this.teamB = teamB;
    }

    public int getTeam_b_goals() {
        return teamB_goals;
    }

    public void setTeam_b_goals(int teamB_goals) {
        this.teamB_goals = teamB_goals;
    }

    public int getTeam_b_id() {
        return teamB_id;
    }

    public void setTeam_b_id(int teamB_id) {
        this.teamB_id = teamB_id;
    }

    public int getTeam_b_penalties() {
        return teamB_penalties;
    }

    public void setTeam_b_penalties(int teamB_penalties) {
        this.teamB_penalties = teamB_penalties;
    }

    public String getGameweek() {
        return gameweek;
    }

    public void setGameweek(String gameweek) {
        this.gameweek = gameweek;
    }

    public String getMatch_time() {
        return matchTime;
    }

    public void setMatch_time(String matchTime) {
        this.matchTime = matchTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public int getEvents() {
        return events;
    }

    public void setEvents(int events) {
        this.events = events;
    }

    public int getTeamA_penalties() {
        return teamA_penalties;
    }

    public void setTeamA_penalties(int teamA_penalties) {
        this.teamA_penalties = teamA_penalties;
    }

    public int getMatchStatus() {
        return matchStatus;
    }

    public void setMatchStatus(int matchStatus) {
        this.matchStatus = matchStatus;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public int getMinutesExtra() {
        return minutesExtra;
    }

    public void setMinutesExtra(int minutesExtra) {
        this.minutesExtra = minutesExtra;
    }

    public String getCompetition() {
        return competition;
    }

    public void setCompetition(String competition) {
        this.competition = competition;
    }

    public String getConfederation() {
        return confederation;
    }

    public void setConfederation(String confederation) {
        this.confederation = confederation;
    }

    public int getGsmSeasonId() {
        return gsmSeasonId;
    }

    public void setGsmSeasonId(int gsmSeasonId) {
        this.gsmSeasonId = gsmSeasonId;
    }

    public int getGameweekId() {
        return gameweekId;
    }

    public void setGameweekId(int gameweekId) {
        this.gameweekId = gameweekId;
    }

    public int getCompetitionId() {
        return competitionId;
    }

    public void setCompetitionId(int competitionId) {
        this.competitionId = competitionId;
    }

    public String getRoundName() {
        return roundName;
    }

    public void setRoundName(String roundName) {
        this.roundName = roundName;
    }

    /**
     * Period is held as a MatchPeriod value and may be null; unlike MatchState, this class gives
     * it no starting value.
     */
    public MatchPeriod getPeriod() {
        return period;
    }

    public void setPeriod(MatchPeriod period) {
        this.period = period;
    }

    public VideoEntity getVideoData() {
        return videoData;
    }

    public void setVideoData(VideoEntity videoData) {
        this.videoData = videoData;
    }

    /**
     * Flag stored separately from videoData; setting one does not change the other, so the two can
     * disagree.
     */
    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public void setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    public String getVideoPlayerId() {
        return videoPlayerId;
    }

    public void setVideoPlayerId(String videoPlayerId) {
        this.videoPlayerId = videoPlayerId;
    }

    public String getVideoChannelId() {
        return videoChannelId;
    }

    public void setVideoChannelId(String videoChannelId) {
        this.videoChannelId = videoChannelId;
    }

    public DateFan10 getVideoStartDate() {
        return videoStartDate;
    }

    public void setVideoStartDate(DateFan10 videoStartDate) {
        this.videoStartDate = videoStartDate;
    }

    public DateFan10 getVideoEndDate() {
        return videoEndDate;
    }

    public void setVideoEndDate(DateFan10 videoEndDate) {
        this.videoEndDate = videoEndDate;
    }

    /**
     * Lists every field, including the nested date, period and video objects through their own
     * toString; null ones print as the text null.
     */
    @Override
    public String toString() {
        return "MatchObject{" +
                "matchDate=" + matchDate +
                ", matchId=" + matchId +
                ", seasonId=" + seasonId +
                ", seasonName='" + seasonName + '\'' +
                ", teamA='" + teamA + '\'' +
                ", teamA_goals=" + teamA_goals +
                ", teamA_id=" + teamA_id +
                ", teamB='" + teamB + '\'' +
                ", teamA_penalties=" + teamA_penalties +
                ", teamB_goals=" + teamB_goals +
                ", teamB_id=" + teamB_id +
                ", teamB_penalties=" + teamB_penalties +
                ", gameweek='" + gameweek + '\'' +
                ", matchTime='" + matchTime + '\'' +
                ", status='" + status + '\'' +
                ", comments=" + comments +
                ", events=" + events +
                ", matchStatus=" + matchStatus +
                ", minutes=" + minutes +
                ", minutesExtra=" + minutesExtra +
                ", gameweekId=" + gameweekId +
                ", gsmSeasonId=" + gsmSeasonId +
                ", competitionId=" + competitionId +
                ", competition='" + competition + '\'' +
                ", confederation='" + confederation + '\'' +
                ", roundName='" + roundName + '\'' +
                ", period=" + period +
                ", videoData=" + videoData +
                ", videoEnabled=" + videoEnabled +
                ", videoPlayerId='" + videoPlayerId + '\'' +
                ", videoChannelId='" + videoChannelId + '\'' +
                ", videoStartDate=" + videoStartDate +
                ", videoEndDate=" + videoEndDate +
                '}';
    }
}
