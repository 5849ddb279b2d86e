/*
 * Holds one RSS entry's fields as a parser sets them: title, description, link, media thumbnail,
 * media contents, embed code and publication date. Each setter stores its argument as given,
 * without checks.
 */
package com.zalvonor.fan10.entities.rss;

import java.util.List;

/**
 * RSS item.
 */
public class RSSItem {

    private String title;
    private String description;
    private String link;
    private String mediaThumbnail;
    /**
     * The list reference is kept as passed, so later changes to it by the caller show through
     * here.
     */
    private List<RSSContent> mediaContents;
    private String embedCode;
    /**
     * Kept as the raw feed string; no date parsing happens here.
     */
    private String pubDate;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setMediaThumbnail(String mediaThumbnail) {
        this.mediaThumbnail = mediaThumbnail;
    }

    public void setMediaContents(List<RSSContent> mediaContents) {
        this.mediaContents = mediaContents;
    }

    public void setEmbedCode(String embedCode) {
        this.embedCode = embedCode;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

}
