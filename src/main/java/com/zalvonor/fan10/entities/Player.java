/*
 * Stores a roster entry or a top-scorer row in two styles: public stat and team fields used
 * directly, and private identity fields behind setters. The two sets do not depend on each other.
 */
package com.zalvonor.fan10.entities;

/**
 * Team roster entry, also used as a top scorer row.
 */
public class Player {

    /**
     * These public fields have no accessors, so they are read and written directly; personID is
     * separate from playerId below.
     */
    public int personID;
    public int teamID;
    public int competitionID;
    public int seasonID;
    public int yellowCArd;
    public int redCard;
    public int goal;
    public int assits;
    public String teamName;
    public String starDate;
    public String endDate;

    /**
     * Only name and position have getters; the other private fields are written but never read
     * here.
     */
    private int playerId;
    private String name;
    private String position;
    private String type;
    private String status;

    public void setPlayerId(int playerId) {
        this.playerId = playerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
