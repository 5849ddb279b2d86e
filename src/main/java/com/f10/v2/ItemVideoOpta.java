/*
 * Shows a web page inside a list row. getView inflates a row holding a WebView, configures it once
 * per inflation for JavaScript, DOM storage, a wide viewport and pinch zoom without on-screen
 * controls, and then loads the fixed url on every call. The VideoOptaMessage from setData is
 * returned by getData but does not change what is loaded.
 */
package com.f10.v2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zalvonor.fan10.R;
import com.zalvonor.fan10.entities.VideoOptaMessage;
import com.utilities.adapter.Item;

public class ItemVideoOpta implements Item {

	private String url = "http://www.sportsportal.example/web/video.jsp";
	/**
	 * Static inflater, rebuilt when getView receives a different Context.
	 */
	private static LayoutInflater inflater = null;
	private VideoOptaMessage video;
	private Context context;
	
	public ItemVideoOpta(Context context) {
	}

	@Override
	public Object getData() {
		return video;
	}

	@Override
	public void setData(Object data) {
		if (data instanceof VideoOptaMessage) {
			video = (VideoOptaMessage) data;
		}
	}

	@Override
	public View getView(View view, Context context) {
		this.context = context;
		View vi = view;
		ViewHolder holder;

		// Reuses the row only when its tag is this class's ViewHolder.
		if (view != null && view.getTag() instanceof ViewHolder) {
			holder = (ViewHolder) view.getTag();
		} else {
			if (inflater == null || inflater.getContext() != context) {
				inflater = LayoutInflater.from(context);
			}
			vi = inflater.inflate(R.layout.item_video_opta, null);

			holder = new ViewHolder();
			holder.webView = (WebView) vi.findViewById(R.id.video);

			// These settings are applied only when a row is inflated; a recycled WebView keeps the
			// ones it already has.
			WebSettings webSettings = holder.webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDomStorageEnabled(true);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setUseWideViewPort(true);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setDisplayZoomControls(false);
			webSettings.setSupportZoom(true);
			webSettings.setDefaultTextEncodingName("utf-8");

			holder.webView.setWebChromeClient(new WebChromeClient());
			
			vi.setTag(holder);
		}

		// Runs on every bind, recycled rows included, so the page reloads each time the row is
		// shown.
		holder.webView.loadUrl(url);

		return vi;
	}

	private static class ViewHolder {
		private WebView webView;
	}

}
