/*
 * Shows a finished, live or postponed match's score and team crests, and lets the user share a
 * screenshot of the screen on Facebook, Twitter or WhatsApp. onCreateView inflates the layout once
 * and keeps it, initViews wires the views and share buttons, and setMatchTime fills in the score
 * for the match status. The Twitter path is a chain of AsyncTasks: LoginTwitter, then the login
 * dialog and checkTwitterState, then sendTwit. They share the requestToken and twit fields and the
 * "Fan10Preferences" token entries, so each step must finish before the next reads them. setMatch
 * must be called before the view is created, or the screen stays empty.
 */
package com.f10.v2;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvonor.fan10.R;
import com.zalvonor.fan10.data.ConnectionsWSFan10;
import com.zalvonor.fan10.entities.MatchObject;
import com.zalvonor.fan10.entities.Team;
import com.zalvonor.fan10.share.ManagerFacebook;
import com.zalvonor.fan10.share.ShareData;
import com.zalvonor.fan10.share.TwitterDialog;
import com.zalvonor.fan10.share.TwitterListener;
import com.zalvonor.fan10.utils.BitmapManager;
import com.zalvonor.fan10.utils.Log;
import com.zalvonor.fan10.utils.LogEvent;
import com.zalvonor.fan10.utils.ResourcesFan10;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.joda.time.DateTime;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Screen for one match result; it also acts as the click listener for the two team containers,
 * which open the team detail screen.
 */
public class ResultMatchFragmentV2 extends MatchStatusBaseFragmentV2 implements OnClickListener {
    /**
     * Static, so it is fetched once in initViews and then shared by every instance of this
     * fragment.
     */
    protected static ImageLoader imageLoader;
    private MatchObject match;
    private View view;

    private ImageView btnFb;
    private ImageView btnTw;
    private ImageView btnWhatsapp;

    /**
     * Progress dialog for Facebook posting; it is a field so the publish listener callbacks can
     * dismiss it after the accept handler shows it.
     */
    private ProgressDialog dialog;

    /**
     * Result codes returned by sendTwit.doInBackground and checked in its onPostExecute; 0 is also
     * returned when no stored token exists.
     */
    private static final int TWIT_POSTED = 2;
    private static final int TWIT_ERROR = 3;
    /**
     * Compared against TwitterException.getErrorCode() so this failure is reported apart from the
     * others.
     */
    private static final int TWIT_REPEAT = 187;

    /*
     * Twitter
     */
    private Twitter twitter;
    /**
     * Set by LoginTwitter and read later by checkTwitterState to exchange the verifier, so both
     * must run on the same fragment instance.
     */
    private RequestToken requestToken;
    /**
     * Holds the Twitter access token, its secret and the "isTwitterLogedIn" flag that
     * loginToTwitter checks.
     */
    private SharedPreferences mSharedPreferences;

    private DisplayImageOptions options;

    /**
     * Image URLs that have already faded in once; loaderA and loaderB share it, so each crest URL
     * animates only the first time it is shown by this instance.
     */
    private final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogEvent.getInstance(getActivity()).sendEvent("Results");
        // The inflated view is cached across onCreateView calls, so initViews runs only once per
        // fragment instance; onDestroyView detaches it so it can be re-attached.
        if (view == null) {
            view = inflater.inflate(R.layout.match_result_v2, null);
            mSharedPreferences = getActivity().getSharedPreferences("Fan10Preferences", Context.MODE_PRIVATE);
            Log.e("ResultMatch", match != null ? match.toString() : "Es nulo");

            // With no match the bare layout is returned on first creation without wiring any
            // views; a later call with a still-null match finishes the activity instead.
            if (match == null)
                return view;
            initViews();
        }

