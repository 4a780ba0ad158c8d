/*
 * Hosts a bar of alarm and warning toggles plus a map toggle, and swaps a list fragment into
 * R.id.containere through ManageContent. The section number argument picks the first list: 2 shows
 * alarms, and any other value shows warnings. Checking the map toggle puts a map fragment matching
 * the current list into the container through the activity's fragment manager and slides the bar
 * away. Unchecking it rebuilds the list and slides the bar back. Of the list callbacks it
 * receives, only AlarmsRead and WarningsRead do anything, and they store the lists they are given.
 */
package it.belnovia.applications.sosalarmhouse;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import it.belnovia.common.IGenericActivity;
import it.belnovia.common.datamodel.alarm;
import it.belnovia.common.datamodel.azione;
import it.belnovia.common.datamodel.warning;
import it.belnovia.common.utils.PreferenceStore;

import java.util.ArrayList;

/**
 * Fragment that switches between the alarm list and the warning list.
 */
public class AlarmWarningListFragment extends Fragment implements android.widget.CompoundButton.OnCheckedChangeListener, View.OnClickListener, IGenericActivity, IAlarmWarningListCommunication {
    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "1";
    /**
     * Host activity, set in onCreateView; getTypographicFont delegates here, so it works only
     * after the view is created.
     */
    private IGenericActivity mCaller ;
    /**
     * Alias of this, cast to View.OnClickListener when registering both toggles so that their
     * clicks reach onClick.
     */
    final Fragment me = this ;
    private ToggleButton mTBAlarm;
    private ToggleButton mTBWarn;

    /**
     * True while alarms are shown and false for warnings; set from the section argument and by
     * onClick, and read by the map toggle to pick which map to open.
     */
    private Boolean mIsAllarmi = true;
    private Boolean mIsMappa = false;
    /**
     * The button bar, captured in onCreateView; until then fillDown() has no view to animate.
     */
    private LinearLayout mBB = null;
    
