/*
 * Carries a match's video settings: whether video is on, player and channel identifiers, and a
 * start and end date. One constructor copies all five from a MatchObject; the other leaves the
 * flag false and the rest null for filling through the setters.
 */
package com.zalvonor.fan10.entities;

public class VideoEntity {

    private boolean videoEnabled;
    private String videoPlayerId;
    private String videoChannelId;
    private DateFan10 videoStartDate;
    private DateFan10 videoEndDate;

    /**
     * Copies each value once through the setters, so later reassignment of the MatchObject's
     * fields is not reflected here; a null matchObject throws NullPointerException at the first
     * getter call.
     */
    public VideoEntity(MatchObject matchObject) {
        // set the values from match object
        setVideoEnabled(matchObject.isVideoEnabled());
        setVideoPlayerId(matchObject.getVideoPlayerId());
        setVideoChannelId(matchObject.getVideoChannelId());
        setVideoStartDate(matchObject.getVideoStartDate());
        setVideoEndDate(matchObject.getVideoEndDate());
    }

    public VideoEntity() {
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public void setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    public String getVideoPlayerId() {
        return videoPlayerId;
    }

    public void setVideoPlayerId(String videoPlayerId) {
        this.videoPlayerId = videoPlayerId;
    }

    public String getVideoChannelId() {
        return videoChannelId;
    }

    public void setVideoChannelId(String videoChannelId) {
        this.videoChannelId = videoChannelId;
    }

    public DateFan10 getVideoStartDate() {
        return videoStartDate;
    }

    public void setVideoStartDate(DateFan10 videoStartDate) {
        this.videoStartDate = videoStartDate;
    }

    public DateFan10 getVideoEndDate() {
        return videoEndDate;
    }

    public void setVideoEndDate(DateFan10 videoEndDate) {
        this.videoEndDate = videoEndDate;
    }
}
