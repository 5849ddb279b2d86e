package com.zalvonor.fan10.share;

/**
 * Keys of the app's Twitter application, used by every twitter4j configuration of the app.
 */
public class ShareData {

	public static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
}
