/*
 * Lets the user share a news item on Twitter: a button opens a dialog with the news image and an
 * editable text prefilled with a share message and the news link. Accepting stores the text in
 * twit, then posts at once if preferences flag a saved login, or else runs an OAuth flow first.
 * LoginTwitter fetches a request token and opens a TwitterDialog, whose listener hands the
 * redirect URL to checkTwitterState; that task exchanges the verifier for an access token, saves
 * it in preferences and starts sendTwit. sendTwit reads the saved token, attaches the news image
 * when it downloads, posts the status, and on success logs analytics and dismisses the parent
 * dialog. The requestToken field is shared state, so checkTwitterState depends on LoginTwitter
 * having set it earlier.
 */
package com.com.fan10.comentario;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvonor.fan10.R;
import com.zalvonor.fan10.entities.News;
import com.zalvonor.fan10.share.ShareData;
import com.zalvonor.fan10.share.TwitterDialog;
import com.zalvonor.fan10.share.TwitterListener;
import com.zalvonor.fan10.utils.AnalyticsManager;
import com.zalvonor.fan10.utils.Log;
import com.zalvonor.fan10.utils.ResourcesFan10;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Keeps the typed text, request token and dialogs in fields because the async tasks run later and
 * read them from there rather than taking them as parameters.
 */
public class TwitterComentario implements IComentario{
	private Context context;
	private SharedPreferences mSharedPreferences;
	private News mNew;
	private View boton;
	private Twitter twitter;
	private RequestToken requestToken;
	private Dialog alertParent;
	/**
	 * Set from the dialog text on accept, before any task starts, so both the direct path and the
	 * login path post the same text.
	 */
	private String twit = "";
	/**
	 * URIs whose image has already finished loading in this instance, so the fade-in runs only the
	 * first time a given URI is shown.
	 */
	private final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
	private DisplayImageOptions options;
	
	/**
	 * Fetched lazily from ResourcesFan10 on the first dialog and reused for later ones.
	 */
	protected ImageLoader imageLoader = null;
	public TwitterComentario(Context context,News mNew,SharedPreferences mSharedPreferences){
		this.context = context;
		this.mNew = mNew;
		this.mSharedPreferences = mSharedPreferences;
	}
	@Override
	public void setAlertParent(Dialog alert){
		this.alertParent = alert;
	}
	public View getBoton() {
		return boton;
	}

