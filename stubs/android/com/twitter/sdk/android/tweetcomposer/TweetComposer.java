// Stand-in for com.twitter.sdk.android.tweetcomposer.TweetComposer of Twitter Kit for Android
// (Fabric era), which cannot be had here (Twitter Kit is discontinued). Only the members the app
// uses.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URL;

/**
 * Composes a tweet in the Twitter app.
 */
public class TweetComposer {

    private TweetComposer() {
    }

    public static class Builder {

        private URL mUrl;
        private Uri mImageUri;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
        }

        public Builder url(URL url) {
            if (url == null) {
                throw new IllegalArgumentException("url must not be null.");
            }
            mUrl = url;
            return this;
        }

        public Builder image(Uri imageUri) {
            if (imageUri == null) {
                throw new IllegalArgumentException("imageUri must not be null.");
            }
            mImageUri = imageUri;
            return this;
        }

        /** ACTION_SEND to the Twitter app with the URL as text and the image, if any, attached. */
        public Intent createIntent() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, mUrl == null ? "" : mUrl.toString());
            intent.setType("text/plain");
            if (mImageUri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, mImageUri);
                intent.setType("image/jpeg");
            }
            intent.setPackage("com.twitter.android");
            return intent;
        }
    }
}
