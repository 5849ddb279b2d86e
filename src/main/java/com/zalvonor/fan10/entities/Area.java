/*
 * Data holder for an area: its ids, country code, name and image URL or path, plus a public
 * mutable expanded flag. Sorting uses the name only.
 */
package com.zalvonor.fan10.entities;

/**
 * Country or area that groups leagues. Ordered by name.
 */
public class Area implements Comparable<Area> {

    public boolean expanded;

    private int id;
    private int countryCode;
    private int parentAreaId;
    private int areaId;
    private String name;
    private String countryImage;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCountryCode(int countryCode) {
        this.countryCode = countryCode;
    }

    public void setParentAreaId(int parentAreaId) {
        this.parentAreaId = parentAreaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCountryImage() {
        return countryImage;
    }

    public void setCountryImage(String countryImage) {
        this.countryImage = countryImage;
    }

    @Override
    public int compareTo(Area another) {
        // Compares by UTF-16 code, so case counts ("Zambia" comes before "argentina"), and a null
        // name on either side throws NullPointerException.
        return name.compareTo(another.name);
    }
}
