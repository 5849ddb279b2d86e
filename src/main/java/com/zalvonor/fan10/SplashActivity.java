/*
 * Starts the app: it reads a group id from an invite link, initializes ads and tag management,
 * fetches base image URLs and checks the app version with the server. The version reply decides
 * the route: an update alert, joining the invited group through addToGroup and joinGroup, or
 * initApp, which loads the user and opens MainActivity after a delay. isInviteGroup and groupId
 * are set in onCreate before verificaVersion is called, so the version handler reads settled
 * values. onResume separately starts push registration whenever no registration id is stored.
 */
package com.zalvonor.fan10;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.zalvonor.fan10.data.ConnectionsWSFan10;
import com.zalvonor.fan10.data.ManagerConnection;
import com.zalvonor.fan10.notifications.GoogleCloudMessagingUtilities;
import com.zalvonor.fan10.notifications.RegistrationIntentService;
import com.zalvonor.fan10.utils.AlertClass;
import com.zalvonor.fan10.utils.AlertUpdate;
import com.zalvonor.fan10.utils.AnalyticsManager;
import com.zalvonor.fan10.utils.Log;
import com.zalvonor.fan10.utils.UserManager;
import com.google.android.gms.ads.MobileAds;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {

	public static final String USER_MAIL = "userMail";
	public static final String USER_ID = "userId";
	public static final String USER_NAME = "userName";
	public static final String USER_DISPLAY_NAME = "userDisplayName";
	public static final String USER_IMG = "userImageProfile";

	private ProgressDialog progressDialog;
	
	private String CONTAINER_ID = "GTM-XXXXXX";

	/**
	 * En el caso de que entre por medio de un link invite.
	 */
	private boolean isInviteGroup = false;
	/**
	 * Group to join from an invite link. It is read only when isInviteGroup is still true after
	 * parsing.
	 */
	private int groupId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		MobileAds.initialize(getApplicationContext(), "YOUR_ADMOB_APP_ID");
		Intent intent=getIntent();
		Log.e("SplashActivity"," Intent.ACTION_VIEW" + Intent.ACTION_VIEW + ", intent.getAction() = " + intent.getAction());
		// An ACTION_VIEW launch comes from a link whose "id" query parameter is the group to join.
		// A missing, empty or non-numeric id is treated as a normal launch.
		if(Intent.ACTION_VIEW.equals(intent.getAction())) {
			isInviteGroup = true;
			Uri data=intent.getData();
			String id = data.getQueryParameter("id");
			if (id == null || id.isEmpty()) {
				isInviteGroup = false;
			} else {
				try {
					groupId = Integer.parseInt(id);
				} catch (NumberFormatException e) {
					isInviteGroup = false;
				}
			}
		}
		Log.e("SplashActivity", "onCreate1");
		AnalyticsManager.initTagManager(this);
		// The two startup requests don't wait on each other: getURL fills the image base URLs,
		// while verificaVersion, started last, decides where the app goes next.
		getURL();

		// Logs a Base64 SHA-1 digest of each signing certificate of this package. Both exceptions
		// are swallowed, so startup goes on.
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					"com.zalvonor.fan10",
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}

		verificaVersion();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume: whenever Play Services is available and no registration id is
		// stored, the registration service is started again.
		if (GoogleCloudMessagingUtilities.checkPlayServices(this)) {
			String registration =
					GoogleCloudMessagingUtilities.getRegistrationId(getApplicationContext());
			Log.e("SplashActivity", "onResume " + registration+ " FIN" + TextUtils.isEmpty(registration) + "vacio" + isInviteGroup + ".");
			if (TextUtils.isEmpty(registration)) {
				Intent i = new Intent(this, RegistrationIntentService.class);
				startService(i);
				Log.e("SplashActivity","RegistrationIntentService");
			}

		} else {
			Log.i("TAG", "No valid Google Play Services APK found.");
		}

		Log.i("Splash","enviando datos analytics");

	}

	/**
	 * A stored non-empty user id lets the user join at once. Otherwise the invite is dropped and
	 * the normal start runs.
	 */
	private void addToGroup(){
		Log.i("SplashActivity", "isAddGroup");
		SharedPreferences sharedPreferences =
				getSharedPreferences("Fan10Preferences", Context.MODE_PRIVATE);
		if(sharedPreferences.getString("userId", "")!=null&&!sharedPreferences.getString("userId", "").equals("")){
			joinGroup(sharedPreferences.getString("userId", ""));
		}else{
			initApp();
		}
	}
	private void joinGroup(String userId) {
		// Without a connection only the alert shows, and the splash screen stays because nothing
		// navigates away.
		if (ManagerConnection.checkInternetConnection(this)) {
			ConnectionsWSFan10 connection = new ConnectionsWSFan10(this);
			connection.addMemberToGroup("" + userId, "" + groupId, handlerResponseConfirm);
		} else {
			AlertClass.showAlert(getResources().getString(
					R.string.no_internet), SplashActivity.this);
		}
	}

	/**
	 * optString returns an empty string when "response" is absent, so only a message containing
	 * the confirmation phrase opens MainActivity with addToGroup set. Every other message, status
	 * or error starts it plainly. A body that isn't JSON is only logged and leaves the splash
	 * screen open.
	 */
	ManagerConnection.ConnectionHandlerResponse handlerResponseConfirm = new ManagerConnection.ConnectionHandlerResponse() {

		@Override
		public void onSuccess(ManagerConnection.ConnectionResponse connectionResponse) {
			if (connectionResponse.getStatusCode() == 200) {
				try {
					JSONObject jsonObject = new JSONObject(connectionResponse.getResponse());
					String responseMessage = jsonObject.optString("response");
					if (responseMessage != null) {

						if(responseMessage!=null&& responseMessage.contains("has been added to the user")){
							Intent intent = new Intent(SplashActivity.this, MainActivity.class);
							intent.putExtra("addToGroup", true);
							startActivity(intent);
							finish();
						}else{
							startMainActivity();
						}
					} else {
						startMainActivity();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				startMainActivity();
			}
		}

		@Override
		public void onError(String error) {
			startMainActivity();
		}
	};
	/**
	 * Posting to the main looper runs the user load and the start of MainActivity on the UI thread
	 * after 1300 ms, so the splash stays visible at least that long after the version reply.
	 */
	private void initApp() {
		Handler handler = new Handler(this.getMainLooper());
		handler.postDelayed(new Runnable() {
			public void run() {

				UserManager.loadUser(SplashActivity.this);
				startMainActivity();

			}
		}, 1300);
	}

	/**
	 * Inicia el servicio de Google cloud messages
	 */
	private void startGoogleCloudMessages() {

		progressDialog = ProgressDialog.show(this, "", "Cargando");
		progressDialog.show();

		Intent registrationIntent = new Intent(
				"com.google.android.c2dm.intent.REGISTER");
		registrationIntent.putExtra("app",
				PendingIntent.getBroadcast(this, 0, new Intent(), 0));
		registrationIntent.putExtra("sender", "YOUR_GCM_SENDER_ID");
		startService(registrationIntent);
	}

	/**
	 * Muestra un AlertDialog
	 *
	 * @param message mensaje a mostrar
	 */
	public void showAlert(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	/**
	 * finish() removes the splash from the back stack, so pressing back in MainActivity does not
	 * return here.
	 */
	private void startMainActivity(){
		Intent intent = new Intent(SplashActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	private void getURL(){
		Log.e("SplashActivity", "getURL");
		if (ManagerConnection.checkInternetConnection(this)) {
			ConnectionsWSFan10 connection = new ConnectionsWSFan10(this);
			connection.getURL("url_all", handlerResponseURL);
		} else {
			AlertClass.showAlert(getResources().getString(
					R.string.no_internet), SplashActivity.this);
		}
	}

	/**
	 * On 200, the two base image URLs go into static fields of ConnectionsWSFan10, and optString
	 * writes an empty string for any missing key. Any other status starts MainActivity directly,
	 * while errors and bad JSON are only logged.
	 */
	ManagerConnection.ConnectionHandlerResponse handlerResponseURL = new ManagerConnection.ConnectionHandlerResponse() {

		@Override
		public void onSuccess(ManagerConnection.ConnectionResponse connectionResponse) {
			if (connectionResponse.getStatusCode() == 200) {
				try {
					Log.e("SplashActivity", "handlerResponseURL success");
					JSONObject jsonObject = new JSONObject(connectionResponse.getResponse());
					Log.e("SplashActivity", jsonObject.optString("url_replace_team") + " " + jsonObject.optString("url_replace_team"));
					ConnectionsWSFan10.URL_IMAGES = jsonObject.optString("url_replace_team");
					ConnectionsWSFan10.URL_IMAGE_PLAYER = jsonObject.optString("url_replace_player");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				startMainActivity();
			}
		}

		@Override
		public void onError(String error) {
			Log.e("SplashActivity", "handlerResponseURL error");
		}
	};

	private void verificaVersion(){
		if (ManagerConnection.checkInternetConnection(this.getApplicationContext())) {
			ConnectionsWSFan10 connection = new ConnectionsWSFan10(this.getApplicationContext());
			connection.consultaVersion(handlerResponse);
		} else {
			AlertClass.showAlert(getResources().getString(
					R.string.no_internet), SplashActivity.this);
		}
	}

	/**
	 * Routes the app after the version check. When "valor" exceeds 70 and "test" is "N", the
	 * update alert shows and nothing else runs: valor 71 with test "N" shows it, while valor 70,
	 * or test "S", goes on. After that, an invite goes to addToGroup and anything else goes to
	 * initApp.
	 */
	private ManagerConnection.ConnectionHandlerResponse handlerResponse = new ManagerConnection.ConnectionHandlerResponse() {

		@Override
		public void onSuccess(ManagerConnection.ConnectionResponse response) {
			if (response.getStatusCode() == 200) {
				try {
					JSONObject jsonObject = new JSONObject(response.getResponse());
					Log.e("SplashActivity1 ",jsonObject.toString()+" "+(70 < jsonObject.getInt("valor")));
					if(70 <jsonObject.getInt("valor") && jsonObject.getString("test").equals("N")){
						Log.e("SplashActivity1","entra");
						AlertUpdate.showAlert(getResources().getString(R.string.update), SplashActivity.this);
					}else if(isInviteGroup){
						addToGroup();
					}else{
						initApp();
					}
				} catch (JSONException e) {
					Log.e("ResultadoFanielaFragment", "Err " + e.getMessage());
				}
			} else {
				// A failed status, like onError, shows the no-data alert and navigates nowhere.
				AlertClass.showAlert(getResources().getString(
						R.string.no_data), SplashActivity.this);
			}
		}

		@Override
		public void onError(String error) {
			AlertClass.showAlert(getResources().getString(
					R.string.no_data), SplashActivity.this);
		}
	};
}
