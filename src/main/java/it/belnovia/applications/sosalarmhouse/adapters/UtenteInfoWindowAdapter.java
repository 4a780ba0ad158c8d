/*
 * Builds the inside of a map marker's info window from the user tied to that marker, reusing one
 * inflated view for every marker. getInfoWindow returns null, so the map keeps its default frame
 * and asks getInfoContents for the contents. A user visible on the map shows surname, name, avatar
 * and a button icon; any other user shows an anonymous label with avatar and button hidden.
 * Avatars are fetched through the shared image loader, and a load that finishes after the fill
 * reopens the window so the map draws it again.
 */
package it.belnovia.applications.sosalarmhouse.adapters;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import it.belnovia.applications.sosalarmhouse.R;
import it.belnovia.common.IGenericActivity;
import it.belnovia.common.communications.AT_ImageLoader;
import it.belnovia.common.datamodel.utenti;
import it.belnovia.common.utils.helper;

import java.util.HashMap;

public class UtenteInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    private View mMarkerView;
    /**
     * Marker-to-user map owned by the caller and read on each fill, so entries added to it later
     * are found without rebuilding the adapter.
     */
    private HashMap<Marker, utenti> mHash;
    private TextView mNomeCognome;
    private Button mBtnLink;
    IGenericActivity mCaller;
    private ImageView mImgAvatar = null;
    /**
     * Marker of the latest fill; an avatar callback reopens the window of whichever marker was
     * filled most recently when the callback runs.
     */
    private Marker mCurrentShowingMarker;
    // True while getInfoContents fills the view: an avatar that arrives then is drawn with it.
    private boolean mInRiempimento;

    /**
     * Static, so it is built once and then shared by every instance of this adapter.
     */
    static DisplayImageOptions displayImageOptions = null;
    private String traduzioneUtenteAnonimo;

    public UtenteInfoWindowAdapter(IGenericActivity p_caller, HashMap<Marker, utenti> p_hash) {
        traduzioneUtenteAnonimo = p_caller.getActivity().getResources().getString(R.string.label_utente_anonimo);
        mCaller = p_caller;
        mHash = p_hash;
        mMarkerView = p_caller.getActivity().getLayoutInflater().inflate(R.layout.utente_list_item, null);
        mNomeCognome = (TextView) mMarkerView.findViewById(R.id.txtDescrizione);
        mBtnLink = (Button) mMarkerView.findViewById(R.id.btnLink);
        mBtnLink.setVisibility(View.VISIBLE);
        mImgAvatar = (ImageView) mMarkerView.findViewById(R.id.imgImage);
    }

    @Override
    public View getInfoWindow(Marker p_marker) {
        return null;
    }

    DisplayImageOptions.Builder builder;

    private ImageLoadingListener mAnimateFirstListener = AT_ImageLoader.AnimateFirstDisplayListener.getInstance();

    @Override
    public View getInfoContents(Marker p_marker) {
        mCurrentShowingMarker = p_marker;
        mInRiempimento = true;
        // With no user for the marker, the shared view is returned with whatever the previous fill
        // left in it.
        utenti corrispondente = mHash.get(p_marker);
        if (corrispondente != null) {
            mNomeCognome.setTypeface(mCaller.getTypographicFont());

            // Only the string "1" counts as visible; a visible user reads as surname, a space,
            // name and a trailing space.
            if(corrispondente.isVisibile_su_mappa().equals("1"))  mNomeCognome.setText(String.format("%s %s ", corrispondente.getCognome(), corrispondente.getNome()));
            else mNomeCognome.setText(String.format("%s ",traduzioneUtenteAnonimo));
            mBtnLink.setTypeface(mCaller.getGraphicFont());
            mBtnLink.setText(mCaller.getActivity().getResources().getString(R.string.fa_user_times));
            mBtnLink.setTextColor(mCaller.getActivity().getResources().getColor(R.color.warning_bottone_selezionato));
            // Visibility is set in both branches because the view is shared, so a hidden state
            // left by one marker must be undone for the next.
            if(!corrispondente.isVisibile_su_mappa().equals("1")) {
                mImgAvatar.setVisibility(View.GONE);
                mBtnLink.setVisibility(View.GONE);
            }
            else {
                mImgAvatar.setVisibility(View.VISIBLE);
                mBtnLink.setVisibility(View.VISIBLE);
            }

            if (corrispondente.getAvatar() != null && !corrispondente.getAvatar().equals("")) {
                if (builder == null) {
                    builder = new DisplayImageOptions.Builder()
                            .showImageOnLoading(android.R.color.transparent)
                            .showImageForEmptyUri(android.R.color.transparent)
                            .showImageOnFail(android.R.color.transparent)
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .considerExifParams(true);
                }

                if (displayImageOptions == null) {
                    displayImageOptions = builder.build();
                }
                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.init(ImageLoaderConfiguration.createDefault(mCaller.getActivity()));
                String imageUri = helper.SERVICE_BASE_URL + "/userarea/data/avatars/" + corrispondente.getAvatar();
                // The map draws the info window once as a static image, so a bitmap set afterwards
                // is not seen until the window is drawn again. One from the memory cache arrives
                // at once, while the view is being filled, and needs no redraw.
                imageLoader.displayImage(imageUri, mImgAvatar, displayImageOptions, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        // re-show the info window so the loaded avatar is drawn
                        if (!mInRiempimento && mCurrentShowingMarker != null && mCurrentShowingMarker.isInfoWindowShown()) {
                            mCurrentShowingMarker.hideInfoWindow();
                            mCurrentShowingMarker.showInfoWindow();
                        }
                    }
                });
            } else
                mImgAvatar.setImageDrawable(mCaller.getActivity().getResources().getDrawable(R.drawable.utente));
        }
        mInRiempimento = false;
        return mMarkerView;
    }
}
