package com.zalvonor.fan10.share;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows Twitter's authorisation page in a WebView. When the page redirects to the app's OAuth
 * callback (scheme "oauth", e.g. oauth://banieros?oauth_verifier=...) the dialog closes and hands
 * that URL to finishLogin; a page that fails to load closes it with errorLogin.
 */
public class TwitterDialog extends Dialog {

	private static final String CALLBACK_SCHEME = "oauth://";

	private String authUrl;
	private TwitterListener twitterListener;

	public TwitterDialog(Context context, String authUrl) {
		super(context);
		this.authUrl = authUrl;
	}

	public void setTwitterListener(TwitterListener twitterListener) {
		this.twitterListener = twitterListener;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WebView webView = new WebView(getContext());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith(CALLBACK_SCHEME)) {
					dismiss();
					twitterListener.finishLogin(url);
					return true;
				}
				return false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// The callback URL itself cannot be loaded, but it is handled above.
				if (failingUrl != null && failingUrl.startsWith(CALLBACK_SCHEME))
					return;
				dismiss();
				twitterListener.errorLogin();
			}
		});
		setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		webView.loadUrl(authUrl);
	}
}
