/* Stand-in for the Ooyala SDK's AbstractOoyalaPlayerLayoutController: ties a layout to a player, keeps
   the fullscreen state and the controls' visibility; subclasses hook into the fullscreen change. */
package com.ooyala.android.ui;

import com.ooyala.android.OoyalaPlayer;
import com.ooyala.android.OoyalaPlayerLayout;

public abstract class AbstractOoyalaPlayerLayoutController {

    private final OoyalaPlayerLayout layout;
    private final OoyalaPlayer player;
    private final Controls controls = new Controls();
    private boolean fullscreenButtonShowing = true;
    private boolean fullscreen;

    public AbstractOoyalaPlayerLayoutController(OoyalaPlayerLayout layout, OoyalaPlayer player) {
        this.layout = layout;
        this.player = player;
    }

    public OoyalaPlayerLayout getLayout() {
        return layout;
    }

    public OoyalaPlayerControls getControls() {
        return controls;
    }

    public void setFullscreenButtonShowing(boolean showing) {
        fullscreenButtonShowing = showing;
    }

    protected void beforeFullscreenChange() {
    }

    protected void doFullscreenChange(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    protected void afterFullscreenChange() {
    }

    /**
     * show only sets a flag here, while the SDK's controls appear on screen.
     */
    private static class Controls implements OoyalaPlayerControls {

        private boolean showing;

        @Override
        public void show() {
            showing = true;
        }
    }
}
