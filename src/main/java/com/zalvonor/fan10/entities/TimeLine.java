/*
 * Records one match event: team id, person, minute and an event code, plus public fields for
 * substitutions and the team name. The event code decides how the other fields are read.
 */
package com.zalvonor.fan10.entities;

/**
 * Match event; eventCode is one of ConstantsDefinitions.TIMELINE_*.
 */
public class TimeLine {

    /**
     * playerIn, playerOut and teamName are public with no accessors.
     */
    public String playerIn;
    public String playerOut;
    public String teamName;

    private int teamId;
    private String person;
    private int minute;
    /**
     * Write-only here; readers get only minute, so any added time is not shown through this class.
     */
    private int minuteExtra;
    private int eventCode;

    public int getTeamId() {
        return teamId;
    }

    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    public String getPerson() {
        return person;
    }

    public void setPerson(String person) {
        this.person = person;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setMinuteExtra(int minuteExtra) {
        this.minuteExtra = minuteExtra;
    }

    public int getEventCode() {
        return eventCode;
    }

    public void setEventCode(int eventCode) {
        this.eventCode = eventCode;
    }

}
