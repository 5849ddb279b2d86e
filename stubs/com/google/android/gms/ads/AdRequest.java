/* Stand-in for Google Mobile Ads' AdRequest: a request that is never filled. */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public boolean isTestDevice(Context context) {
        return false;
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
