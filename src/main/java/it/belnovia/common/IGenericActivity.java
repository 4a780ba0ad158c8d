package it.belnovia.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;

import it.belnovia.common.utils.PreferenceStore;

/**
 * Interfaccia minima che implementano gli activity che possono
 * eseguire chiamate asincrone al backend sos alarm house
 *
 */
public interface IGenericActivity {
	
	public Activity getActivity();
	public Context getContext();
	public Typeface getTypographicFont();
	public void setTypoFont(Typeface p_font);
	public Typeface getGraphicFont();
	public void setGraphicFont(Typeface p_font);
	public PreferenceStore getPreferenceStore();
	public void setPreferenceStore(PreferenceStore p_pref);
	
	PreferenceStore mPreference = null;
    
}
