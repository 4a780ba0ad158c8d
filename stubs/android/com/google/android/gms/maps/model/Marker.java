// Stand-in for com.google.android.gms.maps.model.Marker of the Google Maps Android API v2
// (Play services), which cannot be had here. Only the members the app uses, plus the constructor
// the GoogleMap stand-in calls from addMarker.
package com.google.android.gms.maps.model;

/**
 * A marker placed on the map. Each addMarker makes a new one, and markers compare by identity (the
 * app keys HashMaps on them). It keeps what its options gave it, its anchor and whether its info
 * window is shown; nothing is drawn.
 */
public final class Marker {

    private final LatLng mPosition;
    private final String mTitle;
    private final BitmapDescriptor mIcon;
    private final boolean mDraggable;
    // default anchor of a marker: bottom centre of the icon on its point
    private float mAnchorU = 0.5f;
    private float mAnchorV = 1.0f;
    private boolean mInfoWindowShown;

    public Marker(MarkerOptions options) {
        mPosition = options.mPosition;
        mTitle = options.mTitle;
        mIcon = options.mIcon;
        mDraggable = options.mDraggable;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setAnchor(float anchorU, float anchorV) {
        mAnchorU = anchorU;
        mAnchorV = anchorV;
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }

    public void hideInfoWindow() {
        mInfoWindowShown = false;
    }

    public void showInfoWindow() {
        mInfoWindowShown = true;
    }
}
