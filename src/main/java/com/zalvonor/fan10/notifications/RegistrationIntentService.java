package com.zalvonor.fan10.notifications;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.zalvonor.fan10.R;
import com.zalvonor.fan10.data.ConnectionsWSFan10;
import com.zalvonor.fan10.data.ManagerConnection;
import com.zalvonor.fan10.entities.User;
import com.zalvonor.fan10.utils.AlertClass;
import com.zalvonor.fan10.utils.Log;
import com.zalvonor.fan10.utils.ResourcesFan10;
import com.zalvonor.fan10.utils.UserManager;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IntentService que obtiene el token de GCM y lo envía al servidor.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    private static final String[] TOPICS = {"global"};

    public RegistrationIntentService() {
        super(TAG);
    }

    /**
     * Obtiene el token de Instance ID para GCM, lo envía al servidor y guarda si el envío fue correcto.
     * Al terminar lanza un broadcast local "registrationComplete".
     *
     * @param intent el intent recibido.
     */
    @Override
    protected void onHandleIntent(Intent intent) {


        // "sentTokenToServer" becomes true once sendRegistrationToServer returns without throwing.
        // The server's reply is not checked.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // Initially this call goes out to the network to retrieve the token, subsequent calls
            // are local.
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken("YOUR_GCM_SENDER_ID",
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            Log.i(TAG, "GCM Registration Token: " + token);

            sendRegistrationToServer(token);

            // You should store a boolean that indicates whether the generated token has been
            // sent to your server. If the boolean is false, send the token to your server,
            // otherwise your server should have already received the token.
            sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
        } catch (Exception e) {
            // On any failure the flag is stored as false, so a later run can retry.
            Log.d(TAG, "Failed to complete token refresh", e);
            // If an exception happens while fetching the new token or updating our registration data
            // on a third-party server, this ensures that we'll attempt the update at a later time.
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }
        // Notify UI that registration has completed.
        Intent registrationComplete = new Intent("registrationComplete");
        // Sent on success and failure alike; receivers must read sentTokenToServer to tell which
        // happened.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * llama al metodo modificaRegistrationId de la clase ConnectionsWSFan10
     *         para que mande el token al servidor.
      * @param token el token del usuario.
     */
    private void sendRegistrationToServer(final String token) {
        // The token is saved locally before any connectivity or user check, so it is kept even
        // when nothing is sent.
        GoogleCloudMessagingUtilities.setRegistrationId(getApplicationContext(),token);

        ///send the token to the server here.
        UserManager.loadUser(getApplicationContext());
        User user =  ResourcesFan10.getInstance(getApplicationContext()).getUser();

        if (ManagerConnection.checkInternetConnection(getApplicationContext())) {
            // Sent only for a loaded, valid user with an id. Otherwise an exception is thrown so the
            // token is not marked as sent.
            if (user != null && user.getUserId() != null && UserManager.userValid(user)) {

                ConnectionsWSFan10 con = new ConnectionsWSFan10(getApplicationContext());
                // The user id is joined with "" to pass it as a String.
                con.modificaRegistrationId("modifica_token", user.getUserId()+ ""  , token, handlerResponse);
            } else {
                throw new IllegalStateException("No valid user to register the token");
            }
        }
        else {
            // sin conexión: avisar al usuario.
            AlertClass.showAlert(getResources().getString(R.string.no_internet),getApplicationContext());
            throw new IllegalStateException("No internet connection");
        }
    }
    ManagerConnection.ConnectionHandlerResponse handlerResponse = new ManagerConnection.ConnectionHandlerResponse() {
        @Override
        public void onSuccess(ManagerConnection.ConnectionResponse response) {

            // Only 200 replies are read. The body must be JSON with a "mensaje" string, or the
            // JSONException is printed. Other status codes are ignored.
            if (response.getStatusCode() == 200) {

                try {

                    JSONObject jsonObject = new JSONObject(response.getResponse());
                    String mensaje = jsonObject.getString("mensaje");
                    Log.e("RegIntentService", mensaje);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(String ex) {

            Log.e("SplashActivity", "handlerResponseURL error");
        }
    };
}
