/* Stand-in for the Ooyala SDK's PlayerDomain: the domain the player says it is embedded in. */
package com.ooyala.android;

public class PlayerDomain {

    private final String domain;

    public PlayerDomain(String domain) {
        this.domain = domain;
    }

    @Override
    public String toString() {
        return domain;
    }
}
