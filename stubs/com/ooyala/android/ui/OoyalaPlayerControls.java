/* Stand-in for the Ooyala SDK's OoyalaPlayerControls: the player's on-screen controls. */
package com.ooyala.android.ui;

public interface OoyalaPlayerControls {

    void show();
}
