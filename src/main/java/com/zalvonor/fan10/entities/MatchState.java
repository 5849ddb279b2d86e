/*
 * Mutable snapshot of a match's live state: status code, minute with extra minutes, period, a live
 * flag string, and goals and penalties for both sides. Unlike MatchObject it is not Serializable
 * and has no equals or hashCode override, so two instances with the same values are still
 * different objects.
 */
package com.zalvonor.fan10.entities;

import com.zalvonor.fan10.fragment.MatchPeriod;

public class MatchState {
    private int matchStatus;
    private int minute;
    private int minuteExtra;
    /**
     * Starts at MatchPeriod.NOT_PLAYED, so a fresh instance reports a period before any setter
     * runs; setPeriod can still store null.
     */
    private MatchPeriod period = MatchPeriod.NOT_PLAYED;
    /**
     * Starts as a non-null string, so string methods can be called on getIsLive before setIsLive
     * runs.
     */
    private String isLive = new String();
    /**
     * Goal and penalty counts default to 0 and accept any int.
     */
    private int teamAGoals;
    private int teamBGoals;
    private int teamAPenalties;
    private int teamBPenalties;

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getMinuteExtra() {
        return minuteExtra;
    }

    public void setMinuteExtra(int minuteExtra) {
        this.minuteExtra = minuteExtra;
    }

    public MatchPeriod getPeriod() {
        return period;
    }

    public void setPeriod(MatchPeriod period) {
        this.period = period;
    }

    public String getIsLive() {
        return isLive;
    }

    public void setIsLive(String isLive) {
        this.isLive = isLive;
    }

    public int getTeamAGoals() {
        return teamAGoals;
    }

    public void setTeamAGoals(int teamAGoals) {
        this.teamAGoals = teamAGoals;
    }

    public int getTeamBGoals() {
        return teamBGoals;
    }

    public void setTeamBGoals(int teamBGoals) {
        this.teamBGoals = teamBGoals;
    }

    public int getTeamAPenalties() {
        return teamAPenalties;
    }

    public void setTeamAPenalties(int teamAPenalties) {
        this.teamAPenalties = teamAPenalties;
    }

    public int getTeamBPenalties() {
        return teamBPenalties;
    }

    public void setTeamBPenalties(int teamBPenalties) {
        this.teamBPenalties = teamBPenalties;
    }

    public int getMatchStatus() {
        return matchStatus;
    }

    public void setMatchStatus(int matchStatus) {
        this.matchStatus = matchStatus;
    }
}
