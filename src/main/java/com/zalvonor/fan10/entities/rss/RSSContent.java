/*
 * Holds the attributes of one media:content element as raw strings, including duration and
 * sampling rate, which are not parsed or checked. All fields are write-only here.
 */
package com.zalvonor.fan10.entities.rss;

/**
 * media:content entry of an RSS item.
 */
public class RSSContent {

    private String url;
    private String type;
    private String duration;
    private String samplingRate;
    private String lang;
    private String pcode;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setSamplingRate(String samplingRate) {
        this.samplingRate = samplingRate;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setPcode(String pcode) {
        this.pcode = pcode;
    }

}
