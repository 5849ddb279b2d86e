package com.zalvonor.fan10.notifications;

/**
 * Plain holder pairing an instance id with its token. Both fields start null and are never
 * validated.
 */
public class Token {

    private String iid;
    private String token;

    /**
     *
     * @return
     * The iid
     */
    public String getIid() {
        return iid;
    }

    /**
     *
     * @param iid
     * The iid
     */
    public void setIid(String iid) {
        this.iid = iid;
    }

    /**
     *
     * @return
     * The token
     */
    public String getToken() {
        return token;
    }

    /**
     *
     * @param token
     * The token
     */
    public void setToken(String token) {
        this.token = token;
    }

}
