/*
 * Shows help pages in a swipeable pager with a dot indicator. onCreate reads the requested page
 * number from the launching intent, builds the page fragments through getFragments, and wires up
 * the custom font, the close image and the pager. A request of -1 gives the full help tour
 * together with a checkbox that turns off help at startup; any other number gives a single page.
 * The close image, the action bar home item and the back key all end in onBackPressed, which sets
 * helper.GOTO_MAIN as the activity result.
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

public class HelpViewverActivity extends FragmentActivity{

	/**
	 * Feeds the fragment list built in onCreate to the ViewPager.
	 */
	private HelpScreenPageAdapter mAdapter;
	Typeface mFont;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the key is missing from the extras, getInt yields 0, which selects the intro page
		// alone.
		int request = getIntent().getExtras().getInt(helper.ARG_NUMERO_PAGINA_HELP);
		setContentView(R.layout.activity_help_viewver);
		
		List<Fragment> fragments = getFragments(request);
		getActionBar().hide();
		mFont = Typeface.createFromAsset(getAssets(), "fonts/Quantico-Regular.otf");
		
		CheckBox chkdont = (CheckBox)findViewById(R.id.chkDontShow);
		chkdont.setTypeface(mFont);
		// The opt-out checkbox is shown only on the full tour (-1); INVISIBLE still keeps its
		// space in the layout.
		if (request == -1)
			chkdont.setVisibility(View.VISIBLE);
		else
			chkdont.setVisibility(View.INVISIBLE);
		final HelpViewverActivity activity = this;
		chkdont.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only checking the box writes the preference; clearing it again leaves the stored
				// value false.
				if (isChecked)
				{
					PreferenceStore lpref = new PreferenceStore(activity);
					lpref.setMostraHelpAvvio(false);
				}
			}
		});
		TextView txtTitolo = (TextView)findViewById(R.id.txtTitolo);
		txtTitolo.setTypeface(mFont);
		ImageView imgClose = (ImageView)findViewById(R.id.btnClose);
		imgClose.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Fires on the first touch event delivered, normally the press; returning false
				// leaves the event unconsumed.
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
	  * Maps the request to pages: -1 yields all seven in a fixed order, 0 to 6 each yield one of
	  * those same pages, and any other value falls back to the configuration page.
	  */
	 private List<Fragment> getFragments(int p_quale) {
		 String tito = getResources().getString(R.string.hlp_msg_Home_content);
		 PreferenceStore lpref = new PreferenceStore(this);
		 int quanti = lpref.getNumeroTap();
		 // Fills the string's two format arguments with the stored tap count and that count plus
		 // one; a count of 3 gives 3 and 4.
		 tito = String.format(tito, quanti,quanti+1);
		 List<Fragment> fList = new ArrayList<Fragment>();
		 if (p_quale == -1)
		 {
			fList.add(HelpPageFragment.newInstance(
				getResources().getString(R.string.hlp_msg_intro_title),
				getResources().getString(R.string.hlp_msg_intro_content),mFont));
			fList.add(HelpPageFragment.newInstance(
				getResources().getString(R.string.hlp_msg_gestisci_luoghi_title),
				getResources().getString(R.string.hlp_msg_gestisci_luoghi_content),mFont));		
			fList.add(HelpPageFragment.newInstance(
				getResources().getString(R.string.hlp_msg_amici_title),
				getResources().getString(R.string.hlp_msg_amici_content),mFont));	
			fList.add(HelpPageFragment.newInstance(
				getResources().getString(R.string.hlp_msg_attorno_luoghi_title),
				getResources().getString(R.string.hlp_msg_attorno_luoghi_content),mFont));
		 
			// The home page uses the formatted text rather than a raw resource.
			fList.add(HelpPageFragment.newInstance(
			getResources().getString(R.string.hlp_msg_home_title),
				tito,mFont));
			fList.add(HelpPageFragment.newInstance(
					getResources().getString(R.string.hlp_msg_allarmi_title),
						getResources().getString(R.string.hlp_msg_allarmi_content),mFont));	
			fList.add(HelpPageFragment.newInstance(
					getResources().getString(R.string.hlp_msg_configurazione_title),
						getResources().getString(R.string.hlp_msg_configurazione_content),mFont));
		 }
		 else
		 switch (p_quale)
		 {
		 case 0:
				fList.add(HelpPageFragment.newInstance(
					getResources().getString(R.string.hlp_msg_intro_title),
					getResources().getString(R.string.hlp_msg_intro_content),mFont));
				break;
		 case 1:
			 fList.add(HelpPageFragment.newInstance(
						getResources().getString(R.string.hlp_msg_gestisci_luoghi_title),
						getResources().getString(R.string.hlp_msg_gestisci_luoghi_content),mFont));
			 break;
		 case 2:
			 fList.add(HelpPageFragment.newInstance(
						getResources().getString(R.string.hlp_msg_amici_title),
						getResources().getString(R.string.hlp_msg_amici_content),mFont));
			 break;
		 case 3:
			 fList.add(HelpPageFragment.newInstance(
						getResources().getString(R.string.hlp_msg_attorno_luoghi_title),
						getResources().getString(R.string.hlp_msg_attorno_luoghi_content),mFont));
			 break;
		 case 4:
			 fList.add(HelpPageFragment.newInstance(
						getResources().getString(R.string.hlp_msg_home_title),
						tito,mFont));
			 break;
		 case 5:
			 fList.add(HelpPageFragment.newInstance(
						getResources().getString(R.string.hlp_msg_allarmi_title),
						getResources().getString(R.string.hlp_msg_allarmi_content),mFont));
			 break;
		 case 6:
			 fList.add(HelpPageFragment.newInstance(
						getResources().getString(R.string.hlp_msg_configurazione_title),
						getResources().getString(R.string.hlp_msg_configurazione_content),mFont));
			 break;
		// Unknown request numbers show the same page as case 6.
		default:
			 fList.add(HelpPageFragment.newInstance(
						getResources().getString(R.string.hlp_msg_configurazione_title),
						getResources().getString(R.string.hlp_msg_configurazione_content),mFont));
			break;
		 }
			
		return fList;
	 }
	 @Override
	 protected void onPostCreate(Bundle savedInstanceState) {
	 	super.onPostCreate(savedInstanceState);	
	 	}
	 
	 @Override
		public boolean onOptionsItemSelected(MenuItem item) {
			boolean esito = false;
			// The action bar home item takes the same exit as the back key, so every way out sets
			// the same result.
			if (item.getItemId() == android.R.id.home)
			{
				onBackPressed();
				esito = true;
			}
			else
				esito = super.onOptionsItemSelected(item);
			return esito;
		}

	@Override
	public void onBackPressed() {
		// The result reaches the launching activity only if it started this one for a result;
		// finish then removes the activity from the stack.
		setResult(helper.GOTO_MAIN);
		finish();
	}
}
