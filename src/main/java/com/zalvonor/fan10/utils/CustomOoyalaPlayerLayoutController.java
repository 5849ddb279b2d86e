/*
 * Lets the Ooyala player's fullscreen toggle be blocked. While blockFullscreen is set, all three
 * hook overrides skip the base class steps, and the press is reported to the listener instead.
 * When not blocked, the base behavior runs and the listener is told of each change after the base
 * class makes it.
 */
package com.zalvonor.fan10.utils;

import com.ooyala.android.OoyalaPlayer;
import com.ooyala.android.OoyalaPlayerLayout;
import com.ooyala.android.ui.OoyalaPlayerLayoutController;

public class CustomOoyalaPlayerLayoutController extends
        OoyalaPlayerLayoutController {
    private boolean blockFullscreen = false;
    private OoyalaFullScreenListener fullscreenListener;

    public CustomOoyalaPlayerLayoutController(OoyalaPlayerLayout layout,
                                              OoyalaPlayer player) {
        super(layout, player);
    }

    @Override
    protected void beforeFullscreenChange() {
        // Blocked: the base preparation is skipped and only onFullscreenPressed is sent, and only
        // if a listener is set.
        if (!blockFullscreen)
            super.beforeFullscreenChange();
        else if (fullscreenListener != null) {
            fullscreenListener.onFullscreenPressed();
        }
    }

    @Override
    protected void doFullscreenChange(boolean fullscreen) {
        // While blocked, no change is made and onFullscreenChange is not sent.
        if (!blockFullscreen) {
            super.doFullscreenChange(fullscreen);
            if (fullscreenListener != null)
                fullscreenListener.onFullscreenChange(fullscreen);
        }
    }

    @Override
    protected void afterFullscreenChange() {
        if (!blockFullscreen)
            super.afterFullscreenChange();
    }

    public interface OoyalaFullScreenListener {
        void onFullscreenPressed();

        void onFullscreenChange(boolean fullscreen);
    }

    public OoyalaFullScreenListener getFullscreenListener() {
        return fullscreenListener;
    }

    public void setFullscreenListener(OoyalaFullScreenListener fullscreenListener) {
        this.fullscreenListener = fullscreenListener;
    }

    public boolean isBlockFullscreen() {
        return blockFullscreen;
    }

    /**
     * The flag is read at each hook call, so a change applies from the next toggle on.
     */
    public void setBlockFullscreen(boolean blockFullscreen) {
        this.blockFullscreen = blockFullscreen;
    }
}
