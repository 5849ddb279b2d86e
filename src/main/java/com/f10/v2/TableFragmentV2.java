/*
 * Shows a league standings table loaded from a web service and lets the user share a screenshot of
 * it by Facebook, Twitter, mail or WhatsApp. On every resume, getFinalList shows a progress dialog
 * and asks ConnectionsWSFan10 for standings; hrStandings dismisses that dialog, parses the JSON
 * into standingMatchs, and initMatchList lists the rows in rank order. Sharing runs from
 * showShareDialog to showPublishDialog, then to postFacebook or loginToTwitter. The Twitter path
 * chains LoginTwitter, a TwitterDialog callback, checkTwitterState and sendTwit, passing
 * requestToken, screenPath, twit and the saved tokens through fields and preferences. The dialog
 * field holds whichever progress dialog the load or the Facebook post last opened.
 */
package com.f10.v2;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvonor.fan10.R;
import com.zalvonor.fan10.data.ConnectionsWSFan10;
import com.zalvonor.fan10.data.ManagerConnection;
import com.zalvonor.fan10.data.ManagerConnection.ConnectionResponse;
import com.zalvonor.fan10.entities.MatchObject;
import com.zalvonor.fan10.entities.Standing;
import com.zalvonor.fan10.entities.Team;
import com.zalvonor.fan10.fragment.Fan10StartBaseFragment;
import com.zalvonor.fan10.item.ItemStanding;
import com.zalvonor.fan10.share.ManagerFacebook;
import com.zalvonor.fan10.share.ShareData;
import com.zalvonor.fan10.share.TwitterDialog;
import com.zalvonor.fan10.share.TwitterListener;
import com.zalvonor.fan10.utils.AlertClass;
import com.zalvonor.fan10.utils.BitmapManager;
import com.zalvonor.fan10.utils.JSONParser;
import com.zalvonor.fan10.utils.Log;
import com.zalvonor.fan10.utils.LogEvent;
import com.sromku.simple.fb.listeners.OnPublishListener;
import com.utilities.adapter.AdapterGeneric;
import com.utilities.adapter.Item;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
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

public class TableFragmentV2 extends Fan10StartBaseFragment implements OnClickListener {

	/**
	 * Inflated once and reused on later onCreateView calls; onDestroyView detaches it from its old
	 * parent so it can be attached again.
	 */
	private View view;
	private ListView lvResult;
	private TextView tvNoResults;
	private LinearLayout containerResult;
	/**
	 * Parsed standings in the order the server sent them. initMatchList sorts a copy, so this list
	 * keeps that order.
	 */
	private List<Standing> standingMatchs;
	/**
	 * Shared by the standings load and the Facebook post. A second show replaces the reference, so
	 * only the newest dialog can be dismissed through it.
	 */
	private ProgressDialog dialog;
	private MatchObject match;
	private SharedPreferences mSharedPreferences;
	private RelativeLayout headerStanding;
	/**
	 * screenPath is set when Accept is pressed in the publish dialog and later read by
	 * postFacebook and sendTwit. twit holds the tweet text until sendTwit runs, which may be after
	 * the login round trip.
	 */
	private String screenPath, twit = "";
	private Twitter twitter;
	/**
	 * Set by LoginTwitter. checkTwitterState needs it to exchange the verifier for an access
	 * token. It stays null if the token request failed.
	 */
	private RequestToken requestToken;
	/**
	 * Sent as a decimal string id to whichever standings call getFinalList makes.
	 */
	public int conbineID;
	/**
	 * Chooses both the endpoint and the reply shape. True means getStandingsLeague and an object
	 * holding a "data" array; false means getStandings and a bare array.
	 */
	public boolean leagueTable = false;

	OnClickListener onClickListenerShare = new OnClickListener() {
		@Override
		public void onClick(View v) {
			showShareDialog();
		}
	};

	OnClickListener onClickListenerSearchTeam = new OnClickListener() {
		@Override
		public void onClick(View arg0) {

			// Opens the team search screen with no extras.
			Intent intent = new Intent(getActivity(), SearchTeamActivityV2.class);
			startActivity(intent);

		}
	};

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		// Fires on every view creation, including when the cached view is reused.
		LogEvent.getInstance(getActivity()).sendEvent("Standings");

