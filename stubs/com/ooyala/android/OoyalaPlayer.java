/* Stand-in for the Ooyala SDK's OoyalaPlayer: keeps the embed code and the play state, and tells its
   observers "playStarted" when play() is called. Nothing is rendered. */
package com.ooyala.android;

import com.ooyala.android.item.Video;

import java.util.Observable;

public class OoyalaPlayer extends Observable {

    private static final String PLAY_STARTED_NOTIFICATION = "playStarted";

    private final String pcode;
    private final PlayerDomain domain;
    private Video currentItem;
    private OoyalaException error;
    private boolean playing;
    private boolean suspended;

    public OoyalaPlayer(String pcode, PlayerDomain domain) {
        this.pcode = pcode;
        this.domain = domain;
    }

    public boolean setEmbedCode(String embedCode) {
        currentItem = new Video(embedCode);
        return true;
    }

    public Video getCurrentItem() {
        return currentItem;
    }

    public OoyalaException getError() {
        return error;
    }

    public void play() {
        playing = true;
        setChanged();
        notifyObservers(PLAY_STARTED_NOTIFICATION);
    }

    public void pause() {
        playing = false;
    }

    public void suspend() {
        suspended = true;
        playing = false;
    }

    public void resume() {
        suspended = false;
    }
}
