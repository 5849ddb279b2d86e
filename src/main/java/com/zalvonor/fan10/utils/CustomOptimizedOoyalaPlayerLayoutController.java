/*
 * Extends the player's optimized layout controller so that a listener hears about fullscreen
 * toggles: once before the change, and once after it with the new state. The listener is optional
 * and is checked for null on every call, so it can be set or cleared at any time.
 */
package com.zalvonor.fan10.utils;

import com.ooyala.android.OoyalaPlayer;
import com.ooyala.android.OoyalaPlayerLayout;
import com.ooyala.android.ui.OptimizedOoyalaPlayerLayoutController;

/**
 * Optimized player controller that reports fullscreen presses and changes to a listener.
 */
public class CustomOptimizedOoyalaPlayerLayoutController extends
        OptimizedOoyalaPlayerLayoutController {
    private OoyalaFullScreenListener fullscreenListener;

    public CustomOptimizedOoyalaPlayerLayoutController(OoyalaPlayerLayout layout,
                                                       OoyalaPlayer player) {
        super(layout, player);
    }

    @Override
    protected void beforeFullscreenChange() {
        // The superclass runs first, so the player's own preparation happens before the listener
        // reacts.
        super.beforeFullscreenChange();
        if (fullscreenListener != null)
            fullscreenListener.onFullscreenPressed();
    }

    @Override
    protected void doFullscreenChange(boolean fullscreen) {
        // The listener is told only after the superclass has applied the change, so it sees the
        // layout already switched.
        super.doFullscreenChange(fullscreen);
        if (fullscreenListener != null)
            fullscreenListener.onFullscreenChange(fullscreen);
    }

    public interface OoyalaFullScreenListener {
        void onFullscreenPressed();

        void onFullscreenChange(boolean fullscreen);
    }

    public void setFullscreenListener(OoyalaFullScreenListener fullscreenListener) {
        this.fullscreenListener = fullscreenListener;
    }
}
