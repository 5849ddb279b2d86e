/*
 * Entry screen that offers sign-in, sign-up, the privacy policy and Facebook login. Opening it
 * clears the stored Twitter session values and the local teams table. Facebook login runs as a
 * chain: loginFacebook shows a progress dialog and starts the SimpleFacebook login; onLogin calls
 * getDataUser, whose Graph "me" request feeds loginFacebookUser; the backend reply reaches
 * hrFacebookLogin. That handler saves the user, may register the push registration id, sends
 * analytics and calls getUserTeams, which stores the user's teams and finishes the activity.
 * onActivityResult must forward results to SimpleFacebook for the login to complete.
 */
package com.f10.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvonor.fan10.PrivacyPolicyActivity;
import com.zalvonor.fan10.R;
import com.zalvonor.fan10.data.ActivitiesManager;
import com.zalvonor.fan10.data.ConnectionsDBFan10;
import com.zalvonor.fan10.data.ConnectionsWSFan10;
import com.zalvonor.fan10.data.ManagerConnection;
import com.zalvonor.fan10.entities.Team;
import com.zalvonor.fan10.entities.User;
import com.zalvonor.fan10.notifications.GoogleCloudMessagingUtilities;
import com.zalvonor.fan10.utils.AnalyticsManager;
import com.zalvonor.fan10.utils.JSONParser;
import com.zalvonor.fan10.utils.Log;
import com.zalvonor.fan10.utils.ResourcesFan10;
import com.zalvonor.fan10.utils.UserManager;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnLoginListener;

