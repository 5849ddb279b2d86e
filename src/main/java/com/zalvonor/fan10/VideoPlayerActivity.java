package com.zalvonor.fan10;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.zalvonor.fan10.entities.News;
import com.zalvonor.fan10.utils.Log;
import com.ooyala.android.OoyalaPlayer;
import com.ooyala.android.OoyalaPlayerLayout;
import com.ooyala.android.PlayerDomain;
import com.ooyala.android.ui.OoyalaPlayerLayoutController;

import java.util.Observable;
import java.util.Observer;

/**
 * Activity which plays the Ooyala video of a news item
 */
public class VideoPlayerActivity extends Activity
		implements Observer {

	/**
	 * Tag
	 */
	private static final String TAG = "VideoPlayerActivity";
	/**
	 * Argument for the Intent which start this activity
	 */
	public static final String ARG_RSS_ITEM = "item";
	/**
	 * Domain used by the Ooyala player
	 */
	final String DOMAIN = "http://www.ooyala.com";
	/**
	 * {@link com.zalvonor.fan10.entities.News} to be displayed
	 */
	private News item;
	/**
	 * Object used to manage the video
	 */
	private OoyalaPlayer player;

	/**
	 * {@inheritDoc}
	 *
	 * @param savedInstanceState
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {
		// Layout must be set before findViewById below, or the player layout lookup returns null.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player);

		Bundle extras = getIntent().getExtras();
		// Without extras there is no item to play; the early return keeps player null, so the
		// lifecycle methods below do nothing.
		if (extras != null) {
			item = (News) extras.getSerializable(ARG_RSS_ITEM);
		} else {
			errorWithVideoData();
			return;
		}

		// Both codes are required: the pcode builds the player and the embed code selects the
		// video.
		if (item == null || item.getVideoEmbedCode() == null || item.getVideoEmbedCode().isEmpty() || item.getVideoPCode() == null
				|| item.getVideoPCode().isEmpty()) {
			errorWithVideoData();
			return;
		}
		OoyalaPlayerLayout playerLayout = (OoyalaPlayerLayout) findViewById(R.id.ooyalaPlayer);
		Log.e(TAG, item.getVideoPCode() + " " + item.getVideoEmbedCode());
		// Initialize the player
		player = new OoyalaPlayer(item.getVideoPCode(), new PlayerDomain(DOMAIN));

		OoyalaPlayerLayoutController playerLayoutController = new OoyalaPlayerLayoutController(playerLayout, player);
		// The fullscreen button is hidden for this player.
		playerLayoutController.setFullscreenButtonShowing(false);

		// The observer is registered before setEmbedCode and play, so completion and error
		// notifications from the start of playback reach update.
		player.addObserver(this);

		// play is called only when the embed code is accepted; otherwise the activity shows the
		// error and finishes.
		if (player.setEmbedCode(item.getVideoEmbedCode())) {
			player.play();
		} else {
			Log.d(getClass().getName(), "Something Went Wrong!");
			errorWithVideoData();
		}

	}

	/**
	 * method to be executed when the {@link com.ooyala.android.OoyalaPlayer} notifies an error or a completed playback
	 *
	 * @param observable
	 * @param msg
	 */
	@Override public void update(Observable observable, Object msg) {
		// Only String notifications are matched; the isFinishing checks keep a second notification
		// from calling finish again.
		if (!isFinishing() && msg != null && msg instanceof String && ((String) msg).equals("playCompleted")) {
			finish();
		} else if (!isFinishing() && msg != null && msg instanceof String && ((String) msg).equals("error")) {
			Log.e("Error de ooyala", player.getError().getCode() + " - " + player.getError().getMessage());
			finish();
		} else if (!isFinishing() && msg != null && msg instanceof String && ((String) msg).equals("playStarted")) {
		}

	}

	@Override protected void onStart() {
		super.onStart();
		// player is null when onCreate returned early or after onDestroy.
		if (player != null) {
			player.play();
		}
	}

	@Override protected void onDestroy() {
		// Clearing player stops the other lifecycle methods from touching it after destruction.
		super.onDestroy();
		if (player != null) {
			player.suspend();
			player.deleteObserver(this);
			player = null;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override protected void onStop() {
		super.onStop();
		if (player != null) {
			player.suspend();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override protected void onPause() {
		super.onPause();
		if (player != null) {
			player.suspend();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override protected void onResume() {
		super.onResume();
		if (player != null) {
			player.resume();
		}
	}

	/**
	 * Method that display on {@link android.widget.Toast} error message and finish the activity
	 */
	private void errorWithVideoData() {
		// Called from onCreate before or after the player exists, so every lifecycle method guards
		// against a null player.
		Toast.makeText(this, R.string.no_data_for_video, Toast.LENGTH_LONG).show();
		finish();
	}

}
