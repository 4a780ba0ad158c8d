// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory of the Google Maps Android
// API v2 (Play services), which cannot be had here. Only the members the app uses.
package com.google.android.gms.maps.model;

/**
 * Makes marker icons. The hue constants have the values of the real API.
 */
public final class BitmapDescriptorFactory {

    public static final float HUE_RED = 0.0f;
    public static final float HUE_ORANGE = 30.0f;
    public static final float HUE_GREEN = 120.0f;
    public static final float HUE_AZURE = 210.0f;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
