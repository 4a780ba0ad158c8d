// Stand-in for com.google.android.gms.maps.CameraUpdate of the Google Maps Android API v2
// (Play services), which cannot be had here. The app only passes it to GoogleMap.animateCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * One camera move as made by CameraUpdateFactory: either a whole camera position, a point with a
 * zoom, or a box to fit with a padding in pixels.
 */
public final class CameraUpdate {

    final CameraPosition mPosition;
    final LatLng mTarget;
    final float mZoom;
    final LatLngBounds mBounds;
    final int mPadding;

    CameraUpdate(CameraPosition position, LatLng target, float zoom, LatLngBounds bounds, int padding) {
        mPosition = position;
        mTarget = target;
        mZoom = zoom;
        mBounds = bounds;
        mPadding = padding;
    }
}
