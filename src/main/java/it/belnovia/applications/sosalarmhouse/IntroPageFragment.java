/*
 * Intro page fragment that shows a title, a message and two images. newInstance stores the texts
 * and two drawable resource ids in the argument bundle, and onCreateView reads them back, inflates
 * the layout and applies a Quantico font loaded from assets on every view creation. Keeping the
 * data in arguments lets the framework rebuild the page after re-creation.
 */
package it.belnovia.applications.sosalarmhouse;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class IntroPageFragment extends Fragment {

	public static final String MESSAGE_TITLE = "MESSAGE_TITLE";
	public static final String MESSAGE_CONTENT = "MESSAGE_CONTENT"; 
	public static final String MESSAGE_IMG1 = "MESSAGE_IMG1"; 
	public static final String MESSAGE_IMG2 = "MESSAGE_IMG2"; 
	private static Typeface mFont = null;

	public static final IntroPageFragment newInstance(String p_titolo, String p_messaggio, Typeface p_font, int res1, int res2) {

		mFont = p_font;
		IntroPageFragment f = new IntroPageFragment();
		Bundle bdl = new Bundle(1);		
		bdl.putString(MESSAGE_TITLE, p_titolo);
		bdl.putString(MESSAGE_CONTENT, p_messaggio);
		// Resource ids go in as ints and onCreateView passes them straight to setImageResource, so
		// each one must name an existing drawable.
		bdl.putInt(MESSAGE_IMG1, res1);
		bdl.putInt(MESSAGE_IMG2, res2);
		f.setArguments(bdl);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		String title = getArguments().getString(MESSAGE_TITLE);
		String message = getArguments().getString(MESSAGE_CONTENT);
		int res1 = getArguments().getInt(MESSAGE_IMG1);
		int res2= getArguments().getInt(MESSAGE_IMG2);
		// Loaded from assets each time a view is created; container must be non-null here, since
		// its context supplies the assets.
		Typeface lFont = Typeface.createFromAsset(container.getContext().getAssets(), "fonts/Quantico-Regular.otf");
		View v = inflater.inflate(R.layout.fragment_intro_page, container, false);
		TextView txtTitolo = (TextView)v.findViewById(R.id.txtTitolo);
		txtTitolo.setTypeface(lFont);
		txtTitolo.setText(title);
		ImageView imgOne = (ImageView)v.findViewById(R.id.imgOne);
		imgOne.setImageResource(res1);
		ImageView imgTwo = (ImageView)v.findViewById(R.id.imgTwo);
		imgTwo.setImageResource(res2);
		
		TextView txtMessage = (TextView)v.findViewById(R.id.txtTesto);
		txtMessage.setTypeface(lFont);
		txtMessage.setText(message);
		return v;
	}
}
