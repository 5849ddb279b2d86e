/*
 * Shows the matches of one day grouped by league, with a horizontal gallery of 61 days centred on
 * today, a pull-to-refresh list, per-league collapse state kept in SharedPreferences, a poll panel
 * and screenshot sharing. Selecting a day or pulling the list calls getMatches, which either
 * rebuilds the rows from the per-day cache matchesGroupByDate or asks the web service for a date
 * window. handlerResponse then filters the reply to the selected day, caches it and calls
 * loadListMatchs to build header and match rows. The refresh flag chooses between cache and
 * network: onResume, the one-minute timer and pull-to-refresh set it, and a successful reply
 * clears it. isFirstTime blocks gallery-driven loads until the first reply, so the first load
 * comes from the timer started in onResume; Twitter sharing runs as a chain of AsyncTasks that
 * share requestToken, twit and screenPath.
 */
package com.f10.v2;

import android.annotation.SuppressLint;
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
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvonor.fan10.MainActivity;
import com.zalvonor.fan10.R;
import com.zalvonor.fan10.data.ConnectionsWSFan10;
import com.zalvonor.fan10.data.ManagerConnection;
import com.zalvonor.fan10.entities.Day;
import com.zalvonor.fan10.entities.Encuesta;
import com.zalvonor.fan10.entities.MatchObject;
import com.zalvonor.fan10.fragment.EncuestaFragment;
import com.zalvonor.fan10.fragment.Fan10StartBaseFragment;
import com.zalvonor.fan10.share.ManagerFacebook;
import com.zalvonor.fan10.share.ShareData;
import com.zalvonor.fan10.share.TwitterDialog;
import com.zalvonor.fan10.share.TwitterListener;
import com.zalvonor.fan10.utils.AnalyticsManager;
import com.zalvonor.fan10.utils.BitmapManager;
import com.zalvonor.fan10.utils.DateParser;
import com.zalvonor.fan10.utils.GalleryAdapter;
import com.zalvonor.fan10.utils.JSONParser;
import com.zalvonor.fan10.utils.Log;
import com.zalvonor.fan10.utils.LogEvent;
import com.zalvonor.fan10.utils.ManagerDate;
import com.zalvonor.fan10.utils.Utils;
import com.com.fan10.IEncuesta;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sromku.simple.fb.listeners.OnPublishListener;
import com.utilities.adapter.AdapterGeneric;
import com.utilities.adapter.Item;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Serves as the refresh listener of the pull-to-refresh list, the click listener for the
 * action-bar option button and its panel options, and the poll listener whose refresh reloads the
 * poll.
 */
