/*
 * Shows competitions grouped by area in a list whose area headers collapse and expand, with the
 * user's favorite competitions repeated in a block at the top, and lets the user toggle favorites
 * and share a screenshot. onResume calls getLeaguesByArea, whose handlerResponse parses the reply
 * into leagueByArea, and loadListLeague turns that map into itemList for the adapter. Two id
 * strings, each id preceded by a separator, are kept in SharedPreferences and read on every
 * rebuild: compressed for collapsed areas and myFavoriteLeague for favorites. Twitter sharing runs
 * LoginTwitter, the login dialog, checkTwitterState and sendTwit in that order, passing
 * requestToken, twit and screenPath through fields.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvonor.fan10.MainActivity;
import com.zalvonor.fan10.R;
import com.zalvonor.fan10.data.ConnectionsWSFan10;
import com.zalvonor.fan10.data.ManagerConnection;
import com.zalvonor.fan10.entities.Area;
import com.zalvonor.fan10.entities.Competition;
import com.zalvonor.fan10.entities.User;
import com.zalvonor.fan10.entities.leagueEntityV2;
import com.zalvonor.fan10.fragment.Fan10StartBaseFragment;
import com.zalvonor.fan10.share.ManagerFacebook;
import com.zalvonor.fan10.share.ShareData;
import com.zalvonor.fan10.share.TwitterDialog;
import com.zalvonor.fan10.share.TwitterListener;
import com.zalvonor.fan10.utils.AnalyticsManager;
import com.zalvonor.fan10.utils.BitmapManager;
import com.zalvonor.fan10.utils.JSONParser;
import com.zalvonor.fan10.utils.Log;
import com.zalvonor.fan10.utils.LogEvent;
import com.zalvonor.fan10.utils.ResourcesFan10;
import com.zalvonor.fan10.utils.UserManager;
import com.zalvonor.fan10.utils.Utils;
import com.sromku.simple.fb.listeners.OnPublishListener;
import com.utilities.adapter.AdapterGeneric;
import com.utilities.adapter.Item;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TreeMap;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class LeagueFragmentV2 extends Fan10StartBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener
{
    /**
     * Competitions keyed by area. Each successful league reply replaces it, loadListLeague,
     * compressALL and expandsDivider iterate it in the map's key order, and onDestroyView empties
     * it.
     */
    private TreeMap<Area, LinkedList<Competition>> leagueByArea;

    Timer timerRefresh;

    public static final int TIMER_REFRESH = 60000;

    private static final int CLOSER_MATCHS = 1;

    private boolean refresh = true;

    private String userId;

    /**
     * Shared progress dialog: the Facebook post opens it, and the league, favorite and Facebook
     * callbacks all dismiss it, so every use checks it for null first.
     */
    private ProgressDialog dialog;

    /**
     * Root view inflated once and kept when the view is recreated; onDestroyView detaches it from
     * its parent so the next onCreateView can return it again.
     */
    private View view;

    // Preferences
    private SharedPreferences mSharedPreferences;
    /**
     * Editor shared by every write of the collapsed-area and favorite strings; each write is
     * followed by commit, which saves synchronously.
     */
    private SharedPreferences.Editor editor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The analytics event is sent on every view creation, including when the cached view is
        // reused.
        LogEvent.getInstance(getActivity()).sendEvent("Matches");

        // Inflation, component lookup and preference loading run only the first time. Later calls
        // reuse the same view, so the preferences and the compressed string loaded here stay for
        // the fragment's life.
        if (view == null)
        {
            view = inflater.inflate(R.layout.fragment_league_v2, null);

            initComponents();

            mSharedPreferences = getActivity().getSharedPreferences("Fan10Preferences", Context.MODE_PRIVATE);
            // Restores which areas were collapsed; the empty default means every area starts
            // expanded.
            compressed = mSharedPreferences.getString("compressed league by area", "");
            editor = mSharedPreferences.edit();
        }


        // The list lookup and click listener run on every call, so they are bound again even when
        // the cached view is returned.
        listView = (ListView) view.findViewById(R.id.ptr_layout);

        listView.setOnItemClickListener(this);

        //favorite

        if( ResourcesFan10.getInstance(getActivity()).getUser() != null && ResourcesFan10.getInstance(getActivity()).getUser().getUserId() != null)
        {
            String userId = ResourcesFan10.getInstance(getActivity()).getUser().getUserId();
            // The cached favorites are loaded first so a rebuild can mark them before the server
            // answers; getMyFavoriteApi then replaces them.
            myFavoriteLeague = mSharedPreferences.getString("my_favorite_league_" + userId , "");

            getMyFavoriteApi(userId);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (ResourcesFan10.getInstance(getActivity()).getUser() != null) {
            // The favorite put, remove and save calls use this userId field, so they depend on
            // this having run.
            userId = ResourcesFan10.getInstance(getActivity()).getUser().getUserId();
        }

        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).content = this;
        }

        DateTime today = new DateTime(new Date());

        // Clears any loading state and progress dialog left from before the pause before a fresh
        // load starts.
        cancelLoading();

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        goneMsg();

        configActionBar();

        refresh = true;

        // Hides the collapse/expand options panel so it does not stay open across resumes.
        contentOptionAB.setVisibility(View.GONE);
        // The full league list is requested on every resume; the list is rebuilt when the answer
        // arrives.
        getLeaguesByArea();
        try {
            AnalyticsManager.sendQueriesByContent(getActivity(), "Ligas", "", "", "");
        }catch (Exception e) {
            Log.e("NewsFragments", e.getMessage());
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the refresh timer, if one is set, so it cannot fire while paused.
        canceltimerRefresh();
    }


    /*expands the division*/
    protected void expandsDivider(Area k) {
        // Reopens one collapsed area in place: drops its id from compressed, saves that, finds the
        // area's header in itemList, inserts its competitions right after it and refreshes the
        // adapter. Returns with no change while the state, list or adapter is not set up yet.
        if (compressed == null || editor == null || itemList == null || adapter == null) {
            return;
        }

        // The lookahead removes only an exact id. With S as the separator, removing 1 from S1S12
        // leaves S12, and removing 12 leaves S1, because S1 followed by 2 does not match.
        compressed = compressed.replaceAll("!&&XX&&!" + k.getId() + "(?=!&&XX&&!|$)", "");
        editor.putString("compressed league by area", compressed);
        editor.commit();


        // A copy is scanned because itemList grows inside the loop; only the header's index i from
        // the copy is used to place the new rows.
        List<Item> copi = new ArrayList<Item>(itemList);

        int i = 0;

        while (i < copi.size()) {
            ItemLeagueV2 item = (ItemLeagueV2)copi.get(i);
            // Items without an area are skipped; when k is null no header can match, so the loop
            // just runs to the end.
            if (item.getAreaDivider() == null || k == null) {
                i++;
                continue;
            }

            // 13: area header
            if (item.getAreaDivider().getId() == k.getId() && item.typeItemLeague == 13) {

                // Rows are rebuilt from leagueByArea, so they reflect the latest league reply and
                // the current favorite string.
                LinkedList<Competition> team = leagueByArea.get(k);

                if (team == null) {
                    break;
                }

                for(int j = 0;j < team.size() && team != null; j++) {
                    Competition itemData = team.get(j);
                    // Favorite flags are set here for matching ids but not cleared for the others,
                    // unlike in loadListLeague.
                    if(exitsFAvorite(""+itemData.getCompetitionId()))
                        itemData.favorited = true;

                    ItemLeagueV2 matchItem = new ItemLeagueV2();
                    matchItem.setData(itemData);
                    matchItem.setAreaDivider(item.getAreaDivider());
                    // Inserting at i+1+j keeps the competitions in map order directly under the
                    // header; a header at index 4 with three competitions puts them at 5, 6 and 7.
                    matchItem.position = j+i+1;
                    matchItem.typeItemLeague = 11;
                    matchItem.setClickListenerFavorite(onClickFavorite);

                    itemList.add(matchItem.position, matchItem);
                }

                // Only the first matching header is expanded; later items are not scanned.
                break;
            }
            i++;
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Collapses one area: appends its id to compressed, saves it, and removes from itemList the
     * league rows that directly follow that area's header.
     */
    protected void compressDivider(Area k) {
        if (compressed == null || editor == null || itemList == null || adapter == null) {
            return;
        }

        // Appended without checking for an existing entry; a repeated id still reads as collapsed
        // in isCompressed, and replaceAll in expandsDivider removes every copy.
        compressed = compressed + "!&&XX&&!" + k.getId();
        editor.putString("compressed league by area", compressed);
        editor.commit();

        boolean p = false;

        // removes the league rows that follow the header of this area
        for (Item i : new ArrayList<Item>(itemList)) {
            ItemLeagueV2 item = (ItemLeagueV2) i;

            if(p && item.typeItemLeague == 11)
                itemList.remove(i);
            else
                p = false;

            if ((item.getAreaDivider() != null) && (item.getAreaDivider().getId() == k.getId()) && item.typeItemLeague == 13) {
                p = true;
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds itemList from leagueByArea: each area with competitions gets a header, followed by
     * its rows unless collapsed, and favorite rows gathered along the way are then inserted at the
     * top. The list is changed on the calling thread while visibility and adapter updates are
     * posted to the UI thread. Any exception is logged and the list keeps whatever it held at that
     * moment.
     */
    public void loadListLeague() {
        try {
            if (leagueByArea != null && !leagueByArea.isEmpty()) {
                if (getActivity() != (null)) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listView.setVisibility(View.VISIBLE);
                            tvNoMatches.setVisibility(View.GONE);
                        }
                    });
                }

                // Reuses the existing list instance, the one passed to the adapter when it was
                // first created.
                if (itemList == null) {
                    itemList = new ArrayList<Item>();
                } else {
                    itemList.clear();
                }


                Iterator entries = leagueByArea.entrySet().iterator();

                // pAll counts only areas that have competitions, so header positions skip empty
                // areas; p stays true until the first favorite is found.
                int pAll = 0;
                boolean p = true;
                ArrayList<ItemLeagueV2> fav = new ArrayList<>();

                while (entries.hasNext()) {
                    Map.Entry entry = (Map.Entry) entries.next();
                    Area k = (Area) entry.getKey();
                    LinkedList<Competition> v = (LinkedList<Competition>) entry.getValue();//items
                    if (v != null && !v.isEmpty()) {

                        ItemLeagueV2 item = new ItemLeagueV2();
                        // expanded is recomputed from compressed on every rebuild, so it always
                        // matches the saved collapsed state.
                        if (isCompressed("" + k.getId())) {
                            k.expanded = false;
                        } else {
                            k.expanded = true;
                        }

                        item.setAreaDivider(k);
                        item.typeItemLeague = 13; // area header
                        item.position = pAll;
                        itemList.add(item);

                        if (!isCompressed("" + k.getId())) {
                            for (int i = 0; i < v.size(); i++) {
                                ItemLeagueV2 matchItem = new ItemLeagueV2();
                                matchItem.setData(v.get(i));
                                matchItem.setAreaDivider(k);
                                matchItem.typeItemLeague = 11; // league row
                                // Row positions restart at 0 inside each area, while header
                                // positions count areas.
                                matchItem.position = i;
                                matchItem.setClickListenerFavorite(onClickFavorite);

                                // The favorite flag is reset from the favorite string on every
                                // rebuild, so an unmarked league loses it here.
                                if(exitsFAvorite(""+v.get(i).getCompetitionId()))
                                    v.get(i).favorited = true;
                                else
                                    v.get(i).favorited = false;

                                itemList.add(matchItem);

                            }
                        }


                        // Favorites are gathered from every area, collapsed ones included, so the
                        // top block lists all favorites whichever areas are open.
                        for (int i = 0; i < v.size(); i++) {
                            if(exitsFAvorite(""+v.get(i).getCompetitionId()))
                            {
                                Competition com = v.get(i);
                                com.favorited = true;

                                ItemLeagueV2 matchItemFav = new ItemLeagueV2();
                                matchItemFav.setData(com);
                                matchItemFav.setAreaDivider(k);
                                matchItemFav.typeItemLeague = 12; // favorite row
                                // Only the first favorite found gets showTitle, since p is cleared
                                // right after it.
                                matchItemFav.showTitle = p;
                                matchItemFav.setClickListenerFavorite(onClickFavorite);

                                fav.add(matchItemFav);

                                p = false;
                            }
                        }

                        pAll++;
                    }
                }

                // itemList.get(0) is read before the favorites are inserted, so the flag lands on
                // the first area header, which after the insert sits just below the favorite
                // block.
                if(!fav.isEmpty())
                {
                    ((ItemLeagueV2) itemList.get(0)).haveFavorite = true;
                    itemList.addAll(0,fav);
                }

                if (getActivity() != (null)) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // The adapter is created on the first build and only notified
                            // afterwards.
                            if (adapter == null) {
                                adapter = new AdapterGeneric(getActivity(), itemList);
                                listView.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }

            } else {
                // With no data the list is emptied and hidden and the empty message is shown.
                if (itemList == null) {
                    itemList = new ArrayList<>();
                } else {
                    itemList.clear();
                }

                if (getActivity() != (null)) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter == null) {
                                adapter = new AdapterGeneric(getActivity(), itemList);
                                listView.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }

                            listView.setVisibility(View.GONE);
                            tvNoMatches.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        } catch (Exception e) {
            Log.e("MatchesFragment", "Error loading list");
        }
    }

    /**
     * Checks whether an id is in myFavoriteLeague by splitting on the separator and comparing each
     * part exactly, so 1 does not match 12. The leading separator gives an empty first part; a
     * null string throws inside the try and yields false.
     */
    private boolean exitsFAvorite(String k)
    {
        try
        {
            String s[] = myFavoriteLeague.split("!&&XX&&!");

            for(int i = 0; i < s.length; i++)
            {
                if(s[i].equals(k))
                    return true;
            }

            return false;

        }catch (Exception e){return false;}

    }

    /**
     * To devide all the leagues in buckets
     *
     * @param leagues
     * @return a map with the divided leagues
     */
    private HashMap<String, LinkedList<leagueEntityV2>> divideByLeague(List<leagueEntityV2> leagues) {
        // Groups entries by season name in a LinkedHashMap, so buckets keep the order in which
        // their first entry appeared; a null season name becomes a key of its own.
        HashMap<String, LinkedList<leagueEntityV2>> divideLeagues = new LinkedHashMap<>();

        for (leagueEntityV2 leagueEntityV2 : leagues) {
            if (divideLeagues.get(leagueEntityV2.getSeason_name()) != null) {
                divideLeagues.get(leagueEntityV2.getSeason_name()).add(leagueEntityV2);
            } else {
                LinkedList li = new LinkedList<leagueEntityV2>();
                li.add(leagueEntityV2);
                divideLeagues.put(leagueEntityV2.getSeason_name(), li);
            }
        }

        return divideLeagues;
    }

    private ListView listView;
    private Twitter twitter;
    private RequestToken requestToken;
    private String screenPath;

    private List<Item> itemList;
    private AdapterGeneric adapter;

    private TextView tvNoMatches;
    private View contentOptionAB;

    private void initComponents() {
        // Looks up the empty message and the options panel and routes both option entries to
        // onClick; the third option is hidden, leaving collapse all and expand all.
        tvNoMatches = (TextView) view.findViewById(R.id.tvNoMatches);
        contentOptionAB = view.findViewById(R.id.ll_content_option_action_bar);

        contentOptionAB.setOnClickListener(this);
        view.findViewById(R.id.tv_option_1).setOnClickListener(this);
        view.findViewById(R.id.tv_option_2).setOnClickListener(this);
        view.findViewById(R.id.tv_option_3).setVisibility(View.GONE);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Empties the league map; onResume requests it again.
        if (leagueByArea != null) {
            leagueByArea.clear();
        }

        if (view != null) {
            // A view can have only one parent, so the cached view's parent is emptied here;
            // otherwise adding the same view to the next container would throw.
            ViewGroup parentViewGroup = (ViewGroup) view.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeAllViews();
            }
        }
        canceltimerRefresh();
    }

    /**
     * Shows a message dialog with a single accept button that only closes it.
     */
    public void showAlert(String title) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage(title);
        alertDialog.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alertDialog.show();
    }

    /**
     * Asks for the text to post; the dialog keeps its default styling for Facebook and is
     * recolored for Twitter.
     */
    private void showPublishDialog(final boolean isFacebook)
    {
        final Dialog alert = new Dialog(getActivity(),R.style.CustomDialogTheme);
        alert.setContentView(R.layout.dialog_publish_social);

        final EditText etText = (EditText)alert.findViewById(R.id.etText);
        final TextView btnAccept = (TextView)alert.findViewById(R.id.btnAccept);
        final TextView btnCancel = (TextView)alert.findViewById(R.id.btnCancel);
        TextView header = (TextView)alert.findViewById(R.id.container_header);

        if(!isFacebook)
        {
            header.setText(R.string.twitter);
            header.setBackgroundColor(getActivity().getResources().getColor(R.color.blue_twitter));
            btnAccept.setBackgroundResource(R.drawable.rounded_square_blue_twitter);

        }

        etText.setText(getActivity().getString(R.string.share_matches));
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screenshot path is stored in screenPath, which postFacebook and sendTwit
                // attach; a null path or empty text returns and leaves this dialog open.
                screenPath = BitmapManager.takeScreenShot(getActivity());

                if(screenPath == null || etText.getText().toString().isEmpty())
                    return;

                if(isFacebook)
                {
                    // The progress dialog opened here is closed by the listener in postFacebook.
                    dialog = ProgressDialog.show(getActivity(), "",
                            getActivity().getResources().getString(R.string.loading));
                    postFacebook(etText.getText().toString());
                }
                else
                {
                    // The text goes through the twit field because sendTwit reads it later,
                    // possibly after a whole login round trip.
                    twit = etText.getText().toString();
                    loginToTwitter();
                }
                alert.dismiss();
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

    private void showShareDialog()
    {
        // Offers four share targets; each closes this dialog, and the Facebook and Twitter ones
        // open showPublishDialog to ask for text first.
        final Dialog alert = new Dialog(getActivity(),R.style.CustomDialogTheme);
        alert.setContentView(R.layout.dialog_share);

        ImageView iv_facebook = (ImageView)alert.findViewById(R.id.iv_facebook);
        ImageView iv_twitter = (ImageView)alert.findViewById(R.id.iv_twitter);
        ImageView iv_mail = (ImageView)alert.findViewById(R.id.iv_mail);
        ImageView iv_whatsapp = (ImageView)alert.findViewById(R.id.iv_whatsapp);

        iv_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPublishDialog(true);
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
                // Mail and the messaging app share the screenshot directly, without asking for
                // text.
                alert.dismiss();
                String screen = BitmapManager.takeScreenShot(getActivity());
                if (screen == null)
                    return;
                shareMail(screen);
            }
        });

        iv_whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();

                // The package is checked first; when it is missing, a toast is shown and nothing
                // is sent.
                if(isPackageInstalled("com.whatsapp", getActivity())) {
                    String screen = BitmapManager.takeScreenShot(getActivity());
                    if (screen == null)
                        return;
                    // The screenshot is sent as a file Uri, and setPackage limits the chooser to
                    // that one app.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/png");
                    shareIntent.putExtra(Intent.EXTRA_STREAM,
                            Uri.fromFile(new File(screen)));
                    shareIntent.setPackage("com.whatsapp");
                    startActivity(Intent.createChooser(shareIntent,
                            "Share with"));
                } else {
                    Toast.makeText(getActivity(), "WhatsApp not Installed",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });


        alert.show();
    }

    /**
     * Asks PackageManager for the package; a NameNotFoundException means it is not installed.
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

    private void shareMail(String path)
    {
        // Shares the screenshot file through a chooser; any app that accepts ACTION_SEND with this
        // MIME type can be picked.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("application/image");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        startActivity(Intent.createChooser(shareIntent,getString(R.string.share_matches)));
    }

    /**
     * Posts the screenshot with the given text through ManagerFacebook. Every outcome ends by
     * closing the shared progress dialog, and toasts appear only while the fragment is attached.
     */
    private void postFacebook(String t)
    {
        if(screenPath != null)
        {
            OnPublishListener onPublishListener = new OnPublishListener(){
                @Override
                public void onComplete(String postId) {
                    super.onComplete(postId);
                    if(dialog != null)
                        dialog.dismiss();
                    Log.i("facebook", "published");

                    if(isAdded() && getActivity() != null)
                    {
                        Toast.makeText(getActivity(), R.string.fb_publish_ok, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFail(String reason) {
                    super.onFail(reason);
                    if(dialog != null)
                        dialog.dismiss();
                    Log.i("facebook", "error posting on facebook");
                    if(isAdded() && getActivity() != null)
                        Toast.makeText(getActivity(), R.string.fb_publish_error, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onException(Throwable throwable) {
                    super.onException(throwable);
                    Log.i("facebook", "error posting on facebook");
                    // Exceptions are routed to onFail, so they close the dialog and show the same
                    // error toast.
                    onFail("");
                }
            };

            ManagerFacebook mf = new ManagerFacebook(getActivity());
            mf.updateFacebookImage(screenPath, t, onPublishListener);
        }
        else
        {
            if(dialog != null)
                dialog.dismiss();
        }
    }

    /**
     * Chooses between logging in and posting directly, based on the flag saved by
     * checkTwitterState.
     */
    @SuppressLint("NewApi")
    private void loginToTwitter() {
        // Check if already logged in
        boolean isLoggedIn = isTwitterLoggedInAlready();
        if (!isLoggedIn) {
            // From API 11 on, execute() runs tasks one at a time on a shared serial executor, so
            // the thread pool is used to start this task without queuing behind others.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                new LoginTwitter().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                new LoginTwitter().execute();
        } else {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                new sendTwit().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                new sendTwit().execute();
        }

    }

    /**
     * Reads only the saved flag; whether the tokens are really there is checked later in sendTwit.
     */
    private boolean isTwitterLoggedInAlready() {
        return mSharedPreferences.getBoolean("isTwitterLogedIn", false);
    }

    /**
     * First step of the Twitter login: fetches a request token in the background, then shows the
     * login dialog for it.
     */
    class LoginTwitter extends AsyncTask<Void, Void, Void>
    {
        ProgressDialog pDialog;
        public LoginTwitter()
        {

        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-cancelable dialog blocks the screen while the token is fetched.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setCancelable(false);
            pDialog.setMessage(getActivity().getString(R.string.loading));
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ConfigurationBuilder builder = new ConfigurationBuilder();
            builder.setOAuthConsumerKey(ShareData.TWITTER_CONSUMER_KEY);
            builder.setOAuthConsumerSecret(ShareData.TWITTER_CONSUMER_SECRET);

            Configuration configuration = builder.build();
            TwitterFactory factory = new TwitterFactory(configuration);
            // The request token is stored in a field because checkTwitterState needs the same
            // token to get the access token.
            twitter = factory.getInstance();

            try {
                // Cleared first so a failed request leaves null, which onPostExecute uses to skip
                // the dialog.
                requestToken = null;
                requestToken = twitter
                        .getOAuthRequestToken("oauth://callback.example");
            } catch (TwitterException e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(Void result) {
            if(pDialog != null)
                pDialog.dismiss();
            if(requestToken != null) {
                // twListener receives the login dialog's outcome and continues the flow.
                TwitterDialog s = new TwitterDialog(getActivity(), Uri
                        .parse(requestToken
                                .getAuthenticationURL()).toString());
                s.setTwitterListener(twListener);
                s.show();
            }
            else
                Log.e("Twitter", "Error al logearse a twiter");
        }
    }

    /**
     * Receives the login dialog's result; on error it only logs, so the share stops there.
     */
    TwitterListener twListener = new TwitterListener() {
        @Override
        public void finishLogin(String url) {
            // The returned URL carries the verifier that checkTwitterState exchanges.
            new checkTwitterState().execute(url);
        }

        @Override
        public void errorLogin() {
            Log.i("ERROR LOGIN", "");
        }
    };

    /**
     * Check state after login twitter
     */
    private class checkTwitterState extends AsyncTask<String, Void, Void> {
        /**
         * Exchanges the verifier from the callback URL for an access token and saves it, then
         * starts sendTwit in every case.
         */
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
        protected Void doInBackground(String... url) {
            Uri uri = Uri.parse(url[0]);
            // A URL that does not start with the callback prefix is ignored and nothing is saved.
            if (uri != null
                    && uri.toString().startsWith(
                    "oauth://callback.example")) {
                String verifier = uri
                        .getQueryParameter("oauth_verifier");

                ConfigurationBuilder builder = new ConfigurationBuilder();
                builder.setOAuthConsumerKey(ShareData.TWITTER_CONSUMER_KEY);
                builder.setOAuthConsumerSecret(ShareData.TWITTER_CONSUMER_SECRET);

                Configuration configuration = builder.build();
                TwitterFactory factory = new TwitterFactory(configuration);
                Twitter twitter = factory.getInstance();

                try {
                    // Uses the requestToken field set by LoginTwitter together with the verifier;
                    // any failure is logged and nothing is saved.
                    AccessToken accessToken = twitter.getOAuthAccessToken(
                            requestToken, verifier);

                    // Shared Preferences
                    SharedPreferences.Editor e = mSharedPreferences.edit();

                    e.putString("oauth_token", accessToken
                            .getToken());
                    e.putString("oauth_token_secret",
                            accessToken.getTokenSecret());

                    // The flag lets the next share skip login and go straight to sendTwit.
                    e.putBoolean("isTwitterLogedIn", true);

                    e.commit();

                    Log.i("Twitter OAuth Token",
                            "> received");

                } catch (Exception e) {
                    Log.e("Twitter Login Error", "> " + e.getMessage());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if(pDialog != null)
                pDialog.dismiss();
            // sendTwit runs even when login failed; with no saved tokens it returns 0 and only
            // logs.
            new sendTwit().execute();
        }
    }

    private String twit = "";
    class sendTwit extends AsyncTask<Void,Integer,Integer>
    {
        /**
         * Result codes for onPostExecute; a TwitterException whose error code equals TWIT_REPEAT
         * is reported as a repeat, any other as an error.
         */
        private static final int TWIT_REPEAT = 187;
        private static final int TWIT_ERROR = 3;
        private static final int TWIT_POSTED = 2;
        private ProgressDialog pDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage(getString(R.string.loading));
            pDialog.show();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            try {
                ConfigurationBuilder builder = new ConfigurationBuilder();
                builder.setOAuthConsumerKey(ShareData.TWITTER_CONSUMER_KEY);
                builder.setOAuthConsumerSecret(ShareData.TWITTER_CONSUMER_SECRET);

                String oauth_token = mSharedPreferences.getString(
                        "oauth_token", "");
                String oauth_token_secret = mSharedPreferences.getString(
                        "oauth_token_secret", "");

                // Without both token parts nothing is posted; the 0 returned here reaches the last
                // branch of onPostExecute.
                if(oauth_token.equals("") || oauth_token_secret.equals(""))
                    return 0;

                AccessToken accessToken = new AccessToken(oauth_token,
                        oauth_token_secret);
                Twitter twitter = new TwitterFactory(builder.build())
                        .getInstance(accessToken);

                if(twitter == null)
                {
                    Log.d("Twitter Update Error", "twitter == null");
                    return TWIT_ERROR;
                }

                // Posts the text from twit with the screenshot at screenPath attached, both set in
                // showPublishDialog.
                StatusUpdate status = new StatusUpdate(twit);
                status.setMedia(new File(screenPath));

                // updateStatus sends the text and media in one call; a TwitterException goes to
                // the catch below.
                twitter4j.Status response = twitter.updateStatus(status);

                Log.d("envio", "> "
                        + response.getText());

                return TWIT_POSTED;
            }
            catch (twitter4j.TwitterException e)
            {
                if(e.getErrorCode() == TWIT_REPEAT)
                    return TWIT_REPEAT;
                else
                    return TWIT_ERROR;
            }
        }

        @Override
        protected void onPostExecute(Integer integer) {

            // The result is only logged; apart from the progress dialog closing, the user sees no
            // message.
            if(pDialog != null)
                pDialog.dismiss();

            Log.e("Twitter", "Error al logearse a twiter");
            if(integer == TWIT_ERROR)
                Log.e("Twitter", "El twit no pudo ser posteado");
            else if(integer == TWIT_POSTED)
                Log.e("Twitter", "Twit posteado!");
            else if(integer ==TWIT_REPEAT)
                Log.e("Twitter", "Twit repetido!");
            else
                Log.e("Twitter", "El twit no pudo ser posteado");

        }
    }

    /**
     * Requests every league when online; offline it resets the loading state and action bar and
     * shows the no-internet alert instead.
     */
    private void getLeaguesByArea() {
        if (ManagerConnection.checkInternetConnection(getActivity())) {
            if (dialog == null || !dialog.isShowing()) {
                showLoading();
            }

            hideOption();
            hideOption2();
            // The reply arrives in handlerResponse.
            ConnectionsWSFan10 connectionsWSFan10 = new ConnectionsWSFan10(getActivity());
            connectionsWSFan10.getAllLeagues(handlerResponse);
        } else {
            cancelLoading();
            configActionBar();
            if (dialog != null) {
                dialog.dismiss();
            }
            showAlert(getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Receives the league list. A reply that arrives while the fragment is not visible is ignored;
     * otherwise the loading state is cleared and the list is built or the no-data state is shown.
     */
    ManagerConnection.ConnectionHandlerResponse handlerResponse = new ManagerConnection.ConnectionHandlerResponse() {
        @Override
        public void onSuccess(ManagerConnection.ConnectionResponse response) {
            if (!isVisible()) {
                return;
            }
            cancelLoading();
            configActionBar();
            if (dialog != null) {
                dialog.dismiss();
            }
            if (response.getStatusCode() == 200) {
                try {
                    // refresh is cleared as soon as a 200 reply arrives, before parsing.
                    refresh = false;
                    JSONArray jsonArray = new JSONArray(response.getResponse());
                    JSONParser parses = new JSONParser(getActivity());
                    leagueByArea = parses.parseLeaguesByArea(jsonArray);

                    // On the very first load the preference is unset, so it is set and compressALL
                    // builds the list with every area collapsed; later loads keep the saved
                    // collapsed state.
                    if(Utils.getInPreferenceBoolean(getActivity(), "firstime league"))
                    {
                        loadListLeague();
                    }else
                    {
                        Utils.saveInPreferenceBoolean(getActivity(), "firstime league", true);
                        compressALL();
                    }
                } catch (JSONException e) {
                    // A parse failure is only printed, and the previous list stays on screen.
                    e.printStackTrace();
                }
            } else {
                // A reply with any other status hides the list and shows both the alert and the
                // empty message.
                listView.setVisibility(View.GONE);
                showAlert(getResources().getString(R.string.no_data));
                tvNoMatches.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onError(String message) {
            // Shows the no-data state; any exception from these calls is printed and ignored.
            try {
                if (!isVisible()) {
                    return;
                }
                cancelLoading();
                configActionBar();
                tvNoMatches.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                if (dialog != null) {
                    dialog.dismiss();
                }
                showAlert(getActivity().getResources().getString(R.string.no_data));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Cancels and clears the timer, so later calls from onPause and onDestroyView do nothing.
     */
    private void canceltimerRefresh() {
        if (timerRefresh != null) {
            timerRefresh.cancel();
            timerRefresh = null;
        }
    }

    /*Configuring action Bar*/
    private void configActionBar() {
        // Resets the action bar to this screen's title, menu button and options button, whose
        // listener is this fragment.
        setTitleHeader(getString(R.string.leagues_title));

        setMenuButton(R.drawable.ab_menu, null);

        setOption(R.drawable.ab_option, this);
        setOption2(android.R.color.transparent, null);

        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).actionBar.setBackgroundResource(R.color.orange_action_bar);
        }
    }

    @Override
    public void onClick(View v) {
        // The options button toggles the panel; each panel option hides the panel after it runs.
        switch (v.getId())
        {
            case R.id.container_option_actionbar:
                if(contentOptionAB.isShown()){
                    contentOptionAB.setVisibility(View.GONE);
                }else{
                    contentOptionAB.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_option_1:
                compressALL();
                break;
            case R.id.tv_option_2:
                expandsAll();
                break;
            default:
                break;
        }
    }

    /**
     * Marks every area in leagueByArea as collapsed, areas with no competitions included, saves
     * that and rebuilds the list; areas 2 and 5 give S2S5. Without the map, the string or the
     * editor it only hides the panel.
     */
    private void compressALL() {
        if (compressed == null ||  leagueByArea == null || editor == null) {
            contentOptionAB.setVisibility(View.GONE);
            return;
        }

        Iterator entries = leagueByArea.entrySet().iterator();
        compressed = "";

        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            Area k = (Area) entry.getKey();
            compressed = compressed + "!&&XX&&!" + k.getId();
        }

        editor.putString("compressed league by area", compressed);
        editor.commit();

        loadListLeague();
        contentOptionAB.setVisibility(View.GONE);
    }

    private void expandsAll() {
        // With nothing collapsed there is nothing to expand, so only the panel is hidden;
        // otherwise the string is cleared and saved, and the list is rebuilt with every area open.
        if (compressed == null || editor == null  || compressed.trim().isEmpty()) {
            contentOptionAB.setVisibility(View.GONE);
            return;
        }

        compressed = "";
        editor.putString("compressed league by area", compressed);
        editor.commit();

        loadListLeague();

        contentOptionAB.setVisibility(View.GONE);
    }

    /**
     * Shared with myListener to remember the one view it last made visible.
     */
    private View lastSelected = null;
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The view holder in the row's tag picks the action: headers toggle their area, while
        // league and favorite rows open the detail screen.
        if(view.getTag() == null)
            return;

        if(view.getTag() instanceof ItemLeagueV2.ViewHolderHeaderLeague)
            onItemClickHeader(parent, view, position);
        if(view.getTag() instanceof ItemLeagueV2.ViewHolderNormalLeagues)
            onItemClickNormal(parent, view, position);
        if(view.getTag() instanceof ItemLeagueV2.ViewHolderFavorite)
            onItemClickNormal(parent, view, position);

    }

    /**
     * Collapsed area ids, each preceded by the separator, in the same format as the favorite
     * string; loaded in onCreateView and saved after every change.
     */
    private String compressed = new String();

    private boolean isCompressed(String id)
    {
        // Adding a separator on both sides makes the match exact; with S as the separator, S3S12
        // gives true for 3 and 12 and false for 1 and 2.
        return (compressed + "!&&XX&&!").contains("!&&XX&&!" + id + "!&&XX&&!");
    }

    private void onItemClickNormal(AdapterView<?> parent, View view, int position)
    {
        // Relies on the adapter returning the row's Competition for this position; the cast throws
        // for any other item type.
        Intent intent = new Intent(getActivity(), LeagueDetailActivityV2.class);
        Competition competition = (Competition) parent.getItemAtPosition(position);
        intent.putExtra("league datav2_competition",competition);
        startActivity(intent);
    }

    private void onItemClickHeader(AdapterView<?> parent, View view, int position)
    {
        // The holder carries the header's Area; the saved compressed string, not the holder's
        // expanded flag, decides which way to toggle.
        final ItemLeagueV2.ViewHolderHeaderLeague vh = (ItemLeagueV2.ViewHolderHeaderLeague) view.getTag();

        if (!isCompressed("" + vh.divider.getId())) {
            vh.divider.expanded = false;
            compressDivider(vh.divider);
        } else {
            vh.divider.expanded = true;
            expandsDivider(vh.divider);
        }
    }

    /**
     * Keeps at most one view visible: hides the previously selected view and shows the clicked
     * one.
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

    /**
     * Opens the share options dialog.
     */
    View.OnClickListener onClickListenerShare = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showShareDialog();
        }
    };


    //####################################################################
    // functions to mark and unmark league in favorite

    private String myFavoriteLeague = new String();
    /**
     * actualLeague is what the mark request sends and what analytics names; leagueSelected is what
     * both favorite callbacks update once the server answers.
     */
    private Competition actualLeague;
    private Competition leagueSelected;

    View.OnClickListener onClickFavorite = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The user is reloaded before the check; without a valid user the login screen opens
            // and nothing is sent.
            UserManager.loadUser(getActivity());
            User user = ResourcesFan10.getInstance(getActivity()).getUser();

            if (user == null || user.getUserId() == null  || !UserManager.userValid(user)) {
                launchLogin();
                return;
            }

            // The clicked control carries its Competition as its tag; the favorited flag set by
            // the last rebuild chooses mark or unmark.
            final Competition itemData = (Competition) v.getTag();
            leagueSelected = itemData;

            //if is mark delete of favorite
            if(itemData.favorited)
                removeFavoriteApi(itemData);
            else // put favorite
                putFavoriteApi(itemData);
        }
    };

    /**
     * Sends the mark request for userId; offline it resets the loading state and shows the
     * no-internet alert.
     */
    private void putFavoriteApi(Competition itemData)
    {
        if (ManagerConnection.checkInternetConnection(getActivity())) {
            if (dialog == null || !dialog.isShowing()) {
                showLoading();
            }

            hideOption();
            hideOption2();

            // actualLeague is set just before the request so the mark callback can name the league
            // in analytics.
            ConnectionsWSFan10 con = new ConnectionsWSFan10(getActivity());
            actualLeague = itemData;
            con.putFavorite(userId, actualLeague.getCompetitionId(), handlerFavoriteMarkResponse);

        } else {
            cancelLoading();
            configActionBar();
            if (dialog != null) {
                dialog.dismiss();
            }
            showAlert(getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Sends the removal request; actualLeague is not set here, so the unmark callback uses only
     * leagueSelected.
     */
    private void removeFavoriteApi(Competition itemData)
    {
        if (ManagerConnection.checkInternetConnection(getActivity())) {
            if (dialog == null || !dialog.isShowing()) {
                showLoading();
            }

            hideOption();
            hideOption2();

            ConnectionsWSFan10 con = new ConnectionsWSFan10(getActivity());
            con.removeFavorite(userId, itemData.getCompetitionId(), handlerFavoriteUnmarkResponse);

        } else {
            cancelLoading();
            configActionBar();
            if (dialog != null) {
                dialog.dismiss();
            }
            showAlert(getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Handles the unmark reply the same way as the mark reply, removing the id instead of adding
     * it.
     */
    ManagerConnection.ConnectionHandlerResponse handlerFavoriteUnmarkResponse = new ManagerConnection.ConnectionHandlerResponse() {
        @Override
        public void onSuccess(ManagerConnection.ConnectionResponse response) {
            if (!isVisible()) {
                return;
            }
            cancelLoading();
            configActionBar();
            if (dialog != null) {
                dialog.dismiss();
            }

            // Only a 200 reply changes local state; any other status or an error leaves the
            // favorite string as it is and shows the error toast.
            if (response.getStatusCode() == 200) {
                try {
                    Toast.makeText(getActivity(),getString(R.string.favorite_league_unmark_succes),Toast.LENGTH_LONG).show();
                    // Same exact-match removal as in expandsDivider: removing 1 from S1S12 leaves
                    // S12. The new string is saved under this user's key and the list is rebuilt.
                    myFavoriteLeague = myFavoriteLeague.replaceAll("!&&XX&&!" + leagueSelected.getCompetitionId() + "(?=!&&XX&&!|$)", "");
                    editor.putString("my_favorite_league_" + userId, myFavoriteLeague);
                    editor.commit();
                    leagueSelected.favorited = false;
                    loadListLeague();

                }catch (Exception e)
                {
                    e.printStackTrace();
                    Toast.makeText(getActivity(),getString(R.string.favorite_league_unmark_error),Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(getActivity(),getString(R.string.favorite_league_unmark_error),Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onError(String s) {

            if (!isVisible()) {
                return;
            }

            cancelLoading();
            configActionBar();
            if (dialog != null) {
                dialog.dismiss();
            }

            Toast.makeText(getActivity(),getString(R.string.favorite_league_unmark_error),Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Handles the mark reply: closes the loading state, and on 200 records analytics, adds the id,
     * saves it and rebuilds the list.
     */
    ManagerConnection.ConnectionHandlerResponse handlerFavoriteMarkResponse = new ManagerConnection.ConnectionHandlerResponse() {
        @Override
        public void onSuccess(ManagerConnection.ConnectionResponse response) {
            if (!isVisible()) {
                return;
            }
            cancelLoading();
            configActionBar();
            if (dialog != null) {
                dialog.dismiss();
            }

            if (response.getStatusCode() == 200) {
                try {
                    Toast.makeText(getActivity(),getString(R.string.favorite_league_mark_succes),Toast.LENGTH_LONG).show();

                    // Analytics failures are caught on their own so they cannot stop the favorite
                    // from being saved.
                    try {
                        String leaguename = actualLeague.getName();
                        AnalyticsManager.sendUserParticipatedInAMatch(getActivity(), leaguename, leaguename, "Ligas", "Seguir", leaguename, 0);
                    }catch (Exception e){e.printStackTrace();}



                    // Appended without a duplicate check; a repeated entry still reads as a
                    // favorite, and replaceAll on unmark removes every copy.
                    myFavoriteLeague = myFavoriteLeague + "!&&XX&&!" + leagueSelected.getCompetitionId();
                    editor.putString("my_favorite_league_" + userId, myFavoriteLeague);
                    editor.commit();
                    leagueSelected.favorited = true;

                    loadListLeague();

                }catch (Exception e)
                {
                    e.printStackTrace();
                    Toast.makeText(getActivity(),getString(R.string.favorite_league_mark_error),Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(getActivity(),getString(R.string.favorite_league_mark_error),Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onError(String s) {

            if (!isVisible()) {
                return;
            }

            cancelLoading();
            configActionBar();
            if (dialog != null) {
                dialog.dismiss();
            }

            Toast.makeText(getActivity(),getString(R.string.favorite_league_mark_error),Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Fetches the user's favorites only when online and with no progress dialog; offline it does
     * nothing, so the cached string stays in use.
     */
    private void getMyFavoriteApi(String userId)
    {
        if (ManagerConnection.checkInternetConnection(getActivity())) {
            ConnectionsWSFan10 con = new ConnectionsWSFan10(getActivity());
            con.getMyFavoriteLeague(userId, responseMyfavorite);
        }
    }

    /**
     * Replaces the favorite string with the server's list and rebuilds the list; unlike the other
     * handlers it has no visibility check.
     */
    ManagerConnection.ConnectionHandlerResponse responseMyfavorite = new ManagerConnection.ConnectionHandlerResponse() {
        @Override
        public void onSuccess(ManagerConnection.ConnectionResponse response) {

            try {

                // Collects each element's UserCompetition.competition_id; missing or non-positive
                // ids are skipped because optInt defaults to 0, and an element without
                // UserCompetition throws into the catch.
                JSONArray jsonArray = new JSONArray(response.getResponse());
                int count = jsonArray.length();
                // An empty reply leaves the cached favorite string unchanged rather than clearing
                // it.
                if(count > 0)
                {
                    myFavoriteLeague = "";

                    for(int index = 0; index < count; index++)
                    {
                        int leagueID = jsonArray.getJSONObject(index).optJSONObject("UserCompetition").optInt("competition_id",0);
                        if(leagueID>0)
                        {
                            myFavoriteLeague = myFavoriteLeague + "!&&XX&&!" + leagueID;
                        }
                    }

                    editor.putString("my_favorite_league_" + userId, myFavoriteLeague);
                    editor.commit();

                    // This can run before the league reply; while leagueByArea is still null or
                    // empty, the rebuild shows the empty state until handlerResponse builds the
                    // list.
                    loadListLeague();
                }

            } catch (Exception e) {
                e.printStackTrace();

                // After a parse failure the list is still rebuilt from the cached string when it
                // has entries.
                if(myFavoriteLeague != null && !myFavoriteLeague.isEmpty())
                    loadListLeague();
            }

        }

        @Override
        public void onError(String s) {
            // A failed request falls back to the cached favorites when there are any.
            if((myFavoriteLeague != null && !myFavoriteLeague.isEmpty()))
                loadListLeague();
        }
    };
}
