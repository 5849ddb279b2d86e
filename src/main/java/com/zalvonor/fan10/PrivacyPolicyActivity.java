/*
 * Shows a privacy notice page in a WebView, under an action bar whose title is upper-cased, with a
 * back area that closes the screen and an option area that opens team search.
 */
package com.zalvonor.fan10;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.f10.v2.SearchTeamActivityV2;

public class PrivacyPolicyActivity extends Activity {
	
	private RelativeLayout btnBack;
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_policy);
		
		webview = (WebView) findViewById(R.id.webview);
		btnBack = (RelativeLayout) findViewById(R.id.container_menu_actionbar);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title_actionbar);
		tvTitle.setText(getResources().getString(R.string.privacy_policy_section).toUpperCase());

		setOption();

		// Pages that declare no encoding are read as UTF-8, and the WebChromeClient is set before
		// the page starts loading.
		webview.getSettings().setDefaultTextEncodingName("utf-8");
		webview.setWebChromeClient(new WebChromeClient());
		webview.loadUrl("http://www.sports-portal.example:9191/app/aviso.html");
		webview.setVisibility(View.VISIBLE);
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setOption() {
		// The option container may be absent from the layout, hence the null check. When present
		// it is made visible and clickable, while the icon inside it is given the search image and
		// then hidden.
		View view = findViewById(R.id.container_option_actionbar);
		if (view != null) {
			view.setVisibility(View.VISIBLE);
			view.setOnClickListener(onClickListenerSearchTeam);
			ImageView ivOption = (ImageView) findViewById(R.id.iv_option_actionbar);
			ivOption.setImageResource(R.drawable.ic_search);
			findViewById(R.id.iv_option_actionbar).setVisibility(View.GONE);
		}
	}
	/**
	 *
	 * Llama a la pantalla de buscar equipos (Search Team).
	 */
	View.OnClickListener onClickListenerSearchTeam = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(PrivacyPolicyActivity.this, SearchTeamActivityV2.class);
			startActivity(intent);
		}
	};
}
