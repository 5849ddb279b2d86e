/*
 * Shows World Cup group standings in a list, with an optional top banner and sharing of a
 * screenshot of the screen. onCreate wires the views, then getWorldCupStandings requests the
 * standings; hrStandings parses the JSON into a map of group header to standings, and
 * initMatchList flattens that map into divider and row items for the ListView. onResume requests
 * banners each time, and hrSeccion shows the banner layout and sends tracking only when at least
 * one banner arrives. Sharing goes from showShareDialog to mail, a messaging app, or
 * showPublishDialog. The Twitter path chains LoginTwitter, the TwitterDialog callback,
 * checkTwitterState and sendTwit, which share requestToken, twit, screenPath and tokens kept in
 * SharedPreferences.
 */
package com.zalvonor.fan10;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvonor.fan10.data.ConnectionsWSFan10;
import com.zalvonor.fan10.data.ManagerConnection;
import com.zalvonor.fan10.entities.BeanBanner;
import com.zalvonor.fan10.entities.Standing;
import com.zalvonor.fan10.entities.Team;
import com.zalvonor.fan10.item.ItemStanding;
import com.zalvonor.fan10.share.ShareData;
import com.zalvonor.fan10.share.TwitterDialog;
import com.zalvonor.fan10.share.TwitterListener;
import com.zalvonor.fan10.utils.AlertClass;
import com.zalvonor.fan10.utils.BitmapManager;
import com.zalvonor.fan10.utils.JSONParser;
import com.zalvonor.fan10.utils.Log;
import com.zalvonor.fan10.utils.ResourcesFan10;
import com.zalvonor.fan10.utils.Tracking;
import com.f10.v2.SearchTeamActivityV2;
import com.f10.v2.TeamDetailActivityV2;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.utilities.adapter.AdapterGeneric;
import com.utilities.adapter.Item;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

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
import twitter4j.conf.ConfigurationBuilder;

public class WorldCupStandingsActivity extends  Activity {

