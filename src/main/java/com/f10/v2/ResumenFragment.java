/*
 * Shows a match video page in a WebView. The inflated view and its WebView are built once and kept
 * in a field, so later onCreateView calls reuse them through the holder stored as the view's tag.
 * setMatch must be called before the view is created: the match id goes into the requested page
 * address, and with no match onResume leaves the screen.
 */
package com.f10.v2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zalvonor.fan10.R;
import com.zalvonor.fan10.entities.MatchObject;
import com.zalvonor.fan10.fragment.Fan10StartBaseFragment;

public class ResumenFragment extends Fan10StartBaseFragment {

    private MatchObject match;
    private String url = "http://www.sportsapp.example/web/video.jsp";

    private View view;
    /**
     * Kept as the root view's tag so a reused view returns its WebView without another lookup.
     */
    private static class ViewHolder {
        private WebView webView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = null;
        ViewHolder holder;
        // Only the first call inflates and configures the WebView; later calls return the same
        // view object with its settings already applied.
        if (this.view == null) {
            view = inflater.inflate(R.layout.fragment_video_opta, null);
            holder = new ViewHolder();
            holder.webView = (WebView) view.findViewById(R.id.video);

            WebSettings webSettings = holder.webView.getSettings();
            // JavaScript and DOM storage are enabled for the page; overview mode plus wide
            // viewport fit the page width to the screen, and pinch zoom works with the on-screen
            // zoom buttons hidden.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setSupportZoom(true);
            webSettings.setDefaultTextEncodingName("utf-8");

            holder.webView.setWebChromeClient(new WebChromeClient());
            this.view = view;
            this.view.setTag(holder);
        } else {
            holder = (ViewHolder) this.view.getTag();
        }
        // Runs on every onCreateView, reused view included; with no match set through
        // setMatch nothing is loaded here and onResume sends the user back.
        if (match != null) {
            holder.webView.loadUrl("http://mobile.sportsapp.example:9191/cms//partido?clave=video_opta&match_id=" + match.getMatchId());
        }
        return this.view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a match nothing was loaded, so the fragment backs out rather than showing an
        // empty page.
        if (match == null) {
            getActivity().onBackPressed();
            return;
        }
    }

    private void initComponents() {

    }

    public MatchObject getMatch() {
        return match;
    }

    public void setMatch(MatchObject match) {
        this.match = match;
    }
}
