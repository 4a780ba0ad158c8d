// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor of the Google Maps Android API v2
// (Play services), which cannot be had here. The app never names it; it is the type of marker icons.
package com.google.android.gms.maps.model;

/**
 * A marker icon. The stand-in draws nothing, so it only remembers the hue of a default marker.
 */
public final class BitmapDescriptor {

    final float mHue;

    BitmapDescriptor(float hue) {
        mHue = hue;
    }
}
