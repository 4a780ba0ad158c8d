/*
 * Shows one warning's details (sender, text, date, avatar and the list of reactions) and lets the
 * user send a reaction to it. onCreate reads the alarm id and coordinates from the launching
 * intent, sets up the views and starts AT_GetWarning. WarningRead fills the views, builds an
 * AzioneAdapter, starts the avatar download and requests reaction types into
 * mTipologieAzioneAdapter. The react button opens a CustomDialog over that adapter.
 * CustomDialogClosed parses the chosen "id|text" and sends it with AT_ReazioneWarning together
 * with the intent's coordinates, and AlarmReactionSent appends the new reaction and requests the
 * warning again. Leaving the screen returns ACTION_REFRESH to the caller.
 */
package it.belnovia.applications.sosalarmhouse;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import it.belnovia.applications.sosalarmhouse.adapters.AzioneAdapter;
import it.belnovia.applications.sosalarmhouse.adapters.TipologiaAzioniAdapter;
import it.belnovia.common.IAsyncMessages;
import it.belnovia.common.IGenericActivity;
import it.belnovia.common.communications.AT_GetTipologieAzione;
import it.belnovia.common.communications.AT_GetWarning;
import it.belnovia.common.communications.AT_ImageLoader;
import it.belnovia.common.communications.AT_ReazioneWarning;
import it.belnovia.common.datamodel.alarm;
import it.belnovia.common.datamodel.azione;
import it.belnovia.common.datamodel.warning;
import it.belnovia.common.utils.PreferenceStore;
import it.belnovia.common.utils.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class EditWarningActivity extends Activity implements IGenericActivity, IAlarmWarningListCommunication, ICustomDialogListener, IAsyncMessages {

	/**
	 * Lets the anonymous listeners below refer to the activity itself, both for the casts to its
	 * listener interfaces and as the Intent context.
	 */
	public Activity me =this;
	
	
	public void setGrandMa(MainActivity p_nonna){mGrandma = p_nonna;}
	
	/**
	 * Set to true when a reaction send succeeds and back to false when one fails.
	 */
	private Boolean mSomethingChanged = false;
	
	private ListView mLVAzioni;
	
	private MainActivity mGrandma;
	
	private AzioneAdapter mAdapter;
	
	TextView mtxtNome;
	
	TextView mtxtData;
	
	TextView mtxtIndirizzo;
	
	public Typeface mQuanticoFace  = null;

	public Typeface mAwesomeFace = null;
	
	public PreferenceStore mPreferenceStore = null;	
	
	/**
	 * Last warning received in WarningRead and null until then, so the avatar loads in AlarmRead
	 * and DataRead need it set first.
	 */
	private warning mWarning;
	
	/**
	 * Taken from the "id_allarme" extra and used to fetch the warning, send reactions and open the
	 * map; when it is null no fetch starts and the detail views stay empty.
	 */
	private String mIdAllarme = null;
	
	/**
	 * Both coordinates are read from the launching intent's extras and are only forwarded with a
	 * sent reaction; getStringExtra returns null when an extra is absent, replacing the empty
	 * default.
	 */
	private String mLatitudine="";
	
	private String mLongitudine="";
	
	/**
	 * Created in onCreate before any request can use it, filled with reaction types in
	 * WarningRead, and shown by the dialog that the react button opens.
	 */
	private TipologiaAzioniAdapter mTipologieAzioneAdapter;
	
	private ImageView miv;
	
	private Handler mListViewDidLoadHanlder = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			return false;
		}
	});
	
	private ImageLoadingListener mAnimateFirstListener = AT_ImageLoader.AnimateFirstDisplayListener.getInstance();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTipologieAzioneAdapter = new TipologiaAzioniAdapter(this, this);
		setContentView(R.layout.activity_edit_warning);

		
		 // The custom layout supplies the logo and home images, and DISPLAY_SHOW_CUSTOM makes it
		 // replace the standard title area.
		 getActionBar().setCustomView(R.layout.custom_action_bar);
		
		  getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		
	        ActionBar actionBar = getActionBar();

	        actionBar.setHomeButtonEnabled(true);

	        actionBar.setDisplayHomeAsUpEnabled(false);
			
	        actionBar.setIcon(R.drawable.back);


	        View vix = actionBar.getCustomView();
			/* Questo riguarda il logo in alto nella action bar */
			ImageView imgl = (ImageView) vix.findViewById(R.id.imgLogo);
			imgl.setVisibility(View.VISIBLE);
			
			
			/* Questo e' il pulsante che consente di tornare "Home"*/
			ImageView ihome = (ImageView) vix.findViewById(R.id.imgHome);
			ihome.setVisibility(View.VISIBLE);
			// The home image behaves like the back key, so it also returns ACTION_REFRESH and
			// plays the slide animation.
			ihome.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) { 
					onBackPressed();
				}
			});
		
		
		Intent inty = getIntent();
		
		mLatitudine = inty.getStringExtra("latitudine");
		
		mLongitudine = inty.getStringExtra("longitudine");
		
		
		// questi caratteri mi servono per il titolo della pagina
		mQuanticoFace = Typeface.createFromAsset(this.getAssets(),
				"fonts/Quantico-Regular.otf");
		///////////////////////
		
		// mi servono per i font con le icone FontAwesome
		mAwesomeFace = Typeface.createFromAsset(this.getAssets(),
				"fonts/fontawesome-webfont.ttf");
		///////////////////////
		
		
		mPreferenceStore = new PreferenceStore(this);


		// getExtras() is null for an intent without extras, so the launcher must pass at least the
		// id.
		mIdAllarme = getIntent().getExtras().getString("id_allarme");
		
		
		if (mIdAllarme!=null){

			AT_GetWarning at = new AT_GetWarning(this, this);

			at.execute(mIdAllarme, mWarning);
		
		}

		TextView SOS = (TextView) this.findViewById(R.id.title_text);
		SOS.setTypeface(mQuanticoFace);
		SOS.setText("SOS");

		TextView ALARM = (TextView) this.findViewById(R.id.title_text_2);
		ALARM.setTypeface(mQuanticoFace);
		ALARM.setText("ALARM");

		TextView HOUSE = (TextView) this.findViewById(R.id.title_text_3);
		HOUSE.setTypeface(mQuanticoFace);
		HOUSE.setText("HOUSE");

		mtxtNome = (TextView) this.findViewById(R.id.txtEmittente);
		mtxtNome.setTypeface(mQuanticoFace);

		
		ImageView btnReact = (ImageView) findViewById(R.id.btn_showReaction);
	
		
		   // Picks the button image from the default locale's display name: "italiano (Italia)"
		   // contains "ita" and gets the Italian image, while other names get the English one.
		   if (Locale.getDefault().getDisplayName().contains("ita")){
			   btnReact.setBackgroundResource(R.drawable.reagisci);
		   }else{
			   btnReact.setBackgroundResource(R.drawable.react);
		   }
		 
		
		
		
		btnReact.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

	  			final Context ctx = getActivity(); 
	  			
					CustomDialog dlg1 = new CustomDialog(mQuanticoFace, "");

					// This activity is passed as the dialog's listener, and the choice comes back
					// through CustomDialogClosed.
					dlg1.ShowTipologieAzioneDialog(ctx,(ICustomDialogListener)me, "p_CallerTag", mTipologieAzioneAdapter, (IGenericActivity) me);
			}
		});

		mtxtIndirizzo = (TextView) this.findViewById(R.id.txtIndi);
		mtxtIndirizzo.setTypeface(mQuanticoFace);

		mtxtData = (TextView) this.findViewById(R.id.txtData);
		mtxtData.setTypeface(mQuanticoFace);

		mLVAzioni = (ListView) this.findViewById(R.id.lvAzioni);

		TextView barra = (TextView) this.findViewById(R.id.barra_di_testo);
		barra.setTypeface(mQuanticoFace);


		miv = (ImageView) findViewById(R.id.imgProfilo);
		miv.setVisibility(View.VISIBLE);
		
		
		
		ImageView imb = (ImageView) findViewById(R.id.btn_showmap);
		// Returning false leaves the touch unconsumed; the map screen receives only the alarm id.
		imb.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event){
				Intent inty = new Intent(me,MapWarningDetailActivity.class);
				inty.putExtra("id_allarme", mIdAllarme);
				me.startActivity(inty);
				overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
				return false;
		
			}
		});
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, so the event counts as handled even when it is not the home
		// item.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
			
	}
		return true;

	}
	
	@Override
	public void onBackPressed() {
		
		// The result code is set before finish() so it reaches the caller, and the slide
		// transition after finish() replaces the default exit animation.
		setResult(helper.ACTION_REFRESH);
		
		finish();
		overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
		super.onBackPressed();
	}


	@Override
	public PreferenceStore getPreferenceStore() {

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
	public void FeedbackSentForAlarm(alarm p_alarm, String ValoreRestituito, Boolean Esito) {

	}

	@Override
	public void AlarmClosed(alarm p_alarm, Boolean Esito,
			String p_data) {

	}

	@Override
	public void AlarmDeleted(alarm p_alarm, Boolean Esito) {

	}

	@Override
	public void WarningRead(warning p_warning) {

		// A null warning is ignored and the previous contents stay. Otherwise the method fills the
		// texts and replaces the list adapter with a new AzioneAdapter, which stays empty when the
		// warning has no actions. It then starts the avatar download and the reaction-type
		// request.
		if (p_warning != null) {

			mWarning = p_warning;


			mtxtNome.setText(mWarning.getNomeUtenteEmittente());
			mtxtIndirizzo.setText(mWarning.getTesto_segnalazione());
			mtxtData.setText(mWarning.getData_apertura());


			mAdapter = new AzioneAdapter(this, this, this);

			azione[] azioni = mWarning.getAzioni();


			if (azioni != null) {

				mAdapter.setListaAzioni(Arrays.asList(azioni));			

			}

			mLVAzioni.setAdapter(mAdapter);


			// The avatar URL is SERVICE_BASE_URL + "/userarea/data/avatars/" + the avatar name;
			// for example, "x.png" gives <base>/userarea/data/avatars/x.png.
			AT_ImageLoader at = new AT_ImageLoader(this, 
					helper.SERVICE_BASE_URL + "/userarea/data/avatars/" + 
					mWarning.getAvatar(), miv, mAnimateFirstListener, true);
			
			
			at.execute();

			 // Requests reaction types with the "warning" argument and passes the adapter that the
			 // react dialog shows.
			 AT_GetTipologieAzione reactions = new AT_GetTipologieAzione(this,"warning");
			 reactions.execute(mTipologieAzioneAdapter);

		}

	}

	public void fillDown(final View view) {

		// The arguments are absolute pixels, so the view slides 30 pixels left from its own place
		// over 600 ms. setFillAfter keeps it drawn at the shifted spot, while its layout bounds
		// stay where they were.
		TranslateAnimation animate = new TranslateAnimation(0,
				-30.0f,
				0,
				0);

		animate.setDuration(600);
		animate.setFillAfter(true);
		view.startAnimation(animate);

		animate.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				// Making the view visible at the start lets a hidden view appear as it slides.
				view.setVisibility(View.VISIBLE);

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {

			}
		});

	}

	@Override
	public void CustomDialogClosed(Object sender, CustomDialogEventArgs args) {
		
		// Only positive closes with the ACTION_SEND_ALARM_REACTION caller are handled, and
		// args.mEsito must be non-null.
		if (args.mEsito.equals("positivo")) {
			
			String nomeMetodo = args.getCaller();
			
			if (nomeMetodo.equals("ACTION_SEND_ALARM_REACTION")){
				
				
				try{
				
				String res = args.getFunction();
				
				// The string is split at its last '|': "7|On my way" gives id "7" and text "On my
				// way", and "7|a|b" gives id "7|a" and text "b". With no '|', lastIndexOf returns
				// -1, substring throws, and the message is shown as a toast.
				String id = res.substring(0, res.lastIndexOf("|"));
				
				String Testo = res.substring(res.lastIndexOf("|")+1);
					
					
					AT_ReazioneWarning at = new AT_ReazioneWarning(this, this);

					// The coordinates come from the intent, and the last argument is passed as
					// "0".
					at.execute(mIdAllarme, id, Testo, mLatitudine, mLongitudine,"0");
				
				
				} catch (Exception ex) {
				Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
				}
				
			}
			
		}
		
	}

	@Override
	public void AlarmReactionSent(azione p_azione, String ValoreRestituito, Boolean Esito) {

		// se l'invio e' andato a buon fine aggiorno l'adapter
		if (Esito){
			
			
			mSomethingChanged = true;

					
				// On success, the method builds a local action from the returned id, the stored
				// user's name and surname, and the sent date and text.
				azione nuova = new azione();
				
				nuova.SetIdAzione(ValoreRestituito);
				
				nuova.SetCognomeUtenteCheReagisce(mPreferenceStore.getCognome());
				
				nuova.SetNomeUtenteCheReagisce(mPreferenceStore.getNome());
				
				nuova.setDataReazione(p_azione.getDataReazione());
				
				nuova.setTestoReazione(p_azione.getTestoReazione());
				
					
				// mAdapter exists only after WarningRead has run, so before the first warning
				// arrives the reaction is neither added nor reloaded. Otherwise it is appended,
				// and AT_GetWarning runs again for the same id.
				if (mAdapter != null){
								
					mAdapter.addAzione(nuova);
	
					// ricarico i dati .....
					AT_GetWarning at = new AT_GetWarning(this, this);
					
					at.execute(mIdAllarme, mWarning);
				
				}
			
			}else{
				
				mSomethingChanged = false;
			}
			
			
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

	@Override
	public void AlarmRead(alarm p_alarm, Boolean p_esito) {

		// Loads the avatar again on every call, ignoring the alarm received; mWarning must already
		// be set.
		AT_ImageLoader at = new AT_ImageLoader(this, 
				helper.SERVICE_BASE_URL + "/userarea/data/avatars/" + 
				mWarning.getAvatar(), miv, mAnimateFirstListener, true);
		
		
		at.execute();
		
		
	}
	
	@Override
	public void FeedbackSentForWarning(warning p_warn, String ValoreRestituito, Boolean Esito) {
		
	}

	/**
	 * Keeps DataRead from fetching the avatar more than once per activity instance.
	 */
	Boolean letto = false;
	
	@Override
	public void DataRead() {
		
		// qui lo carichiamo una volta sola
		if (!letto){
		
			// Like AlarmRead, this depends on mWarning being set before the first call.
			AT_ImageLoader at = new AT_ImageLoader(this, 
					helper.SERVICE_BASE_URL + "/userarea/data/avatars/" + 
					mWarning.getAvatar(), miv, mAnimateFirstListener, true);
		

			at.execute();
			
			letto = true;
			
		}
	}

}
