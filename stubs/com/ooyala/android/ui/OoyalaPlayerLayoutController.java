/* Stand-in for the Ooyala SDK's OoyalaPlayerLayoutController. */
package com.ooyala.android.ui;

import com.ooyala.android.OoyalaPlayer;
import com.ooyala.android.OoyalaPlayerLayout;

public class OoyalaPlayerLayoutController extends AbstractOoyalaPlayerLayoutController {

    public OoyalaPlayerLayoutController(OoyalaPlayerLayout layout, OoyalaPlayer player) {
        super(layout, player);
    }
}