	@Override
	public void setBoton(View boton) {
		this.boton = boton;
		this.boton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPublishDialog(false);
			}
		});
	}
	
	/**
	 * With isFacebook true the header and accept button keep their layout styling and accepting
	 * only closes the dialog; with false the Twitter styling is applied and accepting starts the
	 * post.
	 */
	public void showPublishDialog(final boolean isFacebook){
		final Dialog alert = new Dialog(context, com.zalvonor.fan10.R.style.CustomDialogTheme);
		alert.setContentView(R.layout.dialog_publish_social);
		
		final EditText etText = (EditText) alert.findViewById(R.id.etText);
		final TextView btnAccept = (TextView) alert.findViewById(R.id.btnAccept);
		final TextView btnCancel = (TextView) alert.findViewById(R.id.btnCancel);
		
		TextView containerHeader = (TextView) alert.findViewById(R.id.container_header);
		final ImageView ivNews = (ImageView) alert.findViewById(R.id.ivNews);

		
		// Rebuilt on every dialog; where a setter is called twice, the later call is the one that
		// reaches the built options, so the grass background shows while loading, for an empty URI
		// and on failure.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(io.vov.vitamio.R.drawable.ic_launcher)
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.showImageOnFail(io.vov.vitamio.R.drawable.ic_launcher)
		.showImageForEmptyUri(R.drawable.background_grass)
		.showImageOnLoading(R.drawable.background_grass)
		.showImageOnFail(R.drawable.background_grass)
		.cacheInMemory()
		.build();
		
		if(!isFacebook){
			containerHeader.setText(R.string.twitter);
			containerHeader.setBackgroundColor(context.getResources().getColor(R.color.blue_twitter));
			btnAccept.setBackgroundResource(R.drawable.rounded_square_blue_twitter);
		}
		// Any exception from image loading is only printed, so the dialog still opens with its
		// text and buttons.
		try
		{
			if (imageLoader == null)
				imageLoader =  ResourcesFan10.getInstance(context).getImageLoader();
			String urlImage = mNew.getImage();
			Log.e("TwitterComentario", urlImage);
			
			if(urlImage != null){
				imageLoader.displayImage(urlImage, ivNews, options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						super.onLoadingStarted(imageUri, view);
						((ImageView) view).setImageDrawable(null);

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						super.onLoadingCancelled(imageUri, view);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
						Log.e(TwitterComentario.class.getSimpleName(), "Fail"+ imageUri + " " + failReason.getType());
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						if (loadedImage != null) {
							ImageView imageView = (ImageView) view;
							// For example, the first completed load of a URI fades in over 500 ms
							// and records it; a second dialog for the same news shows the bitmap
							// without animating.
							boolean firstDisplay = !displayedImages.contains(imageUri);
							if (firstDisplay) {
								FadeInBitmapDisplayer.animate(imageView, 500);
								displayedImages.add(imageUri);
							}
						}
					}
				});
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		// The text is the share_new string, one space, then the news link.
		etText.setText(context.getResources().getString(R.string.share_new) + " " + mNew.getLink());

		btnAccept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = etText.getText().toString();
				// Empty text leaves the dialog open and nothing is posted.
				if(!text.isEmpty()){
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
	
	@SuppressLint("NewApi")
	private void loginToTwitter() {
		// Only the stored flag is checked, not whether the saved tokens still work.
		boolean loggin = isTwitterLoggedInAlready(); 
		if (!loggin) {
			// From API 11 AsyncTask runs tasks one at a time by default, so the thread pool
			// executor is chosen there; older versions use plain execute.
			if (Build.VERSION.SDK_INT >= 11)
				new LoginTwitter().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				new LoginTwitter().execute();
		} else if (Build.VERSION.SDK_INT >= 11) {
			new sendTwit().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new sendTwit().execute();
		}
	}
	
	/**
	 * Becomes true only after checkTwitterState saves an access token; nothing in this class sets
	 * it back to false.
	 */
	private boolean isTwitterLoggedInAlready() {
		return mSharedPreferences.getBoolean("isTwitterLogedIn", false);
	}

	/**
     * Function to login twitter
     * */
    class LoginTwitter extends AsyncTask<Void, Void, Void> {
    	ProgressDialog pDialog;
    	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Not cancelable, so the user cannot dismiss it while the request token is being
			// fetched.
			pDialog = new ProgressDialog(context);
			pDialog.setCancelable(false);
			pDialog.setMessage(context.getString(R.string.loading));
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
            configurationBuilder.setOAuthConsumerKey(ShareData.TWITTER_CONSUMER_KEY);
            configurationBuilder.setOAuthConsumerSecret(ShareData.TWITTER_CONSUMER_SECRET);
            Configuration configuration = configurationBuilder.build();
 
            TwitterFactory twitterFactory = new TwitterFactory(configuration);
            // Stored in the field, unlike the local instances the later tasks create.
            twitter = twitterFactory.getInstance();
				try {
					// This callback must match the prefix that checkTwitterState accepts. On
					// failure requestToken stays null, so no login dialog opens.
					requestToken = null;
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
				// The dialog loads the authentication URL and reports the redirect, or an error,
				// through twListener.
				TwitterDialog twitterDialog = new TwitterDialog(context,Uri.parse(requestToken.getAuthenticationURL()).toString());
				twitterDialog.setTwitterListener(twListener);
				twitterDialog.show();
			}else{
				Log.e("Twitter", "Error al logearse a twiter");
			}
		}
    }
    
    TwitterListener twListener = new TwitterListener() {
		
		@Override
		public void finishLogin(String url) {
			// The redirect URL goes to checkTwitterState, started with plain execute rather than
			// the thread pool.
			new checkTwitterState().execute(url);
		}

		@Override
		public void errorLogin() {
			Log.i("ERROR LOGIN", "");
		}
	};
    
//:::::::::::::::::::::AL MOMENTO DE SER REDIRIGIDO::::::::::::::::::://
    
    private class checkTwitterState extends AsyncTask<String, Void, Void>{
    	ProgressDialog pDialog;	
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		pDialog = new ProgressDialog(context);
			pDialog.setMessage("Finalizing ...");
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.show();
    	}
    	@Override
    	protected Void doInBackground(String... uri) {
    		Uri twitterUri = Uri.parse(uri[0]);
			// A URL without the callback prefix saves no token, yet onPostExecute still starts
			// sendTwit, which then finds no saved token.
			if (twitterUri == null || !twitterUri.toString().startsWith("oauth://banieros")) { return null; }
			
			// Null when the redirect carries no verifier parameter; the exchange below then fails
			// and is only logged.
			String verifier = twitterUri.getQueryParameter("oauth_verifier");
			
            ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
            configurationBuilder.setOAuthConsumerKey(ShareData.TWITTER_CONSUMER_KEY);
            configurationBuilder.setOAuthConsumerSecret(ShareData.TWITTER_CONSUMER_SECRET);
 
            Configuration configuration = configurationBuilder.build();
            TwitterFactory twitterFactory = new TwitterFactory(configuration);
            // A new local instance, but it uses the request token from the field, so the exchange
            // only works after LoginTwitter has stored one.
            Twitter twitter = twitterFactory.getInstance();
            
            try {
            	AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
            	SharedPreferences.Editor edit = mSharedPreferences.edit();
            	edit.putString("oauth_token", accessToken.getToken());
            	edit.putString("oauth_token_secret", accessToken.getTokenSecret());
                edit.putBoolean("isTwitterLogedIn", true);
                // commit writes synchronously, so the sendTwit started in onPostExecute reads the
                // saved token and secret.
                edit.commit();
                Log.i("Twitter OAuth Token", "> " + accessToken.getToken());
                
			} catch (Exception e) {
				Log.e("Twitter Login Error", "> " + e.getMessage());
			}
			return null;
    	}
    	
    	@Override
    	protected void onPostExecute(Void result) {
    		super.onPostExecute(result);
    		if(pDialog != null){
    			pDialog.dismiss();
    		}
    		// Runs whether or not the exchange succeeded; sendTwit itself checks for saved tokens.
    		new sendTwit().execute();    		
    	}
    }

