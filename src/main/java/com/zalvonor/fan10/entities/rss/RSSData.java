/*
 * Holds the channels of a parsed RSS feed, stored by its only setter.
 */
package com.zalvonor.fan10.entities.rss;

import java.util.List;

/**
 * Parsed RSS feed.
 */
public class RSSData {

    private List<RSSChannel> channels;

    public void setChannels(List<RSSChannel> channels) {
        this.channels = channels;
    }

}
