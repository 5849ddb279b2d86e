/*
 * Describes one match as listed within a league or competition: both sides' names, ids, goals and
 * penalties, season and gameweek, competition details, live clock fields and two view flags.
 * Identity rests on matchId alone: equals and hashCode ignore every other field, so hash-based
 * collections treat updated copies of a match as the same element. The int constants give the
 * meaning of matchStatus, while status holds separate free text. Instances are Serializable, and
 * the public flags favorited and expanded are serialized with them.
 */
package com.zalvonor.fan10.entities;

import com.zalvonor.fan10.fragment.MatchPeriod;

import java.io.Serializable;

public class leagueEntityV2 implements Serializable {

    /**
     * An explicit serialVersionUID means Java serialization does not derive one from the class
     * shape, so adding a field does not by itself make earlier serialized streams unreadable.
     */
    private static final long serialVersionUID = -2407997697644374621L;
    private int matchId;
    private DateFan10 matchDate;
    private int seasonId;
    private String seasonName;
    private String gameweek;
    private String teamA;
    private int teamA_goals;
    private int teamA_id;
    private int teamA_penalties;
    private String teamB;
    private int teamB_goals;
    private int teamB_id;
    private int teamB_penalties;

    private int gsmSeasonId;
    private int gameweekId;
    private String confederation;
    private String competition;
    private int competitionId;

    private int minutes;
    private String matchTime;
    /**
     * period, matchTime, minutes and minutesExtra are each set independently; nothing in this
     * class derives one from another.
     */
    private MatchPeriod period;
    private String status;
    private int events;
    private int comments;

    private String roundName;

    private int minutesExtra;

    /**
     * Defaults to 0, which equals UNKNOW, until set; the constants below are the expected values,
     * though the setter accepts any int.
     */
    private int matchStatus;

    /**
     * Codes for matchStatus; nothing in this class maps them to or from the status string.
     */
    public static final int UNKNOW = 0;
    public static final int LIVE = 1;
    public static final int NOT_PLAYED = 2;
    public static final int PLAYED = 3;
    public static final int POSTPONED = 4;
    public static final int FIXTURE = 5;

    /**
     * Public view-state flags, left out of equals and hashCode, and serialized with the object
     * since neither is transient.
     */
    public boolean favorited;
    public boolean expanded;

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // getClass rather than instanceof makes a subclass instance unequal to a plain
        // leagueEntityV2 even with the same matchId, which keeps equals symmetric.
        if (getClass() != obj.getClass())
            return false;
        leagueEntityV2 other = (leagueEntityV2) obj;
        // Only the id is compared: two objects with matchId 42 but scores 1–0 and 2–0 are equal,
        // so a HashSet keeps whichever was added first and ignores the other.
        return matchId == other.matchId;
    }

    @Override
    public int hashCode() {
        // Returning the id itself agrees with equals, because equal objects share matchId; matchId
        // 42 hashes to 42.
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
     * Accessors use underscore names such as getSeason_name, getTeam_a and getMatch_time that
     * differ from the camel-case field names, so anything that finds properties by accessor name
     * sees the underscore forms.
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

    /**
     * Side A's penalty accessors are spelled getTeamA_penalties and setTeamA_penalties, while side
     * B's are getTeam_b_penalties and setTeam_b_penalties; code looking either up by name must use
     * these exact spellings.
     */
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

    /**
     * Stored beside minutes and never added to it here, so any combined clock value must be
     * computed by the caller.
     */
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

    public MatchPeriod getPeriod() {
        return period;
    }

    public void setPeriod(MatchPeriod period) {
        this.period = period;
    }
}