/**
     * Function to update status
     * */
    class sendTwit extends AsyncTask<Void, Integer, Integer> {
    	private ProgressDialog pDialog;
    	/**
    	 * Compared against the Twitter error code and also returned as the task result, so it must
    	 * stay distinct from TWIT_POSTED and TWIT_ERROR.
    	 */
    	private static final int TWIT_REPEAT = 187;
    	private static final int TWIT_POSTED = 2;
    	private static final int TWIT_ERROR = 3;
    	
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		pDialog = new ProgressDialog(context);
    		pDialog.setMessage(context.getString(R.string.loading));
    		pDialog.show();
    	}
    	
		@Override
		protected Integer doInBackground(Void... arg0) {
			try{
			ConfigurationBuilder builder = new ConfigurationBuilder();
            builder.setOAuthConsumerKey(ShareData.TWITTER_CONSUMER_KEY);
            builder.setOAuthConsumerSecret(ShareData.TWITTER_CONSUMER_SECRET);
           
 
            // Access Token 
            String access_token = mSharedPreferences.getString("oauth_token", "");
            // Access Token Secret
            String access_token_secret = mSharedPreferences.getString("oauth_token_secret", "");
            // Missing tokens return 0, which matches none of the three constants, so onPostExecute
            // reaches its final branch and logs the generic message.
            if(access_token.equals("") || access_token_secret.equals("")){
            	return 0;
            }
            AccessToken accessToken = new AccessToken(access_token, access_token_secret);
            TwitterFactory factory = new TwitterFactory(builder.build());
            Twitter twitter = factory.getInstance(accessToken);
     
                if(twitter != null){
                	// The status text is whatever was in the dialog when the user accepted.
                	StatusUpdate status = new StatusUpdate(twit);

            		String urlImage = mNew.getImage();
            		Log.e("TwitterComentario", urlImage);
                    // If opening or reading the image stream throws IOException, the media is
                    // skipped and the status is posted as text only; the stream is always labelled
                    // as a PNG name.
                    if(urlImage != null){
	            		try{
							URL url = new URL(urlImage);
							URLConnection urlCon = url.openConnection();
							InputStream is = urlCon.getInputStream();
						
							BufferedInputStream bis = new BufferedInputStream(is);
							String nameIcon="image.png";
							status.setMedia(nameIcon, bis);			
	            		} catch (IOException e) {
						}
            		}
            		
                	// This network call is where a TwitterException is raised, caught below and
                	// mapped to a result code.
                	twitter4j.Status statusTwit = twitter.updateStatus(status);
                	Log.d("envio", "> " + statusTwit.getText());

                	return TWIT_POSTED;
                }else{
                	Log.d("Twitter Update Error", "twitter == null");
                	return TWIT_ERROR;
                }
			}
			catch(TwitterException e){
				// Only the one matching error code is reported as a repeat; every other Twitter
				// error becomes TWIT_ERROR.
				if(e.getErrorCode() == TWIT_REPEAT){
					return TWIT_REPEAT;
				}else{
					return TWIT_ERROR;
				}
				
			}
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			if(pDialog != null){
				pDialog.dismiss();
    		}
			// The Integer result is unboxed for these comparisons.
			if(result == TWIT_ERROR){
				Log.e("Twitter", "El twit no pudo ser posteado");
			}else if(result == TWIT_POSTED){
				try {
					AnalyticsManager.sendUserCommentOnSocialNetwork(context, mNew.getText(), "", "", mNew.getAuthor(), "twitter", "category", "twitter", "");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Exceptions from dismissing the parent dialog are swallowed so a successful post
				// never crashes here.
				Log.e("Twitter", "Twit posteado!" +String.valueOf(alertParent));
				try{
					if(alertParent != null){
						alertParent.dismiss();
					}
				} catch(Exception e){}
			} else if(result == TWIT_REPEAT){
				Log.e("Twitter", "Twit repetido!");
			} else {
				Log.e("Twitter", "El twit no pudo ser posteado");
			}
		}
    	
    }

	
	
	
}
