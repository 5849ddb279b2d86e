/* Stand-in for the Facebook SDK's ShareLinkContent: only its class is asked about (ShareDialog.canShow). */
package com.facebook.share.model;

public final class ShareLinkContent extends ShareContent {

    private ShareLinkContent() {
    }
}
