/*
 * Settings screen that loads the user's visibility, alarm and warning preferences from a
 * PreferenceStore into switches, keeps related switches consistent through checked-change
 * listeners, and sends the edited values to the server with AT_ModPreferenzeUtente when the
 * proceed button is pressed. onAttach reads the section number from the arguments set by
 * newInstance and shows the host's header, and onDetach hides it again through the stored caller.
 * onCreateView finds and wires every view before it calls Object2Screen, so the listener cascades
 * run on the loaded values. Without an active subscription, touching the emergency number opens a
 * buy dialog, and CustomDialogClosed clears the flag that limits it to one dialog at a time.
 */
package it.belnovia.applications.sosalarmhouse;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import it.belnovia.common.IGenericActivity;
import it.belnovia.common.communications.AT_ModPreferenzeUtente;
import it.belnovia.common.utils.NetUtils;
import it.belnovia.common.utils.PreferenceStore;
import it.belnovia.common.utils.helper;

public class SettingsFragment extends Fragment implements ICustomDialogListener {
	/** The fragment argument representing the section number for a fragment. */
	private static final String ARG_SECTION_NUMBER = "6";

	/**
	 * Host activity captured in onAttach so that onDetach can hide the header that onAttach turned
	 * on.
	 */
	private TopLevelActivity caller;
	@Override
	public void onDetach(){
		super.onDetach();
		caller.setHeaderVisibility(false);
	}

