/*
 * Holds a parsed RSS channel's title, description, link and item list. Every field has a setter
 * only, and the list is kept as the reference the caller passes in.
 */
package com.zalvonor.fan10.entities.rss;

import java.util.List;

/**
 * RSS channel.
 */
public class RSSChannel {

    private String title;
    private String description;
    private String link;
    private List<RSSItem> items;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setItems(List<RSSItem> items) {
        this.items = items;
    }

}
