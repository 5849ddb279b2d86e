/*
 * Shows the result of one match and lets the user share a screenshot of it to WhatsApp, Facebook
 * or Twitter. The match must be handed in through setMatch before the view is created.
 * onCreateView inflates the layout once, initViews binds team names, crests and share buttons, and
 * setMatchTime writes the score for the match status. Facebook posts go through ManagerFacebook.
 * Twitter either posts right away with saved tokens (sendTwit) or first runs LoginTwitter,
 * TwitterDialog and checkTwitterState, which share requestToken and save the access token in
 * preferences before the tweet text in twit is sent.
 */
package com.zalvonor.fan10.fragment;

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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvonor.fan10.R;
import com.zalvonor.fan10.data.ConnectionsWSFan10;
import com.zalvonor.fan10.entities.MatchObject;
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
 * Fragmento para ver resultado de un partido
 */
public class ResultMatchFragment extends MatchStatusBaseFragment {

	/**
	 * Imageloader para descargar las imagenes
	 */
	protected static ImageLoader imageLoader;

	/**
	 * DisplayImageOptions
	 */
	private DisplayImageOptions options;

	/**
	 * URIs whose fade-in has already played. It is synchronized because both loading listeners add
	 * to it, so each crest URL animates only on its first completed load in this fragment
	 * instance.
	 */
	private final List<String> displayedImages = Collections
			.synchronizedList(new LinkedList<String>());

	/**
	 * Elementos persistentes del layout;
	 */
	private View view;

	/**
	 * Botones de compartir
	 */
	private ImageView btnFb;
	private ImageView btnTw;
	private ImageView btnWhatsapp;

	/**
	 * Referencia al partido
	 */
	private MatchObject match;

	/**
	 * Progress dialog for a Facebook publish; postFacebook dismisses it when the screenshot fails,
	 * and the publish listener dismisses it on success or failure.
	 */
	private ProgressDialog dialog;

	/**
	 * Preferencias de la app
	 */
	private SharedPreferences mSharedPreferences;

	/**
	 * Twitter
	 */
	private RequestToken requestToken;
	/**
	 * LoginTwitter writes these on its background thread; checkTwitterState later reads
	 * requestToken together with the verifier, so the two tasks share state through the fields
	 * instead of through arguments.
	 */
	private Twitter twitter;

	/**
	 * Text typed in the publish dialog, kept here because sendTwit takes no arguments and may run
	 * only after the multi-step login finishes.
	 */
	private String twit = "";

	/**
	 * Receives the outcome of TwitterDialog: on success the redirect URL goes to checkTwitterState
	 * to finish the OAuth exchange; on error only a log line is written, so nothing gets posted.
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
	 * The layout is inflated only on the first call and reused afterwards; preferences are loaded
	 * on that same pass. If no match was set, the first call returns the bare layout without
	 * binding any views, and a later call, with the view already cached, finishes the activity
	 * instead of writing the score.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogEvent.getInstance(getActivity()).sendEvent("Results");
		/**
		 * Para no levantar el layout por cada flipszn
		 */
		if (view == null) {
			// Inflated with no parent so the container attaches it; the cached view can then be
			// moved to a new container after onDestroyView detaches it.
			view = inflater.inflate(R.layout.match_result, null);
			mSharedPreferences = getActivity().getSharedPreferences(
					"Fan10Preferences", Context.MODE_PRIVATE);

			/**
			 * Si no se recibio partido existe un error y no puedo continuar
			 */
			if (match == null) {
				return view;
			}
			initViews();
		}

