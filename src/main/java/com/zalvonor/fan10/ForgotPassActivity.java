/*
 * Reads the typed e-mail and rejects it if it is empty or there is no network. Otherwise it shows
 * a progress dialog and sends the address through ConnectionsWSFan10.resetPassword.
 * handlerResponse takes the answer, closes the progress dialog and shows exactly one alert: the
 * server's "response" text on success, or a fixed message for a refused mail, a bad or non-200
 * answer, or a failed request. Accepting the alert finishes the activity only in the success case.
 */
package com.zalvonor.fan10;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvonor.fan10.data.ConnectionsWSFan10;
import com.zalvonor.fan10.data.ManagerConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forgotten password: sends the typed e-mail to the server, which mails the user a new password.
 */
public class ForgotPassActivity extends Activity {

	private EditText etMail;
	private TextView btnSend;

	private ProgressDialog dialog;

	/**
	 * Both callbacks dismiss the progress dialog first, so no outcome leaves it showing.
	 */
	ManagerConnection.ConnectionHandlerResponse handlerResponse = new ManagerConnection.ConnectionHandlerResponse() {

		@Override
		public void onSuccess(ManagerConnection.ConnectionResponse m) {
			dismissProgressDialog();
			// Only status 200 is parsed; any other status shows the same no_data alert as a failed
			// request.
			if (m.getStatusCode() == 200) {
				try {
					JSONObject resultJson = new JSONObject(m.getResponse());
					// Like the login answer, any "error" entry means the mail was not accepted.
					if (resultJson.opt("error") == null) {
						showAlert(resultJson.optString("response"), true);
					} else {
						showAlert(getResources().getString(R.string.email_wrong), false);
					}
				} catch (JSONException e) {
					showAlert(getResources().getString(R.string.no_data), false);
				}
			} else {
				showAlert(getResources().getString(R.string.no_data), false);
			}
		}

		@Override
		public void onError(String message) {
			dismissProgressDialog();
			showAlert(getResources().getString(R.string.no_data), false);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_pass);
		etMail = (EditText) findViewById(R.id.etMail);
		btnSend = (TextView) findViewById(R.id.btnSend);

		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etMail.getWindowToken(), 0);
				sendMail();
			}
		});
	}

	private void sendMail() {
		// Trimmed first, so input made only of spaces counts as empty.
		String mail = etMail.getText().toString().trim();
		if (mail.isEmpty()) {
			showAlert(getResources().getString(R.string.filds_empty), false);
		} else if (ManagerConnection.checkInternetConnection(this)) {
			// Kept in a field so the response callbacks can dismiss it later.
			dialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading));
			new ConnectionsWSFan10(this).resetPassword(mail, handlerResponse);
		} else {
			showAlert(getResources().getString(R.string.no_internet), false);
		}
	}

	/**
	 * After a sent mail, accepting the alert closes this screen and the user is back at login.
	 */
	private void showAlert(String message, final boolean close) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (close)
					finish();
			}
		});
		builder.show();
	}

	private void dismissProgressDialog() {
		// Skips the dismiss when the activity is finishing or no dialog was shown, because the
		// answer can arrive after the user has left the screen.
		if (!isFinishing() && dialog != null && dialog.isShowing())
			dialog.dismiss();
	}
}