public class MatchFragmentV2 extends Fan10StartBaseFragment implements
        PullToRefreshBase.OnRefreshListener<ListView>, View.OnClickListener,
        IEncuesta {

    /**
     * Label sent with the response-time measurement in handlerResponse.
     */
    private final String LABEL = "LISTA PARTIDOS";

    /**
     * Period in milliseconds of the automatic reload scheduled in initTimerRefresh; 60000 ms is
     * one minute.
     */
    public static final int TIMER_REFRESH = 60000;
    /**
     * Static, so the poll fragment reference is shared by every instance of this class; the poll
     * error handler hides whatever fragment it holds.
     */
    private static Fragment fEncuesta;

    /**
     * Days on each side of today in the date gallery: 2 * 30 + 1 gives 61 entries, with today at
     * index 30.
     */
    private final int DAYS_BEFORE_AFTER = 30;
    /**
     * Passed with the selected day to DateParser to build the dateFrom and dateTo bounds of each
     * request.
     */
    private final int CLOSER_MATCHS = 1;

    /**
     * Preference key under which the collapsed-league string in compressed is saved and read back.
     */
    private final String LEAGUES_COMPRESSED = "leaguesCompressed";

    /**
     * Editor of mSharedPreferences, created once in onCreateView; the collapse and expand actions
     * commit through it right after changing compressed.
     */
    private SharedPreferences.Editor editor;

    private SharedPreferences mSharedPreferences;
    /**
     * Collapsed league names, each preceded by the separator token: with S the separator, leagues
     * A and B collapsed give S A S B written together, and an empty string means every league is
     * expanded.
     */
    private String compressed;

    /**
     * Bounds of the last request, rebuilt from currentDate on every network load in getMatches.
     */
    private String dateFrom, dateTo;

    private PullToRefreshListView mPullToRefreshLayout;

    private TextView tvNoMatches;

    private TextView tvTodayDate;

    /**
     * Gallery days in order, from 30 days before today to 30 days after, filled once by
     * getCloserDates; a gallery position indexes straight into it.
     */
    private ArrayList<Day> matchDates = new ArrayList<Day>();
    /**
     * Matches of the selected day only, after the web service reply has been filtered by date.
     */
    private LinkedList<MatchObject> matchsInTheDate = new LinkedList<MatchObject>();
    /**
     * Per-day cache keyed by Day.getDateFormated; getMatches serves from it while refresh is
     * false, and onDestroyView empties it.
     */
    private HashMap<String, List<MatchObject>> matchesGroupByDate = new HashMap<String, List<MatchObject>>();
    /**
     * Matches of the shown day grouped by league name in first-appearance order, rebuilt by each
     * loadListMatchs; expandsDivider reads the rows to reinsert from here.
     */
    private HashMap<String, LinkedList<MatchObject>> matchesGroupByLeague;

    private View view;
    private Gallery gallery;

    /**
     * Day selected in the gallery; set to today by getCloserDates and replaced on every gallery
     * selection.
     */
    private Day currentDate;
    /**
     * Day that was current when the last request was sent; handlerResponse compares it by
     * reference with currentDate.
     */
    private Day requestedDate;
    /**
     * Pending delayed load started by a gallery selection, kept so a newer selection can cancel
     * it.
     */
    private ListUpdater listUpdater;

    /**
     * Blocking progress dialog for a full load; dismissed by the response handlers, on resume and
     * when offline.
     */
    private ProgressDialog dialog;

    /**
     * True means the next getMatches goes to the network even if the day is cached; only a
     * successful reply for the selected day clears it.
     */
    private boolean refresh = true;

    /**
     * Tweet text, stored by the publish dialog before the login chain runs and read later by
     * sendTwit.
     */
    private String twit = "";
    /**
     * Path of the last screenshot, the image attached by sendTwit and postFacebook.
     */
    private String screenPath;

    private View contentOptionAB;
    /**
     * Last highlighted gallery cell; myListener also writes it.
     */
    private View lastSelected = null;

    /**
     * Keeps the setSelection call in setGallery from starting a load; the first load comes from
     * the refresh timer, and the first reply or error clears the flag.
     */
    private boolean isFirstTime = true;

    /**
     * Stops the cached path of getMatches from rebuilding the list while a rebuild started there
     * is still running.
     */
    private boolean isLoadingMatches = false;

    /**
     * Time in milliseconds when the last request was sent; subtracted from the arrival time to
     * report load speed.
     */
    private long inicio = 0;

    private AdapterGeneric adapter;
    /**
     * Rows of the list: a header per league followed by its match rows unless that league is
     * collapsed. It is cleared and refilled in place once created, so the adapter built from it is
     * only notified.
     */
    private List<Item> itemList;

    /**
     * Timer behind the periodic reload; null while the fragment is paused.
     */
    Timer timerRefresh;

    private Twitter twitter;
    /**
     * Request token from LoginTwitter, kept in a field because checkTwitterState needs it to trade
     * the verifier for an access token.
     */
    private RequestToken requestToken;

    /**
     * League options dropdown; closed on scroll, after each list rebuild and when its button is
     * pressed again.
     */
    private PopupWindow popupWindow;

    // region Constructor

    public MatchFragmentV2() {
        // An empty starting string keeps compressed non-null, which the collapse and expand
        // actions require.
        this.compressed = new String();
        this.matchDates = new ArrayList<Day>();
    }

    // endregion

    // region Override Methods

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogEvent.getInstance(getActivity()).sendEvent("Matches");
        // The view is inflated and wired only on the first call and reused afterwards, so the date
        // list and preference objects are built once per fragment instance; onDestroyView detaches
        // it so it can be returned again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_match, null);

            initComponents();
            // Must run after initComponents and before setGallery, which builds the gallery
            // adapter from matchDates and selects its middle entry.
            getCloserDates();

            mSharedPreferences = getActivity().getSharedPreferences("Fan10Preferences", Context.MODE_PRIVATE);
            compressed = mSharedPreferences.getString(LEAGUES_COMPRESSED, "");
            editor = mSharedPreferences.edit();
        }
        compressed = mSharedPreferences.getString(LEAGUES_COMPRESSED, ""); // Check if a league compressed was Add or Change
        mPullToRefreshLayout.setOnRefreshListener(this);
        // Runs on every creation, so the gallery gets a fresh adapter and selects the middle day
        // again.
        setGallery();

        try {
            AnalyticsManager.sendQueriesByContent(getActivity(),
                    "Lista de Partidos", "Lista de Partidos", "Ver", "fan 10");
        } catch (Exception e) {
            Log.e("MatchFragmentV2", e.getMessage());
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registers this fragment as the activity's current content when hosted by MainActivity.
        if (this.getActivity() instanceof MainActivity) {
            ((MainActivity) this.getActivity()).content = this;
        }

        DateTime currentDate = new DateTime(new Date());
        tvTodayDate.setText(Utils.Capitalize(ManagerDate.FormateDateOut(currentDate, this.getString(R.string.date_format_match), 0)));

        // Clears any leftover inline loading and progress dialog before the timer starts a fresh
        // load.
        cancelLoading();

        if (dialog != null && dialog.isShowing())
            dialog.dismiss();

        // region Hides views

        goneMsg();

        // endregion

        configActionBar();

        // Forces the first load after resuming to fetch from the network instead of the cache.
        refresh = true;

        // The timer's first run comes 50 ms later and performs the initial load, since gallery
        // selections do nothing while isFirstTime is true.
        initTimerRefresh();

        contentOptionAB.setVisibility(View.GONE);

        // Asks for the poll each time the fragment resumes.
        encuesta();

        try {
            AnalyticsManager.sendQueriesByContent(getActivity(),
                    "Lista de Partidos", "Lista de Partidos", "Ver", "fan 10");
        } catch (Exception e) {
            Log.e("MatchFragmentV2", e.getMessage());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops periodic reloads while the fragment is not in the foreground; onResume schedules a
        // new timer.
        canceltimerRefresh();
    }

    // endregion

    // region Methods

    private void initTimerRefresh() {
        // Cancelling any previous timer first keeps a single reload schedule even if this runs
        // twice without a pause in between.
        if (timerRefresh != null)
            timerRefresh.cancel();
        timerRefresh = new Timer();

        try {
            timerRefresh.scheduleAtFixedRate(new TimerTask() {

                @Override
                public void run() {
                    // TimerTask runs on the timer's own thread, so the reload is posted to the UI
                    // thread, and skipped once the fragment is detached.
                    if (isAdded() && MatchFragmentV2.this.getActivity() != null)
                        MatchFragmentV2.this.getActivity().runOnUiThread(
                                new Runnable() {

                                    @Override
                                    public void run() {
                                        Log.i("Fan10",
                                                "Timer refresh matches");
                                        // Setting refresh makes getMatches refetch the selected
                                        // day even if it is cached; addDate true asks for the
                                        // blocking dialog if none is showing.
                                        refresh = true;
                                        getMatches(true);
                                    }
                                });
                }
            }, 50, TIMER_REFRESH);
        } catch (Exception e) {
            e.printStackTrace();
            if (timerRefresh != null) {
                timerRefresh.cancel();
            }

            // On a scheduling failure the timer is discarded and the method starts over with a new
            // one.
            initTimerRefresh();
        }
    }

    private void canceltimerRefresh() {
        if (timerRefresh != null) {
            timerRefresh.cancel();
            timerRefresh = null;
        }
    }

    /**
     * Resets the shared action bar to this screen's look: no title, the menu button, an option
     * button handled by this fragment's onClick, no second option and a transparent background.
     */
    private void configActionBar() {
        this.setTitleHeader("");
        this.setMenuButton(R.drawable.ab_menu, null);
        this.setOption(R.drawable.ab_option, this);
        this.setOption2(android.R.color.transparent, null);

        if (this.getActivity() instanceof MainActivity)
            ((MainActivity) this.getActivity()).actionBar.setBackgroundResource(android.R.color.transparent);
    }

    private void setGallery() {
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView,
                                       int position, long id) {
                // Only one gallery cell shows its selector at a time: the previous one is hidden
                // before the new one is shown.
                if (lastSelected != null)
                    lastSelected.findViewById(R.id.v_selector).setVisibility(View.INVISIBLE);

                selectedView.findViewById(R.id.v_selector).setVisibility(View.VISIBLE);

                lastSelected = selectedView;

                // Gallery positions map straight onto matchDates, so position 30 is today.
                currentDate = matchDates.get(position);
                // Gallery selections load nothing until the first reply has cleared isFirstTime.
                if (!isFirstTime) {
                    if (listUpdater != null) {
                        // Cancelling with true means AsyncTask will not call onPostExecute, so the
                        // superseded day is never requested.
                        listUpdater.cancel(true);
                        if (dialog != null)
                            dialog.dismiss();
                    }
                    // A new delayed load starts only when there was none or the position differs
                    // from the previous task's.
                    if (listUpdater == null || position != listUpdater.getPosition()) {
                        listUpdater = null;
                        // ListUpdater waits 800 ms before loading, so swiping across several days
                        // only requests the last one.
                        listUpdater = new ListUpdater(position);
                        listUpdater.execute();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        gallery.setAdapter(new GalleryAdapter(getActivity(), matchDates));
        gallery.setSpacing(0);
        // 61 / 2 is 30 in integer division, the index getCloserDates filled with today.
        gallery.setSelection(matchDates.size() / 2, true); // Default Position

    }

    // endregion

    // region Hide - Expand menu

    protected void expandsDivider(final String divider) {
        // Takes the league out of the collapsed list and reinserts its match rows right after its
        // header; nothing happens until the first list build has created itemList and the adapter.
        if (compressed != null && editor != null && itemList != null
                && adapter != null) {
            // Adding a separator at the end lets every entry match as separator+name+separator,
            // which is replaced by one separator: S A S B plus S becomes S B S when A is removed,
            // and the next line strips the trailing S to leave S B.
            compressed = (compressed + "!&&XX&&!").replace("!&&XX&&!" + divider + "!&&XX&&!", "!&&XX&&!");
            compressed = compressed.substring(0, compressed.length() - "!&&XX&&!".length());
            editor.putString(LEAGUES_COMPRESSED, compressed);
            editor.commit();

            // Iterates a copy because rows are inserted into itemList; stopping at the first
            // matching header keeps indexes in the copy and in itemList equal up to that point.
            final List<Item> list = new ArrayList<Item>(itemList);
            for (int i = 0; i < list.size(); i++) {
                // Every row added in this class is an ItemMatchV2, so the cast holds for headers
                // and matches alike.
                if (((ItemMatchV2) list.get(i)).getDivider()
                        .equalsIgnoreCase(divider)) {
                    ((ItemMatchV2) itemList.get(i))
                            .setExpand(false);

                    LinkedList<MatchObject> list2 = matchesGroupByLeague
                            .get(divider);
                    if (list2 != null) {
                        for (int j = 0; j < list2.size(); j++) {
                            ItemMatchV2 match = new ItemMatchV2();
                            match.setClickListener(onClickListenerMatchList);
                            match.setData(list2.get(j));
                            // Index i + j + 1 places the league's j-th match directly under the
                            // header at i, keeping the league's order: for a header at 4 with
                            // three matches they go to 5, 6 and 7.
                            itemList.add(i + j + 1, match);
                        }
                    }
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds the league to the collapsed list and removes the match rows that follow its header,
     * leaving the header marked with setExpand(true) as loadListMatchs does.
     */
    protected void compressDivider(final String divider) {
        if (compressed != null && editor != null && itemList != null
                && adapter != null) {
            // Names are only appended; the popup checks isCompressed first, so a league is not
            // added twice from there.
            compressed += "!&&XX&&!" + divider;
            editor.putString(LEAGUES_COMPRESSED, compressed);
            editor.commit();

            // Iterates a copy so rows can be removed from itemList; position counts rows of the
            // copy, which equals the itemList index at the header because no row before it has
            // been removed.
            final List<Item> list = new ArrayList<Item>(itemList);
            boolean delete = false;
            int position = 0;
            for (Item aList : list) {
                ItemMatchV2 item = (ItemMatchV2) aList;
                // Match rows after the compressed divider have no divider of their own
                if (delete && item.getDivider().isEmpty())
                    itemList.remove(aList);
                else
                    delete = false;

                // After the header, delete stays true across its match rows and the next header
                // resets it: for rows H1, m1, m2, H2 with H1 collapsed, m1 and m2 are removed and
                // H2 ends the run.
                if (item.getDivider()
                        .equalsIgnoreCase(divider)) {
                    ((ItemMatchV2) itemList.get(position))
                            .setExpand(true);
                    delete = true;
                }
                position++;
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Tests whole names: with collapsed list S A B, league A looks for S A S, which is not in S A
     * B S, so A is not seen as collapsed.
     */
    private boolean isCompressed(String league) {
        return (compressed + "!&&XX&&!").contains("!&&XX&&!" + league + "!&&XX&&!");
    }

    /**
     * Shared listener for each league's option button and the two popup options; divider holds the
     * league of the popup last opened.
     */
    View.OnClickListener compressListListener = new View.OnClickListener() {

        private String divider;
        private TextView opt1TV;
        private TextView opt2TV;
        private TextView opt3TV;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_option_1:
                    // Collapses only a league that is not already collapsed, so its name is not
                    // appended twice.
                    if (!isCompressed(divider))
                        compressDivider(divider);
                    popupWindow.dismiss();
                    break;
                case R.id.tv_option_2:
                    // Expands only a league found in the collapsed list.
                    if (isCompressed(divider))
                        expandsDivider(divider);
                    popupWindow.dismiss();
                    break;
                case R.id.tv_option_3:

                    break;
                // The option button's tag carries the league name; pressing it while the popup
                // shows only closes the popup.
                case R.id.iv_favorite:
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    } else {
                        divider = (String) v.getTag();
                        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getBaseContext()
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View inflatedView = layoutInflater.inflate(R.layout.custom_drowndown, null, false);

                        opt1TV = (TextView) inflatedView.findViewById(R.id.tv_option_1);
                        opt1TV.setOnClickListener(this);
                        opt1TV.setText(getActivity().getString(R.string.opt_minize));

                        opt2TV = (TextView) inflatedView.findViewById(R.id.tv_option_2);
                        opt2TV.setOnClickListener(this);
                        opt2TV.setText(getActivity().getString(R.string.opt_expand));

                        opt3TV = (TextView) inflatedView.findViewById(R.id.tv_option_3);
                        opt3TV.setVisibility(View.GONE);

                        popupWindow = new PopupWindow(inflatedView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Shows the dropdown under the pressed button, shifted 120 px left and 5
                        // px down.
                        popupWindow.showAsDropDown(v, -120, 5);
                    }
                    break;
            }
        }
    };

    /**
     * Single-selection highlight: hides the previously stored view and shows the clicked one,
     * sharing lastSelected with the gallery highlight.
     */
    View.OnClickListener myListener = new View.OnClickListener() {

        @Override
        public void onClick(View clickedView) {
            if (lastSelected != null)
                lastSelected.setVisibility(View.GONE);
            clickedView.setVisibility(View.VISIBLE);
            lastSelected = clickedView;
        }
    };

    // endregion

    @SuppressLint("NewApi")
    private void getMatches(boolean addDate) {
        // Serves the selected day from the cache when no refresh is pending and the day has an
        // entry; otherwise sends a request when online, or shows the no-connection alert.
        if (!refresh && currentDate.getDateFormated() != null
                && matchesGroupByDate.get(currentDate.getDateFormated()) != null) {

            if (!isLoadingMatches) {
                isLoadingMatches = true;

                loadListMatchs();

                if (mPullToRefreshLayout.isRefreshing())
                    mPullToRefreshLayout.onRefreshComplete();

                isLoadingMatches = false;
            }

        } else if (ManagerConnection.checkInternetConnection(getActivity())) {
            // A first load for the day, or any call with addDate, uses the blocking progress
            // dialog; a refresh of a day already on screen shows the inline loading and hides the
            // action-bar options instead.
            if (matchsInTheDate == null
                    || matchsInTheDate.isEmpty() || addDate) {
                cancelLoading();
                configActionBar();

                // Keeps an already showing dialog rather than opening a second one.
                if (dialog != null && dialog.isShowing()) {
                } else
                    dialog = ProgressDialog.show(getActivity(), "",
                            getActivity().getResources().getString(
                                    R.string.loading));
            } else {
                if (dialog != null && dialog.isShowing()) {
                } else
                    showLoading();

                hideOption();
                hideOption2();
            }

            // The request window is built around the selected day; handlerResponse later keeps
            // only the matches dated exactly that day.
            dateFrom = DateParser.getDateFromCurrentDay(currentDate,
                    CLOSER_MATCHS);
            dateTo = DateParser.getDateToCurrentDay(currentDate, CLOSER_MATCHS);

            // Records the send time for the speed measurement and the day being requested, so a
            // late reply for another day is discarded.
            inicio = Calendar.getInstance().getTimeInMillis();
            requestedDate = currentDate;
            new ConnectionsWSFan10(getActivity()).getPartidos(dateFrom,
                    dateTo, handlerResponse);
        } else {
            cancelLoading();

            configActionBar();
            if (dialog != null)
                dialog.dismiss();
            showAlert(getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Builds the rows for currentDate from the cache: a header per league, then its matches unless
     * collapsed; a missing or empty day shows the no-matches text instead of the list.
     */
    public void loadListMatchs() {
        try {
            List<MatchObject> data = matchesGroupByDate.get(currentDate.getDateFormated());

            if (data != null && !data.isEmpty()) {
                // UI changes go through runOnUiThread, which runs them at once when already on the
                // UI thread; without an activity they are skipped.
                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mPullToRefreshLayout.setVisibility(View.VISIBLE);
                            tvNoMatches.setVisibility(View.GONE);
                        }
                    });

                matchsInTheDate = new LinkedList<MatchObject>(data);

                // Grouping keeps the order in which leagues first appear in the day's matches,
                // which becomes the order of the headers.
                matchesGroupByLeague = divideByLeague(matchsInTheDate);

                if (itemList == null)
                    itemList = new ArrayList<Item>();
                else
                    itemList.clear();

                for (Map.Entry<String, LinkedList<MatchObject>> entry : matchesGroupByLeague
                        .entrySet()) {
                    String league = entry.getKey();

                    ItemMatchV2 itemMatch = new ItemMatchV2();
                    itemMatch.setDivider(league);
                    itemMatch.setOnClickListenerCompress(compressListListener);
                    // Membership is a whole-token test on the joined string. In this class
                    // setExpand(true) marks a collapsed header: its match rows are left out below
                    // and added back only by expandsDivider.
                    if (isCompressed(league))
                        itemMatch.setExpand(true);

                    // The header is added even for a collapsed league, so it can be expanded again
                    // from its option button.
                    itemList.add(itemMatch);
                    if (isCompressed(league))
                        continue;
                    LinkedList<MatchObject> matches = entry.getValue();
                    for (int i = 0; i < matches.size(); i++) {
                        itemMatch = new ItemMatchV2();
                        itemMatch.setClickListener(onClickListenerMatchList);
                        itemMatch.setData(matches.get(i));
                        itemList.add(itemMatch);
                    }
                }

                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The adapter is built and bound once; later rebuilds refill the same
                            // itemList and only notify.
                            if (adapter == null) {
                                adapter = new AdapterGeneric(getActivity(), itemList);
                                mPullToRefreshLayout.getRefreshableView().setAdapter(adapter);
                            } else
                                adapter.notifyDataSetChanged();

                            hiddenPopup();
                        }
                    });
            } else {
                // The list is emptied so the previous day's rows do not stay behind the no-matches
                // text.
                if (itemList == null)
                    itemList = new ArrayList<Item>();
                else
                    itemList.clear();

                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter == null) {
                                adapter = new AdapterGeneric(getActivity(), itemList);
                                mPullToRefreshLayout.getRefreshableView().setAdapter(adapter);
                            } else
                                adapter.notifyDataSetChanged();

                            hiddenPopup();

                            mPullToRefreshLayout.setVisibility(View.GONE);
                            tvNoMatches.setVisibility(View.VISIBLE);
                        }
                    });
            }
        } catch (Exception e) {
            // Any failure while building is only logged, and the screen keeps what it showed.
            Log.e("MatchesFragment", "Error loading list");
        }
    }

    /**
     * Match rows carry their MatchObject as the view tag; the details screen receives it under the
     * extra key match_detail.
     */
    View.OnClickListener onClickListenerMatchList = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() instanceof MatchObject && getActivity() instanceof MainActivity) {
                MatchObject match = (MatchObject) v.getTag();

                Intent intentMatchDetailsActivity = new Intent(getActivity(), MatchDetailsActivityV2.class);
                intentMatchDetailsActivity.putExtra("match_detail", match);
                startActivity(intentMatchDetailsActivity);
            }
        }
    };

    /**
     * Groups by season name in order of first appearance, since the LinkedHashMap keeps insertion
     * order: matches of leagues A, B, A give A with two matches, then B with one.
     */
    private HashMap<String, LinkedList<MatchObject>> divideByLeague(
            List<MatchObject> matchsInTheDate2) {
        HashMap<String, LinkedList<MatchObject>> leagues = new LinkedHashMap<String, LinkedList<MatchObject>>();
        LinkedList<MatchObject> list;

        for (MatchObject match : matchsInTheDate2) {
            if ((list = leagues.get(match.getSeason_name())) != null)
                list.add(match);
            else {
                list = new LinkedList<MatchObject>();
                list.add(match);
                leagues.put(match.getSeason_name(), list);
            }
        }
        return leagues;
    }

    @SuppressLint("SimpleDateFormat")
    private void getCloserDates() {
        DateTime systemDate = new DateTime(new Date());
        DateTime counter = new DateTime(new Date());

        systemDate = systemDate.minusDays(DAYS_BEFORE_AFTER);

        boolean setFirst = false;
        Day day;

        // i runs from 0 to 60 while systemDate moves forward one day per step, so i = 30 is today.
        for (int i = 0; i < 2 * DAYS_BEFORE_AFTER + 1; i++, systemDate = systemDate.plusDays(1)) {
            day = new Day();

            // Today is found by comparing day, month and year rather than the full value, since
            // both DateTimes carry the current clock time.
            if (systemDate.getDayOfMonth() == counter.getDayOfMonth()
                    && systemDate.getMonthOfYear() == counter.getMonthOfYear()
                    && systemDate.getYear() == counter.getYear()) {
                day.setToday(true);
                setFirst = true;
            }

            // Even indexes are flagged, giving the gallery alternating entries.
            if (i % 2 == 0)
                day.setPar(true);

            day.setDate(systemDate);
            day.setDayNumber(ManagerDate.FormateDateOut(systemDate, "d/MM", 0));
            day.setMonth(new SimpleDateFormat("MMM").format(systemDate.toDate()));
            day.setDayName(new SimpleDateFormat("EEE").format(systemDate.toDate()));

            // Builds the cache key in year-month-day form with two-digit month and day: month 3
            // and day 5 give 03 and 05. getMatchsInTheDate compares it with the first ten
            // characters of each match's date string.
            String day2digit = systemDate.getDayOfMonth() + "";
            String month2digit = systemDate.getMonthOfYear() + "";
            if (systemDate.getMonthOfYear() < 10)
                month2digit = "0" + systemDate.getMonthOfYear();
            if (systemDate.getDayOfMonth() < 10)
                day2digit = "0" + systemDate.getDayOfMonth();
            day.setDateFormated(systemDate.getYear() + "-" + month2digit
                    + "-" + day2digit);

            // Only the entry matched as today becomes currentDate; the flag is cleared so later
            // days do not replace it.
            if (setFirst) {
                currentDate = day;

                setFirst = false;
            }

            matchDates.add(day);
        }
    }

    private void initComponents() {
        gallery = (Gallery) view.findViewById(R.id.imageGallery);
        tvNoMatches = (TextView) view.findViewById(R.id.tvNoMatches);
        tvTodayDate = (TextView) view.findViewById(R.id.tv_date);

        contentOptionAB = view.findViewById(R.id.ll_content_option_action_bar);
        contentOptionAB.setOnClickListener(this);

        // The three options of the action-bar panel share this fragment's onClick.
        view.findViewById(R.id.tv_option_1).setOnClickListener(this);
        view.findViewById(R.id.tv_option_2).setOnClickListener(this);
        view.findViewById(R.id.tv_option_3).setOnClickListener(this);

        mPullToRefreshLayout = (PullToRefreshListView) view.findViewById(R.id.ptr_layout);
        // Scrolling closes the league popup, which stays where it was shown while its row moves.
        mPullToRefreshLayout.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the cache emptied, the next view starts with network loads.
        matchesGroupByDate.clear();
        if (view != null) {
            // The retained view is removed from its old parent so onCreateView can return it
            // again; Android refuses to add a view that already has a parent.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
        }
        canceltimerRefresh();
    }

    View.OnClickListener onClickListenerSearchTeam = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intentSearchTeam = new Intent(getActivity(), SearchTeamActivityV2.class);
            startActivity(intentSearchTeam);
        }
    };

    /**
     * Keeps the matches whose date string starts with currentDate's key, compared
     * case-insensitively on the first ten characters; null matches, dates and strings are skipped.
     */
    private LinkedList<MatchObject> getMatchsInTheDate(
            LinkedList<MatchObject> list) {
        LinkedList<MatchObject> tmpList = new LinkedList<MatchObject>();
        for (MatchObject match : list) {
            if (match != null && match.getMatchDate() != null
                    && match.getMatchDate().getDateString() != null
                    && match.getMatchDate().getDateString().substring(0, 10).equalsIgnoreCase(currentDate
                    .getDateFormated())) {
                tmpList.add(match);
            }
        }

        return tmpList;
    }

    /**
     * Message dialog with one accept button that only closes it.
     */
    public void showAlert(String string) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(string);
        builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    // Facebook - twitter share methods

    private void showPublishDialog(final boolean isFacebook) {
        // Edit dialog for the post text, prefilled with the share_matches string; in this class it
        // is only opened for Twitter, which recolours the header and accept button.
        final Dialog alert = new Dialog(getActivity(), R.style.CustomDialogTheme);

        alert.setContentView(R.layout.dialog_publish_social);
        final EditText etText = (EditText) alert.findViewById(R.id.etText);
        final TextView btnAccept = (TextView) alert.findViewById(R.id.btnAccept);
        final TextView btnCancel = (TextView) alert.findViewById(R.id.btnCancel);
        final TextView container_header = (TextView) alert.findViewById(R.id.container_header);

        if (!isFacebook) {
            container_header.setText(R.string.twitter);
            container_header.setBackgroundColor(getActivity().getResources().getColor(R.color.blue_twitter));
            btnAccept.setBackgroundResource((R.drawable.rounded_square_blue_twitter));
        }

        etText.setText(getActivity().getString(R.string.share_matches));

        btnAccept.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The screenshot is taken on accept; without a path, or with empty text, the
                // dialog stays open.
                screenPath = BitmapManager.takeScreenShot(getActivity());
                if (screenPath != null) {
                    if (!etText.getText().toString().isEmpty()) {
                        if (!isFacebook) {
                            // Text and screenshot path are stored in fields before the login chain
                            // starts, because sendTwit reads them later on a background thread.
                            twit = etText.getText().toString();
                            loginToTwitter();
                        }
                        alert.dismiss();
                    }
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });

        alert.show();
    }

    /**
     * Share chooser with four targets; each handler closes this dialog itself.
     */
    private void showShareDialog() {
        final Dialog alert = new Dialog(getActivity(), R.style.CustomDialogTheme);

        alert.setContentView(R.layout.dialog_share);

        ImageView iv_facebook = (ImageView) alert.findViewById(R.id.iv_facebook);
        ImageView iv_twitter = (ImageView) alert.findViewById(R.id.iv_twitter);
        ImageView iv_mail = (ImageView) alert.findViewById(R.id.iv_mail);
        ImageView iv_whatsapp = (ImageView) alert.findViewById(R.id.iv_whatsapp);

        iv_facebook.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Facebook posting goes out at once with an empty text, without the edit dialog.
                postFacebook("");

                alert.dismiss();
            }
        });

        iv_twitter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPublishDialog(false);

                alert.dismiss();
            }
        });

        iv_mail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                alert.dismiss();

                String path = BitmapManager.takeScreenShot(getActivity());
                if (path != null)
                    shareMail(path);
            }
        });

        iv_whatsapp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alert.dismiss();

                // WhatsApp is checked by package name before anything is captured; the share
                // intent is pinned to that package and carries the screenshot as a PNG stream.
                if (isPackageInstalled("com.whatsapp", getActivity())) {
                    String path = BitmapManager.takeScreenShot(getActivity());
                    if (path == null)
                        return;

                    Intent whatsappIntent = new Intent(
                            android.content.Intent.ACTION_SEND);
                    whatsappIntent.setType("image/png");

                    whatsappIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                    whatsappIntent.setPackage("com.whatsapp");
                    startActivity(Intent.createChooser(whatsappIntent, "Share with"));
                } else {
                    Toast.makeText(getActivity(), "WhatsApp not Installed",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        alert.show();
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which
     * becomes false here.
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
     * Sends the screenshot file through any app that accepts the send intent, picked from a
     * chooser.
     */
    private void shareMail(String path) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);

        intent.setType("application/image");
        intent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));

        startActivity(Intent.createChooser(intent, getString(R.string.share_matches)));
    }

    /**
     * Posts the current screenshot with the given text through ManagerFacebook; the listener
     * closes the progress dialog if any and reports success or failure with a toast.
     */
    private void postFacebook(String text) {

        screenPath = BitmapManager.takeScreenShot(getActivity());
        if (screenPath != null) {
            OnPublishListener o = new OnPublishListener() {
                @Override
                public void onComplete(String response) {
                    super.onComplete(response);

                    if (dialog != null)
                        dialog.dismiss();
                    Log.i("facebook", "published");
                    // The success toast shows only while the fragment is attached, since the reply
                    // can arrive after leaving the screen.
                    if (isAdded() && getActivity() != null)
                        Toast.makeText(getActivity(),
                                R.string.fb_publish_ok,
                                Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFail(String reason) {
                    // failed to publish
                    super.onFail(reason);

                    if (dialog != null)
                        dialog.dismiss();

                    Log.i("facebook", "error posting on facebook");
                    Toast.makeText(getActivity(),
                            R.string.fb_publish_error,
                            Toast.LENGTH_LONG).show();
                }

                @Override
                public void onException(Throwable exception) {
                    super.onException(exception);

                    Log.i("facebook", "error posting on facebook");
                    // Exceptions are routed into onFail, so both paths dismiss the dialog and show
                    // the error toast.
                    onFail("");
                }
            };

            new ManagerFacebook(getActivity())
                    .updateFacebookImage(screenPath, text, o);
        } else {
            if (dialog != null)
                dialog.dismiss();
        }
    }

    @SuppressLint("NewApi")
    private void loginToTwitter() {
        if (!isTwitterLoggedInAlready()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                new LoginTwitter().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR);
            else
                new LoginTwitter().execute();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                new sendTwit().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR);
            else
                new sendTwit().execute();
        }
    }

    /**
     * Gets an OAuth request token off the UI thread, then opens TwitterDialog on its
     * authentication URL; twListener continues the chain when the dialog finishes.
     */
    class LoginTwitter extends AsyncTask<Void, Void, Void> {
        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setCancelable(false);
            pDialog.setMessage(getActivity().getString(R.string.loading));
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            ConfigurationBuilder builder = new ConfigurationBuilder();
            builder.setOAuthConsumerKey(ShareData.TWITTER_CONSUMER_KEY);
            builder.setOAuthConsumerSecret(ShareData.TWITTER_CONSUMER_SECRET);

            Configuration configuration = builder.build();
            TwitterFactory factory = new TwitterFactory(configuration);
            twitter = factory.getInstance();
            // Cleared first so a failed request leaves null, and onPostExecute then only logs
            // instead of opening the dialog.
            requestToken = null;

            try {
                // The callback given here must match the prefix checkTwitterState accepts, or the
                // verifier is never read.
                requestToken = twitter.getOAuthRequestToken("oauth://banieros");
            } catch (TwitterException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (pDialog != null)
                pDialog.dismiss();

            if (requestToken != null) {
                TwitterDialog twitterDialog = new TwitterDialog(
                        getActivity(), Uri.parse(
                        requestToken.getAuthenticationURL())
                        .toString());

                twitterDialog.setTwitterListener(twListener);
                twitterDialog.show();
            } else
                Log.e("Twitter", "Error al logearse a twiter");
        }

    }

    /**
     * Posts twit with the screenshot at screenPath using the access token stored by
     * checkTwitterState, and returns a code: TWIT_POSTED on success, TWIT_REPEAT when the
     * TwitterException error code equals that constant, TWIT_ERROR for other failures, and 0 when
     * either stored token is empty.
     */
    class sendTwit extends AsyncTask<Void, Integer, Integer> {

        private static final int TWIT_ERROR = 3;
        private static final int TWIT_POSTED = 2;
        private static final int TWIT_REPEAT = 187;

        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage(getString(R.string.loading));
            pDialog.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                // Building configuration
                ConfigurationBuilder builder = new ConfigurationBuilder();
                builder.setOAuthConsumerKey(ShareData.TWITTER_CONSUMER_KEY);
                builder.setOAuthConsumerSecret(ShareData.TWITTER_CONSUMER_SECRET);

                String access_token = mSharedPreferences.getString("oauth_token", "");
                String access_token_secret = mSharedPreferences.getString("oauth_token_secret", "");

                if (!access_token.equals("") && !access_token_secret.equals("")) {
                    AccessToken accessToken = new AccessToken(access_token, access_token_secret);
                    Twitter twitter = new TwitterFactory(builder.build()).getInstance(accessToken);
                    if (twitter != null) {
                        StatusUpdate status = new StatusUpdate(twit);
                        status.setMedia(new File(screenPath));
                        final twitter4j.Status responseStatus = twitter.updateStatus(status);
                        Log.d("envio", "> " + responseStatus.getText());

                        return TWIT_POSTED;
                    } else {
                        Log.d("Twitter Update Error", "twitter == null");

                        return TWIT_ERROR;
                    }
                }

            } catch (TwitterException tex) {
                if (tex.getErrorCode() == TWIT_REPEAT)
                    return TWIT_REPEAT;
                else
                    return TWIT_ERROR;
            }

            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (pDialog != null)
                pDialog.dismiss();

            Log.e("Twitter", "Error al logearse a twiter");

            // A result of 0 falls to the last branch and is logged as a failure, like TWIT_ERROR.
            if (result == TWIT_ERROR)
                Log.e("Twitter", "El twit no pudo ser posteado");
            else if (result == TWIT_POSTED)
                Log.e("Twitter", "Twit posteado!");
            else if (result == TWIT_REPEAT)
                Log.e("Twitter", "Twit repetido!");
            else
                Log.e("Twitter", "El twit no pudo ser posteado");
        }
    }

    /**
     * Flag written by checkTwitterState once the access token is saved.
     */
    private boolean isTwitterLoggedInAlready() {
        return mSharedPreferences.getBoolean("isTwitterLogedIn", false);
    }

    /**
     * Receives the outcome of TwitterDialog; on success the returned string is parsed as a URI by
     * checkTwitterState.
     */
    TwitterListener twListener = new TwitterListener() {

        @Override
        public void finishLogin(String result) {
            new checkTwitterState().execute(result);
        }

        @Override
        public void errorLogin() {
            Log.i("ERROR LOGIN", "");
        }

    };

    /**
     * Trades the verifier from the callback URI for an access token using requestToken from
     * LoginTwitter, stores the token, secret and logged-in flag, then starts sendTwit whether or
     * not that worked.
     */
    private class checkTwitterState extends AsyncTask<String, Void, Void> {
        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Finalizing ...");
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            Uri uri = Uri.parse(params[0]);
            // A URI not starting with the callback prefix is ignored, and nothing is stored.
            if (uri != null
                    && uri.toString().startsWith("oauth://banieros")) {
                String verifier = uri
                        .getQueryParameter("oauth_verifier");

                ConfigurationBuilder builder = new ConfigurationBuilder();
                builder.setOAuthConsumerKey(ShareData.TWITTER_CONSUMER_KEY);
                builder.setOAuthConsumerSecret(ShareData.TWITTER_CONSUMER_SECRET);
                Configuration configuration = builder.build();

                TwitterFactory factory = new TwitterFactory(configuration);
                Twitter twitter = factory.getInstance();

                try {
                    AccessToken accessToken = twitter.getOAuthAccessToken(
                            requestToken, verifier);
                    SharedPreferences.Editor e = mSharedPreferences
                            .edit();

                    e.putString("oauth_token", accessToken.getToken());
                    e.putString("oauth_token_secret",
                            accessToken.getTokenSecret());
                    e.putBoolean("isTwitterLogedIn", true);

                    e.commit();

                    Log.i("Twitter OAuth Token", "> stored");
                } catch (Exception e) {
                    Log.e("Twitter Login Error", "> " + e.getMessage());
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (pDialog != null)
                pDialog.dismiss();

            // Runs on the default executor, unlike loginToTwitter; if storing failed, sendTwit
            // finds no token and returns 0.
            new sendTwit().execute();
        }

    }

    /**
     * Pull-to-refresh always fetches, with addDate false so a day already on screen gets the
     * inline loading rather than the blocking dialog.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        refresh = true;
        getMatches(false);
    }

    /**
     * Delays a gallery-triggered load by 800 ms; the wait is its only background work.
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
        protected String doInBackground(String... args) {
            try {
                // An interrupt, as from cancel(true), ends the wait early; the isCancelled check
                // still stops the load.
                Thread.sleep(800);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // A cancelled task never loads, so only the last selection in a quick series reaches
            // getMatches.
            if (!isCancelled()) {
                getMatches(true);
            }

            super.onPostExecute(result);
        }
    }

    private void hiddenPopup() {
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
    }

    // region OnClick

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Toggles the options panel opened by the action-bar button.
            case R.id.container_option_actionbar:
                if (contentOptionAB.isShown())
                    contentOptionAB.setVisibility(View.GONE);
                else
                    contentOptionAB.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_option_1:
                // Minimize all leagues
                if (compressed != null && matchesGroupByLeague != null
                        && editor != null) {
                    Iterator<Map.Entry<String, LinkedList<MatchObject>>> it = matchesGroupByLeague
                            .entrySet().iterator();
                    compressed = "";
                    while (it.hasNext()) {
                        Map.Entry<String, LinkedList<MatchObject>> entry = it
                                .next();
                        String league = entry.getKey();
                        compressed += "!&&XX&&!" + league;
                    }
                    editor.putString(LEAGUES_COMPRESSED, compressed);
                    editor.commit();
                    // loadListMatchs reads the cache, so the rows change without a request.
                    loadListMatchs();
                    contentOptionAB.setVisibility(View.GONE);
                    break;
                }

                contentOptionAB.setVisibility(View.GONE);
                break;
            case R.id.tv_option_2:
                // Expand all leagues
                if (compressed == null || editor == null
                        || compressed.trim().isEmpty()) {
                    contentOptionAB.setVisibility(View.GONE);
                    break;
                }
                compressed = "";
                editor.putString(LEAGUES_COMPRESSED, compressed);
                editor.commit();
                loadListMatchs();
                contentOptionAB.setVisibility(View.GONE);
                break;
            case R.id.tv_option_3:
                showShareDialog();
                contentOptionAB.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    // endregion

    @Override
    public void refresh() {
        // Called by the poll fragment through IEncuesta; it reloads the poll.
        encuesta();
    }

    private void encuesta() {
        // Requests the poll only when online; the reply goes to handlerResponseEncuesta.
        if (ManagerConnection.checkInternetConnection(getActivity())) {
            new ConnectionsWSFan10(getActivity()).getEncuesta(
                    "P", "S", "S", 0, handlerResponseEncuesta);
        }
    }

    /**
     * Shows the poll in a child fragment, with this fragment as the listener that reloads it after
     * a vote. A reply with no poll leaves the screen as it is.
     */
    public void cargaEncuesta(Encuesta encuesta) {
        if (encuesta.getOpciones() == null)
            return;
        fEncuesta = EncuestaFragment.newInstance(encuesta);
        EncuestaFragment.setListener(this);
        // commitAllowingStateLoss lets the replace go through even after the activity has saved
        // its state, where commit would throw.
        getChildFragmentManager().beginTransaction().replace(R.id.container_encuesta, fEncuesta).commitAllowingStateLoss();
        view.findViewById(R.id.scroll_encuesta).setVisibility(View.VISIBLE);
    }

    ManagerConnection.ConnectionHandlerResponse handlerResponseEncuesta = new ManagerConnection.ConnectionHandlerResponse() {
        @Override
        public void onSuccess(ManagerConnection.ConnectionResponse response) {
            // Only a 200 reply received while the fragment is visible is parsed; a bad JSON body
            // is only printed.
            if (isVisible() && response.getStatusCode() == 200) {
                try {
                    JSONObject jo = new JSONObject(response.getResponse());
                    Encuesta encuesta = (new JSONParser(getActivity())
                            .parseEncuesta(jo));

                    cargaEncuesta(encuesta);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(String result) {
            // A failed poll request hides the poll fragment if one was shown.
            if (isVisible()) {
                try {
                    if (fEncuesta != null)
                        getChildFragmentManager().beginTransaction()
                                .hide(fEncuesta).commitAllowingStateLoss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    };

    // region Handlers and Listeners

    ManagerConnection.ConnectionHandlerResponse handlerResponse = new ManagerConnection.ConnectionHandlerResponse() {
        @Override
        public void onSuccess(ManagerConnection.ConnectionResponse response) {
            // Replies arriving while the fragment is not visible are dropped entirely and refresh
            // keeps its value.
            if (isVisible()) {
                cancelLoading();

                configActionBar();

                if (dialog != null)
                    dialog.dismiss();
                // The first reply of any kind enables gallery-triggered loads.
                isFirstTime = false;

                if (mPullToRefreshLayout.isRefreshing())
                    mPullToRefreshLayout.onRefreshComplete();

                if (response.getStatusCode() == 200) {
                    try {
                        // A response for a day the gallery has since left is not cached under the
                        // newly selected day.
                        if (requestedDate != currentDate)
                            return;
                        long fin = Calendar.getInstance().getTimeInMillis();
                        // Clearing refresh only here means later gallery selections of cached days
                        // use the cache until the timer, a pull or onResume sets it again.
                        refresh = false;

                        JSONArray enviromentJson = new JSONArray(response.getResponse());
                        JSONParser parser = new JSONParser(getActivity());

                        LinkedList<MatchObject> MatchObjectList = parser.parseMatchs(enviromentJson, false);
                        // The reply covers a window of days, so it is filtered down to currentDate
                        // before caching.
                        matchsInTheDate = getMatchsInTheDate(MatchObjectList);

                        long tiempoTotal = fin - inicio;

                        // Sending the speed of the app.
                        Log.e("MatchFragmentV2", "antes=" + MatchObjectList.size() +
                                ", despues=" + matchsInTheDate.size() + " dif=" + (fin - inicio));

                        try {
                            AnalyticsManager.sendAppSpeed(getActivity(), "PARTIDO", tiempoTotal, LABEL);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Either branch leaves the day's cache entry holding the new list.
                        if (matchesGroupByDate.containsKey(currentDate.getDateFormated())) {
                            matchesGroupByDate.remove(currentDate.getDateFormated());
                            matchesGroupByDate.put(currentDate.getDateFormated(), matchsInTheDate);
                        } else {
                            matchesGroupByDate.put(currentDate.getDateFormated(), matchsInTheDate);
                        }

                        loadListMatchs();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A non-200 status hides the list and shows both the no-data alert and the
                    // no-matches text.
                    mPullToRefreshLayout.setVisibility(View.GONE);
                    showAlert(getResources().getString(R.string.no_data));

                    tvNoMatches.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onError(String result) {
            if (isVisible()) {
                try {
                    // An error also clears isFirstTime, so gallery selections can retry.
                    isFirstTime = false;

                    tvNoMatches.setVisibility(View.VISIBLE);
                    mPullToRefreshLayout.setVisibility(View.GONE);

                    if (dialog != null)
                        dialog.dismiss();
                    if (mPullToRefreshLayout.isRefreshing())
                        mPullToRefreshLayout.onRefreshComplete();

                    showAlert(getActivity().getResources().getString(R.string.no_data));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    // endregion

}
