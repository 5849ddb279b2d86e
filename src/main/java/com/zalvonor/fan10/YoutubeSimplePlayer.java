package com.zalvonor.fan10;

import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

/**
 * Class for handle youtube video's
 */
public class YoutubeSimplePlayer extends YouTubeFailureRecoveryActivity {

	/**
	 * Argument for the Intent which start this activity
	 */
	public static final String ARG_VIDEO = "videoURL";
	/**
	 * String which contains the video id of the youtube video
	 */
	private String videoID;

	/**
	 * method used to start the activity, read the video id from the given URL and initialize the player
	 *
	 * @param savedInstanceState
	 */
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_youtube_player);
		try {
			// Parsing failures fall through to the catch and show the error.
			String video = getIntent().getStringExtra(ARG_VIDEO);
			if (video == null || video.isEmpty()) {
				error();
			} else {
				Uri uri = Uri.parse(video);
				if (uri != null) {
					// The id is the "v" query parameter: a URL with query v=abc123 gives "abc123";
					// without it the id is null.
					videoID = uri.getQueryParameter("v");
				} else {
					error();
				}
			}
			YouTubePlayerView youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);
			// error can already have run at the checks above, so error itself skips a second toast
			// once finishing.
			if (videoID == null || videoID.isEmpty()) {
				error();
			} else {
				youTubeView.initialize("YOUR_YOUTUBE_API_KEY", this);
			}
		} catch (Exception e) {
			error();
		}
	}

	/**
	 * Method executed when the {@link com.google.android.youtube.player.YouTubePlayer.OnInitializedListener} is successfully
	 * initialized
	 *
	 * @param provider
	 * @param player
	 * @param wasRestored
	 */
	@Override public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
		// A restored player keeps its own state, so the video is cued only on a fresh start.
		if (!isFinishing() && !wasRestored) {
			player.cueVideo(videoID);
		}
	}

	/**
	 * method which return the youtube provider
	 *
	 * @return {@link com.google.android.youtube.player.YouTubePlayer.Provider}
	 */
	@Override protected YouTubePlayer.Provider getYouTubePlayerProvider() {
		// Same view that onCreate initializes.
		return (YouTubePlayerView) findViewById(R.id.youtube_view);
	}

	/**
	 * Method that display on {@link android.widget.Toast} error message and finish the activity
	 */
	private void error() {
		if (!isFinishing()) {
			Toast.makeText(this, R.string.no_data_for_video, Toast.LENGTH_LONG).show();
			finish();
		}
	}

}
