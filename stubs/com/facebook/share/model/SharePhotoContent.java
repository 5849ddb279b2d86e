/* Stand-in for the Facebook SDK's SharePhotoContent: the photos to share. */
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public final class SharePhotoContent extends ShareContent {

    private final List<SharePhoto> photos;

    private SharePhotoContent(Builder builder) {
        // Unlike the SDK, this stub offers no getPhotos to read these photos back.
        this.photos = new ArrayList<SharePhoto>(builder.photos);
    }

    public static final class Builder {

        private final List<SharePhoto> photos = new ArrayList<SharePhoto>();

        public Builder addPhoto(SharePhoto photo) {
            photos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(this);
        }
    }
}
