/*
 * Describes a chat group: id, name, image, creator, comment and member counts, an invite flag and
 * an optional live match. Identity comes from groupId alone, through equals and hashCode, so sets
 * and maps treat two objects with the same id as one group, whatever their other fields.
 */
package com.zalvonor.fan10.entities;

import java.io.Serializable;

/**
 * Chat group. Two groups are equal when they have the same groupId.
 */
public class Group implements Serializable {

    private static final long serialVersionUID = 1L;

    private int groupId;
    private String groupName;
    private String groupImage;
    private String creator;
    private String creatorId;
    /**
     * comments and users are counts that are only written here.
     */
    private int comments;
    private int users;
    private boolean invite;
    /**
     * May be null when the group has no match attached; the getter returns whatever was set.
     */
    private MatchObject liveMatch;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupImage() {
        return groupImage;
    }

    public void setGroupImage(String groupImage) {
        this.groupImage = groupImage;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public void setUsers(int users) {
        this.users = users;
    }

    public boolean isInvite() {
        return invite;
    }

    public void setInvite(boolean invite) {
        this.invite = invite;
    }

    public MatchObject getLiveMatch() {
        return liveMatch;
    }

    public void setLiveMatch(MatchObject liveMatch) {
        this.liveMatch = liveMatch;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false. Subclass instances with the
        // same id also count as equal, and names and other fields are ignored.
        return o instanceof Group && ((Group) o).groupId == groupId;
    }

    @Override
    public int hashCode() {
        // Returning the id keeps hashCode consistent with equals: equal ids give equal hashes, so
        // hash-based collections work as long as groupId does not change while the object is
        // stored in one.
        return groupId;
    }
}
