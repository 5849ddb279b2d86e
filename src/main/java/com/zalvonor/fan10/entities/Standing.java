/*
 * Holds one league-table row: season, round, team and area ids, rank, match and goal counts,
 * names, a country code, a DateFan10 update time and points. Every value is set by the caller, and
 * nothing here derives one count from another.
 */
package com.zalvonor.fan10.entities;

/**
 * Row of a league table.
 */
public class Standing {

    private int seasonId;
    private int roundId;
    private int teamId;
    private int areaId;
    /**
     * Taken as given, so rows keep whatever order the caller sorts them into; rank is not
     * recomputed from points.
     */
    private int rank;
    private int matchesWon;
    private int matchesLost;
    /**
     * Stored apart from the won, drawn and lost counts, so the total is not guaranteed to equal
     * won + draw + lost; it shows only what was set.
     */
    private int matchesTotal;
    private int matchesDraw;
    private int goalsPro;
    /**
     * goalsPro and goalsAgains are raw counts; any goal difference must be computed from the two
     * getters.
     */
    private int goalsAgains;
    private String roundName;
    private String teamName;
    private String countryCode;
    /**
     * Has a setter only, so this class does not read it back.
     */
    private DateFan10 lastUpdated;
    private int points;

    public void setSeasonId(int seasonId) {
        this.seasonId = seasonId;
    }

    public void setRoundId(int roundId) {
        this.roundId = roundId;
    }

    public int getTeamId() {
        return teamId;
    }

    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getMatchesWon() {
        return matchesWon;
    }

    public void setMatchesWon(int matchesWon) {
        this.matchesWon = matchesWon;
    }

    public int getMatchesLost() {
        return matchesLost;
    }

    public void setMatchesLost(int matchesLost) {
        this.matchesLost = matchesLost;
    }

    public int getMatchesTotal() {
        return matchesTotal;
    }

    public void setMatchesTotal(int matchesTotal) {
        this.matchesTotal = matchesTotal;
    }

    public int getMatchesDraw() {
        return matchesDraw;
    }

    public void setMatchesDraw(int matchesDraw) {
        this.matchesDraw = matchesDraw;
    }

    public int getGoalsPro() {
        return goalsPro;
    }

    public void setGoalsPro(int goalsPro) {
        this.goalsPro = goalsPro;
    }

    public int getGoalsAgains() {
        return goalsAgains;
    }

    public void setGoalsAgains(int goalsAgains) {
        this.goalsAgains = goalsAgains;
    }

    public void setRoundName(String roundName) {
        this.roundName = roundName;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setLastUpdated(DateFan10 lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    /**
     * Boxes the int on each call, so it can be passed straight to Integer.compareTo or a
     * Comparator. Integer.valueOf caches only -128 to 127, so compare results with equals or
     * intValue, not ==: two rows on 200 points can give distinct objects.
     */
    public Integer getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }
}
