/*
 * Checks that one ConnectionsWSFan10 instance keeps two overlapping logins apart, so each answer
 * reaches the handler given with its own call. Answer records the success response and turns any
 * onError into a test failure.
 */
package com.zalvonor.fan10.data;

import com.zalvonor.fan10.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ManagerConnectionTest {

    private static class Answer implements ManagerConnection.ConnectionHandlerResponse {
        /**
         * Stays null until onSuccess runs; the test polls it.
         */
        ManagerConnection.ConnectionResponse response;

        public void onSuccess(ManagerConnection.ConnectionResponse response) {
            this.response = response;
        }

        public void onError(String error) {
            // A transport error fails the test; a wrong password must still come through
            // onSuccess, with an "error" key in its body.
            throw new AssertionError(error);
        }
    }

    /** One instance serves overlapping calls: each answer belongs to its own form. */
    @Test
    public void overlappingLoginsEachGetTheirOwnAnswer() throws Exception {
        Backend.start();
        ConnectionsWSFan10 ws = new ConnectionsWSFan10(RuntimeEnvironment.getApplication());
        final Answer wrong = new Answer();
        final Answer right = new Answer();
        ws.loginUser("aficionado1", "mala", wrong);
        ws.loginUser("aficionado1", "norte123", right);
        // Both are still null straight after the calls, which shows that loginUser returns before
        // its answer arrives.
        assertTrue(wrong.response == null && right.response == null);
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return wrong.response != null && right.response != null;
            }
        });

        // The correct password gives status 200, with the username under response.User.
        assertEquals(200, right.response.getStatusCode());
        assertEquals("aficionado1", new JSONObject(right.response.getResponse())
                .getJSONObject("response").getJSONObject("User").optString("username"));
        assertTrue(new JSONObject(wrong.response.getResponse()).has("error"));
    }
}