import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LandingActivity extends Activity{
	private TextView btnSignIn;
	private TextView btnSignUp;
	private TextView btnPrivacy;
	private RelativeLayout btnFacebook;
	private ProgressDialog dialog;
	private boolean isSignup = false;
	private SimpleFacebook mSimpleFacebook;
	/**
	 * username, userMail and userId are filled from the Graph response; username is set to the
	 * email address.
	 */
	private String username;
	private String userMail;
	private String userId;
	/**
	 * Response handler for the registration-id update; on status 200 it only logs the server's
	 * "mensaje" field and has no effect on the screen.
	 */
	ManagerConnection.ConnectionHandlerResponse handlerResponseSetting = new ManagerConnection.ConnectionHandlerResponse(){

		@Override
		public void onSuccess(ManagerConnection.ConnectionResponse response) {
			if (response.getStatusCode() == 200) {

				try {
					JSONObject object = new JSONObject(response.getResponse());
					Log.e("LoginActivity", object.getString("mensaje"));

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onError(String error) {
			Log.e("LoginActivity", "handlerResponseURL error");

		}

	};
	ManagerConnection.ConnectionHandlerResponse hrFacebookLogin = new ManagerConnection.ConnectionHandlerResponse() {

		@Override
		public void onSuccess(ManagerConnection.ConnectionResponse response)
		{
			// Dismissed first, so every outcome below leaves no progress dialog. A JSONException
			// shows the no-data alert.
			dismissProgressDialog();
			if (response.getStatusCode() == 200) {
				try {
					JSONObject obj = new JSONObject(response.getResponse());
					// The backend wraps its payload in a "response" object; without it the
					// wrong-Facebook-user alert is shown instead of a login.
					obj = obj.optJSONObject("response");
					if (obj != null) {
						JSONObject userObj = obj.optJSONObject("User");
						JSONObject settingsObj = obj.optJSONObject("Settings");
						JSONParser parser = new JSONParser(LandingActivity.this);
						User user = parser.parseUserData(userObj, settingsObj);
						Log.e("Landing", "Antes " + user + " obj" + userObj);
						user.setSocialAccount(true);
						// The user must be saved before getUserTeams, which reads the user from
						// ResourcesFan10 or falls back to UserManager.loadUser to get the id.
						UserManager.saveUser(user, LandingActivity.this);
						getUserTeams();
						try {
							// The registration id is only sent when online and when the user has
							// an id and passes UserManager.userValid; any exception here is
							// swallowed, so the analytics call below still runs.
							if (ManagerConnection.checkInternetConnection(getApplicationContext()) && user != null && user.getUserId() != null && UserManager.userValid(user)) {
								String regid = GoogleCloudMessagingUtilities.getRegistrationId(getApplicationContext());
								Log.e("LoginActivity", regid + "regid");
								// An empty registration id means there is nothing to send, so the
								// update request is skipped.
								if (!TextUtils.isEmpty(regid)) {
									new ConnectionsWSFan10(getApplicationContext()).modificaRegistrationId(
											"modifica_token", user.getUserId() + "",
											regid, handlerResponseSetting);
								}
							}
						}catch (Exception ex){

						}
						try {
							AnalyticsManager.sendUserParticipatedInAMatch(LandingActivity.this, "facebook", "facebook", "Usuarios", "Ingresar", "facebook", 0 );
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						showAlert(getResources().getString((R.string.user_wrong_fb)));
					}

				} catch (JSONException e) {
					e.printStackTrace();
					showAlert(getResources().getString((R.string.no_data)));
				}
			}else{
				showAlert(getResources().getString((R.string.no_data)));
			}
		}

		@Override
		public void onError(String error) {
			dismissProgressDialog();
			showAlert(getResources().getString((R.string.no_data)));
		}
	};

	/**
	 * Dismisses only a dialog that exists and is showing on an activity that is not finishing; any
	 * exception from dismiss is swallowed.
	 */
	private void dismissProgressDialog() {
		try{
			if (!this.isFinishing() && dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}catch(Exception ex){
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_landing);
		ActivitiesManager.addActivity(this);
		initComponents();
		// Resets the Twitter session values in "Fan10Preferences" each time this screen is
		// created; commit writes them before continuing.
		SharedPreferences sp = getSharedPreferences("Fan10Preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("oauth_token", "");
		ed.putString("oauth_token_secret", "");
		ed.putBoolean("isTwitterLogedIn", false);
		ed.putLong("user_id_twitter", 0);
		ed.putString("user_name_twitter", "");
		ed.putString("profile_image_url_twitter", "");
		ed.commit();

		try{
			// Clears the stored teams; a failure is ignored. After a Facebook login, getUserTeams
			// fills the table again.
			ConnectionsDBFan10.getInstace(this).removeTeams();
		}catch(Exception ex){
		}

		btnSignIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loginUser();
				// The landing screen finishes right after starting LoginActivity, so it is not
				// left in the back stack.
				finish();
			}
		});
		btnFacebook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Any current Facebook session is logged out first, so the button always
					// starts a fresh login.
					AccessToken accessToken = AccessToken.getCurrentAccessToken();
					if (accessToken != null)
						LoginManager.getInstance().logOut();
				}catch (Exception e){
					Log.e("LandingActivity", "Exception " + e.getMessage());
				}
				loginFacebook();
			}
		});

		btnSignUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				signUpUser();
				finish();
			}
		});

		btnPrivacy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				privacyPolicy();
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The SimpleFacebook instance is taken again on each resume, because it is bound to this
		// activity; the Facebook button relies on it being set.
		mSimpleFacebook = SimpleFacebook.getInstance(this);
		try {
			AnalyticsManager.sendQueriesByContent(this, "Seleccionar ingreso", "", "","");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initComponents(){
		btnSignIn = (TextView)findViewById(R.id.btnSignIn);
		btnSignUp = (TextView)findViewById(R.id.btnSignUp);
		btnFacebook = (RelativeLayout) findViewById(R.id.btnFacebook);
		btnPrivacy = (TextView) findViewById(R.id.privacy);
	}

	private void loginUser(){
		Intent loginIntent = new Intent(this, LoginActivity.class);
		startActivity(loginIntent);
	}

	private void signUpUser(){
		Intent signUpIntent = new Intent(this, SignUpActivity.class);
		startActivity(signUpIntent);
	}

	private void privacyPolicy(){
		Intent privacyIntent = new Intent(this, PrivacyPolicyActivity.class);
		startActivity(privacyIntent);
	}

	/**
	 * Set true only in onLogin and back to false in onFail; getDataUser makes the Graph request
	 * only while it is true.
	 */
	private boolean  ingreso = false;

	private void getDataUser()
	{
		AccessToken accessToken = mSimpleFacebook.getAccessToken();
		if (accessToken != null) {
			Set<String> aTokensPermiss = accessToken.getPermissions();
			for(String perm : aTokensPermiss) Log.e("Landing", perm);
		}
		// The Graph request needs an unexpired token and a login completed through onLogin;
		// otherwise only "NO Logueado" is logged.
		if(accessToken!=null && !accessToken.isExpired() && ingreso) {
			GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
				@Override
				public void onCompleted(JSONObject jsonObject, GraphResponse response) {
					if (jsonObject != null) {
						Log.e("LandingActivity", "LOGGED" + jsonObject + " getUsername=" + jsonObject.optString("id") + "fin");

						userMail = jsonObject.optString("email");
						Log.e("LandingActivity", "userMail" + userMail);
						userId = jsonObject.optString("id");
						// The backend login goes ahead only with a non-empty email, because the
						// email is used as the username.
						if (userMail != null && !userMail.equals("")) {
							Log.e("LandingActivity", "Username" + username + " userMail=" + userMail + " userId=" + userId);
							username = userMail;

							String name = "";
							// optString returns "" for missing keys, and the request asks only for
							// id, name, picture and email. So the else branch usually runs and
							// appends an empty last name, for example "Ana Ruiz" becomes "Ana Ruiz
							// ".
							if (jsonObject.optString("username") != null && !jsonObject.optString("username").isEmpty()) {
								name = jsonObject.optString("username");
							} else {
								if (jsonObject.optString("name") != null) {
									name = jsonObject.optString("name");
								}
								if (jsonObject.optString("lastName") != null) {
									name = name + " " + jsonObject.optString("lastName");
								}
							}

							// Arguments are passed by position, so the email goes in as
							// loginFacebookUser's userMail and the built name as its username.
							loginFacebookUser(username, userId, name);
						}
					}
				}
			});
			// Restricts the Graph "me" response to these fields, joined as
			// "id,name,picture,email".
			String fields = TextUtils.join(",", new String[]{"id", "name", "picture", "email"});
			Bundle parameters = new Bundle();
			parameters.putString("fields", fields);
			request.setParameters(parameters);
			Log.e("LandingActivity", "enviando request" + request);
			// Runs asynchronously; onCompleted above is called later with the result.
			GraphRequest.executeBatchAsync(request);
		}else{
			Log.e("LandingActivity", "NO Logueado");
		}
	}



	private void loginFacebook(){

		// Shown before the login starts; hrFacebookLogin or onFail dismisses it.
		dialog = ProgressDialog.show(this, "", getResources().getString((R.string.loading)));

		Log.e("LandingActivity", "loginFacebook Username" + username + " userMail=" + userMail + " userId=" + userId);
		mSimpleFacebook.login(new OnLoginListener() {
			@Override
			public void onLogin(String s, List<Permission> list, List<Permission> list1) {
				ingreso = true;
				getDataUser();
			}

			@Override
			public void onCancel() {

			}

			@Override
			public void onException(Throwable throwable) {
				// Exceptions are routed through onFail, so they show the same alert as a failed
				// login.
				onFail("" + throwable.getMessage());
			}

			@Override
			public void onFail(String reason) {
				// Skips the dismiss and the alert when the activity is already finishing.
				if(!isFinishing()){
					dismissProgressDialog();
					showAlert(getString(R.string.fb_login_error));
					Log.e("LandingActivity", "reason=" + reason);
					ingreso = false;
				}
			}
		});

	}

	private void loginFacebookUser(String userMail, String userId, String username) {
		// Without a connection no request is made; only the no-internet alert is shown.
		if (ManagerConnection.checkInternetConnection(this)) {
			ConnectionsWSFan10 connection = new ConnectionsWSFan10(this);
			connection.loginUserFacebook(userMail, userId, username, hrFacebookLogin);
		} else {
			showAlert(getResources().getString(R.string.no_internet));
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Android calls onActivityResult before onResume, so the instance may not be assigned yet
		// and is created here.
		if(mSimpleFacebook==null){
			mSimpleFacebook = SimpleFacebook.getInstance(this);
		}
		mSimpleFacebook.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Simple one-button alert; the accept button only closes it.
	 */
	public void showAlert(String msg){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
			}
		});
		builder.show();
	}

	/**
	 * Downloads the user's teams and replaces the local table. The activity finishes after storing
	 * them, on a JSON error, on a network error and when offline; a non-200 response leaves it
	 * open.
	 */
	public void getUserTeams() {
		if (ManagerConnection.checkInternetConnection(this)) {
			// Loads the saved user into ResourcesFan10 when it is not already cached, since its id
			// is needed for the request.
			if (ResourcesFan10.getInstance(this).getUser() == null)
				UserManager.loadUser(this);
			String userId = ResourcesFan10.getInstance(this).getUser().getUserId();
			ConnectionsWSFan10 connection = new ConnectionsWSFan10(this);
			connection.getTeams(userId, new ManagerConnection.ConnectionHandlerResponse() {
				@Override
				public void onSuccess(ManagerConnection.ConnectionResponse response) {
					if (response.getStatusCode() == 200) {
						if (response.getStatusCode() == 200) {
							try{
								JSONObject jObject = new JSONObject(response.getResponse());
								JSONArray temas = jObject.getJSONArray("teams");
								JSONParser jsonP = new JSONParser(LandingActivity.this);
								List<Team> listaEquipos = jsonP.parseTeams(temas);
								try{
									// Old teams are removed before the new list is inserted;
									// database errors are swallowed and finish still runs.
									ConnectionsDBFan10.getInstace(LandingActivity.this).removeTeams();
									ConnectionsDBFan10.getInstace(LandingActivity.this).insertTeamsInDB(listaEquipos);
								}catch(Exception ex){
								}
								finish();
							}catch(JSONException e){
								finish();
								e.printStackTrace();
							}
						}
					}
				}

				@Override
				public void onError(String error) {
					finish();
				}
			});
		} else {
			finish();
		}
	}

}
