// Stand-in for com.google.android.gms.maps.model.LatLng of the Google Maps Android API v2
// (Play services), which cannot be had here. Only the members the app uses.
package com.google.android.gms.maps.model;

/**
 * A point in degrees. As in the real class the latitude is clamped to [-90, 90] and the longitude
 * wrapped into [-180, 180); two points with the same values are equal.
 */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        if (-180.0d <= longitude && longitude < 180.0d) {
            this.longitude = longitude;
        } else {
            this.longitude = ((longitude - 180.0d) % 360.0d + 360.0d) % 360.0d - 180.0d;
        }
        this.latitude = Math.max(-90.0d, Math.min(90.0d, latitude));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LatLng)) {
            return false;
        }
        LatLng altro = (LatLng) o;
        return Double.doubleToLongBits(latitude) == Double.doubleToLongBits(altro.latitude)
                && Double.doubleToLongBits(longitude) == Double.doubleToLongBits(altro.longitude);
    }

    @Override
    public int hashCode() {
        long lat = Double.doubleToLongBits(latitude);
        long lng = Double.doubleToLongBits(longitude);
        return 31 * ((int) (lat ^ (lat >>> 32))) + (int) (lng ^ (lng >>> 32));
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
