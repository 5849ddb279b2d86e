package com.zalvonor.fan10.share;

/**
 * Result of the Twitter web login shown by TwitterDialog.
 */
public interface TwitterListener {

	/**
	 * @param url the callback URL the login redirected to; it carries oauth_verifier
	 */
	void finishLogin(String url);

	void errorLogin();
}
