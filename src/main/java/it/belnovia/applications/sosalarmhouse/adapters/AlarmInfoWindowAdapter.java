/*
 * Supplies the map's info window for alarm markers. The map calls getInfoWindow first, which
 * inflates the detail layout into mMarkerView and binds its fields; because it returns null, the
 * map then calls getInfoContents. getInfoContents fills that same view and returns it. A marker
 * found as a key in mHash shows its alarm. Any other marker is treated as a reaction: it is
 * searched for in each alarm's reaction markers, and then the reaction's details are shown
 * together with its parent alarm.
 */
package it.belnovia.applications.sosalarmhouse.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import it.belnovia.applications.sosalarmhouse.R;
import it.belnovia.common.IGenericActivity;
import it.belnovia.common.communications.AT_ImageLoader;
import it.belnovia.common.datamodel.alarm;
import it.belnovia.common.datamodel.azione;
import it.belnovia.common.utils.MapUtils;

import java.util.HashMap;
import java.util.Map;

public class AlarmInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
	
	private TextView mlblAlarm;
	private TextView mlblOrarioAlarm;
	private TextView mNomeCognome;
	private TextView mlblIndirizzo;
	private TextView mlblTipologia;
	private TextView mNomeReagente;
	private TextView mTestoReazione;
	private TextView mOrarioReazione;
	private LinearLayout mlloAzione;
	
	/**
	 * Maps each alarm marker to its alarm. It is the caller's map object, not a copy.
	 */
	private HashMap<Marker, alarm> mHash;
	private GoogleMap mMappa;
	static DisplayImageOptions displayImageOptions = null;
	
	private ImageLoadingListener mAnimateFirstListener = AT_ImageLoader.AnimateFirstDisplayListener.getInstance();
	IGenericActivity mCaller;
	DisplayImageOptions.Builder builder;
	private Button mBtnLink ;
	private ImageView mImgAvatar = null;
	 
	/**
	 * Records the last marker passed to getInfoContents.
	 */
	private Marker mCurrentShowingMarker;
	private View mMarkerView;
	/**
	 * mAllarme and mAzione carry the chosen alarm and reaction from the lookup to the filling
	 * steps. mAzione is reset to null after use.
	 */
	private alarm mAllarme;
	private azione mAzione;
	
	public AlarmInfoWindowAdapter(IGenericActivity p_caller, HashMap<Marker,alarm> p_hash, 
			GoogleMap p_mappa) {
		mCaller = p_caller;
		mHash = p_hash;
		mMappa = p_mappa;
	}

	@Override
	public View getInfoContents(Marker p_marker) {
		mCurrentShowingMarker = p_marker;
		alarm corrispondente = mHash.get(p_marker);
		if (mMarkerView!= null) {
			mlloAzione = (LinearLayout)mMarkerView.findViewById(R.id.llo_azione);
			mlblAlarm = (TextView)mMarkerView.findViewById(R.id.lbl_alarm);
			mlblAlarm.setTypeface(mCaller.getTypographicFont());
			mlblOrarioAlarm = (TextView)mMarkerView.findViewById(R.id.lbl_orario_allarme);
			mNomeCognome = (TextView)mMarkerView.findViewById(R.id.lbl_nome_luogo);
			mlblIndirizzo = (TextView)mMarkerView.findViewById(R.id.lbl_indirizzo_luogo);
			
			mNomeReagente = (TextView)mMarkerView.findViewById(R.id.lbl_nome_reagente);
			mNomeReagente.setTypeface(mCaller.getTypographicFont());
			mTestoReazione = (TextView)mMarkerView.findViewById(R.id.lbl_testo_azione);
			mTestoReazione.setTypeface(mCaller.getTypographicFont());
			mOrarioReazione = (TextView)mMarkerView.findViewById(R.id.lbl_orar_reazione);
			mOrarioReazione.setTypeface(mCaller.getTypographicFont());
			
			
			mlblOrarioAlarm.setTypeface(mCaller.getTypographicFont());
			mNomeCognome.setTypeface(mCaller.getTypographicFont());
			mlblIndirizzo.setTypeface(mCaller.getTypographicFont());
		}
	
		// The loop stops at the first alarm that yields a reaction. If none matches, mAllarme
		// keeps the last value visited, and HashMap order decides which one that is.
		if (corrispondente == null){
			for (Map.Entry<Marker, alarm> entry : mHash.entrySet()) {
				    mAllarme = entry.getValue();
				    if (mAllarme != null) {
				    	HashMap<Marker, azione> lhash = mAllarme.getListaReazioni();
				    	if (mAllarme.getListaMarkerAzioni().contains(p_marker)) {
				    		mAzione =  lhash.get(p_marker);
				    		// Effetto toggle sull'allarme interessato, poichè quello attuale è una reazione
				    		// al medesimo.
				    		Marker padre = entry.getKey();
				    		// Plays the drop effect on the reaction marker and then on its parent
				    		// alarm marker, with a 40 ms pause between them on the calling thread.
				    		MapUtils.dropPinEffect(p_marker);
				    		try {
								Thread.sleep(40);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
				    		MapUtils.dropPinEffect(padre);
				    	}
				    	
				    	
				    	
				    	
				    	if (mAzione != null)
				    		break;
				    } 
			}
		}else{
			mAllarme = corrispondente;
			// A direct alarm marker shows no reaction, so the reaction section is hidden.
			mAzione = null;
		}
		
		mlblOrarioAlarm.setText(mAllarme.getData_apertura());
		mNomeCognome.setText(new StringBuilder(String.valueOf(mAllarme.getNomeEmittente())).append(" : ").
				append(mAllarme.getNomeLuogo()).toString());
		String tipoAllarme = mAllarme.getTipo_alarm();
		// A type of "1" shows labelFurto and "2" shows labelHelp. Null or any other value shows
		// empty text.
		tipoAllarme = (tipoAllarme==null?"":tipoAllarme);
		
		if (tipoAllarme.equals("1"))
			tipoAllarme = mCaller.getActivity().getResources().getString(R.string.labelFurto);
		else
		if (tipoAllarme.equals("2"))
			tipoAllarme = mCaller.getActivity().getResources().getString(R.string.labelHelp);
		else
			tipoAllarme = "";
		
		mlblIndirizzo.setText(mAllarme.getIndirizzo());
		mlblTipologia.setText(tipoAllarme);
		
		
		if (mAzione != null) {
			// Riempe i dettagli dell'azione.
			mlloAzione.setVisibility(LinearLayout.VISIBLE);
			mNomeReagente.setText(new StringBuilder(String.valueOf(mAzione.getNomeUtenteCheReagisce())).append(" ").
					append(mAzione.getCognomeUtenteCheReagisce()).toString());
			mOrarioReazione.setText(mAzione.getDataReazione());
			mTestoReazione.setText(mAzione.getTestoReazione());
			// Cleared so that the next call starts with no reaction selected.
			mAzione = null;
		}else{
			// Nasconde i dati relativi ad essa.
				mlloAzione.setVisibility(LinearLayout.GONE);
		}
		
		
		return mMarkerView;
	}

	
	@Override
	public View getInfoWindow(Marker p_marker) {
		
		
		// Inflates a new view only while the activity exists and is not finishing; otherwise the
		// previous mMarkerView stays in place.
		if ((mCaller.getActivity() != null)  &&
			(!mCaller.getActivity().isFinishing()))
		{
			mMarkerView = mCaller.getActivity().getLayoutInflater().inflate(R.layout.allarme_info_window_item_detail, null);
			if (mMarkerView != null) {
				mlloAzione = (LinearLayout)mMarkerView.findViewById(R.id.llo_azione);
				mlblAlarm = (TextView)mMarkerView.findViewById(R.id.lbl_alarm);
				mlblAlarm.setTypeface(mCaller.getTypographicFont());
				mlblOrarioAlarm = (TextView)mMarkerView.findViewById(R.id.lbl_orario_allarme);
				mNomeCognome = (TextView)mMarkerView.findViewById(R.id.lbl_nome_luogo);
				mlblIndirizzo = (TextView)mMarkerView.findViewById(R.id.lbl_indirizzo_luogo);
				mlblTipologia = (TextView)mMarkerView.findViewById(R.id.lbl_tipologia_allarme);
				
				mNomeReagente = (TextView)mMarkerView.findViewById(R.id.lbl_nome_reagente);
				mNomeReagente.setTypeface(mCaller.getTypographicFont());
				mTestoReazione = (TextView)mMarkerView.findViewById(R.id.lbl_testo_azione);
				mTestoReazione.setTypeface(mCaller.getTypographicFont());
				mOrarioReazione = (TextView)mMarkerView.findViewById(R.id.lbl_orar_reazione);
				mOrarioReazione.setTypeface(mCaller.getTypographicFont());
				
				
				mlblOrarioAlarm.setTypeface(mCaller.getTypographicFont());
				mNomeCognome.setTypeface(mCaller.getTypographicFont());
				mlblIndirizzo.setTypeface(mCaller.getTypographicFont());
				mlblTipologia.setTypeface(mCaller.getTypographicFont());
					
			}	
		}
		// Returning null makes the map use its default frame and call getInfoContents for the
		// content.
		return null;
	}
}
