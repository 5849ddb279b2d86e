/* Stand-in for the Ooyala SDK's OptimizedOoyalaPlayerLayoutController. */
package com.ooyala.android.ui;

import com.ooyala.android.OoyalaPlayer;
import com.ooyala.android.OoyalaPlayerLayout;

public class OptimizedOoyalaPlayerLayoutController extends AbstractOoyalaPlayerLayoutController {

    public OptimizedOoyalaPlayerLayoutController(OoyalaPlayerLayout layout, OoyalaPlayer player) {
        super(layout, player);
    }
}
