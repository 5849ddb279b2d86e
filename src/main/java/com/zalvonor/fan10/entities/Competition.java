/*
 * Describes one competition as serializable state: two distinct ids, area details, type, format
 * and a last-updated string, plus a public favourite flag that callers set directly. toString
 * prints only the ids, name and area name.
 */
package com.zalvonor.fan10.entities;

import java.io.Serializable;

/**
 * League or cup. id keys fixtures and tables, competitionId keys favourites and teams.
 */
public class Competition implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A public field with no accessors, read and written directly. Being non-transient, it is
     * serialized with the rest.
     */
    public boolean favorited;

    private int id;
    private int competitionId;
    /**
     * Stored as an int rather than a boolean; the class gives it no meaning and has no getter.
     */
    private int active;
    private int area;
    private String areaName;
    private String type;
    private String lastUpdated;
    private String name;
    private String format;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCompetitionId() {
        return competitionId;
    }

    public void setCompetitionId(int competitionId) {
        this.competitionId = competitionId;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setArea(int area) {
        this.area = area;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    @Override
    public String toString() {
        // String concatenation prints a null name or area as the text null instead of throwing.
        return "Competition{id=" + id + ", competitionId=" + competitionId + ", name=" + name + ", areaName=" + areaName + "}";
    }
}