		if (view == null) {

			view = inflater.inflate(R.layout.fragment_standing, null);
			initViews();

			// Holds the Twitter tokens and the logged-in flag read by isTwitterLoggedInAlready and
			// sendTwit.
			mSharedPreferences = getActivity().getSharedPreferences("Fan10Preferences", Context.MODE_PRIVATE);
		}

		// Cleared on each view creation, so a match set through setMatch before this point is
		// dropped.
		match = null;

		// The clicked row's Standing (in the sorted order shown); only the team id and name are
		// copied into the Team passed to the detail screen.
		lvResult.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> arg0, final View arg1, final int arg2, final long arg3) {

				Standing standing = (Standing) arg0.getItemAtPosition(arg2);
				Team team = new Team();
				team.setTeamId(standing.getTeamId());
				team.setTeamName(standing.getTeamName());

				final Intent intent = new Intent(getActivity(), TeamDetailActivityV2.class);
				intent.putExtra("teamName", team);
				startActivity(intent);
			}

		});

		return view;
	}

	@Override
	public void onResume() {

		super.onResume();

		// Standings are fetched again on every resume, so coming back from the team detail screen
		// reloads the table.
		goneMsg();
		cancelLoading();
		getFinalList();
		headerStanding.setVisibility(View.VISIBLE);
	}

	private void initMatchList() {

		// A null or empty list falls to the else branch, which shows the no-results text.
		if (standingMatchs != null && !standingMatchs.isEmpty()) {

			tvNoResults.setVisibility(View.GONE);

			final List<Item> lstItems = new ArrayList<Item>();

			// Sort the tables
			final List<Standing> standingsSort = new ArrayList<Standing>();
			for (int i = 0; i < standingMatchs.size(); i++) {
				standingsSort.add(standingMatchs.get(i));
			}

			// Subtracting ranks gives ascending order. For example, ranks 3 and 1 give 2, which is
			// positive, so rank 1 is placed first.
			Collections.sort(standingsSort, new Comparator<Standing>() {

				@Override
				public int compare(Standing lhs, Standing rhs) {
					return lhs.getRank() - rhs.getRank();
				}
			});

			for (int i = 0; i < standingsSort.size(); i++) {

				final ItemStanding item = new ItemStanding();
				item.setData(standingsSort.get(i));
				// The number shown is the server rank, not the row position, so ties or gaps show
				// as received.
				item.setStandingNumber(standingsSort.get(i).getRank());
				lstItems.add(item);
			}

			lvResult.setAdapter(new AdapterGeneric(getActivity(), lstItems));

		} else {

			List<Item> lstItems = new ArrayList<Item>();
			// An empty adapter replaces any previous rows, so an old table does not stay visible
			// next to the no-results text.
			lvResult.setAdapter(new AdapterGeneric(getActivity(), lstItems));
			tvNoResults.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (view != null) {
			// The cached view may still be inside the old container, and a view can have only one
			// parent.
			final ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null)
				parent.removeAllViews();
		}
	}

	private void getFinalList() {

		// With no connection, only an alert is shown. No progress dialog opens and the list is
		// left as it was.
		if (ManagerConnection.checkInternetConnection(getActivity())) {

			// Dismissed in hrStandings, on both success and error.
			dialog = ProgressDialog.show(getActivity(), "", getActivity().getResources().getString(R.string.loading));
			final ConnectionsWSFan10 mConnection = new ConnectionsWSFan10(getActivity());

			Log.i("getFinalList Alex", "leagueTable: " + leagueTable + " " + conbineID);

			// conbineID + "" makes the id string; for example, 42 becomes "42".
			if (leagueTable)
				mConnection.getStandingsLeague(conbineID + "", 99, 1, hrStandings);
			else
				mConnection.getStandings(conbineID + "", hrStandings);

		} else {

			AlertClass.showAlert(getResources().getString(R.string.no_internet), getActivity());
		}

	}

	private void initViews() {

		lvResult = (ListView) view.findViewById(R.id.lvResult);
		containerResult = (LinearLayout) view.findViewById(R.id.containerResult);
		tvNoResults = (TextView) view.findViewById(R.id.tvNoResults);
		headerStanding = (RelativeLayout) view.findViewById(R.id.header_standing);

	}

	/**************** Social ****************/

	private void showPublishDialog(boolean facebook) {

		// A final copy so the Accept listener can read the flag.
		final boolean isFacebook = facebook;
		final Dialog alert = new Dialog(getActivity(), R.style.CustomDialogTheme);
		alert.setContentView(R.layout.dialog_publish_social);

		final EditText etText = (EditText) alert.findViewById(R.id.etText);
		final TextView btnAccept = (TextView) alert.findViewById(R.id.btnAccept);
		final TextView btnCancel = (TextView) alert.findViewById(R.id.btnCancel);
		final TextView containerHeader = (TextView) alert.findViewById(R.id.container_header);

		// The layout's default look serves Facebook; only Twitter gets its own header text, colour
		// and button.
		if (!facebook) {
			containerHeader.setText(R.string.twitter);
			containerHeader.setBackgroundColor(getActivity().getResources().getColor(R.color.blue_twitter));
			btnAccept.setBackgroundResource(R.drawable.rounded_square_blue_twitter);
		}

		etText.setText(getActivity().getString(R.string.share_standings));

		btnAccept.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// If the screenshot fails or the text is empty, the dialog stays open and nothing
				// is sent.
				screenPath = BitmapManager.takeScreenShot(getActivity());
				if (screenPath != null && !etText.getText().toString().isEmpty()) {

					if (isFacebook) {

						// Dismissed by the publish listener's callbacks in postFacebook.
						dialog = ProgressDialog.show(getActivity(), "", getActivity().getResources().getString(
								R.string.loading));
						postFacebook(etText.getText().toString());

					} else {
						// Saved to a field because sendTwit reads it later on a background thread.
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

	private void showShareDialog() {

		final Dialog alert = new Dialog(getActivity(), R.style.CustomDialogTheme);
		alert.setContentView(R.layout.dialog_share);

		final ImageView facebookIcon = (ImageView) alert.findViewById(R.id.iv_facebook);
		final ImageView twitterIcon = (ImageView) alert.findViewById(R.id.iv_twitter);
		final ImageView mailIcon = (ImageView) alert.findViewById(R.id.iv_mail);
		final ImageView whatsappIcon = (ImageView) alert.findViewById(R.id.iv_whatsapp);

		facebookIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each share icon closes the chooser. The two social icons open the publish
				// dialog, with true for Facebook and false for Twitter.
				showPublishDialog(true);
				alert.dismiss();
			}
		});

		twitterIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPublishDialog(false);
				alert.dismiss();
			}
		});

		mailIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chooser is dismissed before the screenshot. If no file is produced, nothing
				// else happens.
				alert.dismiss();
				String path = BitmapManager.takeScreenShot(getActivity());
				if (path != null)
					shareMail(path);
			}
		});

		whatsappIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
				// The image is shared as a PNG file URI, and the intent is limited to that
				// package, so the chooser lists only its targets.
				if (isPackageInstalled("com.whatsapp", getActivity())) {
					String path = BitmapManager.takeScreenShot(getActivity());
					if (path == null)
						return;
					Intent waIntent = new Intent(Intent.ACTION_SEND);
					waIntent.setType("image/png");
					waIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
					waIntent.setPackage("com.whatsapp");
					startActivity(Intent.createChooser(waIntent, "Share with"));
				} else {
					Toast.makeText(getActivity(), "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
				}
			}
		});

		alert.show();

	}

	/**
	 * Checks whether the given package is installed
	 * 
	 * */
	private boolean isPackageInstalled(final String packagename, Context context) {

		// getPackageInfo throws NameNotFoundException for a package that is not installed. That
		// exception is the only thing mapped to false.
		final PackageManager pm = context.getPackageManager();
		try {
			@SuppressWarnings("unused")
			final PackageInfo info = pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (final NameNotFoundException e) {
			return false;
		}
	}

	private void shareMail(String path) {
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("application/image");
		emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		// The chooser title reuses the same share_standings text that prefills the social post.
		startActivity(Intent.createChooser(emailIntent, getString(R.string.share_standings)));
	}

	private void postFacebook(String txt) {

		// If there is no screenshot, only the progress dialog opened by the caller is closed.
		if (screenPath != null) {

			OnPublishListener onPublishListener = new OnPublishListener() {
				@Override
				public void onComplete(String response) {
					super.onComplete(response);

					// Dismisses the progress dialog opened when Accept was pressed.
					if (dialog != null)
						dialog.dismiss();

					Log.i("facebook", "published");
					// The callback may arrive after the fragment has been detached, when there is
					// no activity to show a toast.
					if (isAdded() && getActivity() != null)
						Toast.makeText(getActivity(), R.string.fb_publish_ok, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFail(String reason) {
					super.onFail(reason);

					if (dialog != null)
						dialog.dismiss();

					Log.i("facebook", "error posting on facebook");
					if (isAdded() && getActivity() != null)
						Toast.makeText(getActivity(), R.string.fb_publish_error, Toast.LENGTH_LONG).show();
				}

				@Override
				public void onException(Throwable throwable) {
					super.onException(throwable);
					Log.i("facebook", "error posting on facebook");
					// Sends the failure through onFail with an empty reason, so the dialog is
					// closed and the error toast is shown there.
					onFail("");
				}
			};

			new ManagerFacebook(getActivity()).updateFacebookImage(screenPath, txt, onPublishListener);

		} else {
			if (dialog != null)
				dialog.dismiss();
		}
	}

	/**************** Twitter ****************/

	@SuppressLint("NewApi")
	private void loginToTwitter() {

		// Once the flag is stored, later shares skip the OAuth flow and post directly. On API 11
		// and above, the thread pool executor lets the task run in parallel with other AsyncTasks
		// instead of waiting on the serial default.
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

	private boolean isTwitterLoggedInAlready() {
		// Set to true only by checkTwitterState after a successful token exchange.
		return mSharedPreferences.getBoolean("isTwitterLogedIn", false);
	}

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

		/**
		 * Getting token information
		 * */
		@Override
		protected Void doInBackground(Void... params) {

			ConfigurationBuilder builder = new ConfigurationBuilder();
			builder.setOAuthConsumerKey(ShareData.TWITTER_CONSUMER_KEY);
			builder.setOAuthConsumerSecret(ShareData.TWITTER_CONSUMER_SECRET);

			Configuration configuration = builder.build();
			TwitterFactory factory = new TwitterFactory(configuration);
			// Kept in the field twitter. The request token below carries the app's custom callback
			// scheme, which checkTwitterState matches when login finishes.
			twitter = factory.getInstance();

			try {

				// Reset first so that a failed request leaves null, and onPostExecute logs rather
				// than reusing an older token.
				requestToken = null;
				requestToken = twitter.getOAuthRequestToken("oauth://banieros");

			} catch (TwitterException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Dismiss dialog
			if (pDialog != null) {
				pDialog.dismiss();
			}

			if (requestToken != null) {

				// The dialog loads the authentication URL and reports the outcome to twListener.
				TwitterDialog mDialog = new TwitterDialog(getActivity(), Uri.parse(requestToken.getAuthenticationURL())
						.toString());
				mDialog.setTwitterListener(twListener); // will get callback
														// here
				mDialog.show();

			} else {
				Log.e("Twitter", "Error al logearse a twiter");
			}
		}
	}

	TwitterListener twListener = new TwitterListener() {

		@Override
		public void finishLogin(final String url) {
			// Passes the URL the dialog finished on to checkTwitterState for the token exchange.
			new checkTwitterState().execute(url);
		}

		@Override
		public void errorLogin() {
			Log.i("ERROR LOGIN", "");
		}

	};

	private class checkTwitterState extends AsyncTask<String, Void, Void> {

		ProgressDialog pDialog;

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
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

			/** Save authentication information if it have really token for Access */

			if (uri != null && uri.toString().startsWith("oauth://banieros")) {

				String verifier = uri.getQueryParameter("oauth_verifier");

				ConfigurationBuilder builder = new ConfigurationBuilder();
				builder.setOAuthConsumerKey(ShareData.TWITTER_CONSUMER_KEY);
				builder.setOAuthConsumerSecret(ShareData.TWITTER_CONSUMER_SECRET);
				Configuration configuration = builder.build();

				// A fresh local client; the exchange relies on the field requestToken from
				// LoginTwitter.
				Twitter twitter = new TwitterFactory(configuration).getInstance();

				try {

					AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
					Editor e = mSharedPreferences.edit();

					e.putString("oauth_token", accessToken.getToken());
					e.putString("oauth_token_secret", accessToken.getTokenSecret());
					// Storing the tokens and the flag lets later shares go through loginToTwitter
					// straight to sendTwit.
					e.putBoolean("isTwitterLogedIn", true);
					e.commit();

					Log.i("Twitter OAuth Token", "> stored");

				} catch (Exception e) {
					// On failure nothing is saved, so sendTwit finds empty tokens and returns 0.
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

			// Runs whether or not the exchange succeeded.
			new sendTwit().execute();

		}

	}

	class sendTwit extends AsyncTask<Void, Integer, Integer> {

		/**
		 * TWIT_REPEAT also serves as the error code that doInBackground compares against the
		 * TwitterException, reported as a repeated tweet.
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

		protected Integer doInBackground(Void... args) {

			try {

				ConfigurationBuilder builder = new ConfigurationBuilder();
				builder.setOAuthConsumerKey(ShareData.TWITTER_CONSUMER_KEY);
				builder.setOAuthConsumerSecret(ShareData.TWITTER_CONSUMER_SECRET);

				// Access Token
				String access_token = mSharedPreferences.getString("oauth_token", "");
				// Access Token Secret
				String access_token_secret = mSharedPreferences.getString("oauth_token_secret", "");

				// Missing tokens return 0, which matches none of the named results and falls to
				// the last branch of onPostExecute.
				if (access_token.equals("") || access_token_secret.equals("")) {
					return 0;
				}else{

				AccessToken accessToken = new AccessToken(access_token, access_token_secret);
				Twitter twitter = new TwitterFactory(builder.build()).getInstance(accessToken);

				if (twitter != null) {

					final StatusUpdate status = new StatusUpdate(twit);
					// Attaches the screenshot saved when Accept was pressed.
					status.setMedia(new File(screenPath));

					twitter4j.Status response = twitter.updateStatus(status);
					Log.d("envio", "> " + response.getText());
				} else {
					Log.d("Twitter Update Error", "twitter == null");
					return TWIT_ERROR;
				}
				return TWIT_POSTED;
			}

			}

			catch (TwitterException e) {
				// Any other Twitter error code is reported as TWIT_ERROR.
				if (e.getErrorCode() == TWIT_REPEAT)
					return TWIT_REPEAT;
				else
					return TWIT_ERROR;
			}

		}

		@Override
		protected void onPostExecute(final Integer value) {

			if (pDialog != null) {
				pDialog.dismiss();
			}

			Log.e("Twitter", "Error al logearse a twiter");
			// The result is only logged; the user sees no message for any outcome.
			if (value == TWIT_ERROR) {
				Log.e("Twitter", "El twit no pudo ser posteado");
			} else if (value == TWIT_POSTED) {
				Log.e("Twitter", "Twit posteado!");
			} else if (value == TWIT_REPEAT) {
				Log.e("Twitter", "Twit repetido!");
			} else {
				Log.e("Twitter", "El twit no pudo ser posteado");
			}

		}
	}

	/************** Standing **************/
	ManagerConnection.ConnectionHandlerResponse hrStandings = new ManagerConnection.ConnectionHandlerResponse() {

		@Override
		public void onSuccess(ConnectionResponse response) {
			if (dialog != null)
				dialog.dismiss();

			// Only status 200 is parsed. Any other code shows the no_data alert, but only while
			// the fragment is still attached.
			if (response.getStatusCode() == 200) {
				Log.i("StandingFragment", "Standings OK");
				containerResult.setVisibility(View.VISIBLE);

				JSONArray jsonArray = null;
				try {
					// With leagueTable, the rows sit under "data" in an object; otherwise the body
					// itself is the array.
					if (leagueTable)
						jsonArray = new JSONObject(response.getResponse()).optJSONArray("data");
					else
						jsonArray = new JSONArray(response.getResponse());

					JSONParser jParser = new JSONParser(getActivity());
					// The flag tells the parser which row layout to expect.
					standingMatchs = jParser.parseStandings(jsonArray, leagueTable);
					initMatchList();

				} catch (JSONException e) {
					// On malformed JSON, only a stack trace is printed and the list keeps its
					// previous contents.
					e.printStackTrace();
				}

			} else if (isAdded() && getActivity() != null) {
				AlertClass.showAlert(getResources().getString(R.string.no_data), getActivity());
			}

		}

		@Override
		public void onError(String error) {
			// Closes the loading dialog before the alert, so both are never shown at once.
			if (dialog != null)
				dialog.dismiss();
			if (isAdded() && getActivity() != null)
				AlertClass.showAlert(getResources().getString(R.string.no_data), getActivity());
		}
	};

	/**
	 * Plain accessor pair; onCreateView resets the value to null.
	 */
	public MatchObject getMatch() {
		return match;
	}

	public void setMatch(MatchObject match) {
		this.match = match;
	}

	/**
	 * Required by the implemented OnClickListener interface; clicks routed here do nothing.
	 */
	@Override
	public void onClick(View v) {

	}

}
