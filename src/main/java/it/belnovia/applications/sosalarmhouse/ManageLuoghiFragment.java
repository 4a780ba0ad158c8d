/*
 * Lists the user's places and adds new ones, inside a MainActivity host whose fonts and preference
 * store it reads through casts. onCreateView builds the views, loads the list by running
 * AT_GetLuoghi with the adapter and the language, email, token and user id from PreferenceStore,
 * and onResume repeats that load. Leaving a non-empty address field, or picking a suggestion, runs
 * AT_StabileExists; its answer arrives in StabileChecked, which sets the group panel, the
 * participation switch, the group name and mIDStabile. The add button validates with
 * ValiDaSchermata and then either runs AT_AddLuogo or shows the errors in a CustomDialog; a
 * positive close clears the form through PulisciCampi. onAttach shows the host's header with this
 * section's title and onDetach hides it.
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
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import it.belnovia.applications.sosalarmhouse.adapters.GooglePlacesAutocompleteAdapter;
import it.belnovia.applications.sosalarmhouse.adapters.LuogoSearchableAdapter;
import it.belnovia.common.IGenericActivity;
import it.belnovia.common.communications.AT_AddLuogo;
import it.belnovia.common.communications.AT_GetLuoghi;
import it.belnovia.common.communications.AT_StabileExists;
import it.belnovia.common.communications.ICommunication;
import it.belnovia.common.utils.NetUtils;
import it.belnovia.common.utils.PreferenceStore;

import java.util.ArrayList;

public class ManageLuoghiFragment extends Fragment
								  implements  ICustomDialogListener,
	                                          IStabileExistsListener,
	                                          IGenericActivity,
	                                          ICommunication
{

	/**
	 * Lets the anonymous listeners below pass the fragment itself to tasks and dialogs.
	 */
	private ManageLuoghiFragment me = this;
	/**
	 * Key under which newInstance stores the section number in the arguments bundle.
	 */
	private static final String ARG_SECTION_NUMBER = "4";
	/**
	 * Empty means no existing group has been chosen; StabileChecked sets it and the add button
	 * sends it with the new place.
	 */
	private String mIDStabile  = "";
	private TextView mNomeLuogo = null;
	private TextView mStabileName = null;
	private TextView mTxtCiSono = null;
	AutoCompleteTextView mIndirizzoLuogo = null;
	private Switch swPrincipale = null;
	private Switch swPartecipo = null;
	public ListView mLVLuoghi = null;
	public LuogoSearchableAdapter mAdapter = null;

	public LinearLayout lloCisono = null;
	public Typeface mQuanticoFace;
	public Typeface mAwesomeFace;
	public PreferenceStore mPref;

	/**
	 * Kept from onAttach so onDetach can hide the header on the same activity.
	 */
	TopLevelActivity caller;
	@Override
	public void onDetach()
	{
		super.onDetach();
		caller.setHeaderVisibility(false);
	}


	@SuppressWarnings("deprecation")
	@Override
	public void onAttach(Activity activity)
	{
		// The host must be MainActivity for these casts to succeed, and the arguments must come
		// from newInstance; without them getArguments() is null.
		super.onAttach(activity);
		((MainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
		((TopLevelActivity)activity).setHeaderVisibility(true);
		((TopLevelActivity)activity).setHeaderText(getResources().getString(R.string.title_registra_luoghi));
		caller=(TopLevelActivity)activity;
	}



	/**
	 * Returns a new instance of this fragment for the given section
	 * number.
	 */
	public static ManageLuoghiFragment newInstance(int sectionNumber) {
		ManageLuoghiFragment fragment = new ManageLuoghiFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The framework recreates fragments through this public no-argument constructor and restores
	 * the arguments bundle itself.
	 */
	public ManageLuoghiFragment()
	{
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// mAdapter is set in onCreateView, which runs before onResume, so every resume that
		// follows view creation reloads the list.
		if (mAdapter != null)
		 {
			AT_GetLuoghi getLuoghi = new AT_GetLuoghi(this,this);
			getLuoghi.execute(mAdapter,
							  mPref.getLang(),
							  mPref.getEmail(),
							  mPref.getToken(),
							  mPref.getIDUtente());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_manage_luoghi, container, false);
		// Must be created before the load calls below and before getPreferenceStore is used.
		mPref = new PreferenceStore(getActivity());

		mQuanticoFace = ((MainActivity)getActivity()).mQuanticoFace;
		mAwesomeFace  = ((MainActivity)getActivity()).mAwesomeFace;
		mNomeLuogo=(TextView)rootView.findViewById(R.id.txt_name);
		mNomeLuogo.setTypeface(((MainActivity)getActivity()).mQuanticoFace);
		
		lloCisono=(LinearLayout)rootView.findViewById(R.id.llo_cisono);
		mTxtCiSono=(TextView)rootView.findViewById(R.id.txt_cisono);
		mTxtCiSono.setTypeface(this.getTypographicFont());
		TextView DiComodo = (TextView)rootView.findViewById(R.id.txt_cisono);
		DiComodo.setTypeface(((MainActivity)getActivity()).mQuanticoFace);
		mStabileName =( TextView)rootView.findViewById(R.id.txt_stabile_name);
		mStabileName.setTypeface(((MainActivity)getActivity()).mQuanticoFace);
		
		TextView DiComodo1 = (TextView)rootView.findViewById(R.id.txt_luogo_principale);
		DiComodo1.setTypeface(((MainActivity)getActivity()).mQuanticoFace);
		
		mLVLuoghi = (ListView)rootView.findViewById(R.id.lvLuoghi);
		mAdapter = new LuogoSearchableAdapter (getActivity(),
                getActivity(),
                mQuanticoFace,
                mAwesomeFace,
                this,
				true);
		AT_GetLuoghi getLuoghi = new AT_GetLuoghi(this,this);
		// The adapter goes to the task together with the language, email, token and user id, in
		// that order.
		getLuoghi.execute(mAdapter,
				          mPref.getLang(),
				          mPref.getEmail(),
				          mPref.getToken(),
				          mPref.getIDUtente());
		
		mLVLuoghi.setAdapter(mAdapter);
		Button btn = (Button)rootView.findViewById(R.id.btn_aggiungi);
		btn.setTypeface(mQuanticoFace);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ArrayList<String> controllo = ValiDaSchermata();
				
				// An empty list means every required field is filled.
				if (controllo.size() == 0)
				{
					AT_AddLuogo addluogo = new AT_AddLuogo (me);
					// The switches are sent as "1" or "0", and mIDStabile stays empty unless
					// StabileChecked found an existing group.
					addluogo.execute(mNomeLuogo.getText().toString(),
							         mIndirizzoLuogo.getText().toString(),
							         (swPrincipale.isChecked())?"1":"0",
							         mIDStabile,
							         mStabileName.getText().toString(),
							         (swPartecipo.isChecked())?"1":"0");
				}
				else 
				{
					// The dialog is tagged "SHOW_ERROR"; when it closes, CustomDialogClosed runs
					// on this fragment.
					CustomDialog cd = new CustomDialog(mQuanticoFace , controllo);
					cd.showErrorsList(getActivity(),me,"","SHOW_ERROR");
				}
			}
		});
		
		mIndirizzoLuogo=(AutoCompleteTextView)rootView.findViewById(R.id.txt_address);
		mIndirizzoLuogo.setTypeface(((MainActivity)getActivity()).mQuanticoFace);
		mIndirizzoLuogo.setAdapter(new GooglePlacesAutocompleteAdapter(getActivity(), R.layout.only_text));
		mIndirizzoLuogo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The check runs only when focus leaves a non-empty field; picking a suggestion
				// runs it as well, so one edit can trigger both.
				if  ((!hasFocus) && (!mIndirizzoLuogo.getText().toString().equals(""))) 
				{
					new AT_StabileExists(me,me).execute(
		    		 mIndirizzoLuogo.getText().toString(),"");
				}
				
			}
		});
		
		mIndirizzoLuogo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (!mIndirizzoLuogo.getText().toString().equals("")) 
				{
					new AT_StabileExists(me,me).execute(
			    			 mIndirizzoLuogo.getText().toString(),"");
				}
			}
		});
		
		
		swPrincipale=(Switch)rootView.findViewById(R.id.sw_principale);
		swPrincipale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			  @Override
			  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			   
			  }
			});
		
		// The host is touched only while the fragment is not being removed and the activity is
		// present and not finishing. The principal switch starts on when the user has no place yet
		// and off otherwise.
		if (!ManageLuoghiFragment.this.isRemoving() && 
			getActivity() != null                   &&
			!getActivity().isFinishing())
		{
			PreferenceStore prf = ((MainActivity) getActivity() ).getPreferenceStore();
			if (prf != null)
			{
			  if (!prf.isAlmeno_un_luogo()) 
				  swPrincipale.setChecked(true); 
			  else
			   	  swPrincipale.setChecked(false);
			}
		}
		
		swPartecipo=(Switch)rootView.findViewById(R.id.sw_sino_cisono);
		swPartecipo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			  @Override
			  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			   
			  }
			});
		return rootView;
	}


	/**
	 * Needs a view holding both llo_no_connection and txt_drama; the no-connection panel is shown
	 * only while the network is unavailable.
	 */
	public void DisplayDramaText(View rootView)
	{
		LinearLayout llonoconnection=(LinearLayout)rootView.findViewById(R.id.llo_no_connection);
		if (!NetUtils.isNetworkAvailable(getActivity()))
		{
			llonoconnection.setVisibility(View.VISIBLE);
		}
		else llonoconnection.setVisibility(View.GONE);
		
		TextView tvdrama=(TextView)rootView.findViewById(R.id.txt_drama);
		tvdrama.setTypeface(this.getTypographicFont());
	}

	/**
	 * Needs the views from onCreateView. It resets the switches, name and address but leaves
	 * mStabileName and mIDStabile as they are.
	 */
	public void PulisciCampi()
	{
		swPartecipo.setChecked(false);
		swPrincipale.setChecked(false);
		mNomeLuogo.setText("");
		mIndirizzoLuogo.setText("");
	}



	@Override
	public void CustomDialogClosed(Object sender, CustomDialogEventArgs args)
	{
	   // The dialog can close after the fragment has detached, when its views and resources are no
	   // longer usable.
	   if (isAdded())
	   {
		   if (args.mEsito == "positivo")
		   {
		     PulisciCampi();
		   }
	   }
	}

	/**
	 * Adds one message per missing field, each made by putting the field's label into the
	 * mandatory-field format. For example, empty name and address give two messages. The group
	 * name is required only while the participation switch is on.
	 */
	public ArrayList<String> ValiDaSchermata()
	{
		ArrayList<String> toRet = new ArrayList<String>();
		
		String msgObbligatorio = getResources().getString(R.string.err_msg_mandatory);
		
		if (mNomeLuogo.getText().toString().equals(""))
		{
			toRet.add(String.format(msgObbligatorio, getResources().getString(R.string.manage_luoghi_nome_luogo)));
		}
		
		if (mIndirizzoLuogo.getText().toString().equals(""))
		{
			toRet.add(String.format(msgObbligatorio, getResources().getString(R.string.manage_luoghi_indirizzo_luogo)));
		}
		
		if (swPartecipo.isChecked() && mStabileName.getText().length() == 0)
		{
			toRet.add(String.format(msgObbligatorio, getResources().getString(R.string.manage_luoghi_nome_stabile)));
		}
		
		return toRet;
	}



	
	@Override
	public void StabileChecked(Object sender, IStabileExistsEventArgs args)
	{
		// The task can finish after the fragment has detached, so its answer is applied only while
		// the fragment is added.
		if (isAdded())
		{
			// When neither the group nor the address exists, participation is switched off, the
			// group name is cleared and the panel is hidden.
			if ((!args.getIsStabileExisting()) &&
				(!args.getIsIndririzzoExisting()))
			{
				swPartecipo.setChecked(false);
				mStabileName.setText("");
				lloCisono.setVisibility(View.GONE);
			}
			else 
			{
				// When both exist, the panel shows the existing-group text, the name is locked to
				// the returned group, and its id is kept for the add request.
				if (args.getIsStabileExisting() &&
					args.getIsIndririzzoExisting())
				{
					if (this.getResources() != null)
					{
					     mTxtCiSono.setText(this.getResources().getString(R.string.label_ce_un_gruppo));
					     lloCisono.setVisibility(View.VISIBLE);
					     mStabileName.setEnabled(false);
					     swPartecipo.setChecked(true);
					     mIDStabile = args.getIDStabile();
					     mStabileName.setText(args.getStabileName());
					}  
					
				}
				else if ((!args.getIsStabileExisting()) &&
						  args.getIsIndririzzoExisting())
				   {
					if (this.getResources() != null)
					{
				  	     mTxtCiSono.setText(this.getResources().getString(R.string.label_ci_sono_altri));
					     lloCisono.setVisibility(View.VISIBLE);
					     mStabileName.setEnabled(true);
					     swPartecipo.setChecked(true);
					     mIDStabile = "";
					}   
				   }
				else if ((!args.getIsStabileExisting()) &&
						 (!args.getIsIndririzzoExisting()))
				
						 {
							 lloCisono.setVisibility(View.GONE);
						 }
			}
		}
			
	}

	@Override
	public void CommunicationError(String Message) {
		
	}

	/**
	 * Null until onCreateView has created the store.
	 */
	@Override
	public PreferenceStore getPreferenceStore() {
		return mPref;
	}

	@Override
	public void setPreferenceStore(PreferenceStore p_pref) {
		
	}

	/**
	 * The host's Quantico face, copied in onCreateView; null before then.
	 */
	@Override
	public Typeface getTypographicFont() {
		return mQuanticoFace;
	}

	@Override
	public void setTypoFont(Typeface p_typofont) {
		
	}

	/**
	 * Returns the host activity, which is null while the fragment is not attached.
	 */
	@Override
	public Context getContext() {
		return getActivity();
	}

	/**
	 * No graphic font is provided, so callers always receive null.
	 */
	@Override
	public Typeface getGraphicFont() {
		return null;
	}

	@Override
	public void setGraphicFont(Typeface p_graphicfont) {
		
	}
}
