/*
 * Shows the terms, privacy text or credits page as HTML in a WebView. newInstance encodes the page
 * kind as an int argument, and onCreateView decodes it, reads the stored text from the host's
 * PreferenceStore, sets the host header and loads the page. When the stored text is empty, it
 * starts AT_GetSettings with itself as communicator. DataRead then refreshes the preferences and
 * reloads the page.
 */
package it.belnovia.applications.sosalarmhouse;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import it.belnovia.common.IAsyncMessages;
import it.belnovia.common.IGenericActivity;
import it.belnovia.common.communications.AT_GetSettings;

import java.io.UnsupportedEncodingException;

public class HTMLFragment extends Fragment  implements IAsyncMessages {
    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Page kind is stored as 0 for Terms, 1 for Privacy and 2 for Credits, and this mapping must
     * match the one in onCreateView.
     */
    private static final String ARG_TIPO = "tipo_visualizzazione";

    private WebView mWebView;

    ETipologiaHtmlFragment mTipo = ETipologiaHtmlFragment.Credits;
    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static HTMLFragment newInstance(int sectionNumber, ETipologiaHtmlFragment p_tipo_fragment) {
        HTMLFragment fragment = new HTMLFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        // A null or other kind stores no ARG_TIPO; getInt then returns 0, so the page opens as
        // Terms.
        if (p_tipo_fragment == ETipologiaHtmlFragment.Credits){
        	args.putInt(ARG_TIPO, 2);
        } else if (p_tipo_fragment == ETipologiaHtmlFragment.Privacy){
        	args.putInt(ARG_TIPO, 1);
        } else if (p_tipo_fragment == ETipologiaHtmlFragment.Terms){
        	args.putInt(ARG_TIPO, 0);
        }
        fragment.setArguments(args);
        return fragment;
    }
    public HTMLFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pure_html, container, false);

        int tipo = this.getArguments().getInt(ARG_TIPO);
        
        // Any value other than 0 or 1 falls through to Credits.
        if (tipo == 0){
        	mTipo = ETipologiaHtmlFragment.Terms;
        } else if (tipo == 1){
        	mTipo = ETipologiaHtmlFragment.Privacy;
        } else{
        	mTipo = ETipologiaHtmlFragment.Credits;
        }
        
        // The host must implement IGenericActivity, and for Terms and Privacy it must also be a
        // TopLevelActivity, or the casts throw ClassCastException.
        IGenericActivity chiamante =(IGenericActivity) this.getActivity();
        
        mWebView = (WebView) rootView.findViewById(R.id.wVMain);        
        
        
        String contenuto = "";
        
        switch (mTipo){
	        case Terms:
	        	contenuto = chiamante.getPreferenceStore().getTerms();
	        	
	        	((TopLevelActivity) chiamante).setHeaderVisibility(true);
	        	((TopLevelActivity) chiamante).setHeaderText(getResources().getString(R.string.side_menu_09_terms_conditions));
	        	break;
	        case Privacy:
	        	contenuto = chiamante.getPreferenceStore().getPrivacy();
	        	
	        	((TopLevelActivity) chiamante).setHeaderVisibility(true);
	        	((TopLevelActivity) chiamante).setHeaderText(getResources().getString(R.string.side_menu_08_privacy));

	        	break;
	        case Credits:
	        	// Credits leaves the content empty, so the settings request below always runs for
	        	// it.
	        	break;
        }
        
        
        
        
        String base64 = null;
		try {
			
			// Empty stored text starts a settings download; meanwhile the WebView shows a blank
			// page until DataRead fills it in.
			if (contenuto.equals("")){
				contenuto = "";
				
				
				AT_GetSettings at = new AT_GetSettings(chiamante);
				at.setCommunicator(this);
				at.execute();
				
			}			
			
			// Base64 lets loadData take characters such as '#' or '%' that break plain-text data
			// loading.
			base64 =  Base64.encodeToString(contenuto.getBytes("UTF-8"), Base64.DEFAULT);
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        
                
		mWebView.loadData(base64, "text/html; charset=utf-8", "base64");
        
        
        
        
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

	@Override
	public void DataRead() {
		
		
		IGenericActivity chiamante =(IGenericActivity) this.getActivity();
		// The user may have left the page before the settings arrived.
		if (chiamante == null) return;
		
		 // Rereads the stored preferences so the texts from the settings download are seen.
		 chiamante.getPreferenceStore().Refresh();
		
		String contenuto = "";
        
        switch (mTipo){
	        case Terms:
	        	contenuto = chiamante.getPreferenceStore().getTerms();
	        	break;
	        case Privacy:
	        	contenuto = chiamante.getPreferenceStore().getPrivacy();
	        	break;
	        case Credits:
	        	break;
        }
        
        
        String base64 = null;
		try {
			
			if (contenuto.equals("")){
				contenuto = "";
				
				
				// If the text is still empty, a second request starts, this time without this
				// fragment as communicator.
				AT_GetSettings at = new AT_GetSettings(chiamante);
				at.execute();
				
			}			
			
			base64 =  Base64.encodeToString(contenuto.getBytes("UTF-8"), Base64.DEFAULT);
	        
	        
			mWebView.loadData(base64, "text/html; charset=utf-8", "base64");
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        
	}
}
