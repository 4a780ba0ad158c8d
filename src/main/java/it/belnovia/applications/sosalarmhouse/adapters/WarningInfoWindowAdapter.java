/*
 * Builds the map info window for markers that stand either for a warning or for a reaction
 * attached to one. The Maps library calls getInfoWindow first; it inflates the layout, caches its
 * views in fields and returns null, so the library falls back to getInfoContents, which fills
 * those fields and returns the same view. getInfoContents looks the marker up in the shared
 * marker-to-warning map; if it is not there, it searches each warning's reaction markers, animates
 * both pins and shows the reaction section. The views and the current warning and reaction are
 * held in fields, so one adapter serves one window at a time.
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
import it.belnovia.common.datamodel.azione;
import it.belnovia.common.datamodel.warning;
import it.belnovia.common.utils.MapUtils;

import java.util.HashMap;
import java.util.Map;


public class WarningInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {


	static DisplayImageOptions displayImageOptions = null;
	DisplayImageOptions.Builder builder;

	private ImageLoadingListener mAnimateFirstListener = AT_ImageLoader.AnimateFirstDisplayListener.getInstance();
	
	
	
	private ImageView mImgAvatar = null;
	
	IGenericActivity mCaller;
	
	private View mMarkerView;
	private Button mBtnLink;
	
	private LinearLayout mlloAzione;
	private TextView mlblAlarm;
	private TextView mlblOrarioAlarm;
	private TextView mNomeCognome;
	private TextView mlblIndirizzo;
	
	private TextView mNomeReagente;
	private TextView mOrarioReazione;
	private TextView mTestoReazione;
	private azione mAzione;
	private warning mWarning;
	private Marker mCurrentShowingMarker;
	
	/**
	 * Shared with the caller, mapping each warning marker to its warning; it is read but never
	 * changed here.
	 */
	private HashMap<Marker, warning> mHash;
	private GoogleMap mMappa;
	
	
	public WarningInfoWindowAdapter(IGenericActivity p_caller, HashMap<Marker, warning> p_hash, GoogleMap p_mappa){
		super();
		mCaller = p_caller;
		mHash = p_hash;
		mMappa = p_mappa;
	}
	
	
	@Override
	public View getInfoContents(Marker p_marker) {
		
		// Uses the view inflated by getInfoWindow just before this call; the lookups below bind
		// the same views again.
		mCurrentShowingMarker = p_marker;
		
		// A non-null result means the marker is a warning marker; null means it may be a reaction
		// marker.
		warning corrispondente = mHash.get(p_marker);
		if (mMarkerView != null){
			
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
		
		
		
		if (corrispondente == null){
			
			for (Map.Entry<Marker, warning> entry : mHash.entrySet())
			{			
				mWarning = entry.getValue();
				if (mWarning == null)
					continue;
				
				HashMap<Marker, azione> lhash = mWarning.getListaReazioni();
				
				
				// A match means the tapped marker is one of this warning's reaction markers, and
				// the warning's reaction map gives the reaction for it.
				if (mWarning.getListaMarkerAzioni().contains(p_marker)){
					mAzione = lhash.get(p_marker);
					Marker padre = entry.getKey();
					// Drops the reaction pin and then, 40 ms later, the parent warning pin, so the
					// user sees which warning the reaction belongs to.
					MapUtils.dropPinEffect(p_marker);
					try
					{
						Thread.sleep(40);
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					MapUtils.dropPinEffect(padre);
				}
				// The search stops at the first warning that owns the marker.
				if (mAzione != null){
					break;
				}
			}
		} else {
			
			mWarning = corrispondente;
			// Clearing the reaction hides the reaction section for a plain warning marker.
			mAzione = null;
		}
		
		mlblOrarioAlarm.setText(mWarning.getData_apertura());
		
		mNomeCognome.setText(mWarning.getNomeUtenteEmittente());
		mlblIndirizzo.setText(mWarning.getTesto_segnalazione());
		
		
		
		if (mAzione!=null){
			mlloAzione.setVisibility(View.VISIBLE);
			
			mNomeReagente.setText(mAzione.getNomeUtenteCheReagisce() + " " + mAzione.getCognomeUtenteCheReagisce());
			mOrarioReazione.setText(mAzione.getDataReazione());
			mTestoReazione.setText(mAzione.getTestoReazione());
			// Reset after use so the next call starts without a reaction left over from this one.
			mAzione = null;
		} else {
			mlloAzione.setVisibility(View.GONE);
		}
		
		
		return mMarkerView;
	}

	
	
	@Override
	public View getInfoWindow(Marker p_marker) {
		
		// A new view is inflated for each marker shown, so texts from an earlier window never
		// carry over.
		mMarkerView = mCaller.getActivity().getLayoutInflater().inflate(R.layout.warning_info_window_detail, null);
		
		if (mMarkerView != null){
			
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
		
		
		// Returning null makes the Maps library use its default frame and ask getInfoContents for
		// the contents.
		return null;
	}
	
}
