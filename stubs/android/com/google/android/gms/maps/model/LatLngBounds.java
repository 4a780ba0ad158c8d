// Stand-in for com.google.android.gms.maps.model.LatLngBounds of the Google Maps Android API v2
// (Play services), which cannot be had here. Only the members the app uses, plus the two corner
// fields the GoogleMap stand-in reads (they are public in the real class too).
package com.google.android.gms.maps.model;

/**
 * The smallest box holding the included points. Longitudes may cross the 180th meridian: a point
 * outside the box widens it on the side that needs less extension, as in the real class.
 */
public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static final class Builder {

        private double mSud = Double.POSITIVE_INFINITY;
        private double mNord = Double.NEGATIVE_INFINITY;
        private double mOvest = Double.NaN;
        private double mEst = Double.NaN;

        public Builder() {
        }

        public Builder include(LatLng point) {
            mSud = Math.min(mSud, point.latitude);
            mNord = Math.max(mNord, point.latitude);
            double lng = point.longitude;
            if (Double.isNaN(mOvest)) {
                mOvest = lng;
                mEst = lng;
            } else if (!contieneLongitudine(lng)) {
                // distance to extend westwards versus eastwards, both in [0, 360)
                double versoOvest = (mOvest - lng + 360.0d) % 360.0d;
                double versoEst = (lng - mEst + 360.0d) % 360.0d;
                if (versoOvest < versoEst) {
                    mOvest = lng;
                } else {
                    mEst = lng;
                }
            }
            return this;
        }

        public LatLngBounds build() {
            if (Double.isNaN(mOvest)) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(mSud, mOvest), new LatLng(mNord, mEst));
        }

        private boolean contieneLongitudine(double lng) {
            if (mOvest <= mEst) {
                return mOvest <= lng && lng <= mEst;
            }
            return mOvest <= lng || lng <= mEst;
        }
    }
}
