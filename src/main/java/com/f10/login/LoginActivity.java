/*
 * Signs a user in with a typed username and password, then loads that user's teams into the local
 * database and closes the screen. The sign-in button calls loginUser, which checks the fields and
 * the connection, shows a progress dialog and sends the credentials with handlerResponse as the
 * callback. On a reply without an "error" key, handlerResponse parses and saves the User, calls
 * getUserTeams, sends an analytics event and, when a registration id exists, posts it to the
 * server through handlerResponseSetting. getUserTeams finishes the activity on every path except a
 * non-200 teams reply.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvonor.fan10.ForgotPassActivity;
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

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity{

	private boolean isSignup = false;

	private EditText etUsername, etPassword;
	private TextView btnSignIn, btnForgotPass;

	private ProgressDialog dialog;

	/**
	 * Callback for the registration-id update: a 200 reply only logs its "mensaje" field, and a
	 * parse failure or transport error is only logged.
	 */
	ManagerConnection.ConnectionHandlerResponse handlerResponseSetting = new ManagerConnection.ConnectionHandlerResponse() {

		@Override
		public void onSuccess(ManagerConnection.ConnectionResponse m) {

			if (m.getStatusCode() == 200) {
				try {
					JSONObject resultUrl;
					resultUrl = new JSONObject(m.getResponse());
					String mensaje = resultUrl.getString("mensaje");
					Log.e("LoginActivity", mensaje);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}

		@Override
		public void onError(String message) {
			
			Log.e("LoginActivity", "handlerResponseURL error");


		}
	};
	
	//LOGIN
		ManagerConnection.ConnectionHandlerResponse handlerResponse = new ManagerConnection.ConnectionHandlerResponse() {
		
		@Override
		public void onSuccess(ManagerConnection.ConnectionResponse m) {
			
			dismissProgressDialog();

			if (m.getStatusCode() == 200) {

				try {
					 JSONObject resultJson = new JSONObject(m.getResponse());

					// opt returns null only when the key is absent. A present "error" key, even
					// one holding JSON null, takes the wrong-user branch.
					if(resultJson.opt("error") == null)
					{
						// Getting the response user and settings
						JSONObject response = resultJson.getJSONObject("response");
						// getJSONObject throws when "response" or "User" is missing, so such a
						// reply ends in the no_data alert below. "Settings" may be absent and is
						// then passed to the parser as null.
						JSONObject userObj = response.getJSONObject("User");
						JSONObject settingsObj = response.optJSONObject("Settings");

						User u = (new JSONParser(LoginActivity.this)).parseUserData(userObj, settingsObj);

						// Marks the account as a password login rather than a social one before
						// saving it.
						u.setSocialAccount(false);
						UserManager.saveUser(u, LoginActivity.this);
						isSignup = false;
						// Issued before the analytics and registration-id steps below. Its
						// callbacks are what finish the activity.
						getUserTeams();
						try {
							AnalyticsManager.sendUserParticipatedInAMatch(LoginActivity.this,
									"fan 10",
									"fan 10",
									"Usuarios",
									"Ingresar",
									"fan 10",
									0);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						try {
							if (ManagerConnection.checkInternetConnection(getApplicationContext())) {
								if ((u != null) && (u.getUserId() != null)) {
									if (UserManager.userValid(u)) {
										// setea el registration ID en el servidor solo si el user esta logeado
										String mRegistartionId = GoogleCloudMessagingUtilities.getRegistrationId(getApplicationContext());
										Log.e("LoginActivity", mRegistartionId + "regid");
										// The registration id is sent only when it is non-empty,
										// and only for a user that UserManager accepts as valid.
										if (!TextUtils.isEmpty(mRegistartionId)) {
											new ConnectionsWSFan10(getApplicationContext()).modificaRegistrationId("modifica_token",
													"" + u.getUserId(), mRegistartionId, handlerResponseSetting);
										}
									}
								}
							} 
						} catch (Exception e) {
						}
					}
					else
					{
						showAlert(getResources().getString(R.string.user_wrong));
					}

				} catch (JSONException e) {
					// Also reached when the body is not JSON or required keys are missing.
					showAlert(getResources().getString(R.string.no_data));
					e.printStackTrace();
				}

			} else {
				
				showAlert(getResources().getString(R.string.no_data));
			}

		}
		
		@Override
		public void onError(String message) {
			
			dismissProgressDialog();
			showAlert(getResources().getString(R.string.no_data));
		}
		
	};
	//LOGIN
	
	
	//LIFE CYCLE
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ActivitiesManager.addActivity(this);
		initComponents();
		// Every launch resets the stored social-login values to an empty string, false or 0.
		SharedPreferences prefs = getSharedPreferences("Fan10Preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("oauth_token", "");
		editor.putString("oauth_token_secret", "");
		editor.putBoolean("isTwitterLogedIn", false);
		editor.putLong("user_id_twitter", 0l);
		editor.putString("user_name_twitter", "");
		editor.putString("profile_image_url_twitter", "");
		editor.commit();

		try {
			// Local teams are cleared at startup, and getUserTeams refills them after a login. A
			// failure here is ignored.
			ConnectionsDBFan10.getInstace(LoginActivity.this).removeTeams();

		} catch (Exception e) {
			
		}
		
		btnSignIn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard using the password field's window token before the request
				// starts.
				imm.hideSoftInputFromWindow(etPassword.getWindowToken(), 0);
				loginUser();
			}
		});

		btnForgotPass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(LoginActivity.this, ForgotPassActivity.class);
				startActivity(i);
				
			}
		});
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			AnalyticsManager.sendQueriesByContent(LoginActivity.this,
					"Ingresar",
					"",
					"",
					"");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//LIFE CYCLE

	
	//UI
	
	private void initComponents() {
		etUsername = (EditText) findViewById(R.id.etUsername);
		etPassword = (EditText) findViewById(R.id.etPassword);
		btnSignIn = (TextView) findViewById(R.id.btnSignIn);
		btnForgotPass = (TextView) findViewById(R.id.tvForgotPass);
	}
	
	/*
	 * Verify the data from Sign In and call login method
	 */
	private void loginUser() {
		// Emptiness is tested on the untrimmed text. Only the username is trimmed when sent, so "
		// bob " goes out as "bob", and the password is sent exactly as typed.
		if (!etUsername.getText().toString().isEmpty() && !etPassword.getText().toString().isEmpty()) {
			if (ManagerConnection.checkInternetConnection(LoginActivity.this)) {
				// Kept in a field so dismissProgressDialog can close it from the callbacks.
				dialog = ProgressDialog.show(LoginActivity.this,
						"",
						getResources().getString(R.string.loading));
				new ConnectionsWSFan10(LoginActivity.this).loginUser(etUsername.getText().toString().trim(),
						etPassword.getText().toString(), handlerResponse);
			} else {
				showAlert(getResources().getString(R.string.no_internet));
			}
		} else {
			showAlert(getResources().getString(R.string.filds_empty));
		}
	}
	
	public void showAlert(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();

	}
	
	public void getUserTeams() {
		if (ManagerConnection.checkInternetConnection(this)) {
			// If the shared resource holder has no user yet, it is loaded from storage before the
			// id is read.
			if (ResourcesFan10.getInstance(this).getUser() == null) {
				UserManager.loadUser(this);
			}
			String idUsuario = ResourcesFan10.getInstance(this).getUser().getUserId();
			new ConnectionsWSFan10(LoginActivity.this).getTeams(idUsuario, new ManagerConnection.ConnectionHandlerResponse() {

				@Override
				public void onSuccess(ManagerConnection.ConnectionResponse m) {

					// A non-200 teams reply skips every branch, so the activity stays open.
					if (m.getStatusCode() == 200) {

						if (m.getStatusCode() == 200) {

							try {
								JSONObject json = new JSONObject(m.getResponse());
								JSONArray jsonArray = json.getJSONArray("teams");
								List<Team> teams = (new JSONParser(LoginActivity.this)).parseTeams(jsonArray);
								
								try {
									// Replaces the local teams by removing them and then inserting
									// the parsed list. A database exception is ignored, and the
									// activity still finishes.
									ConnectionsDBFan10.getInstace(LoginActivity.this).removeTeams();
									ConnectionsDBFan10.getInstace(LoginActivity.this).insertTeamsInDB(teams);	
								} catch (Exception e) {
									
								}
								finish();
							} catch (JSONException e) {
								// A malformed teams reply also closes the screen, and the user
								// saved earlier is kept.
								finish();
								e.printStackTrace();
							}

						}
					}

				}

				@Override
				public void onError(String message) {
					finish();
				}
			});

		}
		else {
			// Offline, no teams are fetched and the screen closes straight away.
			finish();
		}
	}
	
	private void dismissProgressDialog() {
		// Dismissal is skipped once the activity is finishing, and also when no dialog exists or
		// it is already hidden.
		if (!isFinishing()) {
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
		}
	}
	
	@Override
	public void onBackPressed() {
		
		// Back closes this screen and opens LandingActivity, so this screen does not stay on the
		// back stack.
		finish();
		startActivity(new Intent(LoginActivity.this, LandingActivity.class));
	}
}
