/*
 * Registers a new account from a username, password and email. It then logs in with the same
 * credentials and closes the screen. Text watchers show a check icon beside each field that passes
 * a client-side test. The sign-up button runs signUpUser, which validates the fields in a fixed
 * order and sends the create request with handlerResponse as the callback. On success,
 * handlerResponse records analytics and calls loginUser, whose callback handlerResponseLogin
 * parses and saves the user and then finishes. Two more callbacks, handlerResponseJson and
 * hrFacebookLogin, parse a user the same way but continue through getUserTeams, which replaces the
 * local teams before finishing.
 */
package com.f10.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvonor.fan10.R;
import com.zalvonor.fan10.data.ActivitiesManager;
import com.zalvonor.fan10.data.ConnectionsDBFan10;
import com.zalvonor.fan10.data.ConnectionsWSFan10;
import com.zalvonor.fan10.data.ManagerConnection;
import com.zalvonor.fan10.entities.Team;
import com.zalvonor.fan10.entities.User;
import com.zalvonor.fan10.utils.AnalyticsManager;
import com.zalvonor.fan10.utils.Formatear;
import com.zalvonor.fan10.utils.JSONParser;
import com.zalvonor.fan10.utils.Log;
import com.zalvonor.fan10.utils.ResourcesFan10;
import com.zalvonor.fan10.utils.UserManager;
import com.utilities.utils.GenericUtilities;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends Activity {

	private boolean isTerms = false;
	private boolean isSignup = false;

	private EditText etUsername, etPassword, etMail;
	private TextView btnSignUp;

	private ProgressDialog dialog;

	// Get the data JSON Object
	ManagerConnection.ConnectionHandlerResponse handlerResponseJson = new ManagerConnection.ConnectionHandlerResponse() {

		@Override
		public void onSuccess(ManagerConnection.ConnectionResponse m) {

			dismissProgressDialog();

			if (m.getStatusCode() == 200) {
				try {
					JSONObject resultJson = new JSONObject(m.getResponse());

					// Only an absent "error" key counts as success. A present key, even one
					// holding JSON null, shows the wrong-user alert.
					if (resultJson.opt("error")==null) {
						// Getting the response user and settings
						JSONObject response = resultJson.getJSONObject("response");
						JSONObject userObj = response.getJSONObject("User");
						// "Settings" is optional and may reach the parser as null, while a missing
						// "User" or "response" throws a JSONException.
						JSONObject settingsObj = response.optJSONObject("Settings");

						User u = (new JSONParser(SignUpActivity.this)).parseUserData(userObj, settingsObj);

						u.setSocialAccount(false);
						UserManager.saveUser(u, SignUpActivity.this);
						isSignup = false;
						getUserTeams();
					} else {
						showAlert(getResources().getString(R.string.user_wrong));
					}

				} catch (JSONException e) {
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

	// Facebook login response
	ManagerConnection.ConnectionHandlerResponse hrFacebookLogin = new ManagerConnection.ConnectionHandlerResponse() {

		@Override
		public void onSuccess(ManagerConnection.ConnectionResponse m) {

			if (dialog != null) {
				dismissProgressDialog();
			}

			if (m.getStatusCode() == 200) {
				try {
					// This callback checks no "error" key. A reply lacking a "response" object is
					// what leads to the Facebook-specific wrong-user alert.
					JSONObject response = new JSONObject(m.getResponse()).optJSONObject("response");

					if (response != null) {
						// optJSONObject yields null for a missing "User", and that null is handed
						// to the parser unchanged.
						JSONObject userObj = response.optJSONObject("User");
						JSONObject settingsObj = response.optJSONObject("Settings");

						User u = (new JSONParser(SignUpActivity.this)).parseUserData(userObj, settingsObj);

						// Saved as a social account, unlike the password flows, which set this to
						// false.
						u.setSocialAccount(true);
						UserManager.saveUser(u, SignUpActivity.this);
						getUserTeams();
					} else {
						showAlert(getResources().getString(R.string.user_wrong_fb));
					}

				} catch (JSONException e) {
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

	// LIFECYCLE
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_sign_up);
			ActivitiesManager.addActivity(SignUpActivity.this);

			initComponents();

			btnSignUp.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(etPassword.getWindowToken(), 0);
					signUpUser();
				}
			});

			etUsername.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// The icon appears from 4 characters up: "abc" shows none and "abcd" shows it.
					// This matches the length rule in signUpUser.
					if (s.toString().length() > 3) {
						etUsername.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_tilde), null);
					} else {
						etUsername.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
			
			etMail.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// The icon uses Formatear.isValidEmail, while signUpUser checks the address
					// with GenericUtilities.isValidEmail, so the icon and the submit check can
					// disagree.
					if (Formatear.isValidEmail(s)) {
						etMail.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_tilde), null);
					} else {
						etMail.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
			
			etPassword.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// The icon appears only for at least 5 characters that are not all whitespace:
					// "abcd" gets none, "abcde" gets it. signUpUser itself only requires the
					// password to be non-blank.
					if ((s == null) || (s.toString().trim().isEmpty()) || (s.toString().isEmpty()) || !(s.toString().length() > 4)) {
						etPassword.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
					} else {
						etPassword.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_tilde), null);
					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
		}

		@Override
		protected void onResume() {
			super.onResume();
			try {
				AnalyticsManager.sendQueriesByContent(SignUpActivity.this,
						"Registro",
						"",
						"",
						"");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// LIFECYCLE

		// UI

		private void initComponents() {
			etUsername = (EditText) findViewById(R.id.etUsername);
			etPassword = (EditText) findViewById(R.id.etPassword);
			etMail = (EditText) findViewById(R.id.etMail);
			btnSignUp = (TextView) findViewById(R.id.btnSignUp);
		}
		// UI

	ManagerConnection.ConnectionHandlerResponse handlerResponse = new ManagerConnection.ConnectionHandlerResponse() {

		@Override
		public void onSuccess(ManagerConnection.ConnectionResponse m) {
			dismissProgressDialog();

			// Callback for the account-creation request. Success is judged by the absence of an
			// "error" key, and any other status shows the no_data alert.
			if (m.getStatusCode() == 200) {
				try {
					JSONObject resultJson = new JSONObject(m.getResponse());
					
					if (resultJson.opt("error")==null) {
						
						// INICIAR SESION
						Log.i("Signup Activity", "USER CREATED");
						
						try {
							AnalyticsManager.sendUserParticipatedInAMatch(SignUpActivity.this,
									"fan 10",
									"fan 10",
									"Usuarios",
									"Registrar",
									"fan 10",
									0);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The new account is logged in with the field values as they stand. This
						// second request shows no progress dialog, since the one above was already
						// dismissed.
						loginUser();
					} else {
						// The server's error text is matched by substring: a message containing
						// the duplicate-user phrase shows user_already_exists, and anything else
						// shows user_wrong.
						String error = resultJson.optString("error");
						
						if (error != null && error.contains("Username or email already exists in the DB"))
							showAlert(getResources().getString(R.string.user_already_exists));
						else
							showAlert(getResources().getString(R.string.user_wrong));
					}
					
				} catch (JSONException e) {
					dismissProgressDialog();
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

	private void signUpUser() {
		
		// The checks run in this order, so a 3-character username shows name_4_characters even
		// when the other fields are empty. Next come emptiness, with a whitespace-only password
		// rejected, then email format, then connectivity.
		if (etUsername.getText().toString().length() > 3) {
			if (!etUsername.getText().toString().isEmpty() && !etPassword.getText().toString().isEmpty() && !etPassword.getText().toString().trim().isEmpty()
					&& !etMail.getText().toString().isEmpty()) {
				if (GenericUtilities.isValidEmail(etMail.getText().toString())) {
					if (ManagerConnection.checkInternetConnection(SignUpActivity.this)) {
						dialog = ProgressDialog.show(SignUpActivity.this,
								"",
								getResources().getString(R.string.loading));
						

						// The username text is sent untrimmed and is also passed again as the
						// fourth argument.
						new ConnectionsWSFan10(SignUpActivity.this).createNewUser(
								etUsername.getText().toString(), 
								etPassword.getText().toString(),
								etMail.getText().toString(), 
								etUsername.getText().toString(), 
								handlerResponse);

					} else {
						showAlert(getResources().getString(R.string.no_internet));
					}

				} else {
					showAlert(getResources().getString(R.string.email_wrong));
				}

			} else {
				showAlert(getResources().getString(R.string.filds_empty));
			}
		} else {
			showAlert(getResources().getString(R.string.name_4_characters));
		}
	}

	ManagerConnection.ConnectionHandlerResponse handlerResponseLogin = new ManagerConnection.ConnectionHandlerResponse() {

		@Override
		public void onSuccess(ManagerConnection.ConnectionResponse m) {
			dismissProgressDialog();

			// Login callback for the account just created. On success it saves the user and
			// finishes without fetching teams.
			if (m.getStatusCode() == 200) {
				try {
					JSONObject resultJson = new JSONObject(m.getResponse());

					if (resultJson.opt("error")==null) {
						// Getting the response user and settings
						JSONObject response = resultJson.getJSONObject("response");
						JSONObject userObj = response.getJSONObject("User");
						JSONObject settingsObj = response.optJSONObject("Settings");

						User u = (new JSONParser(SignUpActivity.this)).parseUserData(userObj, settingsObj);

						// Marked as a password account before being stored.
						u.setSocialAccount(false);
						UserManager.saveUser(u, SignUpActivity.this);
						try {
							AnalyticsManager.sendUserParticipatedInAMatch(SignUpActivity.this,
									"fan 10",
									"fan 10",
									"Usuarios",
									"Ingresar",
									"fan 10",
									0);
						} catch (Exception e) {
							e.printStackTrace();
						}
						finish();
					} else {
						showAlert(getResources().getString(R.string.user_wrong));
					}

				} catch (JSONException e) {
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

	private void loginUser() {

		if (ManagerConnection.checkInternetConnection(SignUpActivity.this)) {
			// Unlike LoginActivity, the username is sent untrimmed here, exactly as it was
			// registered.
			new ConnectionsWSFan10(SignUpActivity.this).loginUser(etUsername.getText().toString(), etPassword.getText().toString(), handlerResponseLogin);
		} else {
			showAlert(getResources().getString(R.string.no_internet));
		}

	}

	/**
	 * Same flow as LoginActivity.getUserTeams: load the stored user if needed, fetch its teams,
	 * replace the local copy and finish. Here a non-200 reply also finishes.
	 */
	public void getUserTeams() {
		if (ManagerConnection.checkInternetConnection(SignUpActivity.this)) {

			if (ResourcesFan10.getInstance(SignUpActivity.this).getUser() == null) {
				UserManager.loadUser(SignUpActivity.this);
			}
			String idUsuario = ResourcesFan10.getInstance(SignUpActivity.this).getUser().getUserId();
			new ConnectionsWSFan10(SignUpActivity.this).getTeams(idUsuario, new ManagerConnection.ConnectionHandlerResponse() {

				@Override
				public void onSuccess(ManagerConnection.ConnectionResponse m) {

					if (m.getStatusCode() == 200) {

						if (m.getStatusCode() == 200) {

							try {
								JSONObject json = new JSONObject(m.getResponse());
								JSONArray jsonArray = json.getJSONArray("teams");
								List<Team> teams = (new JSONParser(SignUpActivity.this)).parseTeams(jsonArray);
								
								try {
									// A failure while removing or inserting the teams is ignored,
									// and the activity finishes anyway.
									ConnectionsDBFan10.getInstace(SignUpActivity.this).removeTeams();
									ConnectionsDBFan10.getInstace(SignUpActivity.this).insertTeamsInDB(teams);	
								} catch (Exception e) {
									
								}
								finish();
							} catch (JSONException e) {
								finish();
								e.printStackTrace();
							}

						}
					} else {
						// Any non-200 teams reply closes the screen, and the user saved earlier is
						// kept.
						finish();
					}

				}

				@Override
				public void onError(String message) {
					finish();
				}
			});

		}
		else {
			finish();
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
	
	/**
	 * Does nothing once the activity is finishing, or when no dialog exists or it is already
	 * hidden.
	 */
	private void dismissProgressDialog() {
		if (!isFinishing()) {
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes this screen and opens LandingActivity in its place.
		finish();
		startActivity(new Intent(SignUpActivity.this, LandingActivity.class));
	}
}
