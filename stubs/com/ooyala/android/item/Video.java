/* Stand-in for the Ooyala SDK's Video item: the video of an embed code. */
package com.ooyala.android.item;

public class Video {

    private final String embedCode;
    private String authCode;

    public Video(String embedCode) {
        this.embedCode = embedCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
