/*
 * Shows one news item's full image in a detail screen and lets the user share it through Facebook,
 * Twitter, email or WhatsApp. onCreate wires the views and image loader, reads the News extra and
 * starts loading its full image. The share button opens a chooser dialog. Twitter first goes
 * through an editable text dialog. It then posts at once with tokens kept in shared preferences,
 * or runs the OAuth flow: LoginTwitter fetches a request token, TwitterDialog hands the callback
 * URL to twListener, checkTwitterState stores the access token, and sendTwit posts. The request
 * token and the tweet text sit in activity fields shared by these asynchronous steps.
 */
package com.zalvonor.fan10;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvonor.fan10.entities.News;
import com.zalvonor.fan10.share.ManagerFacebook;
import com.zalvonor.fan10.share.ShareData;
import com.zalvonor.fan10.share.TwitterDialog;
import com.zalvonor.fan10.share.TwitterListener;
import com.zalvonor.fan10.utils.AnalyticsManager;
import com.zalvonor.fan10.utils.BitmapManager;
import com.zalvonor.fan10.utils.Log;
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

import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class InstagramDetailActivity extends Activity {

	private ImageView btnCloseInstagram;
	private ImageView ivExportNew;
	private Twitter twitter;
	/**
	 * Set by LoginTwitter on a background thread and read later by checkTwitterState to exchange
	 * the verifier, so it must survive between the two tasks.
	 */
	private RequestToken requestToken;
	/**
	 * Text to post. The accept button writes it before loginToTwitter runs, and sendTwit reads it
	 * on a background thread.
	 */
	private String twit="";

	/**
	 * The item passed in through the intent. setInstagramLayout and every share path dereference
	 * it, so the activity depends on this extra being present.
	 */
	private News mNew;

	public static final String INSTAGRAM_NEW = "mnew";
	private TextView tvInstagram;
	private ImageView ivInstagram;
	private ProgressBar loadingInstagram;
	private SharedPreferences mSharedPreferences;

	/**
	 * Static, so every instance of this activity shares one loader. It is taken from
	 * ResourcesFan10 on the first initViews and reused after that.
	 */
	private static ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * URIs already faded in by this activity instance. A repeat load of the same URI shows without
	 * the animation.
	 */
	private final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_instagram_detail);

		initViews();
		// This preferences file holds the Twitter tokens and the logged-in flag.
		// isTwitterLoggedInAlready and sendTwit read them; checkTwitterState writes them.
		mSharedPreferences = getSharedPreferences("Fan10Preferences", 0);

		Bundle bundle = this.getIntent().getExtras();
		if(bundle.getSerializable(INSTAGRAM_NEW) != null)
			this.mNew = (News) bundle.getSerializable(INSTAGRAM_NEW);

		// Runs whether or not the extra was found, so mNew must have been set above.
		setInstagramLayout();
	}
	

	private void initViews(){

		tvInstagram = (TextView) findViewById(R.id.tvInstagram);
		ivInstagram = (ImageView) findViewById(R.id.ivInstagram);
		btnCloseInstagram = (ImageView) findViewById(R.id.btnCloseInstagram);
		loadingInstagram = (ProgressBar) findViewById(R.id.loadingInstagram);

		// Shows the launcher icon when the URI is empty or loading fails, downsamples by powers of
		// two, and caches the image in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.showImageOnFail(R.drawable.ic_launcher)
				.cacheInMemory()
				.cacheOnDisc()
				.build();

		if(imageLoader == null)
			imageLoader = ResourcesFan10.getInstance(InstagramDetailActivity.this).getImageLoader();

		btnCloseInstagram.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ivExportNew = (ImageView) findViewById(R.id.iv_option_actionbar);
		ivExportNew.setImageResource(R.drawable.ab_share);
		ivExportNew.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				showShareDialog();
			}
		});
		
	}

	private void setInstagramLayout(){
		String imgFull = mNew.getImgFull();
		// Start clears the old bitmap, shows the spinner and hides the text. Cancel, failure and
		// completion each hide the spinner and show the text again.
		imageLoader.displayImage(imgFull, ivInstagram, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				super.onLoadingStarted(imageUri, view);
				ImageView imgView = (ImageView) view;
				imgView.setImageDrawable(null);
				loadingInstagram.setVisibility(View.VISIBLE);
				tvInstagram.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				super.onLoadingCancelled(imageUri, view);
				loadingInstagram.setVisibility(View.INVISIBLE);
				tvInstagram.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
				loadingInstagram.setVisibility(View.INVISIBLE);
				tvInstagram.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				loadingInstagram.setVisibility(View.INVISIBLE);
				tvInstagram.setVisibility(View.VISIBLE);
				if (loadedImage != null) {
					ImageView imageView = (ImageView) view;
					// Fades in for 500 ms only the first time a URI completes. For example, a
					// second load of the same image URL appears without animation.
					boolean firstDisplay = !displayedImages.contains(imageUri);
					if (firstDisplay) {
						FadeInBitmapDisplayer.animate(imageView, 500);
						displayedImages.add(imageUri);
					}
				}
			}
		});
	}

	private ProgressDialog dialog;

	/**
	 * Passed to TwitterDialog. finishLogin gets the callback URL and starts checkTwitterState,
	 * which goes on to start sendTwit.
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
	 * The text is prefilled with the share_new string, a space and the item link. For Twitter the
	 * header and accept button are restyled; for Facebook, accept only dismisses the dialog.
	 */
	public void showPublishDialog(final boolean isFacebook){
		final Dialog alert = new Dialog(InstagramDetailActivity.this,
				R.style.CustomDialogTheme);
		alert.setContentView(R.layout.dialog_publish_social);

		final EditText etText = (EditText) alert.findViewById(R.id.etText);
		TextView btnAccept = (TextView) alert.findViewById(R.id.btnAccept);
		TextView btnCancel = (TextView) alert.findViewById(R.id.btnCancel);

		TextView containerHeader = (TextView) alert.findViewById(R.id.container_header);

		if (!isFacebook) {
			containerHeader.setText(R.string.twitter);
			containerHeader.setBackgroundColor(getResources().getColor(R.color.blue_twitter));
			btnAccept.setBackgroundResource(R.drawable.rounded_square_blue_twitter);
		}

		etText.setText(getResources().getString(R.string.share_new)
				+ " " + mNew.getLink());

		btnAccept.setOnClickListener(new OnClickListener() { 			
			@Override
			public void onClick(View v) {
				// Empty text leaves the dialog open and does nothing.
				if(!etText.getText().toString().isEmpty()) {

					if(!isFacebook) {
						// Stored before loginToTwitter because the asynchronous tasks read twit
						// later, once the dialog is gone.
						twit = etText.getText().toString();
						loginToTwitter();
					}

					alert.dismiss();
				}				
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
	 * Each icon dismisses this dialog and starts one share route. Twitter goes on to the publish
	 * dialog; the others share at once.
	 */
	private void showShareDialog() {
		final Dialog alert = new Dialog(InstagramDetailActivity.this,
				R.style.CustomDialogTheme);
		alert.setContentView(R.layout.dialog_share);
		
		ImageView ivFacebook 	= (ImageView)alert.findViewById(R.id.iv_facebook); 
		ImageView ivTwitter 	= (ImageView)alert.findViewById(R.id.iv_twitter); 
		ImageView ivMail 		= (ImageView)alert.findViewById(R.id.iv_mail); 
		ImageView ivWhatsapp 	= (ImageView)alert.findViewById(R.id.iv_whatsapp); 
		
		ivFacebook.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Facebook skips the publish dialog. The share_new string goes as the last text
				// argument, and the news link is passed separately inside postFacebook.
				postFacebook(getResources().getString(R.string.share_new));
				alert.dismiss();
			}
		});
		ivTwitter.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				showPublishDialog(false);
				alert.dismiss();
			}
		});
		ivMail.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				alert.dismiss();
				shareMail();
			}
		});
		ivWhatsapp.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				alert.dismiss();
				boolean installed = isPackageInstalled("com.whatsapp", InstagramDetailActivity.this);  

				if(installed) {							
					// A screenshot of the activity is what gets shared. A null path ends the
					// action silently, with no toast.
					String path = BitmapManager.takeScreenShot(InstagramDetailActivity.this); 
					if (path == null)
						return;

					// An ACTION_SEND of the PNG, limited to the WhatsApp package and wrapped in a
					// chooser.
					Intent waIntent = new Intent(Intent.ACTION_SEND);
					waIntent.setType("image/png");
					waIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
					waIntent.setPackage("com.whatsapp");
					startActivity(Intent.createChooser(waIntent, "Share with"));

					// Analytics errors are caught so they cannot interrupt the share that has
					// already started.
					try {
						AnalyticsManager.sendUserCommentOnSocialNetwork(InstagramDetailActivity.this,
								mNew.getText(), "", "", 
								mNew.getAuthor(), "whatsapp", 
								"RedSocial", "whatsapp", "");
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {							
					Toast.makeText(InstagramDetailActivity.this, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		alert.show();
	}
	
	/**
	 * Publishes through ManagerFacebook. The listener reports the result with a toast and sends
	 * analytics only on success.
	 */
	private void postFacebook(String link) {
		OnPublishListener listener = new OnPublishListener() {
			@Override
			public void onComplete(String arg0) {
				super.onComplete(arg0);

				if(dialog!=null)
					dialog.dismiss();

				try {
					AnalyticsManager.sendUserCommentOnSocialNetwork(InstagramDetailActivity.this,
							mNew.getText(), "", "", 
							mNew.getAuthor(), "facebook", 
							"Facebook", "facebook", "");
				} catch (Exception e) {
					e.printStackTrace();
				}

				Toast.makeText(InstagramDetailActivity.this, R.string.fb_publish_ok, Toast.LENGTH_SHORT).show();
				Log.i("facebook", "published");
			}

			@Override
			public void onFail(String reason) {
				super.onFail(reason);
				if(dialog!=null)
					dialog.dismiss();
				Log.i("facebook", "published");
				Toast.makeText(InstagramDetailActivity.this, R.string.fb_publish_error, Toast.LENGTH_LONG).show();
			}

			// Exceptions are sent to onFail so they get the same dismissal and error toast as a
			// failure.
			@Override
			public void onException(Throwable throwable) {
				super.onException(throwable);
				onFail("");
			}
		};

		ManagerFacebook mFacebook = new ManagerFacebook(InstagramDetailActivity.this);				
		mFacebook.updateFacebookStatus("", "", mNew.getLink(), link, listener);		

	}

	/**
	 * Returns true when PackageManager can resolve the package, and false on
	 * NameNotFoundException.
	 */
	private boolean isPackageInstalled(String packagename, Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Attaches the full image URL as the stream and also appends it to the body text.
	 */
	private void shareMail() {
		Intent email = new Intent();
		email.setAction(Intent.ACTION_SEND);
		email.putExtra(Intent.EXTRA_STREAM, Uri.parse(mNew.getImgFull()));
		email.putExtra(Intent.EXTRA_SUBJECT, "Fan10");
		email.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_new) + mNew.getImgFull());
		email.setType("image/jpeg");

		try {
			// Analytics runs only after the chooser starts. ActivityNotFoundException is
			// swallowed, so no analytics is sent in that case.
			startActivity(Intent.createChooser(email, getResources().getText(R.string.send_mail)));
			try {
				AnalyticsManager.sendUserCommentOnSocialNetwork(InstagramDetailActivity.this,
						mNew.getText(), "", "", 
						mNew.getAuthor(), "email", "Fan10", 
						"email", "");
			} catch (Exception e) {
				e.printStackTrace();
			}								
		} catch (ActivityNotFoundException ex) {

		}	
	}

	/**
	 * Picks the route from the stored flag: a full login when it is false, otherwise a direct
	 * post. On API 11 and later the tasks use the thread-pool executor.
	 */
	@SuppressLint("NewApi")
	private void loginToTwitter(){

		if(!isTwitterLoggedInAlready()){			

			if(android.os.Build.VERSION.SDK_INT >= 11)
				new LoginTwitter().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				new LoginTwitter().execute();
		}else{			
			if(android.os.Build.VERSION.SDK_INT >= 11)
				new sendTwit().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				new sendTwit().execute();			
		}
	}

	/**
	 * The flag is set only after checkTwitterState exchanges a token without error.
	 */
	private boolean isTwitterLoggedInAlready() {		
		return this.mSharedPreferences.getBoolean("isTwitterLogedIn", false);
	}

	/**
	 * Posts twit with the stored tokens and returns a result code for onPostExecute. TWIT_REPEAT
	 * serves both as a result code and as the Twitter error code compared in the catch block.
	 */
	class sendTwit extends AsyncTask<Void, Integer, Integer>{

		private ProgressDialog pDialog;

		private static final int TWIT_ERROR = 3;
		private static final int TWIT_POSTED = 2;
		private static final int TWIT_REPEAT = 187; 

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(InstagramDetailActivity.this);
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


				// If either stored token is empty, it returns 0 without any network call.
				// onPostExecute then falls through to its last branch.
				if(!access_token.equals("") && !access_token_secret.equals("")){

					AccessToken accessToken = new AccessToken(access_token, access_token_secret);
					Twitter twitter = new TwitterFactory(builder.build()).getInstance(accessToken);

					if(twitter != null){
						//Twit
						twitter4j.Status statusUpdate = twitter.updateStatus(twit);
						Log.d("envio", "> " + statusUpdate.getText());

						return TWIT_POSTED;
					}else{
						Log.d("Twitter Update Error", "twitter == null");						
						return TWIT_ERROR;
					}
				}else{
					return 0;
				}						

			} catch (TwitterException e) {				
				// A Twitter error code equal to TWIT_REPEAT is passed on as is; any other
				// TwitterException becomes TWIT_ERROR.
				if(e.getErrorCode() == TWIT_REPEAT)
					return TWIT_REPEAT;
				return TWIT_ERROR;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {


			if(pDialog != null)
				pDialog.dismiss();

			Log.e("Twitter", "Error al logearse a twiter");

			// For example, 2 sends analytics and logs success, 187 logs a repeat, and 3 or 0 log a
			// failure.
			if(result == TWIT_ERROR)
				Log.e("Twitter", "El twit no pudo ser posteado");				
			else if(result == TWIT_POSTED){
				try {
					AnalyticsManager.sendUserCommentOnSocialNetwork(InstagramDetailActivity.this,
							mNew.getText(), "", "", 
							mNew.getAuthor(), "twitter", "FAN10", 
							"twitter", "");
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.e("Twitter", "Twit posteado!");
			}else if(result == TWIT_REPEAT)
				Log.e("Twitter", "Twit repetido!");
			else
				Log.e("Twitter", "El twit no pudo ser posteado");
		}		
	}

	/**
	 * Turns the callback URL from TwitterDialog into a stored access token, then always starts
	 * sendTwit.
	 */
	private class checkTwitterState extends AsyncTask<String, Void, Void>{

		ProgressDialog pDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(InstagramDetailActivity.this);
			pDialog.setMessage("Finalizing ...");
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(String... urls) {				
			Uri uri = Uri.parse(urls[0]);

			// A URL without the callback prefix skips the exchange. sendTwit still runs and
			// returns 0 if no tokens are stored.
			if (uri != null && uri.toString().startsWith("oauth://banieros")) {									
				String verifier = uri.getQueryParameter("oauth_verifier");

				ConfigurationBuilder builder = new ConfigurationBuilder();
				builder.setOAuthConsumerKey(ShareData.TWITTER_CONSUMER_KEY);
				builder.setOAuthConsumerSecret(ShareData.TWITTER_CONSUMER_SECRET);

				Configuration configuration = builder.build();
				TwitterFactory factory = new TwitterFactory(configuration);
				Twitter twitter = factory.getInstance();
				try {

					// Uses the requestToken field from LoginTwitter. On any exception the error is
					// logged, and neither the tokens nor the flag are written.
					AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
					Editor e = mSharedPreferences.edit();
					e.putString("oauth_token", accessToken.getToken());
					e.putString("oauth_token_secret", accessToken.getTokenSecret());
					e.putBoolean("isTwitterLogedIn", true);
					// commit writes synchronously, so the tokens are stored before onPostExecute
					// starts sendTwit.
					e.commit();
					Log.i("Twitter OAuth Token", "> obtained");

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

			// Uses the default execute on every API level, unlike loginToTwitter.
			new sendTwit().execute();
		}

	}

	/**
	 * Asks Twitter for a request token in the background, then opens the authentication dialog on
	 * the UI thread.
	 */
	class LoginTwitter extends AsyncTask<Void, Void,Void>{

		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(InstagramDetailActivity.this);
			pDialog.setCancelable(false);
			pDialog.setMessage(getString(R.string.loading));
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			ConfigurationBuilder builder = new ConfigurationBuilder();
			builder.setOAuthConsumerKey(ShareData.TWITTER_CONSUMER_KEY);
			builder.setOAuthConsumerSecret(ShareData.TWITTER_CONSUMER_SECRET);

			Configuration configuration = builder.build();
			TwitterFactory factory = new TwitterFactory(configuration);
			// Assigns the activity-level twitter field, not a local variable.
			twitter = factory.getInstance();

			try {
				// The callback passed here must match the prefix checked in checkTwitterState. If
				// this call fails, requestToken stays null.
				requestToken = null;
				requestToken = twitter.getOAuthRequestToken("oauth://banieros");
			} catch (TwitterException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if(pDialog != null)
				pDialog.dismiss();

			// With no token, no dialog opens and only a log entry is written, so the share ends
			// there.
			if(requestToken != null){
				// Loads the token's authentication URL in TwitterDialog with twListener attached,
				// so the callback comes back through finishLogin.
				TwitterDialog dialog = new TwitterDialog(InstagramDetailActivity.this,Uri.parse(requestToken.getAuthenticationURL()).toString());
				dialog.setTwitterListener(twListener);
				dialog.show();
			}else{
				Log.e("Twitter", "Error al logearse a twiter");
			}
		}

	}
}
