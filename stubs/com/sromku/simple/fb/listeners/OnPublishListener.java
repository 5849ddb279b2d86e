/* Stand-in for Simple Facebook's OnPublishListener: callers override what they need and call super. */
package com.sromku.simple.fb.listeners;

public abstract class OnPublishListener {

    public void onComplete(String response) {
    }

    public void onFail(String reason) {
    }

    public void onException(Throwable throwable) {
    }
}
