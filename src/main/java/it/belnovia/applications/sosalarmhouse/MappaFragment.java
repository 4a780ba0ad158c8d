/*
 * Shows every alarm on a Google map inside a fragment. onCreateView inflates the layout, sets up
 * the action bar, starts AT_GetAlarms with this fragment as listener and finds the nested map
 * fragment. AlarmsRead, the callback, places the alarms as markers keyed in mHashAllarmi and
 * centres the map once it has loaded. It also wires the info window adapter and the marker-tap
 * listener to that map. onDestroyView removes the nested map fragment when the view goes away.
 */
package it.belnovia.applications.sosalarmhouse;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import it.belnovia.applications.sosalarmhouse.adapters.AlarmAdapter;
import it.belnovia.applications.sosalarmhouse.adapters.AlarmInfoWindowAdapter;
import it.belnovia.common.IGenericActivity;
import it.belnovia.common.IMapEvents;
import it.belnovia.common.communications.AT_GetAlarms;
import it.belnovia.common.datamodel.alarm;
import it.belnovia.common.datamodel.azione;
import it.belnovia.common.datamodel.warning;
import it.belnovia.common.utils.MapUtils;
import it.belnovia.common.utils.PreferenceStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class MappaFragment extends Fragment implements IGenericActivity,
		IMapEvents, IAlarmWarningListCommunication, ICustomDialogListener {
	/**
	 * Set in onCreateView after the fetch starts and read by AlarmsRead; it stays null if the
	 * lookup throws.
	 */
	GoogleMap lMap;
	private HashMap<Marker, alarm> mHashAllarmi;
	private ArrayList<alarm> mListaAllarmi;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {


		View view;
		// A finishing host gets a null view, and neither the fetch nor the map lookup is done.
		if(getActivity() != null && getActivity().isFinishing()) {
					view = null;	
		} else {
			view =   inflater.inflate(R.layout.fragment_mappa_aw, container, false);
		
		
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setIcon(R.drawable.back);
		
		AlarmAdapter vuoto = null;
		// The fetch starts before lMap is assigned below; AlarmsRead uses lMap when the result
		// comes in.
		new AT_GetAlarms(this, this, this).execute(vuoto);

		try {
			// Below Lollipop the map fragment is looked up in the activity's fragment manager, and
			// from Lollipop on in this fragment's child manager; any exception is swallowed,
			// leaving lMap unchanged.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
				lMap = ((MapFragment) getFragmentManager().findFragmentById(
						R.id.map)).getMap();
			else
				lMap = ((MapFragment) getChildFragmentManager().findFragmentById(
						R.id.map)).getMap();
		} catch (Exception e) {
		}

		}
		return view;
	}

	@Override
	public PreferenceStore getPreferenceStore() {

		// The host activity must implement IGenericActivity, or this cast throws
		// ClassCastException.
		return ((IGenericActivity) getActivity()).getPreferenceStore();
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

	/**
	 * Returns a new instance of this fragment.
	 */
	public static MappaFragment newInstance(int sectionNumber) {
		MappaFragment fragment = new MappaFragment();
		return fragment;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try {
			// Removes the map fragment found under R.id.map in getFragmentManager(); a null lookup
			// or any exception leaves things as they are.
			MapFragment f = (MapFragment) getFragmentManager()
					.findFragmentById(R.id.map);
			if (f != null)
				getFragmentManager().beginTransaction().remove(f).commit();
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		default:
			// Every item is reported as handled, with no action taken.
			return true;
		}
	}

	@Override
	public void AlarmDeleted(alarm p_alarm, Boolean Esito) {

	}

	@Override
	public void AlarmRead(alarm p_alarm, Boolean p_esito) {

	}

	@Override
	public void NewEventsDetected(int p_numero_allarmi, int p_numero_warning) {

	}

	@Override
	public void CustomDialogClosed(Object sender, CustomDialogEventArgs args) {

	}

	@Override
	public Typeface getGraphicFont() {
		return null;
	}

	@Override
	public void setGraphicFont(Typeface p_graphicfont) {

	}

	@Override
	public void AlarmTappedOnMap(Marker p_marker) {

	}

	@Override
	public void FeedbackSentForAlarm(alarm p_alarm, String ValoreRestituito,
			Boolean Esito) {

	}

	@Override
	public void AlarmReactionSent(azione p_azione, String ValoreRestituito,
			Boolean Esito) {

	}

	@Override
	public void FeedbackSentForWarning(warning p_warn, String ValoreRestituito,
			Boolean Esito) {

	}

	@Override
	public void AlarmClosed(alarm p_alarm, Boolean Esito, String p_data) {

	}

	@Override
	public void PointsAdded() {

	}

	@Override
	public void AlarmsRead(ArrayList<alarm> p_lista_allarmi) {

		// alla ricezione del risultato aggiorno la lista dei punti
		mListaAllarmi = p_lista_allarmi;
		// The new list replaces any earlier one, and CaricaMappaAllarmi builds the marker-to-alarm
		// map on lMap.
		mHashAllarmi = MapUtils.CaricaMappaAllarmi(lMap,mListaAllarmi,this);

		if (mHashAllarmi != null) {
			// finale and mms are final so the anonymous map-loaded callback can capture them;
			// centring waits until the map reports it has loaded.
			final GoogleMap finale = lMap;
			Set<Marker> mset = mHashAllarmi.keySet();
			final Marker [] mms = mset.toArray(new Marker[mset.size()]);
			// centro la mappa quando è stata caricata
			lMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback(){

			  @Override
			  public void onMapLoaded() {
				  MapUtils.CentraMappa(finale, null, mms);
			  }           
			 });

			// The adapter and the tap listener are installed only when mHashAllarmi is non-null,
			// unlike on the two detail screens.
			lMap.setInfoWindowAdapter(new AlarmInfoWindowAdapter(this,mHashAllarmi,lMap));
			// al tocco di un allarme animo i marker delle sue azioni
			lMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
				
				@Override
				public boolean onMarkerClick(final Marker clickedMarker) {
					// Each action marker of the tapped alarm drops 40 ms after the one before,
					// posted so the UI thread does not wait. Returning false keeps the default
					// camera move and info window.
					alarm ally = mHashAllarmi.get(clickedMarker);
					if (ally != null) {
						ArrayList<Marker> llista = ally.getListaMarkerAzioni();
						MapUtils.dropPinsInFila(llista);
						return false;
					}
					return false;
				}
			});
			
			
		}
	}
	@Override
	public void WarningsRead(ArrayList<warning> p_lista_warning) {

	}

	@Override
	public void WarningRead(warning p_warning) {

	}

}
