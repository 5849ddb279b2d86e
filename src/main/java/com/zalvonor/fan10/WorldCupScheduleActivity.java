/*
 * Shows the match schedule for one tournament stage at a time, with a horizontal gallery of six
 * stage labels above a pull-to-refresh list of matches. The selected stage label (currentStage) is
 * turned into a service stage name, fetched through ConnectionsWSFan10, parsed by JSONParser and
 * cached per stage in matchesGroupByStage, and loadListMatchs then flattens the cached groups into
 * list items. Gallery changes go through a short ListUpdater delay before reloading, and onResume
 * and pull-to-refresh reload directly. A banner is fetched on each resume, and a share action
 * sends a screenshot by mail, a messaging app, or Twitter through an OAuth flow of chained
 * AsyncTasks that pass state through fields and shared preferences.
 */
package com.zalvonor.fan10;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvonor.fan10.data.ConnectionsWSFan10;
import com.zalvonor.fan10.data.ManagerConnection;
import com.zalvonor.fan10.entities.BeanBanner;
import com.zalvonor.fan10.entities.MatchObject;
import com.zalvonor.fan10.item.ItemMatch;
import com.zalvonor.fan10.share.ShareData;
import com.zalvonor.fan10.share.TwitterDialog;
import com.zalvonor.fan10.share.TwitterListener;
import com.zalvonor.fan10.utils.BitmapManager;
import com.zalvonor.fan10.utils.JSONParser;
import com.zalvonor.fan10.utils.Log;
import com.zalvonor.fan10.utils.ResourcesFan10;
import com.zalvonor.fan10.utils.Tracking;
import com.zalvonor.fan10.utils.WorldCupGalleryAdapter;
import com.f10.v2.MatchDetailsActivityV2;
import com.f10.v2.SearchTeamActivityV2;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.utilities.adapter.AdapterGeneric;
import com.utilities.adapter.Item;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Implements the pull-to-refresh listener so that pulling the list calls onRefresh, which reloads
 * the current stage; every exit path of the request ends the refresh animation again.
 */
