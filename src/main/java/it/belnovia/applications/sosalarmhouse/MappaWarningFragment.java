/*
 * Shows warnings as markers on a Google map. onCreateView starts an AT_GetWarnings request and
 * takes the GoogleMap from the MapFragment in its layout. The warnings come back through
 * WarningsRead, which has MapUtils place them and keeps the returned marker-to-warning map for the
 * info window adapter and the marker click listener. When the map finishes loading it is centred
 * over those markers, and tapping a warning marker drops that warning's action markers.
 * onDestroyView removes the map fragment again. The other callbacks are empty or return fixed
 * values, except getPreferenceStore, which asks the host activity.
 */
package it.belnovia.applications.sosalarmhouse;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import it.belnovia.applications.sosalarmhouse.adapters.WarningAdapter;
import it.belnovia.applications.sosalarmhouse.adapters.WarningInfoWindowAdapter;
import it.belnovia.common.IGenericActivity;
import it.belnovia.common.IMapEvents;
import it.belnovia.common.communications.AT_GetWarnings;
import it.belnovia.common.datamodel.alarm;
import it.belnovia.common.datamodel.azione;
import it.belnovia.common.datamodel.warning;
import it.belnovia.common.utils.MapUtils;
import it.belnovia.common.utils.PreferenceStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class MappaWarningFragment extends Fragment
        implements IGenericActivity,
                   IMapEvents,
                    IAlarmWarningListCommunication, ICustomDialogListener {
    /**
     * Set in onCreateView; WarningsRead places markers on it and installs its callbacks.
     */
    GoogleMap lMap;
    private ArrayList<warning> mListaWarning;
    /**
     * Maps each warning marker to its warning; read by the click listener and the info window
     * adapter.
     */
    private HashMap<Marker,warning> mHashWarning;

    @Override public  void AlarmTappedOnMap(Marker p_marker)
    {
        return;
    }

    @Override
    public  void AlarmRead(alarm p_alarm,Boolean p_esito)
    {
        return;
    }





    @Override
    public void WarningsRead(ArrayList<warning> p_lista_warning)
    {
        mListaWarning = p_lista_warning;
        final GoogleMap finale = lMap;
        mHashWarning = MapUtils.CaricaMappaWarning(lMap,mListaWarning);
        // A null map from MapUtils skips this whole block, so the call installs no centring, info
        // window or click handler of its own.
        if (mHashWarning != null)
        {
            Set<Marker> mset =  mHashWarning.keySet();
            // The keys are copied to an array now, so the load callback centres the map captured
            // in finale on exactly the markers this call placed.
            final Marker[] mms = mset.toArray(new Marker[mset.size()]);

            // Once the map has been loaded
            lMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    MapUtils.CentraMappa(finale,null,mms);
                }
            });
            lMap.setInfoWindowAdapter(new WarningInfoWindowAdapter(this,mHashWarning,lMap));

            // Setting a click event handler for the markers
            lMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // A marker missing from the map yields null, and nothing is dropped.
                    warning warn = mHashWarning.get(marker);
                    if (warn != null)
                    {
                        ArrayList<Marker> llista = warn.getListaMarkerAzioni();
                        // Each drop starts 40 ms after the one before, posted so the handler
                        // returns at once: 5 action markers start at 40, 80, ... 200 ms.
                        MapUtils.dropPinsInFila(llista);
                        // Returning false keeps the map's default tap behaviour: the camera moves
                        // to the marker and its info window opens.
                        return false;
                    }
                    else return false;
                }
            });

    }
}





    @Override
    public void FeedbackSentForAlarm(alarm p_alarm,String ValoreRestituito, Boolean Esito) {

    }

    @Override
    public void FeedbackSentForWarning(warning p_warn,String ValoreRestituito, Boolean Esito) {

    }

    @Override
    public void AlarmReactionSent(azione p_azione,String ValoreRestituito, Boolean Esito) {

    }

    @Override
    public void AlarmClosed(alarm p_alarm,Boolean Esito, String p_data) {

    }

    @Override
    public void AlarmDeleted(alarm p_alarm,Boolean Esito) {

    }



    @Override
    public void PointsAdded()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mappa_warning, container, false);

        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setIcon(R.drawable.back);

        WarningAdapter vuoto = null;
        // Started with a null adapter; its result arrives in WarningsRead, which uses lMap, so the
        // lookup below must have run by then.
        new AT_GetWarnings(this,this,this).execute(vuoto);
        try {
            // Below Lollipop the map fragment is looked up in getFragmentManager, otherwise in the
            // child fragment manager; any exception is dropped and lMap keeps its previous value.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                lMap = ((MapFragment)   getFragmentManager().findFragmentById(R.id.map)).getMap();
            } else {
                lMap = ((MapFragment)   getChildFragmentManager().findFragmentById(R.id.map)).getMap();
            }

        }
        catch (Exception ex)
        {
        }


        return rootView;
    }

    @Override
    public PreferenceStore getPreferenceStore() {
        // The host activity must implement IGenericActivity, or the cast throws
        // ClassCastException.
        return ((IGenericActivity)getActivity()).getPreferenceStore();
    }

    @Override
    public void setPreferenceStore(PreferenceStore p_pref) {

    }

    @Override
    public Typeface getTypographicFont() {
        return Typeface.DEFAULT;
    }

    @Override
    public void setTypoFont(Typeface p_typofont) {

    }

    @Override
    public Context getContext() {
        return null;
    }




    public MappaWarningFragment() {
    }

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static MappaWarningFragment newInstance(int sectionNumber) {
        MappaWarningFragment fragment = new MappaWarningFragment();
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try
        {
            // Removing the map fragment along with the view lets a later onCreateView inflate the
            // layout again without a fragment already holding R.id.map; failures are ignored.
            MapFragment f =  (MapFragment) getFragmentManager().findFragmentById(R.id.map);
            if (f != null) getFragmentManager().beginTransaction().remove(f).commit();
        }
        catch (Exception e) {
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            default:
                // Every item is reported as handled, and nothing else happens.
                return true;

        }
    }

    @Override
    public Typeface getGraphicFont() {
        return null;
    }

    @Override
    public void setGraphicFont(Typeface p_graphicfont) {

    }

    @Override
    public void NewEventsDetected(int p_numero_allarmi,int p_numero_warning) {

    }

    @Override
    public void AlarmsRead(ArrayList<alarm> p_lista_allarmi)
    {

    }

    @Override
    public void WarningRead(warning p_warning) {

    }

    @Override
    public void CustomDialogClosed(Object sender, CustomDialogEventArgs args) {

    }

}
