// Stand-in for com.google.android.gms.maps.MapFragment of the Google Maps Android API v2
// (Play services), which cannot be had here. Only the members the app uses.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A plain framework fragment (the app declares it in its layouts and finds it by id). Its view is
 * an empty FrameLayout, and getMap returns the one GoogleMap of this fragment, which draws nothing.
 */
public class MapFragment extends Fragment {

    private final GoogleMap mMap = new GoogleMap(this);

    public MapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public GoogleMap getMap() {
        return mMap;
    }
}
