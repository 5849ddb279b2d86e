/*
 * Sends a device's GCM registration id to a registration web endpoint from a background thread.
 * registerInWebServiceDevice starts an AsyncTask whose doInBackground calls registerGCMClient only
 * while DEBUG is true. With DEBUG false the task returns without any network activity.
 * registerGCMClient issues a blocking HTTP GET carrying the sender id and registration id as query
 * parameters, and it prints protocol and I/O errors instead of throwing them.
 */
package com.zalvonor.fan10.notifications;

import android.content.Context;
import android.os.AsyncTask;

import com.zalvonor.fan10.data.ManagerConnection;
import com.zalvonor.fan10.utils.Log;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ServiceRegister {
    private static String TAG = "ServiceRegister";

    /**
     * Static and not final, and it alone decides whether registerGCMClient runs.
     */
    private static boolean DEBUG= false; // to enable test push notifications


    static ManagerConnection.ConnectionHandlerResponseBody handlerResponseBody = new ManagerConnection.ConnectionHandlerResponseBody() {
        @Override
        public void onSuccess(String response) {
            Log.i(TAG, "success CONNECTION");


        }
        @Override
        public void onError(String ex){
            Log.i(TAG, "ERROR CONNECTION");
        }
    };


    private static void registerGCMClient(final String regId, final String serviceSenderId) {
        String url = "http://gcm4public.appspot.com/registergcmclient?senderId="+serviceSenderId+"&registrationId="+regId;
        Log.d(TAG, url);
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);

        // The response is ignored, and failures show up only as printed stack traces.
        try {
            ((HttpClient) httpClient).execute(httpGet);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void registerInWebServiceDevice(final String deviceToken,final Context context) {
        @SuppressWarnings("rawtypes")
        AsyncTask<Void, Void, Void> mRegisterTask = new AsyncTask<Void, Void, Void>() {
            @SuppressWarnings("unused")
            @Override
            protected Void doInBackground(Void... params) {
                // This catch also covers runtime exceptions from registerGCMClient, beyond the
                // IOExceptions it already handles itself.
                try {
                    if(DEBUG){
                        registerGCMClient(deviceToken, "YOUR_GCM_SENDER_ID");
                    }
                } catch (Exception e) {
                    Log.i(TAG, "Error :" + e.getMessage());
                }
                return null;
            }
        };
        // The request runs on a worker thread because Android rejects network calls on the main
        // thread, where GCMBroadcastReceiver.onReceive calls this. The three null parameters are
        // ignored by doInBackground.
        mRegisterTask.execute(new Void[]{null, null, null});

    }
}
