/* Stand-in for the Facebook SDK's CallbackManager: the share results are delivered directly, so it
   only has to exist. */
package com.facebook;

public interface CallbackManager {

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
            };
        }
    }
}
