/*
 * Models one chat comment, with author details, text or media, like state, optional social-post
 * fields and a tree of replies held in responses. Replies are ChatMessage objects themselves, and
 * parentMessageId and messageLevel record where a message sits in that tree. The MessageType enum
 * marks where the content came from and carries a numeric code, and hasValidType and isVideoType
 * read it to decide how the message is stored or shown.
 */
package com.zalvonor.fan10.entities;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Comment of a news, match or group chat, with its replies.
 */
public class ChatMessage {

    private int id;
    private String userId;
    private String userName;
    private String displayName;
    private String profilePic;
    private String message;
    private String img;
    private int likes;
    /**
     * Whether the current user has liked this message, separate from the likes counter; nothing
     * here keeps the two in step.
     */
    private boolean liked;
    private String socialId;
    private String socialName;
    private String socialTitle;
    private String socialImage;
    /**
     * Id of the message this one answers; an int field defaults to 0 when never set.
     */
    private int parentMessageId;
    private DateFan10 messageDate;
    /**
     * Nesting depth of the message; like the parent id, it is set by the caller and never computed
     * from responses.
     */
    private int messageLevel;
    private String parentUserName;
    /**
     * Null until a list is set; the getter returns that same list, so changes made through it
     * change this message.
     */
    private LinkedList<ChatMessage> responses;
    private boolean showAllReplies;
    private MessageType type;
    /**
     * Starts as an empty list, so getUserReports does not return null unless null is passed to the
     * setter.
     */
    private List<String> userReports = new ArrayList<String>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public String getSocialId() {
        return socialId;
    }

    public void setSocialId(String socialId) {
        this.socialId = socialId;
    }

    public String getSocialName() {
        return socialName;
    }

    public void setSocialName(String socialName) {
        this.socialName = socialName;
    }

    public String getSocialTitle() {
        return socialTitle;
    }

    public void setSocialTitle(String socialTitle) {
        this.socialTitle = socialTitle;
    }

    public String getSocialImage() {
        return socialImage;
    }

    public void setSocialImage(String socialImage) {
        this.socialImage = socialImage;
    }

    public int getParentMessageId() {
        return parentMessageId;
    }

    public void setParentMessageId(int parentMessageId) {
        this.parentMessageId = parentMessageId;
    }

    public DateFan10 getMessageDate() {
        return messageDate;
    }

    public void setMessageDate(DateFan10 messageDate) {
        this.messageDate = messageDate;
    }

    public int getMessageLevel() {
        return messageLevel;
    }

    public void setMessageLevel(int messageLevel) {
        this.messageLevel = messageLevel;
    }

    public String getParentUserName() {
        return parentUserName;
    }

    public void setParentUserName(String parentUserName) {
        this.parentUserName = parentUserName;
    }

    public LinkedList<ChatMessage> getResponses() {
        return responses;
    }

    public void setResponses(LinkedList<ChatMessage> responses) {
        this.responses = responses;
    }

    public boolean isShowAllReplies() {
        return showAllReplies;
    }

    public void setShowAllReplies(boolean showAllReplies) {
        this.showAllReplies = showAllReplies;
    }

    public MessageType getType() {
        return type;
    }

    public void setType(MessageType type) {
        this.type = type;
    }

    public List<String> getUserReports() {
        return userReports;
    }

    /**
     * Takes an ArrayList although the field and getter use List, so callers must pass an
     * ArrayList.
     */
    public void setUserReports(ArrayList<String> userReports) {
        this.userReports = userReports;
    }

    /**
     * Instagram messages have no row of their own.
     */
    public boolean hasValidType() {
        // A null type also returns true, since only INSTAGRAM fails the check.
        return type != MessageType.INSTAGRAM;
    }

    /**
     * For video messages the message text is the video URL.
     */
    public boolean isVideoType() {
        // Enum constants are singletons, so == is enough here; a null type returns false.
        return type == MessageType.YOUTUBE || type == MessageType.VINE;
    }

    /**
     * getType() gives the matching News type code (ConstantsDefinitions.NEWS_TYPE_*); a normal
     * comment has none (0).
     */
    public enum MessageType {
        /**
         * The codes are not in declaration order (YOUTUBE 3, VINE 4, TWITTER 7, INSTAGRAM 8), so
         * use getType() for the code and never ordinal().
         */
        NORMAL(0), TWITTER(7), INSTAGRAM(8), YOUTUBE(3), VINE(4);

        private final int type;

        MessageType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }
}
