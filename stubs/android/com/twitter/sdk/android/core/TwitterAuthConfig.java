// Stand-in for com.twitter.sdk.android.core.TwitterAuthConfig of Twitter Kit for Android (Fabric
// era), which cannot be had here (Twitter Kit is discontinued). Only the members the app uses.
package com.twitter.sdk.android.core;

/**
 * The app's consumer key and secret.
 */
public class TwitterAuthConfig {

    private final String mConsumerKey;
    private final String mConsumerSecret;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        if (consumerKey == null || consumerSecret == null) {
            throw new IllegalArgumentException(
                    "TwitterAuthConfig must not be created with null consumer key or secret.");
        }
        mConsumerKey = consumerKey;
        mConsumerSecret = consumerSecret;
    }
}
