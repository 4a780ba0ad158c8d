/*
 * Lists alarms in a ListView backed by AlarmAdapter and loads them with AT_GetAlarms when the view
 * is created, on pull-to-refresh, and when a started activity returns helper.ACTION_REFRESH. Taps
 * on a row's feedback, trash or close icons start the matching background task, and any other tap
 * opens EditAlarmActivity for a result. The fragment passes itself to those tasks as the listener.
 * Their callbacks update the tapped alarm and redraw the adapter only if the fragment is still
 * added and the call succeeded.
 */
package it.belnovia.applications.sosalarmhouse;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import it.belnovia.applications.sosalarmhouse.adapters.AlarmAdapter;
import it.belnovia.common.IGenericActivity;
import it.belnovia.common.communications.AT_ChiudiAlarm;
import it.belnovia.common.communications.AT_DelAlarm;
import it.belnovia.common.communications.AT_GetAlarms;
import it.belnovia.common.communications.AT_SendAlarmFeedback;
import it.belnovia.common.datamodel.alarm;
import it.belnovia.common.datamodel.azione;
import it.belnovia.common.datamodel.warning;
import it.belnovia.common.utils.PreferenceStore;
import it.belnovia.common.utils.helper;

import java.util.ArrayList;

public class AllarmiFragment extends Fragment implements ICustomDialogListener, IGenericActivity, IAlarmWarningListCommunication {
	
	private IAlarmWarningListCommunication mAlarmCommunicator;