	/**
	 * These hold the very list objects passed to AlarmsRead and WarningsRead.
	 */
	private ArrayList<alarm> mListaAllarmi;
	private ArrayList<warning> mListaWarning;
    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static AlarmWarningListFragment newInstance(int sectionNumber) {
    	AlarmWarningListFragment fragment = new AlarmWarningListFragment();
        Bundle args = new Bundle();
        // onAttach and onCreateView read this argument without a null check on getArguments(), so
        // instances must come from this factory.
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public AlarmWarningListFragment() {

    }

    /**
     * Moves the view up by its own height over 300 ms. Fill-after holds it there, and the end
     * listener sets it GONE so it stops taking layout space.
     */
    public void slideToTop(final View view) {

        TranslateAnimation animate = new TranslateAnimation(
                0, 0, // fromX toX 
                0, -view.getHeight()); // fromY toY

        
        
        animate.setDuration(300);
        animate.setFillAfter(true);
        view.startAnimation(animate);
        
        animate.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }
        });
    }

    public void fillDown() {
    	fillDown(mBB);
    }
    
    /**
     * Slides the view down from a fixed 80 px above over 600 ms and makes it visible as the
     * animation starts, which undoes the GONE left by slideToTop.
     */
    public void fillDown(final View view) {
        TranslateAnimation animate = new TranslateAnimation(
                0, 0, // fromX toX 
                -80, 0); // fromY toY
        animate.setDuration(600);
        animate.setFillAfter(true);
        view.startAnimation(animate);
        	
        animate.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            	view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {}
        });
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_lista_allarmi_warning, container, false);
        // For example, newInstance(2) opens on alarms and newInstance(1) opens on warnings.
        if(getArguments().getInt(ARG_SECTION_NUMBER) == 2) {
        	mIsAllarmi = true;
        } else {
        	mIsAllarmi = false;
        }
        mCaller = (IGenericActivity)getActivity();
        
        final ToggleButton tvIcona = (ToggleButton) rootView.findViewById(R.id.txtIcona);
        tvIcona.setTypeface(((MainActivity)getActivity()).mAwesomeFace);
        tvIcona.setText(getResources().getString(R.string.fa_map_marker));
        tvIcona.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {

			@Override
            public void onCheckedChanged(android.widget.CompoundButton buttonView,
                    boolean isChecked) {
            	// ToggleButton resets its label to its on/off text whenever its checked state
            	// changes, so the icon font and glyph are set again here.
            	tvIcona.setTypeface(((MainActivity)getActivity()).mAwesomeFace);
            	tvIcona.setText(getResources().getString(R.string.fa_map_marker));
	            if (isChecked) {
	                // Replaces the container at activity level and records the map as
	                // MainActivity.currentFragment; any failure is swallowed, so the bar still
	                // slides away.
	                try {
	                    tvIcona.setTextColor(getResources().getColor(R.color.bottone_ombra));
	                    if(mIsAllarmi) {
		            		MappaFragment tcf = MappaFragment.newInstance(1);
	                    	((MainActivity)getActivity()).currentFragment = tcf;
	            			getFragmentManager().beginTransaction().replace(R.id.containere,tcf).commit();
	            		} else {
	            			MappaWarningFragment mwf = MappaWarningFragment.newInstance(1);
	            			((MainActivity)getActivity()).currentFragment = mwf;
	                		getFragmentManager().beginTransaction().replace(R.id.containere,mwf).commit();
	            		} 
	            	} catch(Exception e) {}
	                LinearLayout bb = (LinearLayout) rootView.findViewById(R.id.buttonbar);
	                slideToTop(bb);                
	            } else {
	                // ManageContent restores the list for the current mode and slides the bar back
	                // down.
	                tvIcona.setTextColor(getResources().getColor(R.color.bottone_testo));
	                ManageContent(mIsAllarmi);
	            }
            }
        });

        mTBAlarm = (ToggleButton) rootView.findViewById(R.id.btnAlarm);
        mTBAlarm.setTypeface(mCaller.getTypographicFont() );
        mTBAlarm.setOnClickListener((View.OnClickListener)me);
        
        mTBWarn =  (ToggleButton) rootView.findViewById(R.id.btnWarning);
        mTBWarn.setTypeface(mCaller.getTypographicFont() );
        mTBWarn.setOnClickListener((View.OnClickListener)me);

        mBB = (LinearLayout) rootView.findViewById(R.id.buttonbar);
        
        // Runs after the toggles and mBB are assigned, since ManageContent sets the toggles and
        // animates mBB.
        ManageContent(mIsAllarmi);

        return rootView;
    }

    /**
     * Puts a new list fragment into the container through the child fragment manager, checks the
     * matching toggle, mirrors the mode in MainActivity.IsAlarm and slides the bar down. An
     * exception at any step is swallowed and skips the steps after it.
     */
    public void ManageContent(Boolean p_is_Allarmi) {
    	getFragmentManager();
    	if(p_is_Allarmi) {
    		try {
    		AllarmiFragment tcf = AllarmiFragment.newInstance(1);
    		getChildFragmentManager().beginTransaction().replace(R.id.containere,tcf).commit();
    		mTBAlarm.setChecked(true);
    		mTBWarn.setChecked(false);
    		((MainActivity)getActivity()).IsAlarm = true;
    		fillDown(mBB);    		
    		} catch(Exception e) {}
    	} else {
    		try {
    		WarningFragment tcf = WarningFragment.newInstance(1);
    		getChildFragmentManager().beginTransaction().replace(R.id.containere,tcf).commit();
    		mTBAlarm.setChecked(false);
    		mTBWarn.setChecked(true);
    		((MainActivity)getActivity()).IsAlarm = false;
    		fillDown(mBB);    		
    		} catch(Exception e) {}
    	}
	}

	/**
	 * Reports the section number to the host, which must be a MainActivity.
	 */
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity)activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));        
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        
	}
	@Override
	public void onClick(View v) {
        // Clicking a ToggleButton flips it, so both toggles are set explicitly to keep exactly one
        // checked. A click on the already checked toggle re-checks it and still reloads the
        // content.
        ToggleButton premuto = (ToggleButton)v;
        if(premuto == mTBAlarm) {
        	mTBWarn.setChecked(false);
        	mTBAlarm.setChecked(true);
        	mIsAllarmi = true;
        } else if (premuto == mTBWarn) {
        	mTBWarn.setChecked(true);
        	mTBAlarm.setChecked(false);
        	mIsAllarmi = false;
        }
        ManageContent(mIsAllarmi);
	}

	/**
	 * Apart from getTypographicFont, which delegates to the host, these accessors return null and
	 * the setters do nothing.
	 */
	@Override
	public PreferenceStore getPreferenceStore() {
		return null;
	}

	@Override
	public void setPreferenceStore(PreferenceStore p_pref) {}

	@Override
	public Typeface getTypographicFont() {
		return mCaller.getTypographicFont();
	}

	@Override
	public void setTypoFont(Typeface p_typofont) {
		
	}
	@Override
	public Typeface getGraphicFont() {
		return null;
	}
	@Override
	public void setGraphicFont(Typeface p_graphicfont) {
		
	}
	@Override
	public Context getContext() {
		return null;
	}
	@Override
	public void FeedbackSentForAlarm(alarm p_alarm, String ValoreRestituito,
			Boolean Esito) {
		
	}
	@Override
	public void AlarmReactionSent(azione p_azione, String ValoreRestituito,
			Boolean Esito) {
		
	}
	@Override
	public void AlarmClosed(alarm p_alarm, Boolean Esito, String p_data) {
		
	}
	@Override
	public void AlarmDeleted(alarm p_alarm, Boolean Esito) {
		
	}
	@Override
	public void AlarmRead(alarm p_alarm, Boolean p_esito) {
		
	}
	@Override
	public void AlarmsRead(ArrayList<alarm> p_lista_allarmi) {
		mListaAllarmi = p_lista_allarmi; 
	}
	@Override
	public void NewEventsDetected(int p_numero_allarmi, int p_numero_warning) {
		
	}
	@Override
	public void WarningsRead(ArrayList<warning> p_lista_warning) {
		mListaWarning = p_lista_warning;
	}
	@Override
	public void WarningRead(warning p_warning) {
		
	}
	@Override
	public void FeedbackSentForWarning(warning p_warn, String ValoreRestituito,
			Boolean Esito) {
		
	}
}
