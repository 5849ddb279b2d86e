/* Stand-in for Vitamio's VideoView: takes the video URI and reports it prepared to its
   OnPreparedListener on the main thread, without playing; start and pause only switch the state.
   Nothing is decoded or drawn. */
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends View {

    private Uri uri;
    private MediaController mediaController;
    private MediaPlayer mediaPlayer;
    private boolean playing;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnInfoListener onInfoListener;
    private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoURI(Uri uri) {
        this.uri = uri;
        playing = false;
        final MediaPlayer player = new MediaPlayer(getContext());
        mediaPlayer = player;
        // Reports prepared on the next main-loop turn without opening the URI, unlike Vitamio,
        // which prepares by loading the stream.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer == player && onPreparedListener != null) {
                    onPreparedListener.onPrepared(player);
                }
            }
        });
    }

    public void setMediaController(MediaController controller) {
        mediaController = controller;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    /**
     * Only sets the flag; Vitamio starts playback here.
     */
    public void start() {
        playing = true;
    }

    public void pause() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }
}
