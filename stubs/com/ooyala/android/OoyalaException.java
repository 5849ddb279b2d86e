/* Stand-in for the Ooyala SDK's OoyalaException: a player error with its code. */
package com.ooyala.android;

public class OoyalaException extends Exception {

    private final int code;

    public OoyalaException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
