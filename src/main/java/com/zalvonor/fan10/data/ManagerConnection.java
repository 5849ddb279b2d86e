/*
 * Sends form-encoded GET and POST requests and multipart image uploads with HttpURLConnection,
 * each on a new thread, and posts the outcome to the main looper. A caller first stores its
 * parameters with setNameValuePairs and then calls one of the async methods on the same thread.
 * That method copies the parameters and clears the slot at once, so they never carry over into the
 * next call. Every HTTP status reaches onSuccess with its body, and onError gets only the message
 * of an IOException such as a timeout or a refused connection.
 */
package com.zalvonor.fan10.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * HTTP client shared by the web service calls. The form parameters are set just before each call
 * and taken (then cleared) by that call. The request runs on a background thread and the handler
 * is called on the main thread.
 */
public class ManagerConnection {

    /**
     * Applied to both connecting and reading, so a silent server fails after up to 30 s in each
     * phase.
     */
    private static final int TIMEOUT = 30000;
    private static final String CHARSET = "UTF-8";

    private static ManagerConnection INSTANCE;

    /**
     * ThreadLocal ties each setNameValuePairs to the next call made on the same thread, so two
     * threads preparing calls at once cannot swap parameters.
     */
    private final ThreadLocal<List<NameValuePair>> nameValuePairs = new ThreadLocal<List<NameValuePair>>();

    public interface ConnectionHandlerResponse {
        void onSuccess(ConnectionResponse response);

        void onError(String error);
    }

    public interface ConnectionHandlerResponseBody {
        void onSuccess(String response);

        void onError(String error);
    }

    public static class ConnectionResponse {
        private final int statusCode;
        private final String response;

        public ConnectionResponse(int statusCode, String response) {
            this.statusCode = statusCode;
            this.response = response;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public String getResponse() {
            return response;
        }
    }

    private ManagerConnection() {
    }

