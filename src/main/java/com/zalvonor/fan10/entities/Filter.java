/*
 * A write-only record of a filter entry's id, name, area and week range; the week bounds are kept
 * as unparsed strings.
 */
package com.zalvonor.fan10.entities;

/**
 * Filter entry: id, name, area and week range.
 */
public class Filter {

    private int id;
    private String name;
    private int areaId;
    private String weekStart;
    private String weekEnd;

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public void setWeekStart(String weekStart) {
        this.weekStart = weekStart;
    }

    public void setWeekEnd(String weekEnd) {
        this.weekEnd = weekEnd;
    }

}
