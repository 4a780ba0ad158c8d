// Stand-in for com.google.android.gms.maps.model.CameraPosition of the Google Maps Android API v2
// (Play services), which cannot be had here. Only the members the app uses, plus the public fields
// and constructor (also public in the real class) that the GoogleMap stand-in uses.
package com.google.android.gms.maps.model;

/**
 * Where the camera looks: target, zoom, tilt and bearing, kept as given.
 */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    public static final class Builder {

        private LatLng mTarget;
        private float mZoom;
        private float mTilt;
        private float mBearing;

        public Builder() {
        }

        public Builder target(LatLng target) {
            mTarget = target;
            return this;
        }

        public Builder zoom(float zoom) {
            mZoom = zoom;
            return this;
        }

        public Builder bearing(float bearing) {
            mBearing = bearing;
            return this;
        }

        public Builder tilt(float tilt) {
            mTilt = tilt;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(mTarget, mZoom, mTilt, mBearing);
        }
    }
}
