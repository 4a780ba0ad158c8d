/*
 * Shows a swipeable set of intro pages in a ViewPager with a circle indicator, chosen by a page
 * number passed in the launching intent's extras. onCreate reads that number, builds the page
 * fragments through getFragments, hides the action bar and applies one asset font to the title and
 * checkbox. The value -1 gives the four-page presentation and also shows a checkbox whose ticking
 * turns off the startup help preference. The close image, the Home item and the back key all end
 * in onBackPressed, which returns GOTO_MAIN to the caller and finishes.
 */
package it.belnovia.applications.sosalarmhouse;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import it.belnovia.applications.sosalarmhouse.adapters.HelpScreenPageAdapter;
import it.belnovia.common.utils.PreferenceStore;
import it.belnovia.common.utils.helper;

import java.util.ArrayList;
import java.util.List;

public class IntroViewerActivity extends FragmentActivity
{
	private HelpScreenPageAdapter mAdapter;
	
	Typeface mFont;

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// getExtras() is used directly, so the launching intent must carry extras; -1 asks for the
		// full presentation.
		int request = this.getIntent().getExtras().getInt(helper.ARG_NUMERO_PAGINA_HELP);
		setContentView(R.layout.activity_intro_viewer);
 
		List<Fragment> fragments = getFragments(request);

		getActionBar().hide();
		
		mFont=Typeface.createFromAsset(getAssets(),"fonts/Quantico-Regular.otf");
		
		CheckBox chkdont = (CheckBox)findViewById(R.id.chkDontShow);
		chkdont.setTypeface(mFont);
		
		// Only the -1 presentation offers the opt-out; INVISIBLE rather than GONE keeps the
		// checkbox's layout space for other values.
		if (request == -1) chkdont.setVisibility(View.VISIBLE); else chkdont.setVisibility(View.INVISIBLE);

		final IntroViewerActivity activity = this;
		
		chkdont.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {                
                // Unticking writes nothing, so once this screen sets the preference to false it
                // does not set it back.
                if (isChecked)
                {
                	PreferenceStore lpref = new PreferenceStore(activity);
                	lpref.setMostraHelpAvvio(false);
                }; 
            }
        });		

		TextView txtTitolo = (TextView)findViewById(R.id.txtTitolo);
		txtTitolo.setTypeface(mFont);
		
		final ImageView imgClose = (ImageView)findViewById(R.id.btnClose);
		imgClose.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the close image leaves the screen through the same path as the back
				// key, so the caller gets the same result.
				onBackPressed();
				return false;
			}
		 });
		
		mAdapter = new HelpScreenPageAdapter(getSupportFragmentManager(),
				                             fragments);

		ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(mAdapter);

		CirclePageIndicator piPi = (CirclePageIndicator) findViewById(R.id.piPi);
		piPi.setViewPager(pager);
	}



	/**
	 * Only p_quale == -1 adds pages; any other value returns an empty list and the pager shows
	 * nothing.
	 */
	private List<Fragment> getFragments(int p_quale)
	{
	    String tito = getResources().getString(R.string.hlp_msg_Home_content);
	    
	    PreferenceStore lpref = new PreferenceStore(this);
	    int quanti = lpref.getNumeroTap();
	    
	    tito = String.format(tito,quanti,(quanti + 1));

		List<Fragment> fList = new ArrayList<Fragment>();
		if (p_quale == -1)
		{
			// Each page takes a title, content, font, a first drawable and a second drawable, with
			// 0 where the page has a single image.
			fList.add(IntroPageFragment.newInstance(getResources().getString(R.string.HELP_PRESENTATION_1_TITLE),
					                                getResources().getString(R.string.HELP_PRESENTATION_1_CONTENT),
					                                mFont,
					                                R.drawable.intro_0101,
													0));
			fList.add(IntroPageFragment.newInstance(getResources().getString(R.string.HELP_PRESENTATION_2_TITLE),
					                                getResources().getString(R.string.HELP_PRESENTATION_2_CONTENT),
					                                mFont,
					                                R.drawable.intro_0201,
													0));
			
			// The third page is the only one given a second drawable.
			fList.add(IntroPageFragment.newInstance(getResources().getString(R.string.HELP_PRESENTATION_3_TITLE),
					                                getResources().getString(R.string.HELP_PRESENTATION_3_CONTENT),
					                                mFont,
					                                R.drawable.intro_0301,
					                                R.drawable.intro_0302));
			
			fList.add(IntroPageFragment.newInstance(getResources().getString(R.string.HELP_PRESENTATION_4_TITLE),
					                                getResources().getString(R.string.HELP_PRESENTATION_4_CONTENT),
					                                mFont,
					                                R.drawable.intro_0401,
													0));
		}


		return fList;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = false;
		// Home/up is routed through onBackPressed so it yields the same result as the back key.
		if (item.getItemId() == android.R.id.home)
		{
			this.onBackPressed();
			handled = true;
		}
		else  handled =  super.onOptionsItemSelected(item);

		return handled;
	}

	@Override
	public void onBackPressed()
	{
		// GOTO_MAIN is returned however the screen is closed, whether by back, Home or the close
		// image.
		this.setResult(helper.GOTO_MAIN);
		finish();
	}


}
