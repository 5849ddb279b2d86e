/*
 * Background task that posts one form-encoded request to the banner service. It sends the section
 * passed as the first execute() argument together with a fixed client code and the tracking key.
 * The response status is logged and the body is read to the end and dropped; any failure is only
 * logged, and the task always returns null.
 */
package com.zalvonor.fan10.utils;

import android.os.AsyncTask;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Records one banner impression for the section given to execute(), on the CMS banner service
 * (clave "tracking"; the banner request itself uses clave "seccion").
 */
public class Tracking extends AsyncTask<String, Void, Void> {

    private static final String URL_TRACKING = "http://mobile.matchday.example:9191/cms/json/banner";
    private static final int CLI_CVE = 2;

    @Override
    protected Void doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            // URL-encoding the section keeps characters such as spaces or ampersands from breaking
            // the form fields.
            String body = "seccion=" + URLEncoder.encode(params[0], "UTF-8")
                    + "&cli_cve=" + CLI_CVE
                    + "&clave=tracking";
            connection = (HttpURLConnection) new URL(URL_TRACKING).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            Log.e("Tracking", params[0] + " " + status);
            // HttpURLConnection throws from getInputStream on error statuses, so codes of 400 and
            // above are read from the error stream instead, which can be null.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                byte[] buffer = new byte[1024];
                while (in.read(buffer) != -1) {
                }
                in.close();
            }
        } catch (Exception e) {
            Log.e("Tracking", "" + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }
}
