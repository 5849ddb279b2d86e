/*
 * Offers four ways to send an invitation. A share to one messaging app and an email share attach
 * the image Glide loaded into ivImage; a Facebook post goes through ManagerFacebook; a tweet uses
 * the text edited in showPublishDialog. getLocalBitmapUri writes that image to a PNG and returns a
 * FileProvider URI; without a loaded bitmap the two attachment shares send nothing. The tweet
 * chains AsyncTasks: LoginTwitter gets a request token and opens TwitterDialog, checkTwitterState
 * exchanges the redirect for an access token saved in shared preferences, and sendTwit posts.
 */
package com.zalvonor.fan10.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvonor.fan10.MainActivity;
import com.zalvonor.fan10.R;
import com.zalvonor.fan10.share.ManagerFacebook;
import com.zalvonor.fan10.share.ShareData;
import com.zalvonor.fan10.share.TwitterDialog;
import com.zalvonor.fan10.share.TwitterListener;
import com.zalvonor.fan10.utils.AnalyticsManager;
import com.zalvonor.fan10.utils.Log;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.f10.v2.SearchTeamActivityV2;
import com.sromku.simple.fb.listeners.OnPublishListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class InviteFragment extends Fan10StartBaseFragment implements View.OnClickListener {
    /**
     * Cached across onCreateView calls, so the layout, its listeners and the image load happen
     * once; onDestroyView detaches it so it can be reused.
     */
    private View view;
    private SharedPreferences mSharedPreferences;
    /**
     * The tweet text taken from the publish dialog; sendTwit reads it later on a background
     * thread.
     */
    private String twit = "";
    private ImageView ivImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (view == null) {
            view = inflater.inflate(R.layout.fragment_invite_friend, null);
            view.findViewById(R.id.invite_contact).setOnClickListener(this);
            view.findViewById(R.id.invite_facebook).setOnClickListener(this);
            view.findViewById(R.id.invite_mail).setOnClickListener(this);
            view.findViewById(R.id.invite_twitter).setOnClickListener(this);
            ivImage = (ImageView) view.findViewById(R.id.ivResult);

            Glide.with(view.getContext())
                    .load("http://www.sportsapp.example/img/Fan10Video.png")
                    .into(ivImage);
        }
        // Re-read on every onCreateView. It holds the stored Twitter tokens and the logged-in flag
        // used by the tweet tasks.
        mSharedPreferences = getActivity().getSharedPreferences("Fan10Preferences", Activity.MODE_PRIVATE);
        return view;
    }

    View.OnClickListener onClickListenerSearchTeam = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), SearchTeamActivityV2.class);
            startActivity(intent);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registers this fragment as MainActivity's current content before the action bar is
        // configured.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).content = this;
        }
        cancelLoading();
        configActionBar();
        goneMsg();
        // Analytics failures are only logged, so they never block showing the screen.
        try {
            AnalyticsManager.sendQueriesByContent(getActivity(), "Invita amigos", "", "", "");
        } catch (Exception e) {
            Log.e("NewsFragments", e.getMessage());
        }
    }

    private void configActionBar() {
        setTitleHeader(R.string.invite_section);
        setMenuButton(R.drawable.ab_menu, null);
        // Transparent icons with null listeners blank out both option slots for this section.
        setOption(android.R.color.transparent, null);
        setOption2(android.R.color.transparent, null);
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).actionBar.setBackgroundResource(R.color.orange_action_bar);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.invite_contact:
                inviteSMS();
                break;
            case R.id.invite_facebook:
                postFacebook();
                break;
            case R.id.invite_mail:
                inviteMail();
                break;
            case R.id.invite_twitter:
                // false selects the Twitter styling in the dialog and, on accept, the Twitter
                // login and post path.
                showPublishDialog(false);
                break;

            default:
                break;
        }
    }

    /**
     * Builds a custom dialog pre-filled with the invitation text. Accept with text stores it in
     * twit and starts loginToTwitter when isFacebook is false, then dismisses; empty text keeps
     * the dialog open. When isFacebook is true, accept only dismisses.
     */
    public void showPublishDialog(boolean fb) {
        final boolean isFacebook = fb;
        final Dialog alert = new Dialog(getActivity(), R.style.CustomDialogTheme);
        alert.setContentView(R.layout.dialog_publish_social);
        final EditText etText = (EditText) alert.findViewById(R.id.etText);
        TextView btnAccept = (TextView) alert.findViewById(R.id.btnAccept);
        TextView btnCancel = (TextView) alert.findViewById(R.id.btnCancel);
        TextView header = (TextView) alert.findViewById(R.id.container_header);
        if (!isFacebook) {
            header.setText(R.string.twitter);
            header.setBackgroundColor(getActivity().getResources().getColor(R.color.blue_twitter));
            btnAccept.setBackgroundResource(R.drawable.rounded_square_blue_twitter);

        }

        etText.setText(getActivity().getString(R.string.mail_body));
        btnAccept.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With empty text accept does nothing, so the dialog stays open until the user
                // enters text or cancels.
                if (!etText.getText().toString().isEmpty()) {
                    if (!isFacebook) {
                        twit = etText.getText().toString();
                        loginToTwitter();
                    }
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached view is still attached to its old container; removing it lets the next
        // onCreateView return it inside a new container.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeAllViews();
        }
    }

    /**
     * Set by LoginTwitter and read by checkTwitterState, so it must survive between the two tasks
     * for the access-token exchange to work.
     */
    private RequestToken requestToken;
    private Twitter twitter;

    /**
     * Only a GlideBitmapDrawable yields a URI. If the image has not finished loading, or any other
     * drawable is shown, this returns null; an IOException also leaves the result null. Each call
     * writes a new timestamped PNG in the app's external pictures folder.
     */
    public Uri getLocalBitmapUri(ImageView imageView) {

        Log.e("InvateFragment", "-1" + imageView);
        Drawable drawable = imageView.getDrawable();
        Log.e("InvateFragment", "0" + drawable);

        Bitmap bmp = null;
        Uri bmpUri = null;
        if (drawable instanceof GlideBitmapDrawable) {
            GlideBitmapDrawable glide = (GlideBitmapDrawable) imageView.getDrawable();
            bmp = glide.getBitmap();
            Log.e("InvateFragment", "1");
            try {
                File file = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                        "share_image_" + System.currentTimeMillis() + ".png");
                Log.e("InvateFragment", "2");

                FileOutputStream out = new FileOutputStream(file);
                // The quality argument has no effect for PNG, which is lossless.
                bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.close();

                Log.e("InvateFragment", "3");
                // The authority is the package name plus a fixed suffix; getUriForFile throws
                // unless a FileProvider is declared with exactly that authority.
                bmpUri = FileProvider.getUriForFile(
                        getActivity(),
                        getActivity().getApplicationContext().getPackageName() + ".com.zalvonor.fan10.provider",
                        file);

            } catch (IOException e) {
                e.printStackTrace();
                Log.e("InvateFragment", e.getMessage());
            }
            return bmpUri;
        } else {
            return null;
        }
    }

    /**
     * Shares the image and invitation text with one messaging app only. When that app is missing a
     * toast reports it; when the image URI is null nothing is sent, yet the analytics event is
     * still recorded.
     */
    private void inviteSMS() {
        Uri uri = getLocalBitmapUri(ivImage);

        if (uri != null) {

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            // Setting the package sends the intent straight to that app with no chooser, which is
            // why ActivityNotFoundException is caught.
            shareIntent.setPackage("com.whatsapp");
            shareIntent.putExtra(Intent.EXTRA_TEXT, getActivity().getResources().getString(R.string.mail_body));
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            try {
                getActivity().startActivity(shareIntent);
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(getActivity(), "Whatsapp no esta instalado.", Toast.LENGTH_SHORT).show();
            }
        }

        try {
            AnalyticsManager.sendUserShareApp(getActivity(), "MSN", "INVITA", "INVITAR");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unlike inviteSMS, it uses a chooser and records analytics only when an image URI exists; a
     * missing handler is silently ignored.
     */
    private void inviteMail() {
        Uri uri = getLocalBitmapUri(ivImage);

        if (uri != null) {
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("image/png");
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Fan10");
            emailIntent.putExtra(Intent.EXTRA_TEXT, getActivity().getResources().getString(R.string.mail_body));
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
            try {
                startActivity(Intent.createChooser(emailIntent, getString(R.string.send_mail)));
            } catch (android.content.ActivityNotFoundException ex) {
            }
            try {
                AnalyticsManager.sendUserShareApp(getActivity(), "MAIL", "INVITA", "INVITAR");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private ProgressDialog dialog;

    /**
     * Posts the invitation link, name and description through ManagerFacebook. The analytics event
     * is sent right after the request is made, before any outcome is known.
     */
    private void postFacebook() {

        OnPublishListener onPublishListener = new OnPublishListener() {
            @Override
            public void onComplete(String arg0) {
                super.onComplete(arg0);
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
                Toast.makeText(getActivity(), R.string.fb_publish_error, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onException(Throwable throwable) {
                super.onException(throwable);
                Log.i("facebook", "error posting on facebook");
                // Routes exceptions through onFail with an empty reason, so dialog dismissal and
                // the error toast stay in one place.
                onFail("");
            }
        };

        new ManagerFacebook(getActivity()).updateFacebookStatus("", getString(R.string.app_name), getString(R.string.invite_url), getString(R.string.description_invite_facebook), onPublishListener);
        try {
            AnalyticsManager.sendUserShareApp(getActivity(), "FACEBOOK", "INVITA", "INVITAR");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Logs in first if the preference flag is unset, otherwise posts at once. On API 11 and up the
     * tasks run on the thread pool rather than the serial executor. Analytics is recorded on every
     * attempt.
     */
    @SuppressLint("NewApi")
    private void loginToTwitter() {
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
        try {
            AnalyticsManager.sendUserShareApp(getActivity(), "TWITTER", "INVITA", "INVITAR");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The flag is written only by checkTwitterState after a successful token exchange, so it stays
     * false until the first complete login.
     */
    private boolean isTwitterLoggedInAlready() {
        return mSharedPreferences.getBoolean("isTwitterLogedIn", false);
    }

    /**
     * Step one of the tweet flow: fetches a request token on a background thread, then shows the
     * authentication page in TwitterDialog with twListener as its callback.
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

            try {
                // Reset first, so a failed request leaves null rather than an older token, and
                // onPostExecute then logs instead of opening the dialog.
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
            // The dialog needs a live activity, so if the fragment was detached while the token
            // was being fetched the flow stops here.
            if (getActivity() == null) {
                return;
            }
            if (requestToken != null) {
                TwitterDialog dialog = new TwitterDialog(getActivity(), Uri.parse(requestToken.getAuthenticationURL()).toString());
                dialog.setTwitterListener(twListener);
                dialog.show();
            } else {
                Log.e("Twitter", "Error al logearse a twiter");
            }
        }
    }

    TwitterListener twListener = new TwitterListener() {
        @Override
        public void finishLogin(String url) {
            // Receives the redirect URL from TwitterDialog and hands it to checkTwitterState for
            // the token exchange.
            new checkTwitterState().execute(url);
        }

        @Override
        public void errorLogin() {
            Log.i("ERROR LOGIN", "");
        }
    };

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
            // Only a redirect that starts with the callback passed to getOAuthRequestToken is
            // handled. Any other URL saves nothing, and onPostExecute still starts sendTwit, which
            // then returns 0 because no tokens are stored.
            if (uri != null && uri.toString().startsWith("oauth://banieros")) {
                String verifier = uri.getQueryParameter("oauth_verifier");
                ConfigurationBuilder builder = new ConfigurationBuilder();
                builder.setOAuthConsumerKey(ShareData.TWITTER_CONSUMER_KEY);
                builder.setOAuthConsumerSecret(ShareData.TWITTER_CONSUMER_SECRET);
                Configuration configuration = builder.build();

                TwitterFactory factory = new TwitterFactory(configuration);
                Twitter twitterInstance = factory.getInstance();
                try {
                    // Needs the same requestToken that LoginTwitter obtained, paired with the
                    // verifier from the redirect query.
                    AccessToken accessToken = twitterInstance.getOAuthAccessToken(requestToken, verifier);

                    SharedPreferences.Editor editor = mSharedPreferences.edit();

                    editor.putString("oauth_token", accessToken.getToken());
                    editor.putString("oauth_token_secret", accessToken.getTokenSecret());
                    editor.putBoolean("isTwitterLogedIn", true);
                    // commit writes synchronously, which is acceptable here because doInBackground
                    // runs off the main thread.
                    editor.commit(); // save changes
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
            // Runs whether or not the exchange succeeded; sendTwit decides from the stored tokens.
            new sendTwit().execute();
        }
    }

    /**
     * Posts twit with the stored access token. It returns TWIT_POSTED, TWIT_ERROR, TWIT_REPEAT
     * when Twitter reports that error code, or 0 when no tokens are stored.
     */
    class sendTwit extends AsyncTask<Void, Integer, Integer> {
        private static final int TWIT_POSTED = 2;
        private static final int TWIT_REPEAT = 187;
        private static final int TWIT_ERROR = 3;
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
                ConfigurationBuilder builder = new ConfigurationBuilder();
                builder.setOAuthConsumerKey(ShareData.TWITTER_CONSUMER_KEY);
                builder.setOAuthConsumerSecret(ShareData.TWITTER_CONSUMER_SECRET);

                // Access Token
                String access_token = mSharedPreferences.getString("oauth_token", "");

                // Access Token Secret
                String access_token_secret = mSharedPreferences.getString("oauth_token_secret", "");

                // If either stored value is empty the task returns 0, which onPostExecute handles
                // in its final else branch.
                if (!access_token.equals("") && !access_token_secret.equals("")) {
                    AccessToken accessToken = new AccessToken(access_token, access_token_secret);
                    // This local instance hides the field of the same name; it is built with the
                    // saved access token instead of a request token.
                    Twitter twitter = new TwitterFactory(builder.build()).getInstance(accessToken);
                    if (twitter != null) {
                        twitter4j.Status status = twitter.updateStatus(twit);
                        Log.d("envio", "> " + status.getText());
                        return TWIT_POSTED;
                    } else {
                        Log.d("Twitter Update Error", "twitter == null");
                        return TWIT_ERROR;
                    }
                } else {
                    return 0;
                }
            } catch (TwitterException e) {
                // Compares Twitter's numeric error code with TWIT_REPEAT; every other Twitter
                // error becomes TWIT_ERROR.
                if (e.getErrorCode() == TWIT_REPEAT) {
                    return TWIT_REPEAT;

                } else {
                    return TWIT_ERROR;

                }
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (pDialog != null)
                pDialog.dismiss();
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

}
