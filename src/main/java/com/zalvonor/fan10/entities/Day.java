/*
 * Describes one day of the matches date strip as a Joda DateTime, ready-made display strings, and
 * two flags. Every field is set by the caller, so the strings and flags do not follow changes to
 * date.
 */
package com.zalvonor.fan10.entities;

import org.joda.time.DateTime;

/**
 * One day of the matches date strip; dateFormated is "yyyy-MM-dd".
 */
public class Day {

    private DateTime date;
    private String dateFormated;
    private String dayName;
    private String dayNumber;
    private String month;
    /**
     * Only written and never read here; the class attaches no meaning to it.
     */
    private boolean par;
    /**
     * Not computed from date; whoever builds the strip must set it.
     */
    private boolean today;

    public DateTime getDate() {
        return date;
    }

    public void setDate(DateTime date) {
        this.date = date;
    }

    public String getDateFormated() {
        return dateFormated;
    }

    public void setDateFormated(String dateFormated) {
        this.dateFormated = dateFormated;
    }

    public void setDayName(String dayName) {
        this.dayName = dayName;
    }

    public String getDayNumber() {
        return dayNumber;
    }

    public void setDayNumber(String dayNumber) {
        this.dayNumber = dayNumber;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setPar(boolean par) {
        this.par = par;
    }

    public boolean isToday() {
        return today;
    }

    public void setToday(boolean today) {
        this.today = today;
    }

}
