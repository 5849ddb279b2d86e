/*
 * Holds the signed-in user's identity, profile image, login details, a social account flag and id,
 * and a Settings object. Being Serializable, the whole object, Settings included, is written out
 * together.
 */
package com.zalvonor.fan10.entities;

import java.io.Serializable;

/**
 * Logged-in user with its notification settings.
 */
public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * userId is a String, while socialId below is a long.
     */
    private String userId;
    private String username;
    private String displayName;
    private String email;
    private String img;
    /**
     * last_login, password, role and socialId have setters only, so nothing in this class returns
     * them.
     */
    private String last_login;
    private String password;
    private String role;
    private long socialId;
    private boolean socialAccount;
    /**
     * Serializing a User throws NotSerializableException if a Settings object is present and its
     * class does not implement Serializable.
     */
    private Settings settings;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setLast_login(String last_login) {
        this.last_login = last_login;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setSocialId(long socialId) {
        this.socialId = socialId;
    }

    public boolean isSocialAccount() {
        return socialAccount;
    }

    public void setSocialAccount(boolean socialAccount) {
        this.socialAccount = socialAccount;
    }

    public Settings getSettings() {
        return settings;
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }

}
