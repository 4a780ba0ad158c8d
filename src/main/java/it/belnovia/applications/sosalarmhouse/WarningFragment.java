/*
 * Fragment that shows the warnings list in a ListView with swipe-to-refresh. It reloads through
 * AT_GetWarnings, passing the WarningAdapter, on creation, on pull, and when a started activity
 * returns helper.ACTION_REFRESH. Taps are dispatched on the tapped view's id: the zoom button, the
 * place texts and any other area open EditWarningActivity with the alarm id and current location,
 * the thumb buttons send a new feedback value through AT_SendWarningFeedback, and the trash button
 * deletes through AT_DelWarning. The fragment passes itself as listener to these tasks, and its
 * callbacks stop the refresh spinner or store a successful feedback on the warning.
 */
package it.belnovia.applications.sosalarmhouse;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import it.belnovia.applications.sosalarmhouse.adapters.WarningAdapter;
import it.belnovia.common.IGenericActivity;
import it.belnovia.common.communications.AT_DelWarning;
import it.belnovia.common.communications.AT_GetWarnings;
import it.belnovia.common.communications.AT_SendWarningFeedback;
import it.belnovia.common.datamodel.alarm;
import it.belnovia.common.datamodel.azione;
import it.belnovia.common.datamodel.warning;
import it.belnovia.common.utils.PreferenceStore;
import it.belnovia.common.utils.helper;

import java.util.ArrayList;

public class WarningFragment extends Fragment  implements ICustomDialogListener,IGenericActivity, IAlarmWarningListCommunication
{
	private ListView mLVWarns;
	
	private WarningAdapter mAdapter;
    SwipeRefreshLayout mSwipeRefreshLayout;

	
	private IAlarmWarningListCommunication mAlarmCommunicator;
	
