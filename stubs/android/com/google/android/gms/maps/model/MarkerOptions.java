// Stand-in for com.google.android.gms.maps.model.MarkerOptions of the Google Maps Android API v2
// (Play services), which cannot be had here. Only the members the app uses.
package com.google.android.gms.maps.model;

/**
 * What a new marker is made from: position, title, icon and whether it can be dragged.
 */
public final class MarkerOptions {

    LatLng mPosition;
    String mTitle;
    BitmapDescriptor mIcon;
    boolean mDraggable;

    public MarkerOptions() {
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        mDraggable = draggable;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }
}
