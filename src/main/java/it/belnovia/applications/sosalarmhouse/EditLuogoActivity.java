/*
 * Shows an edit form for one saved luogo, named by the "id_luogo" intent extra, which it loads
 * through AT_GetLuogo and saves through AT_ModLuogo. The address field gets suggestions from
 * GooglePlacesAutocompleteAdapter. Losing focus or picking a suggestion runs AT_StabileExists,
 * whose answer arrives in StabileChecked; that method shows or hides the stabile section and sets
 * mIdStabile. Saving first runs ValiDaSchermata against radius limits read from PreferenceStore,
 * and any error messages go to a CustomDialog instead of the save request. All listeners share the
 * activity's view fields.
 */
package it.belnovia.applications.sosalarmhouse;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import it.belnovia.applications.sosalarmhouse.adapters.GooglePlacesAutocompleteAdapter;
import it.belnovia.common.IGenericActivity;
import it.belnovia.common.communications.AT_GetLuogo;
import it.belnovia.common.communications.AT_ModLuogo;
import it.belnovia.common.communications.AT_StabileExists;
import it.belnovia.common.utils.PreferenceStore;

import java.util.ArrayList;

public class EditLuogoActivity extends TopLevelActivity implements
		ICustomDialogListener, IGenericActivity, IStabileExistsListener {

	/**
	 * Inside the anonymous listeners below, this would mean the listener object, so this reference
	 * lets them pass the activity to the tasks and to the dialog.
	 */
	final IGenericActivity me = this;
	private TopLevelActivity caller;
	
	/**
	 * Both mStabileNome and mNomeStabile look up R.id.txt_stabile_name, so they point at the same
	 * widget.
	 */
	@SuppressLint("CutPasteId")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before any preference is read; the label formatting a few lines down reaches it
		// through getPreferenceStore.
		this.mPref = new PreferenceStore(getApplicationContext());
		setContentView(R.layout.activity_edit_luogo);
		getActionBar().setCustomView(R.layout.custom_action_bar);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		View vix = getActionBar().getCustomView();
		ImageView iv = (ImageView) vix.findViewById(R.id.imgLogo);
		iv.setVisibility(View.VISIBLE);
		ImageView ihome = (ImageView) vix.findViewById(R.id.imgHome);
		ihome.setVisibility(View.VISIBLE);
		ihome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// This id is reused by CaricaLuogo, by SalvaLuogo and by the focus-loss stabile check.
		mIdLuogo = getIntent().getExtras().getString("id_luogo");
		
		mQuanticoFace = Typeface.createFromAsset(getAssets(),
				"fonts/Quantico-Regular.otf");

		// The string resource is a format pattern that takes the new-places radius from
		// preferences as its argument.
		String tito = getResources().getString(R.string.label_avvisami);
		int quanti = getPreferenceStore().getRaggioNuoviLuoghi();
		tito = String.format(tito, quanti);
		TextView lblAvvisami = (TextView) findViewById(R.id.lbl_avvisami);
		lblAvvisami.setText(tito);
		
		TextView lblVoglioSOS = (TextView) findViewById(R.id.lbl_voglio_allarmi);
		String vosos = getResources()
				.getString(R.string.label_voglio_allarmi);
		int quantisos = getPreferenceStore().getRaggioMetriPerSOS();
		vosos = String.format(vosos, quantisos);
		lblVoglioSOS.setText(vosos);
		

		ImageView logo = (ImageView) findViewById(R.id.imgLogo);
		logo.setVisibility(View.VISIBLE);

		TextView SOS = (TextView) findViewById(R.id.title_text);
		SOS.setTypeface(mQuanticoFace);
		SOS.setText("SOS");

		TextView ALARM = (TextView) findViewById(R.id.title_text_2);
		ALARM.setTypeface(mQuanticoFace);
		ALARM.setText("ALARM");

		TextView HOUSE = (TextView) findViewById(R.id.title_text_3);
		HOUSE.setTypeface(mQuanticoFace);
		HOUSE.setText("HOUSE");

		mTxtCiSono = (TextView) findViewById(R.id.txt_cisono);
		mTxtCiSono.setTypeface(mQuanticoFace);
		
		lloCisono = (LinearLayout) findViewById(R.id.llo_cisono);
		// Kept hidden until StabileChecked reports an existing address.
		lloCisono.setVisibility(View.GONE);
		
		mNomeLuogo = (TextView) findViewById(R.id.txt_name);
		mNomeLuogo.setTypeface(mQuanticoFace);

		mIndirizzoLuogo = (AutoCompleteTextView) findViewById(R.id.txt_address);
		mIndirizzoLuogo.setTypeface(mQuanticoFace);
		mIndirizzoLuogo
				.setAdapter(new GooglePlacesAutocompleteAdapter(getActivity(),
						R.layout.only_text));
		mIndirizzoLuogo.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The check runs only when focus leaves the field and the text is not empty. It
				// passes the current luogo id, while a suggestion pick below passes an empty
				// second argument.
				if (!hasFocus)
					if (!mIndirizzoLuogo.getText().toString().isEmpty())
						new AT_StabileExists(me, (IStabileExistsListener) me)
								.execute(mIndirizzoLuogo.getText().toString(),
										mIdLuogo);
			}
		});

		mIndirizzoLuogo
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (!mIndirizzoLuogo.getText().toString().isEmpty())
							new AT_StabileExists(me, (IStabileExistsListener) me)
									.execute(mIndirizzoLuogo.getText()
											.toString(), "");
					}
				});

		
		mStabileNome = (TextView) findViewById(R.id.txt_stabile_name);
		mStabileNome.setTypeface(mQuanticoFace);

		mRaggioRegistra = (TextView) findViewById(R.id.txt_raggio);
		mRaggioRegistra.setTypeface(mQuanticoFace);

		
		mRaggioAlarms = (TextView) findViewById(R.id.txt_raggio_voglio_allarmi);
		mRaggioAlarms.setTypeface(mQuanticoFace);
		mRaggioAlarms
				.setVisibility(View.VISIBLE);

		mNomeStabile = (TextView) findViewById(R.id.txt_stabile_name);
		mNomeStabile.setTypeface(mQuanticoFace);

		TextView diComodo = (TextView) findViewById(R.id.lbl_avvisami);
		diComodo.setTypeface(mQuanticoFace);
		TextView diComodo1 = (TextView) findViewById(R.id.txt_luogo_principale);
		diComodo1.setTypeface(mQuanticoFace);
		TextView diComodo2 = (TextView) findViewById(R.id.lbl_voglio_allarmi);
		diComodo2.setTypeface(mQuanticoFace);

		mBtnModifica = (Button) findViewById(R.id.btn_modifica);
		mBtnModifica.setTypeface(mQuanticoFace);
		mBtnModifica.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SalvaLuogo();
			}
		});
		
		mSWPrincipale = (Switch) findViewById(R.id.sw_principale);
		mSWRicevoAllarmi = (Switch) findViewById(R.id.sw_voglio_allarmi);
		// Unchecking writes "0" into the matching radius field. Checking the switch again does not
		// restore the old value.
		mSWRicevoAllarmi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked) {
					mRaggioAlarms.setText("0");
				}
			}
		});
		// Same reset rule as the alarms switch, applied to the new-places radius.
		mSWRegistra = (Switch) findViewById(R.id.sw_avvisami);
		mSWRegistra.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked) {
					mRaggioRegistra.setText("0");
				}
				
			}
		});
		mSWPartecipo = (Switch) findViewById(R.id.sw_sino_cisono);
		
		
		// Header and footer are wired through TopLevelActivity; here the title text is set and
		// only the header is shown.
		setHeader((LinearLayout) findViewById(R.id.lllo_header),
				(TextView) findViewById(R.id.txt_drama));
		setHeaderText(getResources().getString(R.string.title_conf_luogo));
		getHeader().setTypeface(mQuanticoFace);
		setHeaderVisibility(true);

		setFooter((LinearLayout) findViewById(R.id.llo_footer),
				(TextView) findViewById(R.id.txt_footer));
		getFooter().setTypeface(mQuanticoFace);
		setFooterVisibility(false);
		
		// Called last, after every view field has been assigned.
		CaricaLuogo();

		
	}

	/**
	 * contains the input field validator
	 * @return a list of error messages for the invalid input fields
	 */
	public ArrayList<String> ValiDaSchermata() {
		// Empty radius fields are skipped. Text that is not an integer, such as digits too many
		// for an int, counts as over the limit. Example: with a limit of 500 and an entry of 800,
		// the message is formatted with 500.
		ArrayList<String> toRet = new ArrayList<String>();
		String msgTooLargeNewLuoghi = getResources().getString(
				R.string.err_new_luogo_radius_too_big);
		String msgTooLargeSos = getResources().getString(
				R.string.err_sos_radius_too_big);
		// One variable serves both checks, but a check only reads it after assigning it from its
		// own field, so the first value never carries into the SOS check.
		int raggio = 0;

		String nuovoluogo = mRaggioRegistra.getText().toString();
		if (nuovoluogo != null)
			if (nuovoluogo.length() > 0) {
				try {
					raggio = Integer.parseInt(nuovoluogo);
				} catch (NumberFormatException e) {
					raggio = Integer.MAX_VALUE;
				}
				// Errors are added in a fixed order: the new-places radius message first, then the
				// SOS radius message.
				if (raggio > mPref.getRaggioNuoviLuoghi()) {
					msgTooLargeNewLuoghi = String.format(msgTooLargeNewLuoghi,
							mPref.getRaggioNuoviLuoghi());
					toRet.add(msgTooLargeNewLuoghi);
				}
			}

		String raggiosos = mRaggioAlarms.getText().toString();
		if (raggiosos != null)
			if (raggiosos.length() > 0) {
				try {
					raggio = Integer.parseInt(raggiosos);
				} catch (NumberFormatException e) {
					raggio = Integer.MAX_VALUE;
				}
				if (raggio > mPref.getRaggioMetriPerSOS()) {
					msgTooLargeSos = String.format(msgTooLargeSos,
							mPref.getRaggioMetriPerSOS());
					toRet.add(msgTooLargeSos);
				}
			}

		return toRet;
	}

	public void CaricaLuogo(){
		// Arguments go in this order: luogo id, then language, email, token and user id, all from
		// preferences.
		new AT_GetLuogo(this).execute(mIdLuogo, mPref.getLang(), mPref.getEmail(),
		mPref.getToken(),
		mPref.getIDUtente());
	}
	
	public void SalvaLuogo() {
		final ArrayList<String> controllo = ValiDaSchermata();
		// An empty list means every radius is within its limit, and only then is the save request
		// sent.
		if (controllo.size() == 0) {

			// Switch states are sent as "1" or "0", and the radius texts are sent as typed. The
			// last value is read from the same widget that StabileChecked fills and enables.
			new AT_ModLuogo(this).execute(
					mIdLuogo, 
					mNomeLuogo.getText().toString(),
					mIndirizzoLuogo.getText().toString(),
					mSWPrincipale.isChecked() ? "1" : "0",
					mSWRegistra.isChecked() ? "1" : "0",
					mRaggioRegistra.getText().toString(),
					mRaggioAlarms.getText().toString(),
					mIdStabile != null ? mIdStabile : "", //empty string if no stabile is selected
					mSWPartecipo.isChecked() ? "1" : "0", 
					mNomeStabile.getText().toString()

					); 
		} else {
			// The errors are shown with the "SHOW_ERROR" tag, and CustomDialogClosed ignores the
			// result, so the user just fixes the fields and presses the button again.
			CustomDialog cd = new CustomDialog( mQuanticoFace, controllo);
			cd.showErrorsList(this.getActivity(), (ICustomDialogListener) me, "",
					"SHOW_ERROR");
		}
	}

	public String mIdLuogo = null;
	/**
	 * Stays null until StabileChecked runs. It then holds the id reported by the check, or "" when
	 * no existing stabile applies.
	 */
	public String mIdStabile = null;
	
	public PreferenceStore mPref;

	public TextView mNomeLuogo;
	public AutoCompleteTextView mIndirizzoLuogo;
	public TextView mStabileNome;
	public TextView mRaggioRegistra;
	public TextView mRaggioWarning;
	public TextView mRaggioAlarms;
	public TextView mNomeStabile;

	public Switch mSWPrincipale = null;
	public Switch mSWRicevoAllarmi = null;
	public Switch mSWRicevoWarning = null;
	public Switch mSWRegistra = null;
	public Switch mSWPartecipo = null;

	private Button mBtnModifica;
	/**
	 * Loaded from the Quantico asset in onCreate and applied to nearly every text view.
	 * getTypographicFont hands the same instance to other code.
	 */
	public Typeface mQuanticoFace = null;
	public LinearLayout lloCisono = null;
	
	

	@Override
	public PreferenceStore getPreferenceStore() {
		return mPref;
	}

	@Override
	public void setPreferenceStore(PreferenceStore p_pref) {
		mPref = p_pref;
	}

	@Override
	public Typeface getTypographicFont() {
		return mQuanticoFace;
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
		// Returns the application context, while getActivity returns the activity itself. The
		// error dialog is given the activity.
		return getApplicationContext();
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void CustomDialogClosed(Object sender, CustomDialogEventArgs args) {
	}

	public TextView mTxtCiSono = null;

	/**
	 * Stabile Checked Event Handler. Updates the stabile section according to the check result.
	 */
	@Override
	public void StabileChecked(Object sender, IStabileExistsEventArgs args) {
		// If neither the stabile nor the address exists, the participation switch is cleared, the
		// name is emptied, the section is hidden and mIdStabile becomes "", so a later save sends
		// no stabile id.
		if (!args.getIsStabileExisting() && !args.getIsIndririzzoExisting()) {
			mSWPartecipo.setChecked(false);
			mNomeStabile.setText("");
			lloCisono.setVisibility(View.GONE);
			mIdStabile = "";
		} else {
			// if stabile exist
			if (args.getIsStabileExisting() && args.getIsIndririzzoExisting()) {
				// If both exist, the reported stabile name is shown read-only and its id is kept
				// for SalvaLuogo.
				mTxtCiSono.setText(getResources().getString(
						R.string.label_ce_un_gruppo));
				lloCisono.setVisibility(View.VISIBLE);
				mStabileNome.setEnabled(false);
				mStabileNome.setText(args.getStabileName());
				mIdStabile = args.getIDStabile();
			} else if (!args.getIsStabileExisting() && args.getIsIndririzzoExisting()) {
				// stabile doesn't exist
				mTxtCiSono.setText(getResources().getString(
						R.string.label_ci_sono_altri));
				lloCisono.setVisibility(View.VISIBLE);
				mStabileNome.setEnabled(true);
				mSWPartecipo.setChecked(true);
				mIdStabile = "";
			}
		}
		return;
	}
}