	/**
	 * Holds this fragment so the anonymous listeners below can pass it where 'this' would mean the
	 * inner class.
	 */
	private ICustomDialogListener me=this;
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Any request code is accepted; only the result code decides whether the list is reloaded.
		if (resultCode==helper.ACTION_REFRESH)
		{
		    new AT_GetWarnings(this, me, (IAlarmWarningListCommunication)me).execute(mAdapter); // ricarica la lista
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{

		View rootView = inflater.inflate( R.layout.fragment_warning, container,false);
		
		mLVWarns=(ListView)rootView.findViewById(R.id.lvAllarmi);
		// The host activity is cast to IGenericActivity here and to MainActivity in the click
		// handler, so it must be both.
		mAdapter=new WarningAdapter(this.getContext(),(IGenericActivity)getActivity());
		
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
            	new AT_GetWarnings((IGenericActivity)me,me, (IAlarmWarningListCommunication)me).execute(mAdapter);
            }
        });
		
		// The first load starts before the adapter is attached on the next line; the task gets the
		// adapter directly as its argument.
		new AT_GetWarnings((IGenericActivity)me,me,(IAlarmWarningListCommunication)me).execute(mAdapter);
		mLVWarns.setAdapter(mAdapter);
		
		mLVWarns.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
			{

				// Dispatch goes by the id of the view passed in; a tap on any row area not matched
				// below falls to the last branch.
				int idview=view.getId();
				
				warning warn=(warning)mAdapter.getItem(position);

				if (idview==R.id.btnZoom || idview==R.id.txtLuogo || idview==R.id.txtIndirizzoLuogo)
				{

		    		// This branch starts the editor for a result, so onActivityResult reloads the
		    		// list if the editor returns ACTION_REFRESH.
		    		Intent inty=new Intent(getActivity(), EditWarningActivity.class);
		    		inty.putExtra("id_allarme", warn.getId_alarm());

		    		Location l=((MainActivity)getActivity()).getCurrentLocation(); // aggiunge la posizione attuale
		    		if (l!=null)
		    		{
		    			// Coordinates travel as strings formatted with %f: six decimal places,
		    			// using the default locale's decimal separator.
		    			inty.putExtra("latitudine", String.format("%f", l.getLatitude()) );
		    			inty.putExtra("longitudine", String.format("%f", l.getLongitude()));
		    		}
		    		
		    		startActivityForResult(inty,0);
		    		
		    		getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
				}
				else {
					if (idview==R.id.imgPolliceSu)
					{

						// Thumbs up toggles: stored feedback "0" becomes "1", "1" becomes "0", and
						// any other value, such as "-1", becomes "1". getMioFeedback must not be
						// null.
						String nuovoValore="1";
						
						if(warn.getMioFeedback().equals("0"))
						{
							nuovoValore="1";
						}
						else if(warn.getMioFeedback().equals("1"))
						{
							nuovoValore="0";
						}
                        // The task gets the alarm id, the new value and the warning itself;
                        // FeedbackSentForWarning later writes the returned value onto that same
                        // warning.
                        new AT_SendWarningFeedback((MainActivity)getActivity(), (IAlarmWarningListCommunication)me).execute(warn.getId_alarm(),nuovoValore,warn);
					}
					else if (idview==R.id.imgTrash)
					{
						/*
						 * cancella il warning
						 */

						new AT_DelWarning((IGenericActivity)getActivity(),mAdapter).execute(warn.getId_alarm(),warn);
						
					}	
					else if (idview==R.id.imgPolliceGiu)
					{

						// Thumbs down: "0" or "1" becomes "-1", and any other value, such as "-1",
						// becomes "0", so a second tap clears it.
						String nuovoValore="0";
						
						if(warn.getMioFeedback().equals("0"))
						{
							nuovoValore="-1";
						}
						else if(warn.getMioFeedback().equals("1"))
						{
							nuovoValore="-1";
						}
                        new AT_SendWarningFeedback((MainActivity)getActivity(), (IAlarmWarningListCommunication)me).execute(warn.getId_alarm(),nuovoValore,warn);
					}	
					else
					{
						// edita il warning

			    		Intent inty=new Intent(getActivity(), EditWarningActivity.class);
			    		// Unlike the first branch this uses startActivity, so no result comes back
			    		// and the list is not reloaded when the editor closes.
			    		inty.putExtra("id_allarme", warn.getId_alarm());

			    		Location l=((MainActivity)getActivity()).getCurrentLocation(); // aggiunge la posizione attuale
			    		if (l!=null)
			    		{
			    			inty.putExtra("latitudine", String.format("%f", l.getLatitude()) );
			    			inty.putExtra("longitudine", String.format("%f", l.getLongitude()));
			    		}
			    		
			    		((MainActivity)getActivity()).startActivity(inty);
			    		((MainActivity)getActivity()).overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);

					}
				}
				
			}});
		
		return rootView;  
	}

	
	/**
	 * Returns a new instance of this fragment.
	 */
    public static WarningFragment newInstance(int sectionNumber) 
	{	
    	// sectionNumber is ignored; the fragment gets no arguments.
    	WarningFragment fragment = new WarningFragment();
		return fragment;
	}

	
	@Override
	public PreferenceStore getPreferenceStore() 
	{
		// Delegates to the host activity, so it needs the fragment attached.
		return ((IGenericActivity)getActivity()).getPreferenceStore();
	}


	@Override
	public void setPreferenceStore(PreferenceStore p_pref) 
	{
		
	}

	@Override
	public Typeface getTypographicFont() 
	{
		return Typeface.DEFAULT;
		
	}

	@Override
	public void setTypoFont(Typeface p_typofont) 
	{
		
	}

	@Override
	public Context getContext() 
	{
		// Overrides Fragment.getContext, so every getContext() call made on this fragment yields
		// null.
		return null;
	}

	@Override
	public void CustomDialogClosed(Object sender, CustomDialogEventArgs args) {
		
		
	}


	@Override
	public void AlarmsRead(ArrayList<alarm> p_lista_allarmi) 
	{
        // isAdded drops results that arrive after the fragment is detached; forwarding happens
        // only when mAlarmCommunicator is non-null.
        if (isAdded())
        {
            if (mAlarmCommunicator!=null)
            {
                mAlarmCommunicator.AlarmsRead(p_lista_allarmi);
            }
        }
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
	public void NewEventsDetected(int p_numero_allarmi, int p_numero_warning) {
		

	}


	@Override
	public void WarningsRead(ArrayList<warning> p_lista_warning) {
        if(this.isAdded())
        {
            if (mAlarmCommunicator!=null)
            {
                mAlarmCommunicator.WarningsRead(p_lista_warning);
            }

            // Stops the spinner after any load, whether it came from creation, a pull or an
            // activity result.
            mSwipeRefreshLayout.setRefreshing(false);
        }

	}


	@Override
	public void WarningRead(warning p_warning) {
		
	}


	@Override
	public void FeedbackSentForWarning(warning p_warn, String ValoreRestituito,	Boolean Esito) {
        if(this.isAdded())
        {
            // Only a successful send changes the local warning; the adapter is then told to redraw
            // with the new value.
            if (Esito) {
                p_warn.setMioFeedback(ValoreRestituito);

                mAdapter.notifyDataSetChanged();
            }
        }
	}

	@Override
	public void setGraphicFont(Typeface p_graphicfont) {
		
	}


	@Override
	public Typeface getGraphicFont() {
		return null;
	}

}