	/**
	 * The host must be both a MainActivity and a TopLevelActivity or the casts fail, and the
	 * arguments are expected to hold the value that newInstance put there.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);


		((MainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
		((TopLevelActivity)activity).setHeaderVisibility(true);
		((TopLevelActivity)activity).setHeaderText(getResources().getString(
				R.string.side_menu_07_configuration));
		
		caller= (TopLevelActivity)activity;
	}
	/**
	 * Returns a new instance of this fragment for the given section
	 * number.
	 */
	public static SettingsFragment newInstance(int sectionNumber) {
		SettingsFragment fragment = new SettingsFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * True while the buy dialog opened from the emergency number is showing; the touch listener
	 * sets it and CustomDialogClosed clears it.
	 */
	private Boolean IsWarningDialogOpen = false;

	/**
	 * Reference to this fragment, passed as the constructor argument of AT_ModPreferenzeUtente in
	 * Screen2Object.
	 */
	private final SettingsFragment me = this;
	public PreferenceStore mPref;
	public Typeface mQuanticoFace;

	public TextView txt_numero = null;

	/**
	 * Master visibility switch: when it is turned off, the list, map and list-and-map switches are
	 * disabled and unchecked.
	 */
	private Switch sw_01_visibile_a_tutti = null;
	public Switch sw_01_01_visibile_su_lista = null;
	public Switch sw_01_02_visibile_su_mappa = null;
	/**
	 * Combined option: checking it checks both list and map, and unchecking either of those
	 * unchecks it.
	 */
	private Switch sw_01_03_visibile_su_lista_e_mappa = null;

	public Switch sw_02_allarmi_anche_da_non_amici = null;
	
	/**
	 * Master warning switch: unchecking it forces nessuno on, and checking it turns nessuno off.
	 */
	private Switch sw_03_warning_da = null;
	/**
	 * Warning sources: tutti or amici turning on unchecks nessuno, and nessuno turning on unchecks
	 * both, but tutti and amici do not clear each other, so Screen2Object gives tutti precedence
	 * when both are on.
	 */
	public Switch sw_03_01_tutti = null;
	public Switch sw_03_02_amici = null;
	public Switch sw_03_03_nessuno = null;
	
	/**
	 * Shows the no-connection panel when NetUtils reports no network and hides it otherwise; the
	 * check runs only when onCreateView calls this, so the panel does not follow later changes in
	 * connectivity.
	 */
	public void DisplayDramaText(View rootView)
	{
		LinearLayout llonoconnection = (LinearLayout)rootView.findViewById(R.id.llo_no_connection);
		if (!NetUtils.isNetworkAvailable(getActivity()))
		{
			llonoconnection.setVisibility(View.VISIBLE);
		}
		else
		{
			llonoconnection.setVisibility(View.GONE);
		}
		TextView tvdrama = (TextView) rootView.findViewById(R.id.txt_drama);
		tvdrama.setTypeface(((MainActivity) this.getActivity()).mQuanticoFace);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View rootView = inflater.inflate(
				R.layout.fragment_settings, container,
				false);
		// mPref must exist before Object2Screen, at the end of this method, reads from it.
		mPref = new PreferenceStore(getActivity());
		
		txt_numero = (TextView)rootView.findViewById(R.id.txt_numero_emergenza);
		txt_numero.setTypeface(((MainActivity) this.getActivity()).mQuanticoFace);


		final IGenericActivity tmp = (IGenericActivity) getActivity();

		// The buy prompt is wired only when the subscription is inactive; with an active
		// subscription the number field gets no touch handler here.
		if (!tmp.getPreferenceStore().getSubscriptionAttiva())
		{
			final String frase = getResources().getString(R.string.label_frase_telefono);
			txt_numero.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					// onTouch fires for each motion event of a gesture (down, move, up), so the
					// flag stops one tap from stacking several dialogs until CustomDialogClosed
					// resets it.
					if (!IsWarningDialogOpen) {
						CustomDialog custom = new CustomDialog(
								((MainActivity) getActivity()).mQuanticoFace, "");
						custom.showBuyDialog(
								getActivity(),
								(MainActivity)getActivity(),
								frase,
								helper.ACTION_PURCHASE,
								tmp.getGraphicFont());
						IsWarningDialogOpen = true;
					}
					// Returning false leaves the event unconsumed, so the field still handles the
					// touch itself.
					return false;
				}
			});
		}


		TextView DiComodo = (TextView) rootView.findViewById(R.id.lbl_visibile_a_tutti);
		DiComodo.setTypeface(((MainActivity)this.getActivity()).mQuanticoFace);

		TextView DiComodo1 = (TextView) rootView.findViewById(R.id.lbl_visibile_su_lista);
		DiComodo1.setTypeface(((MainActivity)this.getActivity()).mQuanticoFace);

		TextView DiComodo2 = (TextView) rootView.findViewById(R.id.lbl_visibile_su_mappa);
		DiComodo2.setTypeface(((MainActivity)this.getActivity()).mQuanticoFace);

		TextView DiComodo3 = (TextView) rootView.findViewById(R.id.lbl_visibile_su_lista_e_mappa);
		DiComodo3.setTypeface(((MainActivity)this.getActivity()).mQuanticoFace);


		TextView DiComodo4 = (TextView) rootView.findViewById(R.id.lbl_ricevere_da_non_amici);
		DiComodo4.setTypeface(((MainActivity)this.getActivity()).mQuanticoFace);


		TextView DiComodo5 = (TextView) rootView.findViewById(R.id.lbl_ricevere_warning);
		DiComodo5.setTypeface(((MainActivity)this.getActivity()).mQuanticoFace);

		TextView DiComodo6 = (TextView) rootView.findViewById(R.id.lbl_ricevere_warning_tutti);
		DiComodo6.setTypeface(((MainActivity)this.getActivity()).mQuanticoFace);

		TextView DiComodo7 = (TextView) rootView.findViewById(R.id.lbl_ricevere_warning_amici);
		DiComodo7.setTypeface(((MainActivity)this.getActivity()).mQuanticoFace);

		TextView DiComodo8 = (TextView) rootView.findViewById(R.id.sw_ricevere_warning_nessuno);
		DiComodo8.setTypeface(((MainActivity)this.getActivity()).mQuanticoFace);

		TextView numero = (TextView) rootView.findViewById(R.id.lbl_numero_telefono);
		numero.setTypeface(((MainActivity)this.getActivity()).mQuanticoFace);
		numero.setEnabled(false);

		TextView cose1 = (TextView) rootView.findViewById(R.id.lbl_what_is_1);
		cose1.setTypeface(((MainActivity)this.getActivity()).mQuanticoFace);
		// Each help label opens its matching help text through ShowCose, and returning false
		// leaves the touch unconsumed.
		cose1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ShowCose(1);
				return false;
			}
		});


		TextView cose2 = (TextView) rootView.findViewById(R.id.lbl_what_is_2);
		cose2.setTypeface(((MainActivity)this.getActivity()).mQuanticoFace);
		cose2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ShowCose(2);
				return false;
			}
		});


		TextView cose3 = (TextView) rootView.findViewById(R.id.lbl_what_is_3);
		cose3.setTypeface(((MainActivity) this.getActivity()).mQuanticoFace);
		cose3.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ShowCose(3);
				return false;
			}
		});


		Button btn = (Button)rootView.findViewById(R.id.btn_procedi);
		btn.setTypeface(((MainActivity) this.getActivity()).mQuanticoFace);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Screen2Object();
			}
		});

		// Every switch is looked up and given its listener before Object2Screen runs below; the
		// listeners refer to sibling fields, which are all assigned by the time any of them fires.
		sw_01_visibile_a_tutti = (Switch)rootView.findViewById(R.id.sw_visibile_a_tutti);
		sw_01_visibile_a_tutti.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					sw_01_01_visibile_su_lista.setEnabled(true);
					sw_01_02_visibile_su_mappa.setEnabled(true);
					sw_01_03_visibile_su_lista_e_mappa.setEnabled(true);
				}
				else
				{
					sw_01_01_visibile_su_lista.setEnabled(false);
					sw_01_02_visibile_su_mappa.setEnabled(false);
					sw_01_03_visibile_su_lista_e_mappa.setEnabled(false);
					// Unchecking list and map also fires their own listeners, which uncheck the
					// combined switch a second time.
					sw_01_01_visibile_su_lista.setChecked(false);
					sw_01_02_visibile_su_mappa.setChecked(false);
					sw_01_03_visibile_su_lista_e_mappa.setChecked(false);
				}
			}
		});

		sw_01_01_visibile_su_lista = (Switch)rootView.findViewById(R.id.sw_visibile_su_lista);
		sw_01_01_visibile_su_lista.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (!isChecked)
				{
					sw_01_03_visibile_su_lista_e_mappa.setChecked(false);
				}
			}
		});


		sw_01_02_visibile_su_mappa = (Switch)rootView.findViewById(R.id.sw_visibile_su_mappa);
		sw_01_02_visibile_su_mappa.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (!isChecked)
				{
					sw_01_03_visibile_su_lista_e_mappa.setChecked(false);
				}
			}
		});

		sw_01_03_visibile_su_lista_e_mappa = (Switch)rootView.findViewById(R.id.sw_visibile_su_lista_e_mappa);
		sw_01_03_visibile_su_lista_e_mappa.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					// Checking these does not loop back here, because their listeners act only
					// when they are unchecked.
					sw_01_01_visibile_su_lista.setChecked(true);
					sw_01_02_visibile_su_mappa.setChecked(true);
				}
			}
		});

		// This switch has no listener; Screen2Object reads its state directly.
		sw_02_allarmi_anche_da_non_amici = (Switch)rootView.findViewById(R.id.sw_ricevere_da_non_amici);

		sw_03_warning_da = (Switch)rootView.findViewById(R.id.sw_ricevere_warning);
		sw_03_warning_da.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (!isChecked)
				{
					sw_03_01_tutti.setChecked(false);
					sw_03_02_amici.setChecked(false);
					// Turning nessuno on fires its listener, which unchecks tutti and amici again;
					// they are already off at that point.
					sw_03_03_nessuno.setChecked(true);
				}
				else
				{
					sw_03_03_nessuno.setChecked(false);
				}
			}
		});

		sw_03_01_tutti = (Switch)rootView.findViewById(R.id.sw_ricevere_warning_tutti);
		sw_03_01_tutti.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					sw_03_03_nessuno.setChecked(false);
				}
			}
		});

		sw_03_02_amici = (Switch)rootView.findViewById(R.id.sw_ricevere_warning_amici);
		sw_03_02_amici.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					sw_03_03_nessuno.setChecked(false);
				}
			}
		});
		sw_03_03_nessuno = (Switch)rootView.findViewById(R.id.sw_ricevere_warning_nessuno);
		sw_03_03_nessuno.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					sw_03_01_tutti.setChecked(false);
					sw_03_02_amici.setChecked(false);
				}
			}
		});
		// Loads the stored values; each setChecked fires the cascading listeners wired above.
		Object2Screen();

		DisplayDramaText(rootView);


		// Stays empty if the package lookup fails, so the version label then reads only "Version :
		// ".
		String versionName = "";
		try {
			versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}


		TextView dic = (TextView) rootView.findViewById(R.id.t1);
		dic.setTypeface(((MainActivity) this.getActivity()).getTypographicFont());
		TextView dic1 = (TextView) rootView.findViewById(R.id.t2);
		dic1.setTypeface(((MainActivity) this.getActivity()).getTypographicFont());
		TextView dic2 = (TextView) rootView.findViewById(R.id.t3);
		dic2.setTypeface(((MainActivity) this.getActivity()).getTypographicFont());
		TextView dic3 = (TextView) rootView.findViewById(R.id.t4);
		dic3.setTypeface(((MainActivity) this.getActivity()).getTypographicFont());
		TextView dic4 = (TextView) rootView.findViewById(R.id.t5);
		dic4.setTypeface(((MainActivity) this.getActivity()).getTypographicFont());

		dic4.setText("Version : " + versionName);
		return rootView;
	}

	// The configuration is always treated as changed
	public Boolean IsConfigurationChanged() {
		return true;
	}

	/**
	 * Copies stored preferences into the switches and the number field. Setting map or list to
	 * false fires their listeners, which clear the combined switch; the master visibility switch
	 * and the combined switch are not set directly. For the warning source, only "tutti", "amici"
	 * or "nessuno" (in any case) changes the three switches; any other string leaves them as the
	 * layout set them.
	 */
	public void Object2Screen() {
		sw_01_02_visibile_su_mappa.setChecked(mPref.getVisibileSuMappa());
		sw_01_01_visibile_su_lista.setChecked(mPref.getVisibileSuLista());
		sw_02_allarmi_anche_da_non_amici.setChecked(mPref.getRiceveAllarmeAncheDaNonAmici());

		String chi = mPref.getRiceveWarningDa();
		if (chi.equalsIgnoreCase("tutti"))
		{
			sw_03_01_tutti.setChecked(true );
			sw_03_02_amici.setChecked(false);
			sw_03_03_nessuno.setChecked(false);
		}
		else
		if (chi.equalsIgnoreCase("amici"))
		{
			sw_03_01_tutti.setChecked(false);
			sw_03_02_amici.setChecked(true);
			sw_03_03_nessuno.setChecked(false);
		}
		else
		if (chi.equalsIgnoreCase("nessuno"))
		{
			sw_03_01_tutti.setChecked(false);
			sw_03_02_amici.setChecked(false);
			sw_03_03_nessuno.setChecked(true);
		}
		txt_numero.setText(mPref.GetTelefonoEmergenze());
	}

	/**
	 * Builds the warning source with tutti winning over amici and nessuno as the default: tutti
	 * and amici both on gives "tutti", and both off gives "nessuno" even if the nessuno switch is
	 * off too. The request sends user id, language, email and token, then map, list and alarms
	 * from non-friends as "1" or "0", then the warning source and the emergency number.
	 */
	public void Screen2Object() {

		if (IsConfigurationChanged()) {
			String warning="nessuno";
			if (sw_03_01_tutti.isChecked())
			{
				warning = "tutti";
			}
			else
			{
				if (sw_03_02_amici.isChecked())
				{
					warning= "amici";
				}
			}
			new AT_ModPreferenzeUtente(me).execute(mPref.getIDUtente(),
					mPref.getLang(),
					mPref.getEmail(),
					mPref.GetUniqueToken(),

					(sw_01_02_visibile_su_mappa.isChecked())?"1":"0",
					(sw_01_01_visibile_su_lista.isChecked())?"1":"0",
					(sw_02_allarmi_anche_da_non_amici.isChecked())? "1":"0",
					warning,
					txt_numero.getText().toString());
		}

	}
	@Override
	public void CustomDialogClosed(Object sender, CustomDialogEventArgs args) {
		// Closing a custom dialog re-arms the buy prompt on the number field.
		IsWarningDialogOpen = false;

	}

	/**
	 * Picks the help string for 1, 2 or 3; any other value leaves the text empty, and the toast is
	 * still shown.
	 */
	private void ShowCose(int p_quale){
		String contenuto = "";
		if (p_quale==1)
		{
			contenuto = getResources().getString(R.string.hlp_msg_cose1);
		}
		else
		if (p_quale==2)
		{
			contenuto = getResources().getString(R.string.hlp_msg_cose2);
		}

		if (p_quale==3)
		{
			contenuto = getResources().getString(R.string.hlp_msg_cose3);
		}

		CustomDialog custom = new CustomDialog(
				((IGenericActivity) getActivity())
						.getTypographicFont(), contenuto);
		custom.ShowToast(R.drawable.ic_question, getActivity(), 5);
	}

}
