/*
 * Builds a help page with a title and a message. newInstance stores both strings in the arguments
 * bundle, and onCreateView inflates the page and shows them in the Quantico font loaded from
 * assets.
 */
package it.belnovia.applications.sosalarmhouse;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class HelpPageFragment extends Fragment {
	  
	public static final String MESSAGE_TITLE = "MESSAGE_TITLE";
	public static final String MESSAGE_CONTENT = "MESSAGE_CONTENT";
	/**
	 * Static, so the font passed to the latest newInstance call is shared by every instance.
	 */
	private static Typeface mFont;
	
	/**
	 * Create a new instance of the HelpPagaFragment and set its content accordingly
	 */
	public static final HelpPageFragment newInstance(String p_titolo, String p_messaggio, Typeface p_font) 
	{
		    mFont = p_font;
	        final HelpPageFragment f = new HelpPageFragment();
	        final Bundle bdl = new Bundle(1);
	        bdl.putString(MESSAGE_TITLE, p_titolo);
	        bdl.putString(MESSAGE_CONTENT, p_messaggio);
	        f.setArguments(bdl);
	        return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			// Retrieve arguments from bundle
	        String title = getArguments().getString(MESSAGE_TITLE);
	        // The next statement reads assets through container, so the fragment needs a non-null
	        // parent container.
	        String message = getArguments().getString(MESSAGE_CONTENT);

	        // defined fonts
            Typeface lFont = Typeface.createFromAsset(container.getContext().getAssets(), 
                                                                                                                 "fonts/Quantico-Regular.otf");
	        
	        View v = inflater.inflate(R.layout.fragment_help_page, container, false);

	        TextView txtTitolo = (TextView) v.findViewById(R.id.txtTitolo);
            txtTitolo.setTypeface(lFont);	        
	        txtTitolo.setText(title);
	        	        
	        TextView txtMessage = (TextView) v.findViewById(R.id.txtTesto);
	        txtMessage.setTypeface(lFont);
	        txtMessage.setText(message);
	        
	        return v;
	}

}
