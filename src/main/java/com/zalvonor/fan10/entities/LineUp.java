/*
 * Describes one line-up entry of a match: pitch position as text coordinates, player and team ids,
 * minute data, shirt number and role. Many fields are write-only; readers use the coordinates,
 * person name and id, shirt number, position and side.
 */
package com.zalvonor.fan10.entities;

/**
 * Line-up entry of a match. An empty position means the bench.
 */
public class LineUp {

    /**
     * id and matchId are Strings, while the person and team ids below are ints.
     */
    private String id;
    private String matchId;
    /**
     * posX and posY are kept as Strings, so callers must parse them before using them as numbers,
     * and must handle null when an entry has no coordinates.
     */
    private String posX;
    private String posY;
    private int eventId;
    private String code;
    private String name;
    private String person;
    private int personId;
    /**
     * owPersonId and owTeamId are stored beside personId and teamId with no link between them in
     * this class.
     */
    private int owPersonId;
    private int teamId;
    private int owTeamId;
    /**
     * minute and minuteExtra are stored apart and only written here; any combined time has to be
     * built elsewhere.
     */
    private int minute;
    private int minuteExtra;
    /**
     * An int field, so it reads as 0 when no number was set.
     */
    private int shirtNumber;
    private String lastUpdated;
    private String position;
    /**
     * Side of the pitch beside the role in position; both are free text.
     */
    private String positionSide;

    public void setId(String id) {
        this.id = id;
    }

    public void setMatchId(String matchId) {
        this.matchId = matchId;
    }

    public String getPosX() {
        return posX;
    }

    public void setPosX(String posX) {
        this.posX = posX;
    }

    public String getPosY() {
        return posY;
    }

    public void setPosY(String posY) {
        this.posY = posY;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPerson() {
        return person;
    }

    public void setPerson(String person) {
        this.person = person;
    }

    public int getPersonId() {
        return personId;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public void setOwPersonId(int owPersonId) {
        this.owPersonId = owPersonId;
    }

    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    public void setOwTeamId(int owTeamId) {
        this.owTeamId = owTeamId;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setMinuteExtra(int minuteExtra) {
        this.minuteExtra = minuteExtra;
    }

    public int getShirtNumber() {
        return shirtNumber;
    }

    public void setShirtNumber(int shirtNumber) {
        this.shirtNumber = shirtNumber;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getPositionSide() {
        return positionSide;
    }

    public void setPositionSide(String positionSide) {
        this.positionSide = positionSide;
    }

}