    /**
     * Created lazily; synchronized so two threads cannot build two instances.
     */
    public static synchronized ManagerConnection getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ManagerConnection();
        }
        return INSTANCE;
    }

    /**
     * False when there is no active network or it is not connected yet. getActiveNetworkInfo needs
     * the ACCESS_NETWORK_STATE permission.
     */
    public static boolean checkInternetConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Parameters for the next call made from this thread.
     */
    public void setNameValuePairs(List<NameValuePair> params) {
        nameValuePairs.set(params);
    }

    /**
     * Returns a copy, so the caller may reuse its list after the call. With nothing set it returns
     * an empty list.
     */
    private List<NameValuePair> takeNameValuePairs() {
        List<NameValuePair> params = nameValuePairs.get();
        nameValuePairs.remove();
        return params == null ? new ArrayList<NameValuePair>() : new ArrayList<NameValuePair>(params);
    }

    public void postAsyn(final String url, final ConnectionHandlerResponse handler) {
        // Taken on the calling thread before the worker starts, because the ThreadLocal slot is
        // empty on the worker thread.
        final List<NameValuePair> params = takeNameValuePairs();
        execute(handler, new Request() {
            @Override
            public ConnectionResponse run() throws IOException {
                HttpURLConnection conn = open(url);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // The body is encoded first so its exact byte length can be declared, which sends
                // a Content-Length header instead of chunked streaming.
                byte[] body = encode(params).getBytes(CHARSET);
                conn.setFixedLengthStreamingMode(body.length);
                try {
                    OutputStream out = conn.getOutputStream();
                    out.write(body);
                    out.close();
                } catch (IOException e) {
                    conn.disconnect();
                    throw e;
                }
                return read(conn);
            }
        });
    }

    public void getAsyn(final String url, final ConnectionHandlerResponse handler) {
        final List<NameValuePair> params = takeNameValuePairs();
        execute(handler, new Request() {
            @Override
            public ConnectionResponse run() throws IOException {
                String fullUrl = url;
                if (!params.isEmpty()) {
                    // Joins with & when the URL already has a query. Base "x?a=1" with pair b=2
                    // gives "x?a=1&b=2"; base "x" gives "x?b=2".
                    fullUrl += (url.contains("?") ? "&" : "?") + encode(params);
                }
                HttpURLConnection conn = open(fullUrl);
                conn.setRequestMethod("GET");
                return read(conn);
            }
        });
    }

    public void postAsynMultipart(final String url, final String fileField, final Bitmap image,
                                  final ConnectionHandlerResponse handler) {
        final List<NameValuePair> params = takeNameValuePairs();
        execute(handler, new Request() {
            @Override
            public ConnectionResponse run() throws IOException {
                // A time-based boundary marks the start of each part and must not occur inside any
                // part.
                String boundary = "----Fan10Boundary" + System.currentTimeMillis();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // Each text field becomes its own part, and a null value is sent as an empty part.
                for (NameValuePair pair : params) {
                    body.write(("--" + boundary + "\r\n"
                            + "Content-Disposition: form-data; name=\"" + pair.getName() + "\"\r\n"
                            + "Content-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes(CHARSET));
                    body.write((pair.getValue() == null ? "" : pair.getValue()).getBytes(CHARSET));
                    body.write("\r\n".getBytes(CHARSET));
                }
                body.write(("--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + fileField + "\"; filename=\"image.jpg\"\r\n"
                        + "Content-Type: image/jpeg\r\n\r\n").getBytes(CHARSET));
                // The image part is JPEG at quality 90, written straight into the in-memory body
                // after the text parts.
                image.compress(Bitmap.CompressFormat.JPEG, 90, body);
                // The closing boundary ends with "--" after the last part.
                body.write(("\r\n--" + boundary + "--\r\n").getBytes(CHARSET));

                HttpURLConnection conn = open(url);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                byte[] bytes = body.toByteArray();
                conn.setFixedLengthStreamingMode(bytes.length);
                try {
                    OutputStream out = conn.getOutputStream();
                    out.write(bytes);
                    out.close();
                } catch (IOException e) {
                    conn.disconnect();
                    throw e;
                }
                return read(conn);
            }
        });
    }

    private interface Request {
        ConnectionResponse run() throws IOException;
    }

    /**
     * Runs the request on a new thread and posts its outcome to the main thread.
     */
    private void execute(final ConnectionHandlerResponse handler, final Request request) {
        // Created on the calling thread but bound to the main looper, so the handler methods run
        // on the UI thread wherever the call came from.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final ConnectionResponse response = request.run();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // With a null handler the request still runs and its result is
                            // dropped.
                            if (handler != null) {
                                handler.onSuccess(response);
                            }
                        }
                    });
                } catch (final IOException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (handler != null) {
                                handler.onError(e.getMessage());
                            }
                        }
                    });
                }
            }
        }).start();
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }

    /**
     * Any status is a response; the body of an error status is read from the error stream.
     */
    private static ConnectionResponse read(HttpURLConnection conn) throws IOException {
        try {
            int status = conn.getResponseCode();
            // getInputStream throws for 4xx and 5xx statuses, so those bodies are read from the
            // error stream. getErrorStream can be null when there is no body, which leaves an
            // empty string.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String body = "";
            if (in != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
                body = bytes.toString(CHARSET);
            }
            return new ConnectionResponse(status, body);
        } finally {
            // Disconnects in finally so the connection is released even when reading fails.
            conn.disconnect();
        }
    }

    /**
     * Builds "name=value&name=value" with UTF-8 percent encoding. URLEncoder turns "a b" into
     * "a+b", and a null value is sent as just "name=".
     */
    private static String encode(List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair pair : params) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(pair.getName(), CHARSET)).append('=');
            if (pair.getValue() != null) {
                sb.append(URLEncoder.encode(pair.getValue(), CHARSET));
            }
        }
        return sb.toString();
    }
}
