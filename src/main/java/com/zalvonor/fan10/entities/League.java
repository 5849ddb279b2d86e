/*
 * Holds one league hit from the team search: a season id, area, competition and season names. The
 * season name has a setter only.
 */
package com.zalvonor.fan10.entities;

/**
 * League found by the team search.
 */
public class League {

    /**
     * The only numeric key here; no competition id is kept.
     */
    private int seasonId;
    private String areaName;
    private String competitionName;
    private String seasonName;

    public int getSeasonId() {
        return seasonId;
    }

    public void setSeasonId(int seasonId) {
        this.seasonId = seasonId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getCompetitionName() {
        return competitionName;
    }

    public void setCompetitionName(String competitionName) {
        this.competitionName = competitionName;
    }

    public void setSeasonName(String seasonName) {
        this.seasonName = seasonName;
    }

}