@SuppressLint("DefaultLocale")
public class WorldCupScheduleActivity extends Activity implements
        PullToRefreshBase.OnRefreshListener<ListView> {

    /**
     * Pending delayed reload started by a gallery selection; the previous one is cancelled before
     * a new one is created, so at most one delayed reload is live.
     */
    private ListUpdater listUpdater;
    /**
     * Tweet text captured in showPublishDialog before the login flow starts; sendTwit reads it
     * later, possibly after one or two other tasks have run.
     */
    private String twit = "";
    private PullToRefreshListView mPullToRefreshLayout;
    public static final String STAGE = "stage";
    /**
     * Gallery item view that currently shows the selector marker, kept so the marker can be hidden
     * when another item is selected.
     */
    private View lastSelected = null;
    /**
     * Localized label of the stage on screen; it is both the cache key in matchesGroupByStage and
     * the value a response's stage is compared with before rendering.
     */
    private String currentStage;
    private RelativeLayout loadingLayout;
    /**
     * Stays true until the first match response or error arrives, so gallery selections made while
     * the screen is first being set up do not start a second load next to the one from onResume.
     */
    private boolean isFirstTime = true;
    private TextView tvNoMatches;
    /**
     * Six localized stage labels in fixed order; indices 0 to 5 are relied on by onCreate and by
     * the gallery listener.
     */
    private List<String> stages = new ArrayList<String>();
    // Variable de Twitter y Facebook
    private SharedPreferences mSharedPreferences;
    /**
     * Request token stored by LoginTwitter and read by checkTwitterState when it exchanges the
     * verifier, so it must be set before the login dialog finishes.
     */
    private RequestToken requestToken;
    /**
     * Client built by LoginTwitter to fetch the request token; checkTwitterState and sendTwit each
     * build their own client instead of reusing this one.
     */
    private Twitter twitter;
    private RelativeLayout layoutBanner;
    private ImageView ivBannerClose;
    private ImageView btnBanner;

    /**
     * The adapter is created once and holds the itemList object itself, so later reloads refill
     * that same list and only notify the adapter.
     */
    private AdapterGeneric adapter;
    private List<Item> itemList;
    /**
     * Cache from stage label to an ordered map of group label (for example a group name, or empty)
     * to its matches; each new response for a stage replaces that stage's entry.
     */
    private HashMap<String, LinkedHashMap<String, ArrayList<MatchObject>>> matchesGroupByStage = new LinkedHashMap<String, LinkedHashMap<String, ArrayList<MatchObject>>>();
    /**
     * Progress dialog shared by the Facebook branch of the publish dialog and by postFacebook,
     * which dismisses it.
     */
    private ProgressDialog dialog;
    /**
     * Path of the last screenshot taken from the publish dialog; sendTwit attaches this file to
     * the tweet.
     */
    private String screenPath;
    private Gallery gallery;

    private WebView ivBanner;

    private DisplayImageOptions options;

    /**
     * Stage end markers compared with today's date in onCreate to pick the stage shown first; each
     * marker ends the stage at the same index in stages.
     */
    private static final String LAST_GAME_STAGE = "2018-06-29";
    private static final String LAST_GAME_EIGHT = "2018-07-04";
    private static final String LAST_GAME_QUARTERS = "2018-07-08";
    private static final String LAST_GAME_SEMIFINAL = "2018-07-12";
    private static final String LAST_GAME_TRD = "2018-07-14";

    private static ImageLoader imageBanner;

    /**
     * Section key sent with the banner request and also passed to Tracking when a banner is shown.
     */
    private final String SECCION = "Rusia2018P";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initComponents must find the gallery before setGallery adds its listener,
        // and initStages must fill stages before any adapter is built from it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_world_cup_schedule);
        // Private preferences that hold the Twitter access token, its secret and the logged-in
        // flag written by checkTwitterState.
        mSharedPreferences = this.getSharedPreferences("Fan10Preferences", 0);

        initComponents();
        initStages();
        setGallery();

        // Today at midnight, so only the calendar day counts when compared with the parsed
        // markers; on the day a marker names, d is not before it and the next stage is chosen.
        Date d = new Date();
        d.setHours(0);
        d.setMinutes(0);
        d.setSeconds(0);
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            // The first marker still after today decides the stage: a day before the first marker
            // gives index 0, a day between the first and second gives index 1, and a day past all
            // five gives the final at index 5.
            if (d.before(df.parse(LAST_GAME_STAGE))) {
                // First stage
                currentStage = stages.get(0);
                gallery.setAdapter(new WorldCupGalleryAdapter(this, stages, currentStage));
                gallery.setSelection(0);
            } else if (d.before(df.parse(LAST_GAME_EIGHT))) {
                // Eight finals
                currentStage = stages.get(1);
                gallery.setAdapter(new WorldCupGalleryAdapter(this, stages, currentStage));
                gallery.setSelection(1);
            } else if (d.before(df.parse(LAST_GAME_QUARTERS))) {
                // Quarters
                currentStage = stages.get(2);
                gallery.setAdapter(new WorldCupGalleryAdapter(this, stages, currentStage));
                gallery.setSelection(2);
            } else if (d.before(df.parse(LAST_GAME_SEMIFINAL))) {
                // Semifinals
                currentStage = stages.get(3);
                gallery.setAdapter(new WorldCupGalleryAdapter(this, stages, currentStage));
                gallery.setSelection(3);
            } else if (d.before(df.parse(LAST_GAME_TRD))) {
                // Third place
                currentStage = stages.get(4);
                gallery.setAdapter(new WorldCupGalleryAdapter(this, stages, currentStage));
                gallery.setSelection(4);
            } else {
                // Finals
                currentStage = stages.get(5);
                gallery.setAdapter(new WorldCupGalleryAdapter(this, stages, currentStage));
                gallery.setSelection(5);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }


        // CODE FOR SEARCH SELECTED STAGE ..
        Bundle bundle = getIntent().getExtras();
        // A stage passed in the launching intent overrides the date-based choice; only
        // currentStage and the gallery selection change, and the adapter built above keeps its
        // original highlighted stage.
        if (bundle != null) {
            if (bundle.getString(STAGE) != null) {
                String strStage = bundle.getString(STAGE);
                // Text from the "2014" marker onward is dropped and the rest trimmed, so a value
                // made of a stage name plus that marker still matches the English names below; an
                // unmatched name leaves the date-based choice in place.
                int yearIndex = strStage.indexOf("2014");
                String strAux = (yearIndex >= 0 ? strStage.substring(0, yearIndex) : strStage)
                        .trim();
                if (strAux.equalsIgnoreCase("Group stage")) {
                    currentStage = stages.get(0);
                    gallery.setSelection(0);
                } else if (strAux.equalsIgnoreCase("Round of 16")) {
                    currentStage = stages.get(1);
                    gallery.setSelection(1);
                } else if (strAux.equalsIgnoreCase("Quarter-finals")) {
                    currentStage = stages.get(2);
                    gallery.setSelection(2);
                } else if (strAux.equalsIgnoreCase("Semi-finals")) {
                    currentStage = stages.get(3);
                    gallery.setSelection(3);
                } else if (strAux.equalsIgnoreCase("3rd Place Final")) {
                    currentStage = stages.get(4);
                    gallery.setSelection(4);
                } else if (strAux.equalsIgnoreCase("Final")) {
                    currentStage = stages.get(5);
                    gallery.setSelection(5);
                }
            }
        }
        // Wires the action bar share, back and search buttons before the banner views are looked
        // up.
        setOptions();
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .showImageOnFail(R.drawable.ic_launcher).cacheInMemory()
                .build();

        // The banner stays hidden until the banner response holds at least one entry.
        layoutBanner = (RelativeLayout) findViewById(R.id.layoutBanner);
        layoutBanner.setVisibility(View.GONE);
        btnBanner = (ImageView) findViewById(R.id.btnBannerFan10);
        ivBanner = (WebView) findViewById(R.id.bannerFan10);
        ivBannerClose = (ImageView) findViewById(R.id.bannerClose);
        ivBannerClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                layoutBanner.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onResume() {
        // Every return to the foreground reloads the current stage and asks for a fresh banner;
        // the first load after onCreate also comes from here.
        super.onResume();
        getMatches();
        banner();
    }

    private void banner() {
        // Without a connection the banner is hidden and no request is sent.
        if (ManagerConnection.checkInternetConnection(this)) {
            ConnectionsWSFan10 con = new ConnectionsWSFan10(this);
            con.getBanner(SECCION, 2, hrSeccion);
        } else {
            Log.e("NewDetail", "Sin conexion");
            layoutBanner.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the banner reply: only HTTP 200 with a JSON "code" of 200 is parsed, and a JSON
     * error is dropped without any change, so the banner keeps whatever visibility it had.
     */
    private ManagerConnection.ConnectionHandlerResponse hrSeccion = new ManagerConnection.ConnectionHandlerResponse() {
        @Override
        public void onSuccess(ManagerConnection.ConnectionResponse response) {
            String res = response.getResponse();
            Log.e("NewDetail", res);
            if (response.getStatusCode() == 200) {
                JSONParser parser = new JSONParser(WorldCupScheduleActivity.this);
                try {
                    JSONObject resObj = new JSONObject(res);
                    int code = resObj.getInt("code");
                    if (code == 200) {
                        List<BeanBanner> listNews = parser.parseBanner(resObj.getJSONArray("banners"));
                        loadBanner(listNews);
                        // The layout is shown and a tracking call sent only when the parsed list
                        // is not empty; loadBanner has already set up the views at this point.
                        if (listNews.size() > 0) {
                            layoutBanner.setVisibility(View.VISIBLE);

                            Log.e("NewDetail", "enviando trackingRusia2018P");
                            new Tracking().execute(SECCION);
                        }
                    }
                } catch (JSONException e) {
                }
            }
        }

        @Override
        public void onError(String error) {
        }
    };

    /**
     * Uses only the first banner in the list; an empty list changes nothing.
     */
    private void loadBanner(List<BeanBanner> listBanner) {
        if (listBanner.size() > 0) {
            if (imageBanner == null) {
                imageBanner = ResourcesFan10.getInstance(this).getImageLoader();
            }
            final BeanBanner beanBanner = listBanner.get(0);
            String url = beanBanner.getImagen();
            // Tapping the banner opens its target URL through a browsable ACTION_VIEW intent.
            btnBanner.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setData(Uri.parse(beanBanner.getUrl()));
                    startActivity(intent);
                }
            });


            String html = "<html>" +
                    "<style> body{margin:0px;}</style>" +
                    "<body><img src='" + url +
                    "' width='100%' height='100%'>" +
                    "<IMG SRC=\"https://ad.doubleclick.net/ddm/trackimp/PLACEMENT_ID;dc_trk_aid=AD_ID;dc_trk_cid=CREATIVE_ID;ord=" + new Date().getTime() + ";dc_lat=;dc_rdid=;tag_for_child_directed_treatment=;tfua=?\" BORDER=\"0\" HEIGHT=\"1\" WIDTH=\"1\" ALT=\"Advertisement\">" +
                    "</body></html>";

            // The WebView loads a server page that receives the image URL as a query parameter,
            // rather than the image URL directly.
            url = "http://mobile.sports-app.example:9191/cms//banner?clave=tracking&url=" + url;
            ivBanner.loadUrl(url);

        }

    }

    /**
     * Rebuilds the list each time it is called, so a retry after a failed lookup gets all six
     * labels in the same order.
     */
    private void initStages() {
        stages = new ArrayList<String>();
        // Add stages
        stages.add(getString(R.string.world_stage));
        stages.add(getString(R.string.world_8th));
        stages.add(getString(R.string.world_quarter));
        stages.add(getString(R.string.world_semi));
        stages.add(getString(R.string.world_third_place));
        stages.add(getString(R.string.world_final));
    }

    /**
     * Each selection moves the selector marker, updates currentStage and, after the first load,
     * starts a delayed reload of the chosen stage.
     */
    private void setGallery() {
        gallery.setSpacing(0);
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The marker on the previously selected item is hidden before the new one is
                // shown.
                if (lastSelected != null) {
                    TextView tv = (TextView) lastSelected.findViewById(R.id.v_selector);
                    tv.setVisibility(View.INVISIBLE);
                }
                // If the lookup throws, the labels are rebuilt and the lookup retried once; an
                // index past the sixth label would throw again from the retry.
                try {
                    currentStage = stages.get(position);
                } catch (Exception e) {
                    e.printStackTrace();
                    initStages();
                    currentStage = stages.get(position);
                }

                try {
                    TextView tv = (TextView) view.findViewById(R.id.v_selector);
                    tv.setVisibility(View.VISIBLE);
                    lastSelected = view;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A running delayed reload is cancelled first; a new one starts only when none
                // existed or it was for another position.
                if (!isFirstTime) {
                    if (listUpdater != null) {
                        listUpdater.cancel(true);
                    }
                    if (listUpdater == null
                            || position != listUpdater.getPosition()) {
                        listUpdater = null;
                        listUpdater = new ListUpdater(position);
                        listUpdater.execute();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Requests matches for currentStage; the response is routed through handlerFor so it is filed
     * under the stage that was current when it was sent.
     */
    @SuppressLint("NewApi")
    private void getMatches() {
        if (ManagerConnection.checkInternetConnection(this)) {
            // Maps the localized label to the name the service expects; the final has no branch
            // here, so its localized label is sent as it is.
            String team = currentStage;
            if (currentStage.equalsIgnoreCase(getResources().getString(
                    R.string.world_third_place))) {
                team = "3rd Place Final";
            } else if (currentStage.equalsIgnoreCase(getString(R.string.world_quarter))) {
                team = "Quarter-finals";
            } else if (currentStage.equalsIgnoreCase(getString(R.string.world_semi))) {
                team = "Semi-finals";
            } else if (currentStage.equalsIgnoreCase(getString(R.string.world_stage))) {
                team = "Group stage";
            } else if (currentStage.equalsIgnoreCase(getString(R.string.world_8th))) {
                team = "8th Finals";
            }
            // The full-screen loading overlay is used until one load has succeeded in this
            // activity; after that, the action buttons are hidden and only the small progress bar
            // shows.
            if (!ResourcesFan10.getInstance(this).isWorldCupListAlreadyLoaded()) {
                loadingLayout.setVisibility(View.VISIBLE);
            } else {
                hideOptions();
                findViewById(R.id.progressBar2).setVisibility(View.VISIBLE);
            }
            ConnectionsWSFan10 c = new ConnectionsWSFan10(this);
            Log.e("World", team);
            c.getPartidosMundial(team, handlerFor(currentStage));

        } else {
            // Offline: the overlay is hidden, any running pull-to-refresh is ended, and an alert
            // is shown instead of sending a request.
            loadingLayout.setVisibility(View.GONE);
            if (mPullToRefreshLayout.isRefreshing()) {
                mPullToRefreshLayout.onRefreshComplete();
            }
            showAlert(getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Stage that the response being handled was requested for.
     */
    private String responseStage;

    /**
     * Wraps handlerResponse so each request remembers its own stage; on success it writes that
     * stage into responseStage right before delegating, which is how handlerResponse knows where
     * the data belongs.
     */
    private ManagerConnection.ConnectionHandlerResponse handlerFor(final String stage) {
        return new ManagerConnection.ConnectionHandlerResponse() {
            @Override
            public void onSuccess(ManagerConnection.ConnectionResponse response) {
                responseStage = stage;
                handlerResponse.onSuccess(response);
            }

            @Override
            public void onError(String error) {
                handlerResponse.onError(error);
            }
        };
    }

    /**
     * Shared handler for all match responses; it must only be reached through handlerFor, since
     * its success path reads responseStage.
     */
    ManagerConnection.ConnectionHandlerResponse handlerResponse = new ManagerConnection.ConnectionHandlerResponse() {

        @Override
        public void onSuccess(ManagerConnection.ConnectionResponse response) {
            // Both success and error clear isFirstTime, restore the action buttons and hide every
            // loading indicator, whatever the status code.
            isFirstTime = false;
            if (mPullToRefreshLayout.isRefreshing()) {
                mPullToRefreshLayout.onRefreshComplete();
            }
            showOptions();
            // Marks the list as loaded for the whole app, so later requests use the small progress
            // bar until onDestroy clears the flag.
            ResourcesFan10.getInstance(WorldCupScheduleActivity.this).setWorldCupListAlreadyLoaded(true);
            loadingLayout.setVisibility(View.GONE);
            findViewById(R.id.progressBar2).setVisibility(View.GONE);

            if (response.getStatusCode() == 200) {
                try {
                    JSONObject json = new JSONObject(response.getResponse());
                    Log.e("World", response.getResponse());
                    @SuppressWarnings("unused")
                    LinkedHashMap<String, ArrayList<MatchObject>> matches = new LinkedHashMap<String, ArrayList<MatchObject>>();
                    JSONParser parser = new JSONParser(WorldCupScheduleActivity.this);
                    LinkedHashMap<String, ArrayList<MatchObject>> matchesByStage;
                    // The group stage reply is parsed into named groups, every other stage into a
                    // single group.
                    if (responseStage.equalsIgnoreCase(getString(R.string.world_stage))) {
                        matchesByStage = parser.parseWoldCupMatchesStages(json);
                    } else {
                        matchesByStage = parser.parseWoldCupMatchesNoGroups(json);
                    }
                    // Removing before putting re-inserts the stage at the end of the map's order;
                    // the stored value is the same either way.
                    if (matchesGroupByStage.get(responseStage) == null) {
                        matchesGroupByStage.put(responseStage, matchesByStage);
                    } else {
                        matchesGroupByStage.remove(responseStage);
                        matchesGroupByStage.put(responseStage, matchesByStage);
                    }
                    // A reply for a stage the user has already left is cached but not shown; it
                    // appears when that stage is selected again.
                    if (responseStage.equalsIgnoreCase(currentStage)) {
                        loadListMatchs();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                showAlert(getResources().getString(R.string.no_data));
                tvNoMatches.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onError(String error) {
            isFirstTime = false;
            showOptions();
            findViewById(R.id.progressBar2).setVisibility(View.GONE);
            tvNoMatches.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            if (mPullToRefreshLayout.isRefreshing()) {
                mPullToRefreshLayout.onRefreshComplete();
            }
            showAlert(getResources().getString(R.string.no_data));

        }
    };

    /**
     * Builds the list rows from the cache for currentStage: a divider per non-empty group label,
     * then that group's matches sorted by date; with no cached data it shows the no-matches text
     * and hides the list.
     */
    public void loadListMatchs() {
        final HashMap<String, ArrayList<MatchObject>> aux = matchesGroupByStage
                .get(currentStage);
        if (aux != null && !aux.isEmpty()) {
            runOnUiThread(new Runnable() {
                public void run() {
                    mPullToRefreshLayout.setVisibility(View.VISIBLE);
                    tvNoMatches.setVisibility(View.GONE);
                }
            });
            // The list object is kept and cleared rather than replaced, because the adapter holds
            // a reference to it.
            if (itemList == null) {
                itemList = new ArrayList<>();
            } else {
                itemList.clear();
            }

            for (Map.Entry<String, ArrayList<MatchObject>> entry : aux.entrySet()) {
                String key = entry.getKey();
                ItemMatch divider = new ItemMatch();
                // An empty or null group label adds no divider, so single-group stages show a
                // plain list.
                if (key != null && !key.isEmpty()) {
                    divider.setDivider(key);
                    itemList.add(divider);
                }

                ArrayList<MatchObject> items = entry.getValue();
                // Sorts the cached list in place by match date, ascending, so the cache itself
                // ends up sorted too.
                Collections.sort(items, new Comparator<MatchObject>() {
                    @Override
                    public int compare(MatchObject item1, MatchObject item2) {
                        return item1.getMatchDate().getDate()
                                .compareTo(item2.getMatchDate().getDate());
                    }
                });

                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i) != null) {
                        ItemMatch item = new ItemMatch();
                        item.setWorldCup(true);
                        item.setClickListener(onClickListenerMatchList);
                        item.setData(items.get(i));
                        // Alternating rows are flagged by index within the group, so each group
                        // starts on a flagged row; a null entry still takes its index.
                        if (i % 2 == 0) {
                            item.setPar(true);
                        }
                        itemList.add(item);
                    }
                }
            }
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The first build sets the adapter on the list; later builds only notify,
                    // which is enough because the same itemList is reused.
                    if (adapter == null) {
                        adapter = new AdapterGeneric(WorldCupScheduleActivity.this, itemList);
                        mPullToRefreshLayout.getRefreshableView().setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            });

        } else {
            // An empty or missing stage entry shows the no-matches message and hides the list.
            runOnUiThread(new Runnable() {
                public void run() {
                    tvNoMatches.setVisibility(View.VISIBLE);
                    mPullToRefreshLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Looks up the views that the rest of the activity relies on and registers this activity as
     * the pull-to-refresh listener.
     */
    private void initComponents() {
        ((TextView) findViewById(R.id.tv_title_actionbar))
                .setText(getString(R.string.world_matches).toUpperCase());
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
        gallery = (Gallery) findViewById(R.id.imageGallery);
        tvNoMatches = (TextView) findViewById(R.id.tvNoMatches);
        mPullToRefreshLayout = (PullToRefreshListView) findViewById(R.id.ptr_layout);
        mPullToRefreshLayout.setOnRefreshListener(this);
        // Swallow clicks while the loading overlay is shown
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * The first option opens the share dialog and the menu button closes the activity; the second
     * option becomes a search button only when the layout contains it.
     */
    public void setOptions() {
        findViewById(R.id.container_option_actionbar).setVisibility(
                View.VISIBLE);
        ((ImageView) findViewById(R.id.iv_option_actionbar))
                .setImageResource(R.drawable.ic_share);
        findViewById(R.id.container_option_actionbar).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showShareDialog();
                    }
                });
        findViewById(R.id.container_menu_actionbar).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });

        View v = findViewById(R.id.container_option_actionbar_2);
        if (v != null) {
            v.setVisibility(View.VISIBLE);
            v.setOnClickListener(onClickListenerSearchTeam);
            ((ImageView) findViewById(R.id.iv_option_actionbar_2))
                    .setImageResource(R.drawable.ic_search);
        }
    }

    /**
     * Called from both outcomes of a match request to undo hideOptions.
     */
    public void showOptions() {
        findViewById(R.id.container_option_actionbar).setVisibility(
                View.VISIBLE);
        findViewById(R.id.container_option_actionbar_2).setVisibility(
                View.VISIBLE);
    }

    public void hideOptions() {
        findViewById(R.id.container_option_actionbar).setVisibility(View.GONE);
        findViewById(R.id.container_option_actionbar_2).setVisibility(View.GONE);
    }

    /**
     * The accept button has no action of its own; pressing it just closes the alert.
     */
    public void showAlert(String text) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(text);
        alert.setPositiveButton(R.string.accept,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        alert.show();
    }

    /**
     * Edits the share text and posts it; the same layout serves both networks, and only the
     * Twitter variant recolors the header and button.
     */
    private void showPublishDialog(final boolean isFacebook) {
        final Dialog alert = new Dialog(this, R.style.CustomDialogTheme);
        alert.setContentView(R.layout.dialog_publish_social);

        final EditText etText = (EditText) alert.findViewById(R.id.etText);
        TextView btnAccept = (TextView) alert.findViewById(R.id.btnAccept);
        TextView btnCancel = (TextView) alert.findViewById(R.id.btnCancel);

        TextView tvHeader = (TextView) alert.findViewById(R.id.container_header);

        if (!isFacebook) {
            tvHeader.setText(R.string.twitter);
            tvHeader.setBackgroundColor(getResources().getColor(
                    R.color.blue_twitter));
            btnAccept
                    .setBackgroundResource(R.drawable.rounded_square_blue_twitter);
        }

        etText.setText(getString(R.string.share_matches));

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The screenshot is taken when the user confirms; with no screenshot path or with
                // empty text nothing happens and the dialog stays open.
                screenPath = BitmapManager.takeScreenShot(WorldCupScheduleActivity.this);
                if (screenPath != null
                        && !etText.getText().toString().isEmpty()) {
                    if (isFacebook) {
                        dialog = ProgressDialog.show(
                                WorldCupScheduleActivity.this, "", getResources()
                                        .getString(R.string.loading));
                        // checkFacebookLogin returns false, so the progress dialog is shown and
                        // dismissed a few lines below without postFacebook being called.
                        if (checkFacebookLogin(WorldCupScheduleActivity.this,
                                etText.getText().toString())) {
                            postFacebook(etText.getText().toString());
                        }
                    } else {
                        // The text is stored in a field because sendTwit runs later, after the
                        // login tasks.
                        twit = etText.getText().toString();
                        loginToTwitter();
                    }
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    alert.dismiss();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                alert.dismiss();
            }
        });

        alert.show();

    }

    /**
     * Offers four share targets; each closes this dialog, and the last two take their own
     * screenshot.
     */
    private void showShareDialog() {
        final Dialog alert = new Dialog(this, R.style.CustomDialogTheme);
        alert.setContentView(R.layout.dialog_share);

        ImageView facebook = (ImageView) alert.findViewById(R.id.iv_facebook);
        ImageView twitter = (ImageView) alert.findViewById(R.id.iv_twitter);
        ImageView mail = (ImageView) alert.findViewById(R.id.iv_mail);
        ImageView whatsapp = (ImageView) alert.findViewById(R.id.iv_whatsapp);

        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showPublishDialog(true);
                alert.dismiss();
            }
        });
        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showPublishDialog(false);
                alert.dismiss();
            }
        });
        // A failed screenshot (null path) silently skips the share.
        mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                alert.dismiss();
                String path = BitmapManager
                        .takeScreenShot(WorldCupScheduleActivity.this);
                if (path != null)
                    shareMail(path);
            }
        });
        whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                alert.dismiss();
                // The screenshot is sent as a PNG stream to that one package; when it is not
                // installed a toast is shown instead.
                if (isPackageInstalled("com.whatsapp",
                        WorldCupScheduleActivity.this)) {
                    String path = BitmapManager
                            .takeScreenShot(WorldCupScheduleActivity.this);
                    if (path == null)
                        return;
                    Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                    whatsappIntent.setType("image/png");
                    whatsappIntent.putExtra(Intent.EXTRA_STREAM,
                            Uri.fromFile(new File(path)));
                    whatsappIntent.setPackage("com.whatsapp");
                    startActivity(Intent.createChooser(whatsappIntent,
                            "Share with"));
                } else {
                    Toast.makeText(WorldCupScheduleActivity.this,
                            "WhatsApp not Installed", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        alert.show();
    }

    /**
     * Any package lookup that throws NameNotFoundException counts as not installed; any other
     * result counts as installed.
     */
    private boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Shares the screenshot file through a chooser, with the share text used as the chooser title.
     */
    private void shareMail(String path) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("application/image");
        shareIntent.putExtra(Intent.EXTRA_STREAM,
                Uri.fromFile(new File(path)));
        startActivity(Intent.createChooser(shareIntent,
                getString(R.string.share_matches)));
    }

    /**
     * With a screenshot path it builds a Graph callback that would dismiss the progress dialog and
     * log the outcome; without one it only dismisses the dialog.
     */
    private void postFacebook(String text) {
        if (screenPath != null) {
            GraphRequest.Callback requestCallback = new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (response.getError() == null) {
                        Log.i("facebook", "published");
                    } else {
                        Log.e("facebook", response.getError().getErrorType()
                                + " : "
                                + response.getError().getErrorMessage());
                    }
                }
            };
        } else {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Returns false for every activity and comment.
     */
    public boolean checkFacebookLogin(Activity rMainActivity, String comment) {
        return false;
    }

    @SuppressLint("NewApi")
    private void loginToTwitter() {
        boolean isLoggedIn = isTwitterLoggedInAlready();

        if (!isLoggedIn) {
            // On API 11 and later the task runs on the thread-pool executor instead of the default
            // executor.
            if (Build.VERSION.SDK_INT >= 11) {
                new LoginTwitter().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new LoginTwitter().execute();
            }

        } else {
            if (Build.VERSION.SDK_INT >= 11) {

                new sendTwit().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new sendTwit().execute();
            }
        }

    }

    /**
     * Check user already logged in your application using twitter Login flag is
     * fetched from Shared Preferences
     */
    private boolean isTwitterLoggedInAlready() {
        // return twitter login status from Shared Preferences
        return mSharedPreferences.getBoolean(
                "isTwitterLogedIn", false);
    }

    /**
     * Runs after the login dialog reports a redirect URL: it trades the verifier for an access
     * token, saves it, then always starts sendTwit.
     */
    private class checkTwitterState extends AsyncTask<String, Void, Void> {

        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(WorldCupScheduleActivity.this);
            pDialog.setMessage("Finalizing ...");
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(String... twit_url) {
            Uri pUri = Uri.parse(twit_url[0]);

            // Only a URL with the callback prefix set in LoginTwitter is used; any other URL saves
            // nothing, and sendTwit then finds no tokens and returns 0.
            if (pUri != null && pUri.toString().startsWith("oauth://banieros")) {
                String oauthVerifier = pUri.getQueryParameter("oauth_verifier");
                ConfigurationBuilder builder = new ConfigurationBuilder();
                builder.setOAuthConsumerKey(ShareData.TWITTER_CONSUMER_KEY);
                builder.setOAuthConsumerSecret(ShareData.TWITTER_CONSUMER_SECRET);
                Configuration configuration = builder.build();
                TwitterFactory factory = new TwitterFactory(configuration);
                Twitter twitter = factory.getInstance();
                try {
                    // Needs the requestToken stored by LoginTwitter; the token, its secret and the
                    // logged-in flag are committed together so later launches post without logging
                    // in.
                    AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, oauthVerifier);
                    SharedPreferences.Editor e = mSharedPreferences.edit();

                    e.putString("oauth_token", accessToken.getToken());
                    e.putString("oauth_token_secret", accessToken.getTokenSecret());
                    e.putBoolean("isTwitterLogedIn", true);
                    e.commit();
                    Log.i("Twitter OAuth Token", "> saved");
                } catch (Exception e) {
                    Log.e("Twitter Login Error", "> " + e.getMessage());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pDialog != null) {
                pDialog.dismiss();
            }
            // Runs even when the exchange failed; sendTwit then decides from the stored tokens.
            new sendTwit().execute();
        }
    }

    /**
     * Receives the result of the Twitter login dialog; a finished login starts the token exchange
     * with the redirect URL.
     */
    TwitterListener twListener = new TwitterListener() {

        @Override
        public void finishLogin(String twitterURL) {

            new checkTwitterState().execute(twitterURL);
        }

        @Override
        public void errorLogin() {
            Log.i("ERROR LOGIN", "");
        }

    };

    /**
     * Fetches a request token in the background and, on the UI thread, opens the Twitter
     * authentication dialog with this activity's listener.
     */
    class LoginTwitter extends AsyncTask<Void, Void, Void> {
        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(WorldCupScheduleActivity.this);
            pDialog.setCancelable(false);
            pDialog.setMessage(getString(R.string.loading));
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... args) {
            ConfigurationBuilder builder = new ConfigurationBuilder();
            builder.setOAuthConsumerKey(ShareData.TWITTER_CONSUMER_KEY);
            builder.setOAuthConsumerSecret(ShareData.TWITTER_CONSUMER_SECRET);
            Configuration configuration = builder.build();
            TwitterFactory factory = new TwitterFactory(configuration);
            twitter = factory.getInstance();
            try {
                // The callback must keep the prefix that checkTwitterState looks for. If this call
                // fails, requestToken stays null.
                requestToken = null;
                requestToken = twitter.getOAuthRequestToken("oauth://banieros");
            } catch (TwitterException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (pDialog != null) {
                pDialog.dismiss();
            }

            // A null token means the request failed; only a log entry is written and no dialog
            // opens.
            if (requestToken != null) {
                TwitterDialog twdDialog = new TwitterDialog(WorldCupScheduleActivity.this, Uri.parse(
                        requestToken.getAuthenticationURL()).toString());
                twdDialog.setTwitterListener(twListener);
                twdDialog.show();
            } else {
                Log.e("Twitter", "Error al logearse a twiter");
            }

        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        getMatches();
    }

    /**
     * Delays a reload by 600 ms so quick scrolling through the gallery does not start a request
     * for each item passed.
     */
    class ListUpdater extends AsyncTask<String, String, String> {

        private int position;

        public int getPosition() {
            return position;
        }

        public ListUpdater(int position) {
            this.position = position;
        }

        @Override
        protected String doInBackground(String... list) {
            try {
                // An interrupt from cancel(true) ends the sleep early; onPostExecute is not called
                // for a cancelled task.
                Thread.sleep(600);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Cached matches for the selected stage are shown at once, then a network request
            // refreshes them.
            if (!isCancelled()) {
                if (matchesGroupByStage.get(currentStage) != null) {
                    if (!matchesGroupByStage.get(currentStage).isEmpty()) {
                        loadListMatchs();
                    }
                }
                getMatches();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Posts the stored tweet text with the screenshot from screenPath, using the access token
     * saved in preferences, and returns a status code for onPostExecute.
     */
    class sendTwit extends AsyncTask<Void, Integer, Integer> {

        private ProgressDialog pDialog;

        private static final int TWIT_REPEAT = 187;
        private static final int TWIT_ERROR = 3;
        private static final int TWIT_POSTED = 2;

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(WorldCupScheduleActivity.this);
            pDialog.setMessage(WorldCupScheduleActivity.this.getString(R.string.loading));
            pDialog.show();
        }

        @Override
        protected Integer doInBackground(Void... args) {
            try {
                ConfigurationBuilder builder = new ConfigurationBuilder();
                builder.setOAuthConsumerKey(ShareData.TWITTER_CONSUMER_KEY);
                builder.setOAuthConsumerSecret(ShareData.TWITTER_CONSUMER_SECRET);

                // Missing token or secret returns 0, which onPostExecute treats like any other
                // failure.
                String access_token = mSharedPreferences.getString("oauth_token", "");
                String access_token_secret = mSharedPreferences.getString("oauth_token_secret", "");

                if (!access_token.equals("") && !access_token_secret.equals("")) {
                    AccessToken accessToken = new AccessToken(
                            access_token, access_token_secret);
                    Twitter twitter = new TwitterFactory(builder.build())
                            .getInstance(accessToken);

                    if (twitter != null) {
                        // Shares the text with the screenshot file attached; a successful post
                        // returns TWIT_POSTED.
                        StatusUpdate status = new StatusUpdate(twit);

                        status.setMedia(new File(screenPath));
                        Log.d("envio", "> " + twitter.updateStatus(status).getText());
                        return TWIT_POSTED;
                    } else {
                        Log.d("Twitter Update Error", "twitter == null");
                        return TWIT_ERROR;
                    }
                } else {
                    return 0;
                }
            } catch (TwitterException e) {
                // A Twitter error whose code equals TWIT_REPEAT is reported separately; every
                // other Twitter error becomes TWIT_ERROR.
                if (e.getErrorCode() == TWIT_REPEAT) {
                    return TWIT_REPEAT;
                } else {
                    return TWIT_ERROR;
                }

            }
        }

        /**
         * After completing background task Dismiss the progress dialog
         */
        @Override
        protected void onPostExecute(Integer result) {
            // Dismisses the progress dialog and only logs the outcome; the user sees no message
            // for any result.
            if (pDialog != null) {
                pDialog.dismiss();
            }
            Log.e("Twitter", "Error al logearse a twiter");
            if (result == TWIT_ERROR) {
                Log.e("Twitter", "El twit no pudo ser posteado");
            } else if (result == TWIT_POSTED) {
                Log.e("Twitter", "Twit posteado!");
            } else if (result == TWIT_REPEAT) {
                Log.e("Twitter", "Twit repetido!");
            } else {
                Log.e("Twitter", "El twit no pudo ser posteado");
            }

        }

    }

    /**
     * Hides the previously clicked view, shows the clicked one and records it in lastSelected.
     */
    View.OnClickListener myListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (lastSelected != null) {
                lastSelected.setVisibility(View.GONE);
            }
            v.setVisibility(View.VISIBLE);
            lastSelected = v;
        }
    };

    @Override
    protected void onDestroy() {
        // Clears the app-wide loaded flag so the next instance starts with the full loading
        // overlay.
        ResourcesFan10.getInstance(this).setWorldCupListAlreadyLoaded(false);
        super.onDestroy();
    }

    /**
     * Rows carry their MatchObject in the view tag; only such rows open the detail screen, which
     * gets the match as the "match_detail" extra.
     */
    View.OnClickListener onClickListenerMatchList = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object obj = v.getTag();
            if (obj instanceof MatchObject) {
                MatchObject match = (MatchObject) v.getTag();
                Intent i = new Intent(WorldCupScheduleActivity.this, MatchDetailsActivityV2.class);
                i.putExtra("match_detail", match);
                startActivity(i);
            }
        }
    };

    /**
     * Opens the team search screen from the second action bar option.
     */
    View.OnClickListener onClickListenerSearchTeam = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(WorldCupScheduleActivity.this, SearchTeamActivityV2.class);
            startActivity(i);
        }
    };

    /**
     * Opens the same share dialog as the first action bar option.
     */
    View.OnClickListener onClickListenerShare = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showShareDialog();
        }
    };
}
