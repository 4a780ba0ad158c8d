/*
 * Supplies the info bubble for place markers on a Google map, filling it with the owner's name,
 * the place name and the address of the luogo that mHash maps to the marker. The map calls
 * getInfoWindow first, which inflates a fresh luogo_info_window view into mMarkerView and returns
 * null. The map then calls getInfoContents, which fills and returns that same view. If
 * getInfoContents runs with no view stored, it returns null. Every label uses the caller's
 * typographic font.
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
import it.belnovia.common.datamodel.luogo;

import java.util.HashMap;

public class LuogoInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

	
	static DisplayImageOptions displayImageOptions = null;
	DisplayImageOptions.Builder builder;
	private ImageLoadingListener mAnimateFirstListener = AT_ImageLoader.AnimateFirstDisplayListener
			.getInstance();	
	private ImageView mImgAvatar=null;
	private TextView mNomeCognome;
	private TextView mlblIndirizzo;
	private TextView mlblNomeLuogo;
	private luogo mLuogo;
	private azione mAzione;
	private Button mBtnLink;
	private View mMarkerView;	
	private Marker mCurrentShowingMarker;
	private HashMap<Marker, luogo> mHash;
	private GoogleMap mMappa;
	private LinearLayout mlloAzione;

	IGenericActivity mCaller;
	
	
	
	/**
	 * The hash is kept as the caller's own object, so markers the caller adds to it later are
	 * found too.
	 */
	public LuogoInfoWindowAdapter(IGenericActivity p_caller, HashMap<Marker, luogo> p_hash, GoogleMap p_mappa)
	{
		mCaller=p_caller;
		mHash=p_hash;
		mMappa=p_mappa;
	}

	
	@Override
	public View getInfoContents(Marker p_marker) {
		mCurrentShowingMarker=p_marker;
		// Each marker shown is expected to be a key in mHash. For an unknown marker this lookup
		// yields null.
		luogo corrispondente=mHash.get(p_marker);
				
		 if(mMarkerView!=null)
		 {
			mNomeCognome=(TextView)mMarkerView.findViewById(R.id.lbl_nome_cognome);
			mNomeCognome.setText(corrispondente.getNomeCognomeProprietario());
			mlblNomeLuogo=(TextView)mMarkerView.findViewById(R.id.lbl_nome_luogo);
			mlblNomeLuogo.setText(corrispondente.getNome());		 	 
		 	mlblIndirizzo=(TextView)mMarkerView.findViewById(R.id.lbl_indirizzo_luogo);
		 	mlblIndirizzo.setText(corrispondente.getIndirizzo());
			mlblNomeLuogo.setTypeface(mCaller.getTypographicFont());
			mNomeCognome.setTypeface(mCaller.getTypographicFont());
			mlblIndirizzo.setTypeface(mCaller.getTypographicFont());
			
		 }
		 
		return (mMarkerView);
	}
	
	



	// Prepares the view, then returns null so the map falls back to getInfoContents
	@Override
	public View getInfoWindow(Marker p_marker) {

			// A new view is inflated on every call, so no text from the previous marker carries
			// over into the next bubble.
			mMarkerView=mCaller.getActivity().getLayoutInflater().inflate(R.layout.luogo_info_window, null);
		 
			if(mMarkerView!=null)
			 {
				mNomeCognome=(TextView)mMarkerView.findViewById(R.id.lbl_nome_cognome);
				mlblNomeLuogo=(TextView)mMarkerView.findViewById(R.id.lbl_nome_luogo);
			 	mlblIndirizzo=(TextView)mMarkerView.findViewById(R.id.lbl_indirizzo_luogo);
				mlblNomeLuogo.setTypeface(mCaller.getTypographicFont());
				mNomeCognome.setTypeface(mCaller.getTypographicFont());
				mlblIndirizzo.setTypeface(mCaller.getTypographicFont());
			 }
		 
		return null;
	}

}