        // Runs on every onCreateView, not only the first, so the score text is refreshed whenever
        // the cached view is shown again.
        if (match != null)
            setMatchTime();
        else
            getActivity().finish();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A view can only have one parent, so the cached view is removed from its old container
        // here; otherwise re-adding it in the next onCreateView would fail.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeAllViews();
        }
    }

    /**
     * Chooses the score and status text from the match status code; only codes 3, 1 and 4 get
     * their own handling, and any other code blanks both scores.
     */
    private void setMatchTime() {
        switch (match.getMatchStatus()) {
            // Full time: shows the score and the full-time label. When either side has penalties
            // the shootout is prefixed, e.g. 1–1 with penalties 4–3 becomes "(4) 1" and "(3) 1".
            case 3:
                String scoreA = "" + match.getTeam_a_goals();
                String scoreB = "" + match.getTeam_b_goals();
                if (match.getTeamA_penalties() != 0 || match.getTeam_b_penalties() != 0) {
                    scoreA = "(" + match.getTeamA_penalties() + ") " + match.getTeam_a_goals();
                    scoreB = "(" + match.getTeam_b_penalties() + ") " + match.getTeam_b_goals();
                }
                scoreATV.setText(scoreA);
                scoreBTV.setText(scoreB);
                tvMatchTime.setText(getResources().getString(R.string.match_state_full_time));
                break;
            // In progress: same score formatting as full time, but tvMatchTime is left unchanged.
            case 1:
                scoreA = "" + match.getTeam_a_goals();
                scoreB = "" + match.getTeam_b_goals();
                if (match.getTeamA_penalties() != 0 || match.getTeam_b_penalties() != 0) {
                    scoreA = "(" + match.getTeamA_penalties() + ") " + match.getTeam_a_goals();
                    scoreB = "(" + match.getTeam_b_penalties() + ") " + match.getTeam_b_goals();
                }
                scoreATV.setText(scoreA);
                scoreBTV.setText(scoreB);
                break;
            default:
                scoreATV.setText("");
                scoreBTV.setText("");
                break;
            // Postponed: only the status label is set; the score views keep whatever they held
            // before.
            case 4:
                // Match postponed
                tvMatchTime.setText(getResources().getString(R.string.match_state_postponed));
                break;
        }

    }

    /**
     * Milliseconds elapsed since the match start; the result is positive after kickoff, e.g. a
     * match that began 90 minutes ago gives 5,400,000, and it is negative before kickoff.
     */
    private long getTimeRemaining() {
        DateTime ini;
        match.getMatchDate();
        ini = new DateTime(match.getMatchDate().getDate().getTime());

        DateTime now = new DateTime();
        return now.getMillis() - ini.getMillis();
    }

    /**
     * Looks up all views, sets the team names, starts crest loading and attaches the three share
     * buttons' handlers; it needs a non-null match.
     */
    private void initViews() {
        if (imageLoader == null)
            imageLoader = ResourcesFan10.getInstance(getActivity()).getImageLoader();
        TextView tvTeamA = (TextView) view.findViewById(R.id.tvTeamA);
        TextView tvTeamB = (TextView) view.findViewById(R.id.tvTeamB);

        // These views are fields not declared in this class; they are assigned here so
        // setMatchTime can update them.
        tvMatchTime = (TextView) view.findViewById(R.id.tvMatchTime);
        pvLoading = (ProgressBar) view.findViewById(R.id.pv_loading);

        scoreATV = (TextView) view.findViewById(R.id.tv_scoreTeam_a);
        scoreBTV = (TextView) view.findViewById(R.id.tv_scoreTeam_b);

        ImageView ivTeamA = (ImageView) view.findViewById(R.id.ivTeamA);
        ImageView ivTeamB = (ImageView) view.findViewById(R.id.ivTeamB);

        btnFb = (ImageView) view.findViewById(R.id.btnFb);
        btnTw = (ImageView) view.findViewById(R.id.btnTw);
        btnWhatsapp = (ImageView) view.findViewById(R.id.btnWhatsapp);

        tvTeamA.setText(match.getTeam_a());
        tvTeamB.setText(match.getTeam_b());

        view.findViewById(R.id.container_team_a).setOnClickListener(this);
        view.findViewById(R.id.container_team_b).setOnClickListener(this);

        scoreATV.setText("");
        scoreBTV.setText("");


        // Crests fall back to the launcher icon when the URL is empty or the load fails, are
        // decoded at a power-of-two subsample and are kept in the memory cache.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(io.vov.vitamio.R.drawable.ic_launcher)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .showImageOnFail(io.vov.vitamio.R.drawable.ic_launcher)
                .cacheInMemory()
                .build();

        // Builds each crest URL by replacing the TEAM_ID placeholder with the team id, e.g. team
        // id 42 puts "42" in its place.
        String urlA = ConnectionsWSFan10.URL_IMAGES.replace("TEAM_ID", "" + match.getTeam_a_id());
        String urlB = ConnectionsWSFan10.URL_IMAGES.replace("TEAM_ID", "" + match.getTeam_b_id());


        if (urlA != null)
            imageLoader.displayImage(urlA, ivTeamA, options, loaderA);
        if (urlB != null)
            imageLoader.displayImage(urlB, ivTeamB, options, loaderB);


        // WhatsApp sharing: checks that the app is installed, saves a screenshot, and sends it as
        // a PNG stream limited to that package; if no screenshot file is produced nothing happens.
        btnWhatsapp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPackageInstalled("com.whatsapp", getActivity())) {
                    String imgFile = BitmapManager.takeScreenShot(getActivity());
                    if (imgFile == null)
                        return;
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/png");
                    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imgFile)));
                    // setPackage restricts the send intent to WhatsApp, so the chooser only offers
                    // that app.
                    share.setPackage("com.whatsapp");
                    startActivity(Intent.createChooser(share, "Share with"));
                } else {
                    Toast.makeText(getActivity(), "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Facebook and Twitter both go through the same compose dialog; the flag picks the
        // service.
        btnFb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPublishDialog(true);

            }
        });

        btnTw.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPublishDialog(false);
            }
        });

    }


    public MatchObject getMatch() {
        return match;
    }

    public void setMatch(MatchObject match) {
        this.match = match;
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, which is turned into
     * false.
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
     * Tweet text captured from the compose dialog and read later by sendTwit on a background
     * thread.
     */
    private String twit = "";

    /**
     * Shows the compose dialog, prefilled with the share text; the Twitter variant only restyles
     * the header and accept button.
     */
    private void showPublishDialog(final boolean isFacebook) {
        final Dialog alert = new Dialog(getActivity(), R.style.CustomDialogTheme);
        alert.setContentView(R.layout.dialog_publish_social);
        final EditText etText = (EditText) alert.findViewById(R.id.etText);
        TextView btnAccept = (TextView) alert.findViewById(R.id.btnAccept);
        TextView btnCancel = (TextView) alert.findViewById(R.id.btnCancel);
        TextView containerHeader = (TextView) alert.findViewById(R.id.container_header);

        if (!isFacebook) {
            containerHeader.setText(R.string.twitter);
            containerHeader.setBackgroundColor(getActivity().getResources().getColor(R.color.blue_twitter));
            btnAccept.setBackgroundResource(R.drawable.rounded_square_blue_twitter);
        }

        etText.setText(getActivity().getString(R.string.share_match));
        btnAccept.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignores the tap if the fragment is detached or the activity is finishing,
                // because the handlers below need the activity, and also when the text is empty.
                if (!isAdded() || getActivity() == null || getActivity().isFinishing() || etText.getText().toString().isEmpty())
                    return;
                // Facebook shows the progress dialog before posting so the publish listener can
                // dismiss it; Twitter stores the text first because loginToTwitter's tasks read
                // twit later.
                if (isFacebook) {
                    dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.loading));
                    postFacebook(etText.getText().toString());
                } else {
                    twit = etText.getText().toString();
                    loginToTwitter();
                }
                alert.dismiss();


            }
        });
        btnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
        alert.show();
    }

    /**
     * Takes a screenshot and uploads it with the text; if the screenshot fails the progress dialog
     * is dismissed and nothing is posted.
     */
    private void postFacebook(String textToPost) {
        String imgFile = BitmapManager.takeScreenShot(getActivity());
        if (imgFile == null) {
            if (dialog != null)
                dialog.dismiss();
            return;
        }
        // Each outcome dismisses the progress dialog and shows a toast only while the fragment is
        // still attached.
        OnPublishListener onPublishListener = new OnPublishListener() {
            @Override
            public void onComplete(String response) {
                super.onComplete(response);
                if (dialog != null)
                    dialog.dismiss();
                Log.i("facebook", "published");
                if (isAdded() && getActivity() != null)
                    Toast.makeText(getActivity(), R.string.fb_publish_ok, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(String reason) {
                super.onFail(reason);
                if (dialog != null)
                    dialog.dismiss();
                Log.i("facebook", "error posting on facebook");
                if (isAdded() && getActivity() != null && !getActivity().isFinishing())
                    Toast.makeText(getActivity(), R.string.fb_publish_error, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onException(Throwable throwable) {
                super.onException(throwable);
                Log.i("facebook", "error posting on facebook");
                // Exceptions are routed through onFail so the dialog dismissal and error toast
                // live in one place.
                onFail("");
            }
        };
        ManagerFacebook fb = new ManagerFacebook(getActivity());
        fb.updateFacebookImage(imgFile, textToPost, onPublishListener);
    }


    /**
     * Twitter
     */
    @SuppressLint("NewApi")
    private void loginToTwitter() {
        // Starts the Twitter chain: without the stored login flag it first fetches a request
        // token, otherwise it posts directly with the saved tokens. On API 11 and later the tasks
        // run on the thread pool executor, which is only available from that level and runs tasks
        // in parallel rather than one at a time.
        if (!isTwitterLoggedInAlready()) {
            if (Build.VERSION.SDK_INT >= 11)
                new LoginTwitter().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                new LoginTwitter().execute();

        } else {
            if (Build.VERSION.SDK_INT >= 11)
                new sendTwit().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                new sendTwit().execute();
        }
    }

    /**
     * Only the flag is checked; the token strings themselves are checked again in sendTwit.
     */
    private boolean isTwitterLoggedInAlready() {
        return mSharedPreferences.getBoolean("isTwitterLogedIn", false);
    }


    /**
     * Gets an OAuth request token in the background, then opens the login dialog at the token's
     * authentication URL.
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
        protected Void doInBackground(Void... args) {
            ConfigurationBuilder builder = new ConfigurationBuilder();
            builder.setOAuthConsumerKey(ShareData.TWITTER_CONSUMER_KEY);
            builder.setOAuthConsumerSecret(ShareData.TWITTER_CONSUMER_SECRET);

            Configuration configuration = builder.build();
            TwitterFactory factory = new TwitterFactory(configuration);
            twitter = factory.getInstance();

            try {
                requestToken = null;
                // The callback URL given here is the prefix checkTwitterState later checks for; on
                // failure requestToken stays null and only an error is logged.
                requestToken = twitter.getOAuthRequestToken("oauth://banieros");
            } catch (TwitterException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            if (pDialog != null)
                pDialog.dismiss();
            if (requestToken != null) {
                TwitterDialog td = new TwitterDialog(getActivity(), Uri.parse(requestToken.getAuthenticationURL()).toString());
                td.setTwitterListener(twListener);
                td.show();
            } else {
                Log.e("Twitter", "Error al logearse a twiter");
            }
        }

    }

    /**
     * Receives the redirect URL once the user finishes the login dialog and hands it to
     * checkTwitterState.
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
     * Exchanges the verifier from the redirect URL for an access token and saves it, then always
     * starts sendTwit.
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
        protected Void doInBackground(String... args) {
            Uri uri = Uri.parse(args[0]);
            // Only a redirect starting with the callback prefix is processed; otherwise nothing is
            // stored and sendTwit later returns 0 for lack of tokens.
            if (uri != null && uri.toString().startsWith("oauth://banieros")) {
                String verifier = uri.getQueryParameter("oauth_verifier");

                // Create the twitter4j configuration
                ConfigurationBuilder cb = new ConfigurationBuilder();
                cb.setOAuthConsumerKey(ShareData.TWITTER_CONSUMER_KEY);
                cb.setOAuthConsumerSecret(ShareData.TWITTER_CONSUMER_SECRET);
                Configuration configuration = cb.build();
                Twitter lTwitter = new TwitterFactory(configuration).getInstance();
                AccessToken accessToken = null;

                try {
                    // Uses the requestToken saved by LoginTwitter; the login flag is set only
                    // after the exchange succeeds.
                    accessToken = lTwitter.getOAuthAccessToken(requestToken, verifier);
                    SharedPreferences.Editor e = mSharedPreferences.edit();
                    e.putString("oauth_token", accessToken.getToken());
                    e.putString("oauth_token_secret", accessToken.getTokenSecret());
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
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            if (pDialog != null)
                pDialog.dismiss();
            // Runs even when the exchange failed; sendTwit then finds no tokens, or stale ones,
            // and reports a failure.
            new sendTwit().execute();
        }
    }


    /**
     * Posts the saved tweet text with a screenshot attached, using the stored access token; the
     * result code is only logged.
     */
    class sendTwit extends AsyncTask<Void, Integer, Integer> {
        private ProgressDialog pDialog;

        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage(getString(R.string.loading));
            pDialog.show();
        }

        /**
         * sending new twitter post
         */
        protected Integer doInBackground(Void... arg0) {
            // Order matters: the screenshot is taken first (null gives TWIT_ERROR), then missing
            // tokens give 0, and only then is the status updated. A TwitterException maps to
            // TWIT_REPEAT or TWIT_ERROR.
            Twitter twitter = null;
            try {
                String imgFile = BitmapManager.takeScreenShot(getActivity());
                if (imgFile == null)
                    return TWIT_ERROR;
                ConfigurationBuilder builder = new ConfigurationBuilder();
                builder.setOAuthConsumerKey(ShareData.TWITTER_CONSUMER_KEY);
                builder.setOAuthConsumerSecret(ShareData.TWITTER_CONSUMER_SECRET);
                String oAuthToken = mSharedPreferences.getString("oauth_token", "");
                String oAuthTokenSecret = mSharedPreferences.getString("oauth_token_secret", "");

                // Missing tokens return 0, which onPostExecute treats like any other unmatched
                // failure code.
                if (oAuthToken.equals("") || oAuthTokenSecret.equals(""))
                    return 0;

                AccessToken accessToken = new AccessToken(oAuthToken, oAuthTokenSecret);
                twitter = new TwitterFactory(builder.build()).getInstance(accessToken);


                if (twitter != null) {
                    StatusUpdate statusUpdate = new StatusUpdate(twit);
                    statusUpdate.setMedia(new File(imgFile));
                    twitter4j.Status response = twitter.updateStatus(statusUpdate);
                    Log.d("envio", "> " + response.getText());
                    return TWIT_POSTED;
                } else {
                    Log.d("Twitter Update Error", "twitter == null");
                    return TWIT_ERROR;
                }


            } catch (TwitterException e) {
                if (e.getErrorCode() == TWIT_REPEAT)
                    return TWIT_REPEAT;
                else
                    return TWIT_ERROR;
            }
        }


        /**
         * After completing background task Dismiss the progress dialog *
         */
        protected void onPostExecute(Integer error_code) {
            // Dismisses the progress dialog and logs the outcome for each result code; codes other
            // than posted or repeat, such as 0, take the failure branch.
            if (pDialog != null) {
                pDialog.dismiss();
            }

            Log.e("Twitter", "Error al logearse a twiter");
            if (error_code == TWIT_ERROR) {
                Log.e("Twitter", "El twit no pudo ser posteado");
            } else if (error_code == TWIT_POSTED) {
                Log.e("Twitter", "Twit posteado!");
            } else if (error_code == TWIT_REPEAT) {
                Log.e("Twitter", "Twit repetido!");
            } else {
                Log.e("Twitter", "El twit no pudo ser posteado");
            }
        }

    }

    /**
     * Opens the team detail screen for whichever team container was tapped; clicks on any other
     * view are ignored.
     */
    @Override
    public void onClick(View v) {
        Team team = new Team();
        switch (v.getId()) {
            case R.id.container_team_a: {
                team.setTeamId(getMatch().getTeam_a_id());
                team.setTeamName(getMatch().getTeam_a());
                Intent intent = new Intent(getActivity(), TeamDetailActivityV2.class);
                // The Team object goes under the "teamName" key and "searchTeam" is set to true;
                // both branches build the intent the same way.
                intent.putExtra("teamName", team);
                intent.putExtra("searchTeam", true);
                getActivity().startActivity(intent);
                break;
            }
            case R.id.container_team_b: {
                team.setTeamId(getMatch().getTeam_b_id());
                team.setTeamName(getMatch().getTeam_b());
                Intent intent = new Intent(getActivity(), TeamDetailActivityV2.class);
                intent.putExtra("teamName", team);
                intent.putExtra("searchTeam", true);
                getActivity().startActivity(intent);
                break;
            }
        }
    }


    /**
     * Crest load listener for team A; only onLoadingComplete adds behaviour, and the other
     * overrides just call super.
     */
    SimpleImageLoadingListener loaderA = new SimpleImageLoadingListener() {

        public void onLoadingStarted(String imageUri, View view) {
            super.onLoadingStarted(imageUri, view);
        }

        public void onLoadingCancelled(String imageUri, View view) {
            super.onLoadingCancelled(imageUri, view);
        }

        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            super.onLoadingFailed(imageUri, view, failReason);
        }

        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // Fades the image in over 500 ms only when this URL has not been shown before,
                // then records it so later loads appear at once.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    };

    /**
     * Crest load listener for team B, identical to loaderA and sharing the same displayedImages
     * list.
     */
    SimpleImageLoadingListener loaderB = new SimpleImageLoadingListener() {

        public void onLoadingStarted(String imageUri, View view) {
            super.onLoadingStarted(imageUri, view);
        }

        public void onLoadingCancelled(String imageUri, View view) {
            super.onLoadingCancelled(imageUri, view);
        }

        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            super.onLoadingFailed(imageUri, view, failReason);
        }

        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    };


}