	/**
	 * Alias of this with the listener type, usable inside the anonymous listeners below where this
	 * means the listener object; casts supply the other interfaces.
	 */
	private ICustomDialogListener me = this;
    private ListView mLVAllarmi;
    private AlarmAdapter mAdapter;
    SwipeRefreshLayout mSwipeRefreshLayout;
	private IGenericActivity mCaller;

	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the result code is checked, so any started activity that returns ACTION_REFRESH
        // reloads the list, whatever its requestCode.
        if(resultCode == helper.ACTION_REFRESH) {
        	new AT_GetAlarms((IGenericActivity)me, me, (IAlarmWarningListCommunication)me).execute(mAdapter);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

	private IGenericActivity mFra;
 
    /**
     * The section number is ignored and no arguments are set.
     */
    public static AllarmiFragment newInstance(int sectionNumber) {
    	AllarmiFragment fragment = new AllarmiFragment();
        return fragment;
    }

    public AllarmiFragment() {

    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_allarmi, container, false);

        mLVAllarmi = (ListView) rootView.findViewById(R.id.lvAllarmi);
        
        mAdapter = new AlarmAdapter(getActivity(), (IGenericActivity)getActivity()) ;

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh items
            	new AT_GetAlarms((IGenericActivity)me, me, (IAlarmWarningListCommunication)me).execute(mAdapter);
            }
        });
        
        // The first load starts before the adapter is attached to the list; the task is handed the
        // adapter directly.
        new AT_GetAlarms((IGenericActivity)me, me, (IAlarmWarningListCommunication)me).execute(mAdapter);

        mLVAllarmi.setAdapter(mAdapter);
        
        mLVAllarmi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	
            @Override
	        public void onItemClick(AdapterView<?> parent,
	                View view, int position, long id) {
				// The action is chosen by the id of the clicked view. The thumbs-up, trash,
				// thumbs-down and victory icon ids each start a task, and any other id opens the
				// editor.
				int idview = view.getId();
				
				alarm ala = (alarm) mAdapter.getItem(position);
				
	        	// Polliceverso Su
	        	if(idview == R.id.imgPolliceSu) {
	        		// Thumbs up toggles the value: "0" becomes "1", "1" becomes "0", and any other
	        		// value, such as "-1", becomes "1".
	        		String nuovoValore = "1";

	        		if(ala.getMioFeedback().equals("0")) {
	        			nuovoValore = "1";
	        		} else if(ala.getMioFeedback().equals("1")) {
	        			nuovoValore = "0";
	        		}
	        		new AT_SendAlarmFeedback((IGenericActivity)me, (IAlarmWarningListCommunication)me).execute(ala.getId_alarm(), nuovoValore, ala);
	        		
	        	} else if(idview == R.id.imgTrash) {
	        		
	        		new AT_DelAlarm((IGenericActivity)me, mAdapter).execute(ala.getId_alarm(), ala);
	        		
	        	} else if(idview == R.id.imgPolliceGiu) {
	        		// Thumbs down: "0" or "1" becomes "-1", and any other value, such as "-1",
	        		// becomes "0", so a second press clears it.
	        		String nuovoValore = "0";
	        		
	        		if(ala.getMioFeedback().equals("0")) {
	        			nuovoValore = "-1";
	        		} else if(ala.getMioFeedback().equals("1")) {
	        			nuovoValore = "-1";
	        		}
	        		new AT_SendAlarmFeedback((IGenericActivity)me, (IAlarmWarningListCommunication)me).execute(ala.getId_alarm(), nuovoValore, ala);
	        		
	        	} else if(idview == R.id.imgVictory) {
	        		// Only alarms without a closing date can be closed; AlarmClosed sets the date,
	        		// so later taps do nothing.
	        		if(ala.getData_chiusura() == null || ala.getData_chiusura().equals("")) {
		        		new AT_ChiudiAlarm((IGenericActivity)me, (IAlarmWarningListCommunication)me).execute(ala.getId_alarm(), ala);
	        		}
	        	} else {
		        	// Dobbiamo arrivare alla pagina di editing
		    	    Intent inty = new Intent(((MainActivity)getActivity()), EditAlarmActivity.class);
		    	    inty.putExtra("id_allarme", ala.getId_alarm()); 

		    	    try {
		    	    	// Blocks the UI thread for 60 ms before launching; an interruption only
		    	    	// prints its trace, and the launch goes ahead.
		    	    	Thread.sleep(60);
		    	    } catch(InterruptedException ie) {
		    	    	ie.printStackTrace();
		    	    }
		    	    // Uses request code 0; a result of ACTION_REFRESH triggers a reload in
		    	    // onActivityResult.
		    	    startActivityForResult(inty, 0);
		    	    ((MainActivity)getActivity()).overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
	        	}
			}});
        
        return rootView;
    }

	/**
	 * Delegates to the host activity, which must implement IGenericActivity.
	 */
	@Override
	public PreferenceStore getPreferenceStore() {
		return ((IGenericActivity)getActivity()).getPreferenceStore();
	}
	
	@Override
	public void setPreferenceStore(PreferenceStore p_pref) {}
	
	@Override
	public Typeface getTypographicFont() {
		return ((IGenericActivity)getActivity()).getTypographicFont();
	}
	@Override
	public void setTypoFont(Typeface p_typofont) {
	}
	@Override
	public Context getContext() {
		return null;
	}
	@Override
	public void CustomDialogClosed(Object sender, CustomDialogEventArgs args) {
	}
	@Override
	public Typeface getGraphicFont() {
		return null;
	}
	@Override
	public void setGraphicFont(Typeface p_graphicfont) {
	}
	@Override
	public void AlarmReactionSent(azione p_azione, String ValoreRestituito,
			Boolean Esito) {
	}
	@Override
	public void AlarmDeleted(alarm p_alarm, Boolean Esito) {
	}
	@Override
	public void AlarmRead(alarm p_alarm, Boolean p_esito) {
	}
	@Override
	public void AlarmsRead(ArrayList<alarm> p_lista_allarmi) {
		// The list is forwarded only while the fragment is attached and a communicator is set, but
		// the refresh spinner is stopped in every case.
		if(isAdded() && mAlarmCommunicator != null) {
			mAlarmCommunicator.AlarmsRead(p_lista_allarmi);
		}		
		mSwipeRefreshLayout.setRefreshing(false);
	}
	@Override
	public void NewEventsDetected(int p_numero_allarmi, int p_numero_warning) {
	}
	@Override
	public void WarningsRead(ArrayList<warning> p_lista_warning) {
	}
	@Override
	public void WarningRead(warning p_warning) {
	}
	@Override
	public void FeedbackSentForWarning(warning p_warn, String ValoreRestituito,
			Boolean Esito) {
	}
	@Override
	public void FeedbackSentForAlarm(alarm p_alarm, String ValoreRestituito,
			Boolean Esito) {
		// On success, the returned value is written into the alarm object the adapter shows and
		// the list is redrawn. A failure or a detached fragment leaves it unchanged.
		if(isAdded() && Esito) {
			p_alarm.setMioFeedback(ValoreRestituito);
			mAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public void AlarmClosed(alarm p_alarm, Boolean Esito, String p_data) {
		// Closing follows the same pattern; storing p_data makes the close check in the click
		// handler skip this alarm afterwards.
		if(isAdded() && Esito) {
			p_alarm.setData_chiusura(p_data);
			mAdapter.notifyDataSetChanged();
		}
	}

}
