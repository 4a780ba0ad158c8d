// Stand-in for com.twitter.sdk.android.Twitter of Twitter Kit for Android (Fabric era), which
// cannot be had here (Twitter Kit is discontinued). Only the members the app uses.
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Kit;

/**
 * The Twitter kit handed to Fabric.with; it keeps the app's key and secret.
 */
public class Twitter extends Kit {

    private final TwitterAuthConfig mAuthConfig;

    public Twitter(TwitterAuthConfig authConfig) {
        mAuthConfig = authConfig;
    }
}
