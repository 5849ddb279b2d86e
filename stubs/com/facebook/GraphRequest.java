/* Stand-in for the Facebook SDK's GraphRequest: the "me" request answers the requested fields (id, name,
   email) of the local test identity to its callback on the main thread. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    private static final String TEST_USER_NAME = "Usuario Prueba";
    private static final String TEST_USER_EMAIL = "prueba@example.com";

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * There is no network call here, unlike the Facebook SDK; each request is answered on the main
     * looper from a fixed test identity.
     */
    public static void executeBatchAsync(GraphRequest... requests) {
        Handler handler = new Handler(Looper.getMainLooper());
        for (final GraphRequest request : requests) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    request.deliver();
                }
            });
        }
    }

    private void deliver() {
        if (callback == null) {
            return;
        }
        if (accessToken == null) {
            FacebookRequestError error = new FacebookRequestError("OAuthException", "No active access token");
            callback.onCompleted(null, new GraphResponse(error));
            return;
        }
        // Fields other than id, name and email are ignored in this stub instead of being sent to
        // the Graph API.
        String fields = parameters.getString("fields", "id,name");
        JSONObject me = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                if (field.equals("id")) {
                    me.put("id", accessToken.getUserId());
                } else if (field.equals("name")) {
                    me.put("name", TEST_USER_NAME);
                } else if (field.equals("email")) {
                    me.put("email", TEST_USER_EMAIL);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        callback.onCompleted(me, new GraphResponse(null));
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
