/*
 * Home screen section that lists the user's places as alarm buttons and lets the user send an SOS
 * or a warning. onCreateView builds the title from the stored tap count, starts AT_GetLuoghi to
 * fill the button adapter, and wires up the warning button; the task calls back DataRead, which
 * rewrites the title. Tapping an alarm button reaches AlarmTapped, which shows either a purchase
 * dialog or an SOS confirmation whose positive answer vibrates and starts AT_SendAlarm. Fonts,
 * preferences and context all come from the host activity, which is cast to MainActivity or
 * IGenericActivity throughout.
 */
package it.belnovia.applications.sosalarmhouse;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import it.belnovia.applications.sosalarmhouse.adapters.AlarmButtonAdapter;
import it.belnovia.applications.sosalarmhouse.adapters.TipoWarningAdapter;
import it.belnovia.common.IAsyncMessages;
import it.belnovia.common.IGenericActivity;
import it.belnovia.common.communications.AT_GetLuoghi;
import it.belnovia.common.communications.ICommunication;
import it.belnovia.common.utils.NetUtils;
import it.belnovia.common.utils.PreferenceStore;
import it.belnovia.common.utils.helper;

public class HomeKeyboardFragment extends Fragment implements IAlarmTappedListener, IGenericActivity, ICustomDialogListener,
ICommunication, IAsyncMessages {
	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "0";
	/**
	 * Lets the anonymous listeners below pass the fragment itself as dialog listener and as
	 * IGenericActivity.
	 */
	private ICustomDialogListener me = this;
	public ListView mLVLuoghi = null;
	public AlarmButtonAdapter mAdapter = null;
	public TipoWarningAdapter mWarningAdapter = null;
	private Button mBtnWarning;
	private Object mUltimoBottoneTappato = null;
	private long mLastTimeStamp = 0;
	private int mPrimoStep;
	private int mNumeroTapFatti = 0;
	private long mIntervallo = 900;

	@Override
	public void onAttach(Activity activity) {
		// Tells MainActivity which section is showing, using the number stored by newInstance.
		super.onAttach(activity);
		((MainActivity) activity).onSectionAttached(getArguments().getInt(
				ARG_SECTION_NUMBER));
	}

	/**
	 * Shows the no-connection banner only while the network is unavailable and applies the host's
	 * typographic font to the drama text; it runs once when the view is built, so it does not
	 * follow later connectivity changes.
	 */
	public void DisplayDramaText(View rootView)
	{
		LinearLayout llonoconnection = (LinearLayout)rootView.findViewById(R.id.llo_no_connection);
		if (!NetUtils.isNetworkAvailable(getActivity())) {
			llonoconnection.setVisibility(View.VISIBLE);
		}
		else
			llonoconnection.setVisibility(View.GONE);
		TextView tvdrama = (TextView) rootView.findViewById(R.id.txt_drama);
		tvdrama.setTypeface(getTypographicFont());
	}

	/**
	 * Returns a new instance of this fragment for the given section number.
	 */
	public static HomeKeyboardFragment newInstance(int sectionNumber) {
		HomeKeyboardFragment fragment = new HomeKeyboardFragment();
		Bundle args = new Bundle();
		// The argument bundle survives fragment re-creation, so onAttach can read the section
		// number back.
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	public HomeKeyboardFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_home_keyboard,
				container, false);
		Typeface tf = ((MainActivity)getActivity()).getTypographicFont();
		// Falls back to the icon font from assets when the activity has no typographic font
		// loaded.
		if (tf == null)
			tf = Typeface.createFromAsset(((MainActivity)getActivity()).getAssets(), "fonts/fontawesome-webfont.ttf");
		mWarningAdapter = ((MainActivity)getActivity()).mTipoWarningAdapter;
		TextView DiComodo = (TextView) rootView.findViewById(R.id.home_keyboard_txt_titolo);
		String tito = getResources().getString(R.string.HKB_label_titolo);
		int quanti =  getPreferenceStore().getNumeroTap();
		// Two format arguments, the tap count and one more, e.g. 2 and 3; DataRead repeats this
		// after the places load.
		tito = String.format(tito, quanti,quanti+1);
		DiComodo.setText(tito);
		DiComodo.setTypeface(tf);
		TextView DiComodo1= (TextView) rootView
				.findViewById(R.id.home_keyboard_txt_titolo2);
		DiComodo1.setTypeface(tf);

		mLVLuoghi = (ListView) rootView.findViewById(R.id.lvLuoghi);

		mAdapter = new AlarmButtonAdapter(getActivity(), getActivity(), ((MainActivity)getActivity()).getTypographicFont(), ((MainActivity)getActivity()).getTypographicFont(),this,getPreferenceStore().getSubscriptionAttiva());
		// Loads places in the background into mAdapter using the stored language, email, token and
		// user id; this fragment receives both the error and the data-read callbacks.
		new AT_GetLuoghi(this,this).execute(
				mAdapter,
				((MainActivity) getActivity()).getPreferenceStore().getLang(),
				((MainActivity) getActivity()).getPreferenceStore().getEmail(),
				((MainActivity) getActivity()).getPreferenceStore().getToken(),
				((MainActivity) getActivity()).getPreferenceStore()
						.getIDUtente());

		mLVLuoghi.setAdapter(mAdapter);
		mAdapter.setAlarmListener(this);
		mBtnWarning = (Button) rootView.findViewById(R.id.btnWarning);
		mBtnWarning.setTypeface(tf);
		mBtnWarning.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Context ctx = getActivity();
				// Without a network the click does nothing. With one, a known location opens the
				// arrow yes/no dialog reported to the activity; otherwise a yes/no dialog tagged
				// ACTION_LOCATION_SOURCE_SETTINGS is reported to this fragment.
				if (NetUtils.isNetworkAvailable(ctx)) {
					if (((MainActivity) getActivity()).getCurrentLocation() != null)
							new CustomDialog(((MainActivity)getActivity()).mQuanticoFace,"").ShowFrecciaYesNo(ctx,((ICustomDialogListener)getActivity()), "p_CallerTag",
								mWarningAdapter, (IGenericActivity)getActivity());
					else
						new CustomDialog(getTypographicFont(),getResources().getString(R.string.err_msg_no_position)).ShowYesNo(getActivity(), me, "ACTION_LOCATION_SOURCE_SETTINGS");
				}
			}
		});
		// Stored tap count minus one, never below zero: 3 gives 2, and 0 stays 0.
		mPrimoStep = getPreferenceStore().getNumeroTap();
		if (mPrimoStep > 0)
			mPrimoStep--;
		DisplayDramaText(rootView);
		return rootView;
	}

	@Override
	public void AlarmTapped(Object sender, int id, int position) {
		// Only the button at position 0 works without an active subscription; any other position
		// opens the purchase dialog instead.
		if (position > 0 && !getPreferenceStore().getSubscriptionAttiva())
		{
			new CustomDialog(getTypographicFont(),"").showBuyDialog(getActivity(), (MainActivity)getActivity(), "", helper.ACTION_PURCHASE,getGraphicFont());
		}
		else
		{
			new CustomDialog(getTypographicFont(),"").ShowSOSDialog(getActivity(), new ICustomDialogListener() {

				@Override
				public void CustomDialogClosed(Object sender,
						CustomDialogEventArgs args) {
					// Sends only when the dialog answers positivo and was opened for
					// ACTION_SEND_SOS; the alarm id goes as a decimal string together with the
					// function chosen in the dialog.
					if (args.mEsito.equals("positivo") && args.getCaller().equals("ACTION_SEND_SOS")) {
						Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
						v.vibrate(600);
						new it.belnovia.common.communications.AT_SendAlarm((IGenericActivity) me)
						.execute("",
								String.format("%d",id),
								args.getFunction());
					}
				}
			}, helper.ACTION_PURCHASE,this,getTypographicFont());
		}
	}

	private void manageTaps(Object sender, int id, int position) {
		if (sender == mUltimoBottoneTappato)
		{
			if ((SystemClock.elapsedRealtime() - mLastTimeStamp) <= mIntervallo)
			{
				mNumeroTapFatti++;
				if (mNumeroTapFatti < mPrimoStep)
				{
					Toast.makeText(getActivity(),String.format("%d",mNumeroTapFatti+1), Toast.LENGTH_SHORT).show();
					mLastTimeStamp = SystemClock.elapsedRealtime();
				}
				else if (mNumeroTapFatti == mPrimoStep)
				{
			         Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
			         v.vibrate(600);
					new it.belnovia.common.communications.AT_SendAlarm(this)
					.execute("",
							String.format("%d",id));
				mLastTimeStamp = SystemClock.elapsedRealtime();
				}
				else if (mNumeroTapFatti > mPrimoStep)
				{
					if (getPreferenceStore().getSubscriptionAttiva())
					{
						Toast.makeText(getActivity(), "Phone call", Toast.LENGTH_SHORT).show();
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						String phoneNumber = getPreferenceStore().GetTelefonoEmergenze();
						callIntent.setData(Uri.parse("tel:"+ phoneNumber));
					    startActivity(callIntent);
					}
					mNumeroTapFatti = 0;
					mLastTimeStamp = SystemClock.elapsedRealtime();
				}
			}
			else
			{
				mUltimoBottoneTappato = sender;
				mLastTimeStamp = SystemClock.elapsedRealtime();
				mNumeroTapFatti = 0;
			}
		}
		else
		{
			mUltimoBottoneTappato = sender;
			mLastTimeStamp = SystemClock.elapsedRealtime();
			mNumeroTapFatti = 0;
		}
	}

	@Override
	public PreferenceStore getPreferenceStore() {
		return ((IGenericActivity) getActivity()).getPreferenceStore();
	}

	@Override
	public void setPreferenceStore(PreferenceStore p_pref) {

	}

	@Override
	public Typeface getTypographicFont() {		
		// Returns Typeface.DEFAULT when detached, so callbacks that arrive late still get a usable
		// font.
		return (getActivity() != null ? ((IGenericActivity) getActivity())
				.getTypographicFont() : Typeface.DEFAULT);
	}

	@Override
	public void setTypoFont(Typeface p_typofont) {
	}

	@Override
	public Context getContext() {
		// Returns the application context rather than the activity, so it outlives the fragment;
		// here it is used for the vibrator service.
		return getActivity().getApplicationContext();
	}
	@Override
	public void CustomDialogClosed(Object sender, CustomDialogEventArgs args) {
		// qui gestisco UNIVOCAMENTE la closed di questo CustomDialog
		if (args.mEsito.equals("positivo") && args.getCaller().equals("ACTION_LOCATION_SOURCE_SETTINGS"))
		{
			  Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
              startActivityForResult(intent, 1);
		}
	}
	@Override
	public Typeface getGraphicFont() {		
		return ((IGenericActivity) getActivity()).getGraphicFont();
	}

	@Override
	public void setGraphicFont(Typeface p_graphicfont) {
		
	}
	@Override
	public void CommunicationError(String Message) {
				
	}
	@Override
	public void DataRead() {
		// The load finishes asynchronously and the fragment may be detached by then; isAdded
		// guards getView and getResources.
		if (isAdded())
		{
			TextView DiComodo = (TextView) getView().findViewById(R.id.home_keyboard_txt_titolo);
			String tito = getResources().getString(R.string.HKB_label_titolo);
			int quanti =  getPreferenceStore().getNumeroTap();
			tito = String.format(tito, quanti,quanti+1);
			DiComodo.setText(tito);
		}		
	}
}
