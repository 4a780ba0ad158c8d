// Stand-in for com.google.android.gms.maps.GoogleMap of the Google Maps Android API v2
// (Play services), which cannot be had here. Only the members the app uses.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

/**
 * A map that draws nothing: it keeps the markers added to it, the camera position the moves lead
 * to, and the listeners and adapter it is given. A map-loaded callback is called once, posted on
 * the main looper, as the real map does when it has finished loading. There is no user input, so
 * the marker click listener and info window adapter are only kept.
 */
public final class GoogleMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    // zoom limits of the real map
    private static final float ZOOM_MINIMO = 2.0f;
    private static final float ZOOM_MASSIMO = 21.0f;
    // width of the whole world in dp at zoom 0
    private static final double MONDO_DP = 256.0d;

    private final MapFragment mFragment;
    private final ArrayList<Marker> mMarkers = new ArrayList<Marker>();
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0.0d, 0.0d), ZOOM_MINIMO, 0.0f, 0.0f);
    private OnMapLoadedCallback mOnMapLoadedCallback;
    private OnMarkerClickListener mOnMarkerClickListener;
    private InfoWindowAdapter mInfoWindowAdapter;

    GoogleMap(MapFragment fragment) {
        mFragment = fragment;
    }

    public void clear() {
        mMarkers.clear();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        if (marker.getPosition() == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        mMarkers.add(marker);
        return marker;
    }

    /** The camera goes straight to where the move leads; there is no animation to watch. */
    public void animateCamera(CameraUpdate update) {
        if (update.mPosition != null) {
            mCameraPosition = update.mPosition;
        } else if (update.mTarget != null) {
            mCameraPosition = new CameraPosition(update.mTarget, update.mZoom, mCameraPosition.tilt,
                    mCameraPosition.bearing);
        } else {
            mCameraPosition = new CameraPosition(centro(update.mBounds), zoomPerContenere(update.mBounds,
                    update.mPadding), 0.0f, 0.0f);
        }
    }

    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        mOnMapLoadedCallback = callback;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // a callback replaced before the map got to call it is not called
                    if (mOnMapLoadedCallback == callback) {
                        callback.onMapLoaded();
                    }
                }
            });
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    private static LatLng centro(LatLngBounds bounds) {
        double lat = (bounds.southwest.latitude + bounds.northeast.latitude) / 2.0d;
        double ovest = bounds.southwest.longitude;
        double est = bounds.northeast.longitude;
        // a box across the 180th meridian has its east side "before" its west side
        double lng = ovest <= est ? (ovest + est) / 2.0d : (ovest + est + 360.0d) / 2.0d;
        return new LatLng(lat, lng);
    }

    /**
     * The largest zoom at which the box fits the map view less the padding on each side (Web
     * Mercator). Before the view has a size the zoom is left as it is.
     */
    private float zoomPerContenere(LatLngBounds bounds, int padding) {
        View vista = mFragment.getView();
        if (vista == null) {
            return mCameraPosition.zoom;
        }
        float densita = vista.getResources().getDisplayMetrics().density;
        double larghezza = (vista.getWidth() - 2 * padding) / densita;
        double altezza = (vista.getHeight() - 2 * padding) / densita;
        if (larghezza <= 0 || altezza <= 0) {
            return mCameraPosition.zoom;
        }
        double ampiezzaLng = bounds.northeast.longitude - bounds.southwest.longitude;
        if (ampiezzaLng < 0) {
            ampiezzaLng += 360.0d;
        }
        double ampiezzaLat = mercatore(bounds.northeast.latitude) - mercatore(bounds.southwest.latitude);
        double zoom = ZOOM_MASSIMO;
        if (ampiezzaLng > 0) {
            zoom = Math.min(zoom, log2(larghezza * 360.0d / (MONDO_DP * ampiezzaLng)));
        }
        if (ampiezzaLat > 0) {
            zoom = Math.min(zoom, log2(altezza * 2.0d * Math.PI / (MONDO_DP * ampiezzaLat)));
        }
        return (float) Math.max(ZOOM_MINIMO, zoom);
    }

    private static double mercatore(double latitudine) {
        double lat = Math.toRadians(Math.max(-85.0d, Math.min(85.0d, latitudine)));
        return Math.log(Math.tan(Math.PI / 4.0d + lat / 2.0d));
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2.0d);
    }
}
