// Stand-in for com.google.android.gms.plus.PlusShare of Google Play services (Google+ sharing),
// which cannot be had here. Only the members the app uses.
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Builds the intent that opens the Google+ app's share box.
 */
public final class PlusShare {

    private PlusShare() {
    }

    public static class Builder {

        private final Intent mIntent;

        public Builder(Activity launchingActivity) {
            mIntent = new Intent(Intent.ACTION_SEND);
            mIntent.setPackage("com.google.android.apps.plus");
        }

        public Builder setType(String mimeType) {
            mIntent.setType(mimeType);
            return this;
        }

        public Builder setText(CharSequence text) {
            mIntent.putExtra(Intent.EXTRA_TEXT, text);
            return this;
        }

        public Builder setStream(Uri streamUri) {
            mIntent.putExtra(Intent.EXTRA_STREAM, streamUri);
            return this;
        }

        public Intent getIntent() {
            return mIntent;
        }
    }
}
