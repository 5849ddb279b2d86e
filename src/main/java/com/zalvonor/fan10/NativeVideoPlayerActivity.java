/*
 * Plays one fixed remote MP4 video in the layout's VideoView as soon as the activity is created,
 * with standard MediaController playback controls.
 */
package com.zalvonor.fan10;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

public class NativeVideoPlayerActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_native_video_player);
		VideoView vid = (VideoView) findViewById(R.id.video_player);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		MediaController ctlr = new MediaController(this);
		// The controller and view are linked both ways: the controller drives the VideoView, and
		// the view shows the controller when touched.
		ctlr.setMediaPlayer(vid);
		vid.setMediaController(ctlr);
		vid.setVideoURI(Uri.parse("http://mtc.cdn.vine.co/r/videos/4AFFE6052F1134186869496684544_2af748a5b19.5.1.5368129713804646108.mp4?versionId=6Iouib9MlTbKMw.OnGJKQLDGuM2nvLgj"));
		vid.requestFocus();
		vid.start();
	}
}
