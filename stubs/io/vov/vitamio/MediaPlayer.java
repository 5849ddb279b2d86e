/* Stand-in for Vitamio's MediaPlayer: keeps the playback speed; it decodes nothing. */
package io.vov.vitamio;

import android.content.Context;

public class MediaPlayer {

    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;

    private float playbackSpeed = 1.0f;

    public MediaPlayer(Context context) {
    }

    /**
     * Only stores the speed; Vitamio's player changes the playback rate.
     */
    public void setPlaybackSpeed(float speed) {
        playbackSpeed = speed;
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }
}