		if (match != null) {
			setMatchTime();
		} else {
			getActivity().finish();
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// A view that still has a parent can't be added to another container, so the old parent is
		// emptied (all of its children, not just this view) and the next onCreateView can return
		// the cached view.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeAllViews();
			}
		}
	}

	/**
	 * Statuses 1 and 3 both print the score, with penalties in brackets on each side when either
	 * team has any; only 3 also labels the match full time. Example: goals 1 and 1 with penalties
	 * 4 and 3 gives "(4) 1 - 1 (3)", while penalties 0 and 0 give "1 - 1". Any other status except
	 * 4 resets the score to "- : -".
	 */
	private void setMatchTime() {

		switch (match.getMatchStatus()) {

		case 1:

			String result1;

			if (match.getTeamA_penalties() == 0
					&& match.getTeam_b_penalties() == 0) {
				result1 = match.getTeam_a_goals() + " - "
						+ match.getTeam_b_goals();
			} else {
				result1 = "(" + match.getTeamA_penalties() + ") "
						+ match.getTeam_a_goals() + " - "
						+ match.getTeam_b_goals() + " ("
						+ match.getTeam_b_penalties() + ")";
			}

			tvResult.setText(result1);
			break;

		case 3:

			String result;

			if (match.getTeamA_penalties() == 0
					&& match.getTeam_b_penalties() == 0) {
				result = match.getTeam_a_goals() + " - "
						+ match.getTeam_b_goals();
			} else {
				result = "(" + match.getTeamA_penalties() + ") "
						+ match.getTeam_a_goals() + " - "
						+ match.getTeam_b_goals() + " ("
						+ match.getTeam_b_penalties() + ")";
			}

			tvResult.setText(result);
			tvMatchTime.setText(getResources().getString(
					R.string.match_state_full_time));

			break;

		// Only the status label changes, so tvResult keeps whatever initViews or an earlier call
		// wrote there.
		case 4:
			tvMatchTime.setText(getResources().getString(
					R.string.match_state_postponed));
			break;

		default:
			tvResult.setText("- : -");
			break;
		}
	}

	/**
	 * Milliseconds elapsed since the match date: positive once kickoff has passed and negative
	 * before it. Example: a kickoff 90,000 ms ago returns 90000.
	 */
	private long getTimeRemaining() {
		match.getMatchDate();
		DateTime matchTime = new DateTime(match.getMatchDate().getDate().getTime());

		DateTime now = new DateTime();

		return now.getMillis() - matchTime.getMillis();
	}

	/**
	 * Conmfiguro las vistas una vez recibido los datos del match
	 */
	private void initViews() {

		/**
		 * Recibe el image loader
		 */

		if (imageLoader == null) {
			// The loader is static, so it is fetched once and shared by every instance of this
			// fragment.
			imageLoader = ResourcesFan10.getInstance(getActivity())
					.getImageLoader();
		}

		TextView teamA_t = (TextView) view.findViewById(R.id.tvTeamA);
		TextView teamB_t = (TextView) view.findViewById(R.id.tvTeamB);
		// These three fields are not declared in this class; they are assigned here and used later
		// by setMatchTime.
		tvMatchTime = (TextView) view.findViewById(R.id.tvMatchTime);
		tvResult = (TextView) view.findViewById(R.id.tvResult);
		pvLoading = (ProgressBar) this.view.findViewById(R.id.pv_loading);
		ImageView teamA_i = (ImageView) view.findViewById(R.id.ivTeamA);
		ImageView teamB_i = (ImageView) view.findViewById(R.id.ivTeamB);
		btnFb = (ImageView) view.findViewById(R.id.btnFb);
		btnTw = (ImageView) view.findViewById(R.id.btnTw);
		btnWhatsapp = (ImageView) view.findViewById(R.id.btnWhatsapp);

		/**
		 * Seteo los textos
		 */
		teamA_t.setText(match.getTeam_a());
		teamB_t.setText(match.getTeam_b());
		tvResult.setText("- : -");

		/**
		 * Seteo los imageview
		 */
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory()
				.build();

		// Each crest URL is made by replacing the TEAM_ID placeholder with the team's id; for team
		// id 12, every "TEAM_ID" in the template becomes "12".
		String urlA = ConnectionsWSFan10.URL_IMAGES.replace("TEAM_ID", ""
				+ match.getTeam_a_id());
		String urlB = ConnectionsWSFan10.URL_IMAGES.replace("TEAM_ID", ""
				+ match.getTeam_b_id());

		if (urlA != null) {
			// On failure or an empty URI, options show the launcher icon; loaderA adds only the
			// first-time fade.
			imageLoader.displayImage(urlA, teamA_i, options, loaderA);
		}

		if (urlB != null) {
			imageLoader.displayImage(urlB, teamB_i, options, loaderB);
		}

		/**
		 * Seteo los botones de compartir
		 */
		btnWhatsapp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Sends a screenshot as a PNG stream limited to the WhatsApp package. If the
				// screenshot can't be saved nothing happens, and if the package is missing the
				// user gets a toast.
				if (isPackageInstalled("com.whatsapp", getActivity())) {
					// First create a file name to store the image
					String path = BitmapManager.takeScreenShot(getActivity());
					if (path == null)
						return;

					Intent i = new Intent(Intent.ACTION_SEND);
					i.setType("image/png");

					i.putExtra(Intent.EXTRA_STREAM,
							Uri.fromFile(new File(path)));

					i.setPackage("com.whatsapp");
					startActivity(Intent.createChooser(i, "Share with"));

				} else {
					Toast.makeText(getActivity(), "WhatsApp not Installed",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		// Both share buttons open the same publish dialog; the flag picks Facebook (true) or
		// Twitter (false).
		btnFb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPublishDialog(true);
			}
		});

		btnTw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPublishDialog(false);
			}
		});
	}

	/**
	 * Loader de imagees
	 */
	SimpleImageLoadingListener loaderA = new SimpleImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);

		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			super.onLoadingCancelled(imageUri, view);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
		}

		// A crest fades in only the first time its URL completes; a later load of the same URL,
		// for example from the memory cache, shows it with no animation. The other callbacks only
		// defer to the base listener.
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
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

	/**
	 * Behaves the same as loaderA, but for team B's crest. Because both listeners share
	 * displayedImages, if the two teams resolve to the same URL only the first completion
	 * animates.
	 */
	SimpleImageLoadingListener loaderB = new SimpleImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);

		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			super.onLoadingCancelled(imageUri, view);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {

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

	public MatchObject getMatch() {
		return match;
	}

	/**
	 * Must be called before the view is created, because onCreateView reads the match to decide
	 * whether to bind views or finish the activity.
	 */
	public void setMatch(MatchObject match) {
		this.match = match;
	}

	/**
	 * Looks the package up through PackageManager; NameNotFoundException means it is not
	 * installed.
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
	 * Builds a custom dialog prefilled with the share_match string, and recolors the header and
	 * accept button for Twitter. Accept does nothing, and the dialog stays open, while the text is
	 * empty, the fragment is detached or its activity is finishing. Otherwise Facebook shows the
	 * progress dialog and posts, while Twitter stores the text in twit and starts the login or the
	 * post.
	 */
	private void showPublishDialog(final boolean isFacebook) {

		// preparing the alert dialog constructor
		final Dialog alert = new Dialog(getActivity(),
				R.style.CustomDialogTheme);

		alert.setContentView(R.layout.dialog_publish_social);
		final EditText etText = (EditText) alert.findViewById(R.id.etText);
		// The accept button publishes, while the cancel button only closes the dialog.
		final TextView btnAccept = (TextView) alert.findViewById(R.id.btnAccept);
		final TextView btnCancel = (TextView) alert.findViewById(R.id.btnCancel);
		final TextView containerHeader = (TextView) alert
				.findViewById(R.id.container_header);

		if (!isFacebook) {
			containerHeader.setText(R.string.twitter);
			containerHeader.setBackgroundColor(getActivity().getResources()
					.getColor(R.color.blue_twitter));
			btnAccept.setBackgroundResource(R.drawable.rounded_square_blue_twitter);
		}
		etText.setText(getActivity().getString(R.string.share_match));

		btnAccept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isAdded() && getActivity() != null
						&& !getActivity().isFinishing()
						&& !etText.getText().toString().isEmpty()) {
					if (isFacebook) {
						dialog = ProgressDialog.show(getActivity(), "",
								getResources().getString(R.string.loading));
						postFacebook(etText.getText().toString());
					} else {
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

	/**
	 * Takes a screenshot and uploads it with the text through ManagerFacebook. Every exit
	 * dismisses the progress dialog: a failed screenshot returns at once, onComplete and onFail
	 * dismiss it, and onException goes through onFail with an empty reason.
	 */
	private void postFacebook(String text) {
		String path = BitmapManager.takeScreenShot(getActivity());
		if (path == null) {
			if (dialog != null)
				dialog.dismiss();
			return;
		}

		OnPublishListener onPublishListener = new OnPublishListener() {
			@Override
			public void onComplete(String response) {
				super.onComplete(response);

				if (dialog != null)
					dialog.dismiss();
				Log.i("facebook", "published");

				// Shows the toast only while the fragment is attached, since this callback can
				// arrive after it has left its activity.
				if (isAdded() && getActivity() != null) {
					Toast.makeText(getActivity(), R.string.fb_publish_ok,
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFail(String reason) {
				super.onFail(reason);

				if (dialog != null)
					dialog.dismiss();

				Log.i("facebook", "error posting on facebook");

				if (isAdded() && getActivity() != null
						&& !getActivity().isFinishing()) {
					Toast.makeText(getActivity(), R.string.fb_publish_error,
							Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onException(Throwable throwable) {
				super.onException(throwable);
				Log.i("facebook", "error posting on facebook");
				onFail("");
			}
		};
		new ManagerFacebook(getActivity()).updateFacebookImage(path, text,
				onPublishListener);
	}

	/**
	 * The stored isTwitterLogedIn flag decides between the full OAuth flow and posting right away
	 * with saved tokens. From Honeycomb on, plain execute() runs tasks one at a time, so these
	 * tasks go to the thread-pool executor instead.
	 */
	@SuppressLint("NewApi")
	private void loginToTwitter() {
		// Check if already logged in
		if (!isTwitterLoggedInAlready()) {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new LoginTwitter().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new LoginTwitter().execute();
			}

		} else {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new sendTwit().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new sendTwit().execute();
			}
		}

	}

	private boolean isTwitterLoggedInAlready() {
		// return twitter login status from Shared Preferences
		return mSharedPreferences.getBoolean("isTwitterLogedIn", false);
	}

	/**
	 * Builds a client from the consumer key and secret in ShareData and requests a request token
	 * with the callback that checkTwitterState later matches, then opens TwitterDialog on the
	 * token's authentication URL. If the request fails, only an error toast is shown.
	 */
	class LoginTwitter extends AsyncTask<Void, Void, Void> {

		ProgressDialog pDialog;

		/**
		 * Before starting background thread Show Progress Dialog
		 * */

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

			requestToken = null;

			try {
				// Kept in a field because checkTwitterState needs the same request token for the
				// exchange. On failure the field stays null.
				requestToken = twitter
						.getOAuthRequestToken("oauth://banieros");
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
				TwitterDialog twitterDialog = new TwitterDialog(getActivity(),
						Uri.parse(requestToken.getAuthenticationURL())
								.toString());
				twitterDialog.setTwitterListener(twListener);
				twitterDialog.show();
			} else {
				Log.e("Twitter", "Error al logearse a twiter");
				if (isAdded() && getActivity() != null) {
					Toast.makeText(getActivity(), "Twitter login error",
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Ejecuta el login a twitter
	 */

	private class checkTwitterState extends AsyncTask<String, Void, Void> {

		ProgressDialog pDialog;
		private boolean loggedIn = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Finalizing ...");
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.show();
		}

		/**
		 * Only a URL that starts with the callback used in LoginTwitter is handled; any other URL
		 * leaves loggedIn false. The oauth_verifier query parameter and the saved requestToken are
		 * exchanged for an access token, which is stored with the logged-in flag so later shares
		 * skip the login. Any exception is caught and logged and leaves loggedIn false.
		 */
		@Override
		protected Void doInBackground(String... args) {

			Uri uri = Uri.parse(args[0]);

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
					AccessToken accToken = twitter.getOAuthAccessToken(
							requestToken, verifier);

					SharedPreferences.Editor e = mSharedPreferences.edit();

					e.putString("oauth_token", accToken.getToken());
					e.putString("oauth_token_secret",
							accToken.getTokenSecret());
					e.putBoolean("isTwitterLogedIn", true);
					// commit() writes synchronously here on the background thread, before loggedIn
					// is set and sendTwit is started.
					e.commit();
					loggedIn = true;

					Log.i("Twitter OAuth Token", "> received");

				} catch (Exception e) {
					// Check log for login errors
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

			// Posts only when the exchange succeeded; otherwise the user is told the login failed.
			if (loggedIn) {
				new sendTwit().execute();
			} else if (isAdded() && getActivity() != null) {
				Toast.makeText(getActivity(), "Twitter login error",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Clase AsyncTask para enviar twits con imagenes
	 */

	class sendTwit extends AsyncTask<Void, Integer, Integer> {

		/**
		 * Result codes passed from doInBackground to onPostExecute: TWIT_REPEAT equals the Twitter
		 * error code checked in the catch, and 0 means no stored credentials.
		 */
		private static final int TWIT_POSTED = 2;
		private static final int TWIT_ERROR = 3;
		private static final int TWIT_REPEAT = 187;
		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage(getString(R.string.loading));
			pDialog.show();
		}

		/**
		 * The result starts at TWIT_ERROR and becomes TWIT_POSTED only after updateStatus returns.
		 * The tokens saved by checkTwitterState are read back, and if either is empty the task
		 * returns 0 without posting. The screenshot is attached as media to a status holding twit.
		 * A TwitterException with the TWIT_REPEAT code maps to that value, and other Twitter
		 * errors stay TWIT_ERROR.
		 */
		@Override
		protected Integer doInBackground(Void... vs) {
			Integer rtn = TWIT_ERROR;

			try {
				String path = BitmapManager.takeScreenShot(getActivity());
				if (path == null)
					return rtn;

				ConfigurationBuilder builder = new ConfigurationBuilder();
				builder.setOAuthConsumerKey(ShareData.TWITTER_CONSUMER_KEY);
				builder.setOAuthConsumerSecret(ShareData.TWITTER_CONSUMER_SECRET);

				String accessToken = mSharedPreferences.getString(
						"oauth_token", "");
				String accessTokenSecret = mSharedPreferences.getString(
						"oauth_token_secret", "");

				if (!accessToken.equals("") && !accessTokenSecret.equals("")) {
					AccessToken accessToken2 = new AccessToken(accessToken,
							accessTokenSecret);
					Twitter twitter = new TwitterFactory(
							builder.build()).getInstance(accessToken2);

					if (twitter != null) {
						StatusUpdate status;
						status = new StatusUpdate(twit);
						File file = new File(path);
						status.setMedia(file);

						// Update status
						twitter4j.Status response = twitter.updateStatus(status);

						Log.d("envio", "> " + response.getText());
						rtn = TWIT_POSTED;
					} else {
						Log.d("Twitter Update Error", "twitter == null");
					}
				} else {
					// No stored credentials
					rtn = 0;
				}
			} catch (TwitterException e2) {
				if (e2.getErrorCode() == TWIT_REPEAT) {
					rtn = TWIT_REPEAT;
				}
			}
			return rtn;
		}

		/**
		 * Dismisses the progress dialog and only logs the outcome, so the user sees no message for
		 * any code; 0 and TWIT_ERROR end in the same log line.
		 */
		@Override
		protected void onPostExecute(Integer response) {

			if (pDialog != null)
				pDialog.dismiss();

			Log.e("Twitter", "Error al logearse a twiter");

			if (response.intValue() == TWIT_ERROR) {
				Log.e("Twitter", "El twit no pudo ser posteado");
			} else if (response.intValue() == TWIT_POSTED) {
				Log.e("Twitter", "Twit posteado!");
			} else if (response.intValue() == TWIT_REPEAT) {
				Log.e("Twitter", "Twit repetido!");
			} else {
				Log.e("Twitter", "El twit no pudo ser posteado");
			}
		}
	}
}
