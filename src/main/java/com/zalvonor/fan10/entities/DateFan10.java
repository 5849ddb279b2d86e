/*
 * Keeps a server date in two forms, parsed and text, next to the timezone details. The setters
 * write each field independently, so nothing keeps date and dateString in agreement; the caller
 * must set both.
 */
package com.zalvonor.fan10.entities;

import java.io.Serializable;
import java.util.Date;

/**
 * Server date: the parsed Date, its "yyyy-MM-dd HH:mm:ss" text and the timezone info.
 */
public class DateFan10 implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date date;
    private String dateString;
    /**
     * timezone and timezoneType are only written here, so no code in this class reads them back.
     */
    private String timezone;
    private int timezoneType;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getDateString() {
        return dateString;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setTimezoneType(int timezoneType) {
        this.timezoneType = timezoneType;
    }

}
