/*
 * Draws app records on a GoogleMap as coloured markers and returns a HashMap from each new Marker
 * back to its record, so a marker can be looked up later. Each Carica method first clears the map,
 * then parses text coordinates and skips records where either coordinate is zero. For alarms and
 * warnings it also nudges repeated points north so markers don't overlap, and links each reaction
 * marker to its parent record. Every marker is created through _AggiungiPunto with a colour per
 * kind. CentraMappa moves the camera to fit the markers, and dropPinsInFila and dropPinEffect
 * animate them with Handler posts.
 */
package it.belnovia.common.utils;

import android.location.Criteria;
import android.os.Handler;
import android.os.SystemClock;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import it.belnovia.common.IMapEvents;
import it.belnovia.common.datamodel.alarm;
import it.belnovia.common.datamodel.azione;
import it.belnovia.common.datamodel.luogo;
import it.belnovia.common.datamodel.utenti;
import it.belnovia.common.datamodel.warning;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class MapUtils {
	
	private IMapEvents mListener;

	/**
	 * Returns null when the list is null, but the map has already been cleared by then. Reaction
	 * markers are stored with a null value, so a non-null lookup means the marker is an alarm.
	 */
	public static HashMap<Marker, alarm> CaricaMappaAllarmi(GoogleMap p_map,ArrayList<alarm> p_lista_allarmi, IMapEvents p_list){
		Random rn = new Random();
		HashMap<Marker, alarm> toRet = new HashMap<Marker,alarm>();
		ArrayList<LatLng> listapuntiusati=new ArrayList<LatLng>();
		ArrayList<Marker> listaMarkerAzioneUltimoAllarme=new ArrayList<Marker>();
		
		// Clearing removes markers from earlier loads from the map, but not from records' marker
		// lists, which only grow.
		p_map.clear();
		double l_latitudine=0;
		double l_longitudine=0;
		Marker aggiunto;
		LatLng primo=null;
		Boolean fUscire;
		String valore;
		
		if (p_lista_allarmi!=null) {
				for (alarm ally:p_lista_allarmi) {
					l_latitudine=0; l_longitudine=0;
					valore=ally.getLatitudine();
					// Null or empty text leaves it at zero, no position. Non-numeric text throws
					// NumberFormatException.
					if (valore!=null) if (!valore.equals(""))l_latitudine=Double.parseDouble(valore); 
					valore=ally.getLongitudine();
					if (valore!=null) if (!valore.equals(""))l_longitudine = Double.parseDouble(valore);
					// A value of exactly 0 counts as missing, so a point on the equator or prime
					// meridian is not drawn.
					if (l_latitudine!=0&&l_longitudine!=0){
						LatLng nuovo= new LatLng (l_latitudine, l_longitudine);
						if(primo==null)primo=nuovo;
						
						// sposta leggermente i punti già usati per non sovrapporre i marker
						fUscire=false;
						
						// LatLng compares by value, so contains finds an exact repeat. Each repeat
						// moves the point 0.0000003 degrees north and keeps the parsed longitude.
						// Three alarms at 45.0,9.0 end at 45.0, 45.0000003 and 45.0000006.
						while (!fUscire) {
							if (listapuntiusati.contains(nuovo))
								nuovo= new LatLng (nuovo.latitude+0.0000003,  l_longitudine);						 
							else {fUscire=true; listapuntiusati.add(nuovo);}
						}
	
						//allarme
						aggiunto = _AggiungiAllarme(p_map, nuovo, ally.getNomeEmittente());
						toRet.put(aggiunto, ally);
						
						
						if (ally.getAzioni()!=null) {
							
							int rndclock = rn.nextInt(3);
							azione [] lListaReazioni=ally.getAzioni();
							for (azione azy: lListaReazioni) {
							l_latitudine=0; l_longitudine=0;
							//disegnamo gli AZIONI
							valore=azy.getLatitudineUtenteCheReagisce(); 
							if (valore!=null) if (!valore.equals(""))l_latitudine=Double.parseDouble(valore); 
							valore=azy.getLongitudineUtenteCheReagisce();
							if (valore!=null) if (!valore.equals(""))l_longitudine = Double.parseDouble(valore);
							if (l_latitudine!=0&&l_longitudine!=0){
								LatLng llAzione= new LatLng (l_latitudine, l_longitudine);
								fUscire=false;
								// Reactions share listapuntiusati with alarms, so they also avoid
								// alarm points, stepping 0.000003 degrees: a reaction at its
								// alarm's 45.0,9.0 lands at 45.000003.
								while (!fUscire) {
									if (listapuntiusati.contains(llAzione))
										llAzione= new LatLng (llAzione.latitude+0.000003, l_longitudine);						 
									else {
										fUscire=true; 
										listapuntiusati.add(llAzione);}
								}
								Marker justAdded = _AggiungiReazioneAllarme(p_map, llAzione, azy.getCognomeUtenteCheReagisce());
								
								// The marker is linked three ways: the azione keeps it, the
								// alarm's list gets it, and the alarm's map points from it back to
								// the azione.
								azy.setMarkerAzione(justAdded);
								
								ally.addMarkerAzione(justAdded);
								ally.getListaReazioni().put(justAdded,azy);
								
								toRet.put(justAdded,null);
							}
							}							
						}
						} 
					}
				// Runs once, after every marker has been added, and only when the list was not
				// null.
				if(p_list!=null)
				p_list.PointsAdded();
			}else 
		toRet=null;
		return toRet;
	}

	/**
	 * Works like CaricaMappaAllarmi but uses orange markers, moves repeated reaction points by the
	 * smaller 0.0000003 step, and notifies no listener.
	 */
	public static HashMap<Marker, warning> CaricaMappaWarning(GoogleMap p_map,ArrayList<warning> p_lista_warning){
		Random rn = new Random();
		HashMap<Marker, warning> toRet = new HashMap<Marker,warning>();
		ArrayList<LatLng> listapuntiusati=new ArrayList<LatLng>();
		ArrayList<Marker> listaMarkerAzioneUltimoAllarme=new ArrayList<Marker>();
		
		p_map.clear();
		double l_latitudine=0;
		double l_longitudine=0;
		Marker aggiunto;
		LatLng primo=null;
		Boolean fUscire;
		String valore;
		
		if (p_lista_warning==null) {
			toRet=null;
		}else 
		{
				for (warning ally:p_lista_warning) {
					l_latitudine=0; l_longitudine=0;
					valore=ally.getLatitudine();
					if (valore!=null) if (!valore.equals(""))l_latitudine=Double.parseDouble(valore); 
					valore=ally.getLongitudine();
					if (valore!=null) if (!valore.equals(""))l_longitudine = Double.parseDouble(valore);
					if (l_latitudine!=0&&l_longitudine!=0){
						LatLng nuovo= new LatLng (l_latitudine, l_longitudine);
						if(primo==null)primo=nuovo;
						
						// sposta leggermente i punti già usati per non sovrapporre i marker
						fUscire=false;
						while (!fUscire) {
							if (listapuntiusati.contains(nuovo))
								nuovo= new LatLng (nuovo.latitude+0.0000003,  l_longitudine);						 
							else {
								fUscire=true; 
								listapuntiusati.add(nuovo);
								}
						}
	
						aggiunto = _AggiungiWarning(p_map, nuovo, ally.getNomeUtenteEmittente());
						toRet.put(aggiunto, ally);
						
						
						if (ally.getAzioni()!=null) {
							
							int rndclock = rn.nextInt(3);
							azione [] lListaReazioni=ally.getAzioni();
							for (azione azy: lListaReazioni) {
							l_latitudine=0; l_longitudine=0;
							//disegnamo gli AZIONI
							valore=azy.getLatitudineUtenteCheReagisce(); 
							if (valore!=null) if (!valore.equals(""))l_latitudine=Double.parseDouble(valore); 
							valore=azy.getLongitudineUtenteCheReagisce();
							if (valore!=null) if (!valore.equals(""))l_longitudine = Double.parseDouble(valore);
							if (l_latitudine!=0&&l_longitudine!=0){
								LatLng llAzione= new LatLng (l_latitudine, l_longitudine);
								fUscire=false;
								while (!fUscire) {
									if (listapuntiusati.contains(llAzione))
										llAzione= new LatLng (llAzione.latitude+0.0000003, l_longitudine);						 
									else {fUscire=true; listapuntiusati.add(llAzione);}
								}
								
								Marker justAdded = _AggiungiReazioneAllarme(p_map, llAzione, azy.getCognomeUtenteCheReagisce());
								
								azy.setMarkerAzione(justAdded);								
								ally.addMarkerAzione(justAdded);
								ally.getListaReazioni().put(justAdded,azy);
								
								toRet.put(justAdded,null);
							}						
							}							
						}
						} 
					}
			}
		return toRet;
	}
	
	/**
	 * The list must not be null, since the loop reads it at once. Points are not spread apart, so
	 * users at the same spot overlap. isVisibile_su_mappa must not be null, as equals is called on
	 * it.
	 */
	public static HashMap<Marker, utenti> CaricaMappaUtentiCheSeguo(GoogleMap p_map,ArrayList<utenti> p_lista_utenti, String pUtenteAnonimo){
		HashMap<Marker, utenti> toRet = new HashMap<Marker,utenti>();
		p_map.clear();
		double l_latitudine=0;
		double l_longitudine=0;
		Marker aggiunto;
		LatLng primo=null;
		String valore;
		ArrayList<LatLng> listapuntiusati=new ArrayList<LatLng>();
		
		for (utenti uty : p_lista_utenti) {			
			l_latitudine=0; l_longitudine=0;
			valore=uty.getLatitudine();
			if (valore!=null) if (!valore.equals(""))l_latitudine=Double.parseDouble(valore); 
			valore=uty.getLongitudine();
			if (valore!=null) if (!valore.equals(""))l_longitudine = Double.parseDouble(valore);
			if (l_latitudine!=0&&l_longitudine!=0){
				LatLng nuovo= new LatLng (l_latitudine, l_longitudine);
				if(primo==null)primo=nuovo;				
				aggiunto = _AggiungiUtente(p_map, nuovo, 
						uty.isVisibile_su_mappa().equals("1")?uty.getCognome():pUtenteAnonimo);
				toRet.put(aggiunto, uty);
				}
		}
		return toRet;
	}

	/**
	 * Each user's getLuoghi() must be non-null. For a user not visible on the map, the luogo
	 * object itself is changed: owner and address are blanked and its name becomes the anonymous
	 * label, so the returned record no longer holds the real data.
	 */
	public static HashMap<Marker, luogo> CaricaMappaLuoghiDegliUtenti( GoogleMap p_map,ArrayList<utenti> p_lista_utenti, String p_utente_anonimo) {
		HashMap<Marker, luogo> toRet = new HashMap<Marker,luogo>();
		ArrayList<Marker> listaMarkerAzioneUltimoAllarme=new ArrayList<Marker>();
		p_map.clear();
		double l_latitudine=0;
		double l_longitudine=0;
		Marker aggiunto;
		LatLng primo=null;
		String valore;

		for (utenti uty : p_lista_utenti) {
			luogo [] HisPlaces = uty.getLuoghi();
			for (luogo luogo : HisPlaces) {
				l_latitudine=0; l_longitudine=0;
				valore=luogo.getGmap_latitudine();
				if (valore!=null) if (!valore.equals(""))l_latitudine=Double.parseDouble(valore); 
				valore=luogo.getGmap_longitudine();
				if (valore!=null) if (!valore.equals(""))l_longitudine = Double.parseDouble(valore);
				if (l_latitudine!=0&&l_longitudine!=0){
					LatLng nuovo= new LatLng (l_latitudine, l_longitudine);
					if(primo==null)primo=nuovo;
					if (uty.isVisibile_su_mappa().equals("1")){
						luogo.setNomeCognomeProprietario(uty.getNome()+" "+uty.getCognome());
						// The title for a visible user is "Nome Cognome", a line break, then the
						// place name.
						aggiunto = _AggiungiUtente(p_map, nuovo, uty.getNome()+" "+uty.getCognome()+"\n"+luogo.getNome());
					}else {
						// utente non visibile: si nascondono i dati del luogo
						luogo.setNomeCognomeProprietario("");
						luogo.setIndirizzo("");
						luogo.setNome(p_utente_anonimo);
						aggiunto = _AggiungiUtente(p_map, nuovo, p_utente_anonimo);
					}					
					toRet.put(aggiunto, luogo);
					}
				}
		}
		return toRet;
	}

	public static void CentraMappa( GoogleMap p_map,  LatLng p_centro, Marker[] p_lista_marker) {

		// An empty array leaves the camera unchanged; a null array throws.
		if (p_lista_marker.length!=0) {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();		

			if  (p_lista_marker.length>1) {
				for (Marker marker : p_lista_marker) {
					builder.include(marker.getPosition());		
				}

				LatLngBounds bounds = builder.build();
				int padding = 90; 
				// Fits every marker in view with 90 pixels of padding; newLatLngBounds with this
				// signature needs the map view to be laid out already.
				CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
				p_map.animateCamera(cu);
			} else {
				if  (p_lista_marker.length==1){
					Criteria criteria = new Criteria();

					LatLng unico = p_lista_marker[0].getPosition();

					// The second animateCamera below starts a new animation that replaces this
					// one, so the view ends at zoom 17, bearing 90 and tilt 40 on the marker.
					p_map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(unico.latitude, unico.longitude), 13));
					CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(new LatLng(unico.latitude, unico.longitude))
					.zoom(17)
					.bearing(90)
					.tilt(40)
					.build();

					p_map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
				}
			}
		}
	}




	private static Marker _AggiungiAllarme(GoogleMap p_map, LatLng p_punto, String p_titolo){
		// Red is for alarms, orange for warnings, azure for reactions and green for users and
		// places.
		float color = BitmapDescriptorFactory.HUE_RED ;
		return _AggiungiPunto(p_map, p_punto, p_titolo, color);
	}
	private static Marker _AggiungiWarning(GoogleMap p_map, LatLng p_punto, String p_titolo){
		float color = BitmapDescriptorFactory.HUE_ORANGE ;
		return _AggiungiPunto(p_map, p_punto, p_titolo, color);
	}
	private static Marker _AggiungiReazioneAllarme(GoogleMap p_map, LatLng p_punto, String p_titolo){
		float color = BitmapDescriptorFactory.HUE_AZURE;
		return _AggiungiPunto(p_map, p_punto, p_titolo, color);
	}
	private static Marker _AggiungiUtente(GoogleMap p_map, LatLng p_punto, String p_titolo){
		float color = BitmapDescriptorFactory.HUE_GREEN;
		return _AggiungiPunto(p_map, p_punto, p_titolo, color);
	}
	private static Marker _AggiungiPunto(GoogleMap p_map, LatLng p_punto, String p_titolo, float p_color){		
		// Markers are built non-draggable, so their positions stay where the loaders put them.
		return p_map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory
				.defaultMarker(p_color)).title(p_titolo).draggable(false)
				.position(p_punto));
	}
	
	/**
	 * Drops each marker 40 ms after the one before, posted so the UI thread does not wait.
	 */
	public static void dropPinsInFila(ArrayList<Marker> p_markers) {
		// The delay grows before the first post, so three markers start at 40, 80 and 120 ms, and
		// each runs its own 1.5 s bounce that overlaps the others. new Handler() needs a thread
		// with a Looper.
		long ritardo = 0;
		for (final Marker marker : p_markers) {
			ritardo += 40;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					dropPinEffect(marker);
				}
			}, ritardo);
		}
	}

	public static void dropPinEffect(final Marker marker) {
	    // Handler allows us to repeat a code block after a specified delay
	    final Handler handler = new Handler();
	    // uptimeMillis is monotonic, so a change to the wall clock does not distort the animation.
	    final long start = SystemClock.uptimeMillis();
	    final long duration = 1500;

	    // Use the bounce interpolator
	    final Interpolator interpolator =
	            new BounceInterpolator();

	    // Animate marker with a bounce updating its position every 15ms
	    handler.post(new Runnable() {
	        @Override
	        public void run() {
	            long elapsed = SystemClock.uptimeMillis() - start;
	            // Remaining offset of the bounce, never below 0
	            float t = Math.max(1 - interpolator.getInterpolation((float) elapsed / duration), 0);
	            // Set the anchor
	            marker.setAnchor(0.5f, 4 * t + 1);
	            // Keep looping while the animation has not finished
	            if (t > 0.0) {
	                // Post this event again 15ms from now.
	                handler.postDelayed(this, 15);
	            }
	        }
	    });
	}
}
