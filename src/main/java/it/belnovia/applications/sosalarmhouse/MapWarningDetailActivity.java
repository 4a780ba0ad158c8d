/*
 * Shows a single warning on a Google map, reusing the alarm detail layout. onCreate configures the
 * action bar and home image, gets the map and registers a marker-tap listener. It then loads the
 * fonts and the preference store and starts AT_GetWarning with the id from the "id_allarme" extra,
 * with this activity as listener. WarningRead, the callback, turns the warning into markers kept
 * in mHashWarning, installs the warning info window adapter and centres the map. The tap listener
 * looks markers up in that same mHashWarning, and WarningRead draws on mMappa, which onCreate sets
 * before the fetch starts.
 */
package it.belnovia.applications.sosalarmhouse;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import it.belnovia.applications.sosalarmhouse.adapters.TipologiaAzioniAdapter;
import it.belnovia.applications.sosalarmhouse.adapters.WarningInfoWindowAdapter;
import it.belnovia.common.IAsyncMessages;
import it.belnovia.common.IGenericActivity;
import it.belnovia.common.communications.AT_GetWarning;
import it.belnovia.common.communications.AT_ImageLoader;
import it.belnovia.common.datamodel.alarm;
import it.belnovia.common.datamodel.azione;
import it.belnovia.common.datamodel.warning;
import it.belnovia.common.utils.MapUtils;
import it.belnovia.common.utils.PreferenceStore;
import it.belnovia.common.utils.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class MapWarningDetailActivity extends Activity implements
		IGenericActivity, IAlarmWarningListCommunication,
		ICustomDialogListener, IAsyncMessages {

	/**
	 * Holds warnings keyed by marker. It stays null until WarningRead runs.
	 */
	private HashMap<Marker, warning> mHashWarning;
	TextView mtxtNome;
	TextView mtxtIndirizzo;
	TextView mtxtData;
	private ImageView miv;
	private GoogleMap mMappa;
	private ListView mLVAzioni;
	private TipologiaAzioniAdapter mTipologieAzioneAdapter;
	private warning mWarning;
	public Typeface mQuanticoFace = null;
	public Typeface mAwesomeFace = null;
	public PreferenceStore mPreferenceStore = null;
	private String mIdAllarme = null;

	private ImageLoadingListener mAnimateFirstListener = AT_ImageLoader.AnimateFirstDisplayListener
			.getInstance();

	/**
	 * Read by onBackPressed to decide whether ACTION_REFRESH is returned; it starts false.
	 */
	private Boolean mSomethingChanged  = false;
	public int counter = 1;
	Boolean letto = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mTipologieAzioneAdapter = new TipologiaAzioniAdapter(this, this);

		// Same layout as the alarm detail screen; at the end of onCreate the warning label is
		// written into its barra_di_testo view.
		setContentView(R.layout.activity_map_detail);
		overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);

		getActionBar().setCustomView(R.layout.custom_action_bar);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setIcon(R.drawable.back);

		View customView = actionBar.getCustomView();
		ImageView iv = (ImageView) customView.findViewById(R.id.imgLogo);
		iv.setVisibility(View.VISIBLE);
		
		// Turns on display of the custom view explicitly, on top of the DISPLAY_SHOW_CUSTOM option
		// set above.
		actionBar.setDisplayShowCustomEnabled(true);
		
		
		ImageView ihome = (ImageView) customView.findViewById(R.id.imgHome);
		ihome.setVisibility(View.VISIBLE);

		// Tapping the home image goes through onBackPressed, so the refresh result and the exit
		// animation apply.
		ihome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		if (Build.VERSION.SDK_INT > 1) {
			// Unlike the alarm screen, getMap is not wrapped in a try, so an exception here ends
			// onCreate with that exception.
			mMappa = ((MapFragment) getFragmentManager().findFragmentById(
					R.id.map)).getMap();
		}
		// getMap gives null where the map service is unavailable: onCreate returns early then.
		if (mMappa == null) return;

		mMappa.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
			}
		});

		// al tocco di un warning animo i marker delle sue azioni
		mMappa.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(final Marker clickedMarker) {

				// A marker with no entry in mHashWarning gives null and falls through to the plain
				// return.
				warning warn = mHashWarning.get(clickedMarker);
				if (warn != null) {
					ArrayList<Marker> llista = warn.getListaMarkerAzioni();
					// Each drop starts 40 ms after the one before, posted so the UI thread does not
					// wait.
					MapUtils.dropPinsInFila(llista);
					// Both branches return false, which leaves the map's default behaviour: the
					// camera moves to the marker and its info window opens.
					return false;
				}
				return false;
			}
		});

		// initialize Quantico Font
		mQuanticoFace = Typeface.createFromAsset(getAssets(),
				"fonts/Quantico-Regular.otf");

		// initialize fonts
		mAwesomeFace = Typeface.createFromAsset(getAssets(),
				"fonts/fontawesome-webfont.ttf");

		mPreferenceStore = new PreferenceStore(this);

		// The warning id arrives under the same "id_allarme" key as alarm ids; getExtras() must be
		// non-null.
		mIdAllarme = getIntent().getExtras().getString("id_allarme");
		// With no id, finish() is called but onCreate carries on, so the titles below are still
		// set.
		if (mIdAllarme != null) {
			new AT_GetWarning(this, this).execute(mIdAllarme, mWarning);
		} else
			this.finish();

		// sos alarm house su tre righe
		TextView SOS = (TextView) findViewById(R.id.title_text);
		SOS.setTypeface(mQuanticoFace);
		SOS.setText("SOS");
		// title_text_2
		TextView ALARM = (TextView) findViewById(R.id.title_text_2);
		ALARM.setTypeface(mQuanticoFace);
		ALARM.setText("ALARM");
		// title_text_3
		TextView HOUSE = (TextView) findViewById(R.id.title_text_3);
		HOUSE.setTypeface(mQuanticoFace);
		HOUSE.setText("HOUSE");

		// Barra di testo
		TextView titolo = (TextView) findViewById(R.id.barra_di_testo);
		HOUSE.setTypeface(mQuanticoFace);
		// The bar text comes from the label_warning string resource and is shown in the Quantico
		// face.
		titolo.setText(getResources().getString(R.string.label_warning));
		titolo.setTypeface(mQuanticoFace);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return true;
	}

	@Override
   public void onBackPressed() {
	   // ACTION_REFRESH is set before finish() so the caller receives it; when nothing changed,
	   // the default result is kept.
	   if (mSomethingChanged)
		   setResult(helper.ACTION_REFRESH);
	   finish();
	   // Called after finish(), so the slide pair used on opening replaces the default close
	   // animation.
	   overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);

	   super.onBackPressed(); 
   }
	
	@Override
	public PreferenceStore getPreferenceStore() {
		// Null if onCreate returned early, as are both fonts returned below.
		return mPreferenceStore;
	}

	@Override
	public void setPreferenceStore(PreferenceStore p_pref) {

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
		return mAwesomeFace;
	}

	@Override
	public void setGraphicFont(Typeface p_graphicfont) {
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void FeedbackSentForAlarm(alarm p_alarm, String ValoreRestituito,
			Boolean Esito) {

	}

	@Override
	public void AlarmClosed(alarm p_alarm, Boolean Esito, String p_data) {
	}

	@Override
	public void AlarmDeleted(alarm p_alarm, Boolean Esito) {

	}

	@Override
	public void AlarmRead(alarm p_alarm, Boolean esito) {
	}

	public void fillDown(View view) {

	}

	@Override
	public void CustomDialogClosed(Object sender, CustomDialogEventArgs args) {

	}

	@Override
	public void AlarmReactionSent(azione p_azione, String ValoreRestituito,
			Boolean Esito) {

	}

	@Override
	public void AlarmsRead(ArrayList<alarm> p_lista_allarmi) {

	}

	@Override
	public void NewEventsDetected(int p_numero_allarmi, int p_numero_warning) {

	}

	@Override
	public void WarningsRead(ArrayList<warning> p_lista_warning) {

	}

	// Metodo di callback
	@Override
	public void WarningRead(warning p_warning) {
		// Creo una lista di warning con un solo elemento
		ArrayList<warning> listaWarning = new ArrayList<warning>();
		// CaricaMappaWarning takes a list, so the one warning is wrapped in a single-element list;
		// unlike the alarm call, it gets no listener argument.
		listaWarning.add(p_warning);
		mHashWarning = MapUtils.CaricaMappaWarning(mMappa, listaWarning);
		// The adapter is installed even when mHashWarning is null; only the centring below is
		// guarded.
		mMappa.setInfoWindowAdapter(new WarningInfoWindowAdapter(this,
				mHashWarning, mMappa));
		// Se riesco a caricare l'elenco punti a map procedo con il centro mappa
		if (mHashWarning != null) {
			Set<Marker> mset = mHashWarning.keySet();
			// The marker keys are copied into an array sized to the set, because CentraMappa takes
			// an array of markers.
			Marker[] mms = mset.toArray(new Marker[mset.size()]);
			MapUtils.CentraMappa(mMappa, null, mms);
		}

	}

	@Override
	public void FeedbackSentForWarning(warning p_warn, String ValoreRestituito,
			Boolean Esito) {

	}

	@Override
	public void DataRead() {

	}

}