    private ListView lvResult;
    /**
     * Group header mapped to that group's standings, filled by hrStandings; the LinkedHashMap
     * keeps groups in parsed order, and initMatchList empties it while it builds the list.
     */
    private LinkedHashMap<String, LinkedList<Standing>> standingMatchs;
    private DisplayImageOptions options;
    /**
     * Progress dialog shared by the standings load and the Facebook publish path; each callback
     * dismisses whichever dialog is stored here at that moment.
     */
    private ProgressDialog dialog;
    /**
     * Screenshot path saved when publishing is accepted, read later by postFacebook and by
     * sendTwit on a background thread to attach the image.
     */
    private String screenPath;
    /**
     * Static, so the loader fetched once by loadBanner is reused by later instances of this
     * activity.
     */
    private static ImageLoader imageBanner;
    private RelativeLayout layoutBanner;
    private ImageView btnBanner;
    private WebView ivBanner;
    private ImageView ivBannerClose;
    /**
     * Banner response handler created in initViews; it must exist before onResume calls banner,
     * which onCreate's order ensures.
     */
    private ManagerConnection.ConnectionHandlerResponse hrSeccion;
    /**
     * Section key sent with the banner request and passed to Tracking when banners are shown.
     */
    private final String SECCION = "Rusia2018M";
    //twitter
    private String twit="";
    /**
     * Request token from LoginTwitter; checkTwitterState needs it to exchange the verifier for an
     * access token.
     */
    private RequestToken requestToken;
    private Twitter twitter;
    /**
     * Holds the Twitter token, secret and login flag across launches.
     */
    private SharedPreferences mSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_world_cup_standings);
        // Views and both response handlers are set up before the standings request so the response
        // has a list to fill.
        initViews();
        // Mode 0 is private mode; preferences are loaded here so the Twitter steps can read the
        // login flag later.
        mSharedPreferences = this.getSharedPreferences("Fan10Preferences", 0);
        getWorldCupStandings();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Requested on every resume, so returning to the screen refreshes the banner and may show
        // it again after it was closed.
        banner();
    }

    private void banner(){
        // Without a connection no request is made and the banner layout is hidden.
        if (ManagerConnection.checkInternetConnection(this)) {
            ConnectionsWSFan10 connection = new ConnectionsWSFan10(this);
            connection.getBanner(SECCION,2,hrSeccion);
        }else{
            Log.e("NewDetail", "Sin conexion");
            layoutBanner.setVisibility(View.GONE);
        }
    }

    /**
     * Only the first banner is used; an empty list changes nothing, leaving the layout as it was.
     */
    private void loadBanner(List<BeanBanner> listaBanner){
        if(listaBanner.size()>0) {
            // Loader fetched lazily, only once a banner actually arrives.
            if(imageBanner==null)
                imageBanner = ResourcesFan10.getInstance(this).getImageLoader();
            final BeanBanner beanBanner = listaBanner.get(0);
            String imagen = beanBanner.getImagen();
            // Tapping the banner opens its URL with a browsable VIEW intent.
            btnBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setData(Uri.parse(beanBanner.getUrl()));
                    startActivity(intent);
                }
            });

            // HTML with the banner image stretched to full size plus a 1x1 impression image; the
            // ord parameter takes the current time in milliseconds, so each build gives a distinct
            // pixel URL.
            String data = "<html><style> body{margin:0px;}</style><body>" +
                    "<img src='" + imagen + "' width='100%' height='100%'>" +
                    "<IMG SRC=\"https://ad.doubleclick.net/ddm/trackimp/PLACEHOLDER_PLACEMENT_ID;dc_trk_aid=PLACEHOLDER_AID;dc_trk_cid=PLACEHOLDER_CID;ord=" + new Date().getTime() + ";dc_lat=;dc_rdid=;tag_for_child_directed_treatment=;tfua=?\" BORDER=\"0\" HEIGHT=\"1\" WIDTH=\"1\" ALT=\"Advertisement\">" +
                    "</body></html>";
            // The WebView loads the server's banner page with the image URL appended as the url
            // query parameter.
            ivBanner.loadUrl("http://mobile.sportsapp.example:9191/cms//banner?clave=tracking&url=" + imagen);
        }
    }

    /**
     * For each group, adds a divider and then that group's rows sorted by points, highest first,
     * numbered from 1. Example: points 3, 7, 4 give row 1 with 7, row 2 with 4, row 3 with 3. A
     * null or empty map leaves the current adapter in place.
     */
    private void initMatchList() {
        if (standingMatchs != null && !standingMatchs.isEmpty()) {
            List<Item> list = new ArrayList<>();
            ItemStanding item;
            Iterator<Map.Entry<String, LinkedList<Standing>>> it = standingMatchs.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, LinkedList<Standing>> pairs = it.next();
                String header = pairs.getKey();
                ItemStanding itemDivider = new ItemStanding();
                // A null or empty header adds no divider, so those rows follow the previous group
                // directly.
                if (header != null && !header.isEmpty()){
                    itemDivider.setDivider(header);
                    list.add(itemDivider);
                }
                LinkedList<Standing> partidos = pairs.getValue();
                // Comparing standing2 to standing1 gives descending points; Collections.sort is
                // stable, so tied teams keep their parsed order.
                if (partidos != null)
                    Collections.sort(partidos, new Comparator<Standing>() {
                        @Override
                        public int compare(Standing standing1, Standing standing2) {
                            return standing2.getPoints().compareTo(standing1.getPoints());
                        }
                    });
                // The number is the position in the sorted list, and a null slot is skipped while
                // its position still counts.
                for (int j = 0; j < partidos.size(); j++)
                    if (partidos.get(j) != null) {
                        item = new ItemStanding();
                        item.setData(partidos.get(j));
                        item.setStandingNumber(j+1);
                        // Each row shares one listener, which expects the row view's tag to be a
                        // Standing.
                        item.setOnClickListener(onClickListenerStandingList);
                        list.add(item);
                    }


                // each group is removed from the map once it has been added to the list
                it.remove();
            }

            // The adapter is built once from the whole list, so every group appears together.
            AdapterGeneric adapter = new AdapterGeneric(this, list);
            lvResult.setAdapter(adapter);

        }
    }

    /**
     * Opens the share dialog, the same action the share icon in setOptions performs.
     */
    View.OnClickListener onClickListenerShare = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showShareDialog();
        }
    };

    View.OnClickListener onClickListenerStandingList = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Views without a Standing tag, such as dividers, do nothing on click.
            if (v.getTag() instanceof Standing) {
                Standing standing = (Standing) v.getTag();

                // Only the id and name are copied into the Team passed to the detail screen under
                // the teamName extra.
                Team team = new Team();
                team.setTeamId(standing.getTeamId());
                team.setTeamName(standing.getTeamName());

                Intent intent = new Intent(WorldCupStandingsActivity.this, TeamDetailActivityV2.class);
                intent.putExtra("teamName", team);
                startActivity(intent);
            }

        }
    };

    /**
     * Opens the team search screen.
     */
    View.OnClickListener onClickListenerSearchTeam = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(WorldCupStandingsActivity.this, SearchTeamActivityV2.class);
            startActivity(intent);
        }
    };

    ManagerConnection.ConnectionHandlerResponse hrStandings = new ManagerConnection.ConnectionHandlerResponse() {
        @Override
        public void onSuccess(ManagerConnection.ConnectionResponse connectionResponse) {
            // Dismissed first so the progress dialog closes on every outcome, parsed or not.
            if (dialog != null)
                dialog.dismiss();

            // Only HTTP 200 is parsed; a JSONException is only printed, leaving the list unchanged
            // and showing no alert.
            if (connectionResponse.getStatusCode() == 200) {
                try {
                    JSONObject jsonObject = new JSONObject(connectionResponse.getResponse());
                    JSONParser jsonParser = new JSONParser(WorldCupStandingsActivity.this);
                    // Replaces the previous map; initMatchList then builds the list from it and
                    // empties it.
                    standingMatchs = jsonParser.parseWorldCupStandings(jsonObject);
                    initMatchList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                AlertClass.showAlert(getResources().getString(R.string.no_data), WorldCupStandingsActivity.this);
            }
        }

        @Override
        public void onError(String s) {
            if (dialog != null)
                dialog.dismiss();
            // A failed request shows the same no-data alert as a non-200 status.
            AlertClass.showAlert(getResources().getString(R.string.no_data), WorldCupStandingsActivity.this);
        }
    };

    /**
     * The values 72 and "N" are passed as they stand; offline, only an alert is shown and no
     * progress dialog is created.
     */
    private void getWorldCupStandings() {
        if (ManagerConnection.checkInternetConnection(this)) {
            // Stored in the field so hrStandings can dismiss it when the response arrives.
            dialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading));
            ConnectionsWSFan10 connection = new ConnectionsWSFan10(this);
            connection.consultaStandingsLiga(72,"N",hrStandings);
        } else {
            AlertClass.showAlert(getResources().getString(R.string.no_internet), this);
        }
    }

    private void initViews() {
        lvResult = (ListView) findViewById(R.id.lvResult);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_actionbar);
        tvTitle.setText(getString(R.string.groups).toUpperCase());

        //set Options in Actionbbar
        setOptions();

        // Tapping the action bar's menu area closes this screen.
        findViewById(R.id.container_menu_actionbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Image options fall back to the launcher icon for empty or failed URIs, downsample by
        // powers of two and cache in memory.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .showImageOnFail(R.drawable.ic_launcher)
                .cacheInMemory()
                .build();

        //Banner
        layoutBanner = (RelativeLayout) findViewById(R.id.layoutBanner);
        // Hidden until hrSeccion receives at least one banner.
        layoutBanner.setVisibility(View.GONE);
        btnBanner = (ImageView) findViewById(R.id.btnBannerFan10);
        ivBanner = (WebView) findViewById(R.id.bannerFan10);
        ivBannerClose = (ImageView) findViewById(R.id.bannerClose);
        // Closing only hides the layout; the next onResume may show it again.
        ivBannerClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutBanner.setVisibility(View.GONE);
            }
        });

        // Banners are shown only when the HTTP status is 200 and the JSON code field is also 200;
        // a JSONException is ignored, leaving the banner hidden.
        hrSeccion = new ManagerConnection.ConnectionHandlerResponse() {
            @Override
            public void onSuccess(ManagerConnection.ConnectionResponse connectionResponse) {
                String strResponse = connectionResponse.getResponse();
                Log.e("NewDetail", strResponse);
                if(connectionResponse.getStatusCode()==200){

                    JSONParser jsonParser = new JSONParser(WorldCupStandingsActivity.this);
                    try {
                        JSONObject jsonObject = new JSONObject(strResponse);
                        if(jsonObject.getInt("code")==200) {
                            JSONArray bannerList = jsonObject.getJSONArray("banners");
                            List<BeanBanner> listaBanner = jsonParser.parseBanner(bannerList);
                            // loadBanner runs before the visibility check, so an empty list
                            // neither loads nor shows anything.
                            loadBanner(listaBanner);
                            // Tracking is sent once for each response that carries banners.
                            if (listaBanner.size() > 0) {
                                layoutBanner.setVisibility(View.VISIBLE);
                                Log.e("NewDetail", "enviando trackingRusia2018M");
                                Tracking tracking = new Tracking();
                                tracking.execute(SECCION);
                            }
                        }
                    } catch (JSONException e1) {
                    }
                }
            }
            // Errors are ignored, so the banner keeps its earlier visibility.
            @Override
            public void onError(String s) {

            }
        };

    }

    /**
     * The second action bar slot is optional and becomes the search button when the layout has it;
     * the first slot always becomes share.
     */
    private void setOptions() {
        //Options in Actionbar
        View container_option_actionbar_2 =
                findViewById(R.id.container_option_actionbar_2);

        // Layouts without this container skip the search button rather than failing.
        if (container_option_actionbar_2 != null) {
            container_option_actionbar_2.setVisibility(View.VISIBLE);
            ImageView iv_option_actionbar_2 = (ImageView) findViewById(R.id.iv_option_actionbar_2);
            container_option_actionbar_2.setOnClickListener(onClickListenerSearchTeam);
            iv_option_actionbar_2.setImageResource(R.drawable.ic_search);
        }

        ImageView iv_option_actionbar = (ImageView) findViewById(R.id.iv_option_actionbar);
        iv_option_actionbar.setImageResource(R.drawable.ic_share);
        findViewById(R.id.container_option_actionbar).setVisibility(View.VISIBLE);
        findViewById(R.id.container_option_actionbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });


    }

    /**
     * One dialog serves both networks; with isFacebook false the header and accept button switch
     * to the Twitter colours.
     */
    private void showPublishDialog(final boolean isFacebook) {

        final Dialog alert = new Dialog(this, R.style.CustomDialogTheme);
        alert.setContentView(R.layout.dialog_publish_social);

        final EditText etText = (EditText) alert.findViewById(R.id.etText);
        TextView btnAccept = (TextView) alert.findViewById(R.id.btnAccept);
        TextView btnCancel = (TextView) alert.findViewById(R.id.btnCancel);
        TextView container_header = (TextView) alert.findViewById(R.id.container_header);

        if (!isFacebook) {
            container_header.setText(R.string.twitter);
            container_header.setBackgroundColor(getResources().getColor(R.color.blue_twitter));
            btnAccept.setBackgroundResource(R.drawable.rounded_square_blue_twitter);
        }


        // Prefilled text, which the user may edit before accepting.
        etText.setText(getString(R.string.share_standings));

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screenshot is taken on accept, so it shows the screen beneath the dialog at
                // that moment.
                screenPath = BitmapManager.takeScreenShot(WorldCupStandingsActivity.this);
                // A null screenshot or empty text leaves the dialog open and does nothing.
                if (screenPath != null && !etText.getText().toString().isEmpty()) {
                    if (isFacebook) {
                        dialog = ProgressDialog.show(WorldCupStandingsActivity.this, "",
                                getResources().getString(R.string.loading));
                        // postFacebook runs only when checkFacebookLogin returns true.
                        if (checkFacebookLogin(WorldCupStandingsActivity.this, etText.getText().toString()))
                            postFacebook(etText.getText().toString());

                    } else {
                        // Saved to the field before login starts because sendTwit reads it later,
                        // possibly after the login round trip.
                        twit = etText.getText().toString();
                        loginToTwitter();
                    }
                    // Closed only after valid input has been handed off.
                    alert.dismiss();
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

    private void showShareDialog() {

        // Each of the four options closes this chooser; Facebook and Twitter lead on to the
        // publish dialog.
        final Dialog alert = new Dialog(this, R.style.CustomDialogTheme);
        alert.setContentView(R.layout.dialog_share);

        ImageView iv_facebook = (ImageView) alert.findViewById(R.id.iv_facebook);
        ImageView iv_twitter = (ImageView) alert.findViewById(R.id.iv_twitter);
        ImageView iv_mail = (ImageView) alert.findViewById(R.id.iv_mail);
        ImageView iv_whatsapp = (ImageView) alert.findViewById(R.id.iv_whatsapp);

        iv_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The publish dialog opens before this one closes; both are separate Dialog
                // instances.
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
                alert.dismiss();
                // Taken after dismissal; a null path skips sharing silently.
                String imagePath = BitmapManager.takeScreenShot(WorldCupStandingsActivity.this);
                if (imagePath != null)
                    shareMail(imagePath);
            }
        });

        iv_whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                // Checks the messaging app's package first; when it is missing only a toast is
                // shown.
                if (isPackageInstalled("com.whatsapp", WorldCupStandingsActivity.this)) {
                    String screenPath = BitmapManager.takeScreenShot(WorldCupStandingsActivity.this);
                    if (screenPath == null)
                        return;
                    // A PNG send intent limited to that package and wrapped in a chooser.
                    Intent share = new Intent(Intent.ACTION_SEND);

                    share.setType("image/png");
                    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(screenPath)));
                    share.setPackage("com.whatsapp");
                    startActivity(Intent.createChooser(share, "Share with"));
                } else {
                    Toast.makeText(WorldCupStandingsActivity.this, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
                }
            }
        });

        alert.show();
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, which becomes false.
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
     * Sends the screenshot file URI with type application/image to any app that accepts it, using
     * share_standings as the chooser title.
     */
    private void shareMail(String dir) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("application/image");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(dir)));
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_standings)));
    }

    private void postFacebook(String text) {
        // With no screenshot only the progress dialog is dismissed; otherwise a callback is built
        // that dismisses it and logs success or the Graph error type and message.
        if (screenPath != null) {
            GraphRequest.Callback callback = new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    if (dialog != null)
                        dialog.dismiss();

                    if (response.getError() == null) {
                        Log.i("facebook", "published");
                    } else {
                        Log.e("facebook", response.getError().getErrorType() + " : " + response.getError().getErrorMessage());
                    }
                }
            };
        } else if (dialog != null)
            dialog.dismiss();
    }


    /**
     * The stored login flag picks the path: already logged in goes straight to sendTwit, otherwise
     * LoginTwitter starts the OAuth flow. On API 11 and up the thread pool executor lets the task
     * run alongside other AsyncTasks.
     */
    @SuppressLint("NewApi")
    private void loginToTwitter() {
        // Check if already logged in
        if (!isTwitterLoggedInAlready()) {
            if (android.os.Build.VERSION.SDK_INT >= 11)
                new LoginTwitter().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                new LoginTwitter().execute();
        } else {
            if (android.os.Build.VERSION.SDK_INT >= 11)
                new sendTwit().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                new sendTwit().execute();
        }
    }

    /**
     * The flag is set only in checkTwitterState after the tokens are stored; the key is spelled as
     * it is written there.
     */
    private boolean isTwitterLoggedInAlready() {
        // return twitter login status from Shared Preferences
        return mSharedPreferences.getBoolean("isTwitterLogedIn", false);
    }


    /**
     * Fetches a request token in the background, then shows the authentication page in a
     * TwitterDialog on the UI thread.
     */
    class LoginTwitter extends AsyncTask<Void, Void, Void> {

        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(WorldCupStandingsActivity.this);
            // Not cancelable, so the user waits for the token request to finish.
            pDialog.setCancelable(false);
            pDialog.setMessage(WorldCupStandingsActivity.this.getString(R.string.loading));
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... args) {

            ConfigurationBuilder builder = new ConfigurationBuilder();
            builder.setOAuthConsumerKey(ShareData.TWITTER_CONSUMER_KEY);
            builder.setOAuthConsumerSecret(ShareData.TWITTER_CONSUMER_SECRET);
            twitter4j.conf.Configuration configuration = builder.build();

            TwitterFactory factory = new TwitterFactory(configuration);
            // Stored in the field, although checkTwitterState builds its own instance.
            twitter = factory.getInstance();


            try {
                // The callback URL here must equal the prefix checked in checkTwitterState. On
                // failure requestToken stays null.
                requestToken = null;
                requestToken = twitter.getOAuthRequestToken("oauth://banieros");
            } catch (TwitterException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void args) {

            if (pDialog != null) {
                pDialog.dismiss();
            }
            // Without a token the failure is only logged and the flow stops here.
            if (requestToken != null) {
                String url = requestToken.getAuthenticationURL();
                url = Uri.parse(url).toString();
                TwitterDialog dialog = new TwitterDialog(WorldCupStandingsActivity.this, url);
                // twListener receives the redirect URL once the user finishes in the dialog.
                dialog.setTwitterListener(twListener);
                dialog.show();

            } else {
                Log.e("Twitter", "Error al logearse a twiter");
            }
        }
    }

    /**
     * finishLogin hands the redirect URL to checkTwitterState; errorLogin only logs.
     */
    TwitterListener twListener = new TwitterListener() {
        @Override
        public void finishLogin(String url) {
            new checkTwitterState().execute(url);
        }

        @Override
        public void errorLogin() {
            Log.i("ERROR LOGIN", "");
        }
    };

    /**
     * Accepts only URLs starting with the callback prefix, reads oauth_verifier, exchanges it with
     * requestToken for an access token, then stores token, secret and login flag. Any exception is
     * logged and the flag stays false.
     */
    private class checkTwitterState extends AsyncTask<String, Void, Void> {

        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(WorldCupStandingsActivity.this);
            pDialog.setMessage("Finalizing ...");
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(String... params) {

            // Expects exactly one URL argument at params[0].
            Uri uri = Uri.parse(params[0]);
            if (uri != null
                    && uri.toString().startsWith("oauth://banieros")) {

                String verifier = uri.getQueryParameter("oauth_verifier");
                ConfigurationBuilder builder = new ConfigurationBuilder();
                builder.setOAuthConsumerKey(ShareData.TWITTER_CONSUMER_KEY);
                builder.setOAuthConsumerSecret(ShareData.TWITTER_CONSUMER_SECRET);
                twitter4j.conf.Configuration configuration = builder.build();

                TwitterFactory factory = new TwitterFactory(configuration);
                // A local instance shadows the field; the exchange depends only on requestToken
                // and the verifier.
                Twitter twitter = factory.getInstance();

                try {
                    AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
                    SharedPreferences.Editor e = mSharedPreferences.edit();

                    // After getting access token, access token secret
                    // store them in application preferences
                    e.putString("oauth_token", accessToken.getToken());
                    e.putString("oauth_token_secret", accessToken.getTokenSecret());
                    // Store login status - true
                    e.putBoolean("isTwitterLogedIn", true);
                    // commit writes synchronously on this background thread, so the values are
                    // saved before onPostExecute starts sendTwit.
                    e.commit(); // save changes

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
            if (pDialog != null) {
                pDialog.dismiss();
            }
            // sendTwit runs whether or not the exchange succeeded; with no stored tokens it
            // returns 0 early.
            new sendTwit().execute();
        }
    }

    /**
     * Posts twit with the screenshot using the stored tokens; it returns TWIT_POSTED, TWIT_ERROR,
     * TWIT_REPEAT when the Twitter error code equals that value, or 0 when tokens are missing.
     */
    class sendTwit extends AsyncTask<Void, Integer, Integer> {

        private ProgressDialog pDialog;
        private static final int TWIT_POSTED = 2;
        private static final int TWIT_ERROR = 3;
        private static final int TWIT_REPEAT = 187;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(WorldCupStandingsActivity.this);
            pDialog.setMessage(WorldCupStandingsActivity.this.getString(R.string.loading));
            pDialog.show();
        }

        @Override
        protected Integer doInBackground(Void... args) {

            try {
                ConfigurationBuilder builder = new ConfigurationBuilder();
                builder.setOAuthConsumerKey(ShareData.TWITTER_CONSUMER_KEY);
                builder.setOAuthConsumerSecret(ShareData.TWITTER_CONSUMER_SECRET);

                // Access Token
                String access_token = mSharedPreferences.getString("oauth_token","");
                // Access Token Secret
                String access_token_secret = mSharedPreferences.getString("oauth_token_secret","");
                // An empty token or secret returns 0, which onPostExecute logs through its final
                // branch.
                if(access_token.equals("") || access_token_secret.equals(""))
                     return 0;

                AccessToken accessToken = new AccessToken(access_token, access_token_secret);
                // Builds a client already authorized with the stored access token, so no login
                // step is repeated.
                Twitter twitter = new TwitterFactory(builder.build()).getInstance(accessToken);

                if (twitter != null) {
                    StatusUpdate update =  new StatusUpdate(twit);

                    // Attaches the file at screenPath captured when publishing was accepted.
                    update.setMedia(new File(screenPath));
                    twitter4j.Status response = twitter.updateStatus(update);
                    Log.d("envio", "> " + response.getText());
                    return TWIT_POSTED;
                } else {
                    Log.d("Twitter Update Error", "twitter == null");
                }
            } catch (TwitterException e) {
                // Only the one error code TWIT_REPEAT is told apart; every other TwitterException
                // becomes TWIT_ERROR.
                if (e.getErrorCode() == TWIT_REPEAT)
                    return TWIT_REPEAT;
                return TWIT_ERROR;
            }

            // Reached only when the factory returns a null client.
            return TWIT_ERROR;
        }

        @Override
        protected void onPostExecute(Integer result) {

            if (pDialog != null) {
                pDialog.dismiss();
            }

            Log.e("Twitter", "Error al logearse a twiter");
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
     * Returns false for every input, so the Facebook branch in showPublishDialog never calls
     * postFacebook.
     */
    public boolean checkFacebookLogin(final Activity activity, final String post) {
        return false;
    }
}
