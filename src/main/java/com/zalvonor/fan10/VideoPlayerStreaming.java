/*
 * Streams a video from a URL passed in the launching Intent through a Vitamio VideoView with a
 * MediaController. onCreate wires the view and registers the activity as its info and buffering
 * listener. While buffering, onInfo pauses playback and shows a progress bar and a percentage
 * label, which onBufferingUpdate fills in until buffering ends and playback restarts. A missing
 * URL or any exception during setup shows a toast and finishes the activity.
 */
package com.zalvonor.fan10;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

public class VideoPlayerStreaming extends Activity
        implements MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener {
    public static final String ARG_VIDEO_URL = "videoUrl";
    private ProgressBar pb;
    private TextView loadRateView;
    private String path;
    private VideoView mVideoView;
    private Uri uri;

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.videobuffer);
        try {
            path = getIntent().getStringExtra(ARG_VIDEO_URL);
            // A null or empty URL ends the activity before any view is looked up, so the view
            // fields stay null.
            if (path == null || path.isEmpty()) {
                error();
                return;
            }
            mVideoView = (VideoView) findViewById(R.id.buffer);
            pb = (ProgressBar) findViewById(R.id.probar);
            loadRateView = (TextView) findViewById(R.id.load_rate);
            uri = Uri.parse(path);
            mVideoView.setVideoURI(uri);
            MediaController mediaController = new MediaController(this);
            mVideoView.setMediaController(mediaController);
            mVideoView.requestFocus();
            mVideoView.setOnInfoListener(this);
            mVideoView.setOnBufferingUpdateListener(this);

            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    if (!isFinishing())
                        mediaPlayer.setPlaybackSpeed(1.0f);
                }
            });
        } catch (Exception e) {
            // Any exception thrown while wiring the player ends the activity through the same
            // toast path.
            error();
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                // The overlay is shown only if playback was running; buffering that starts while
                // paused leaves the views untouched.
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                    pb.setVisibility(View.VISIBLE);
                    // Clearing the label hides the last percentage until onBufferingUpdate reports
                    // a new one, such as "45%".
                    loadRateView.setText("");
                    loadRateView.setVisibility(View.VISIBLE);
                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                // Playback is started at buffering end even if it was not paused when buffering
                // began.
                mVideoView.start();
                pb.setVisibility(View.GONE);
                loadRateView.setVisibility(View.GONE);
                break;
        }
        // Returns true for every info code, including those the switch ignores.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        loadRateView.setText(percent + "%");
    }

    private void error() {
        Toast.makeText(this, R.string.no_data_for_video, Toast.LENGTH_LONG).show();
        finish();
    }

}
