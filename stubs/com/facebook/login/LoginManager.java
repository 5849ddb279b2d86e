/* Stand-in for the Facebook SDK's LoginManager: a login signs in the local test identity at once with
   the asked permissions; logOut forgets it. */
package com.facebook.login;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class LoginManager {

    private static final String TEST_USER_ID = "10000000000001";

    private static LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logInWithPublishPermissions(Fragment fragment, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * Grants the asked permissions at once, merged with any already held, without the login screen
     * or callback result that the Facebook SDK goes through.
     */
    private void logIn(Collection<String> permissions) {
        Set<String> granted = new HashSet<String>(permissions);
        AccessToken current = AccessToken.getCurrentAccessToken();
        String token = UUID.randomUUID().toString();
        if (current != null) {
            granted.addAll(current.getPermissions());
            token = current.getToken();
        }
        AccessToken.setCurrentAccessToken(new AccessToken(token, TEST_USER_ID, granted));
    }
}
