/*
 * Shows one alarm, chosen by the "id_allarme" intent extra, and lets the user post a reaction to
 * it. onCreate wires the action bar, fonts and buttons, then starts AT_GetAlarm. AlarmRead fills
 * the name, address, type, date, action list and avatar from the returned alarm, retries once on a
 * null result, and then starts loading the action types into the adapter that the reaction dialog
 * shares. The React button opens CustomDialog; CustomDialogClosed splits the chosen type and text
 * and sends them with AT_ReazioneAllarme. AlarmReactionSent appends the new action, marks the
 * screen as changed and re-reads the alarm, and onBackPressed turns that flag into an
 * ACTION_REFRESH result for the caller.
 */
package it.belnovia.applications.sosalarmhouse;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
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
import it.belnovia.common.communications.AT_GetAlarm;
import it.belnovia.common.communications.AT_GetTipologieAzione;
import it.belnovia.common.communications.AT_ImageLoader;
import it.belnovia.common.communications.AT_ReazioneAllarme;
import it.belnovia.common.datamodel.alarm;
import it.belnovia.common.datamodel.azione;
import it.belnovia.common.datamodel.warning;
import it.belnovia.common.utils.PreferenceStore;
import it.belnovia.common.utils.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * The activity is its own listener for the async tasks and for the dialog, so callbacks of the
 * shared interfaces that this screen has no use for keep empty bodies.
 */
public class EditAlarmActivity extends Activity  implements IGenericActivity, IAlarmWarningListCommunication, 	ICustomDialogListener, IAsyncMessages 
{
	TextView mtxtNome;
	TextView mtxtIndirizzo;
	TextView mtxtTipologia;
	TextView mtxtData;
	
	private AzioneAdapter 			mAdapter;
	private ListView 				mLVAzioni; 
	/**
	 * Lets the anonymous listeners below reach the activity, where a bare this would mean the
	 * listener object.
	 */
	public Activity 			    me = this;
	
	public Typeface         mQuanticoFace = null;
	public Typeface         mAwesomeFace = null;
	public PreferenceStore  mPreferenceStore = null;
	
	/**
	 * Created first in onCreate, so it is non-null before any button can be tapped;
	 * AT_GetTipologieAzione fills it and the reaction dialog lists it.
	 */
	private TipologiaAzioniAdapter 	mTipologieAzioneAdapter = null;
	/**
	 * Read from the intent in onCreate; a null id finishes the activity, and every later read,
	 * reaction and map intent uses this value.
	 */
	private String 					mIdAllarme = null; 
	/**
	 * Null until AlarmRead gets a non-null alarm, so the first AT_GetAlarm call receives null as
	 * its second argument.
	 */
	private alarm                   mAllarme;
	private ImageView 				miv;
	private ImageLoadingListener 	mAnimateFirstListener = AT_ImageLoader.AnimateFirstDisplayListener.getInstance();
	private IAlarmWarningListCommunication mOuterListener;
	/**
	 * Set only by AlarmReactionSent and read by onBackPressed to choose the result code.
	 */
	private Boolean mSomethingChanged = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		mTipologieAzioneAdapter = new TipologiaAzioniAdapter(this,this);
		final String lingua = Locale.getDefault().getDisplayName();
		setContentView(R.layout.activity_edit_alarm);
		getActionBar().setCustomView(R.layout.custom_action_bar);

        getActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        ActionBar actionBar = getActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setIcon(R.drawable.back);
        
        View vix = actionBar.getCustomView();
          final ImageView iv = (ImageView)vix.findViewById( R.id.imgLogo );
        iv.setVisibility(View.VISIBLE);
        
        actionBar.setDisplayShowCustomEnabled(true);
        ImageView ihome = (ImageView)vix.findViewById( R.id.imgHome );
        ihome.setVisibility(View.VISIBLE);
        ihome.setOnClickListener(new View.OnClickListener()
	    {
            public void onClick(View v) 
        	{
            	onBackPressed();
        	}
		}); 

        mQuanticoFace = Typeface.createFromAsset(getAssets(), "fonts/Quantico-Regular.otf");
        mAwesomeFace = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        mPreferenceStore = new PreferenceStore(this);
        
        // getExtras() must return a bundle here; a bundle without the key gives null, which the
        // branch below handles.
        mIdAllarme = getIntent().getExtras().getString("id_allarme");
        
        if (mIdAllarme != null)
        {
        	// Avvia l'operazione asincrona che legge l'allarme (AT_GetAlarm)
        	new AT_GetAlarm(this, this).execute(mIdAllarme, mAllarme);
        }
        else
        {
			// Qui non ci si può finire... ma se per mera ipotesi dovessi finirci, chiudiamo...
			finish();
        }
        
        TextView SOS  = (TextView)findViewById(R.id.title_text);
        SOS.setTypeface(mQuanticoFace);
        SOS.setText("SOS");
        
        TextView ALARM  = (TextView)findViewById(R.id.title_text_2);
        ALARM.setTypeface(mQuanticoFace);
        ALARM.setText("ALARM");

        TextView HOUSE  = (TextView)findViewById(R.id.title_text_3);
        HOUSE.setTypeface(mQuanticoFace);
        HOUSE.setText("HOUSE");

        mtxtNome = (TextView)findViewById(R.id.txtEmittente);
        mtxtNome.setTypeface(mQuanticoFace);
        
		// Only the image differs by language; the click handler is the same either way.
		final ImageView btnReact = (ImageView)findViewById(R.id.btn_showReaction);
        if (lingua.contains("ita"))
        	btnReact.setBackgroundResource(R.drawable.reagisci);
        else
        	btnReact.setBackgroundResource(R.drawable.react);
        
        btnReact.setOnClickListener(new View.OnClickListener()
	    {
            public void onClick(View v) 
        	{
            	// Mostra il Dialog con la lista delle tipologie di azioni
            	// per cui si può rispondere ad un allarme e 
            	// alla chiusura chiama la CustomDialogClosed
            	Context ctx = getActivity();
            	
            	// The action types are loaded only after AlarmRead succeeds, so a tap before then
            	// shows the adapter as it stood before that load.
            	new CustomDialog(mQuanticoFace,"")
            	.ShowTipologieAzioneDialog(ctx, (ICustomDialogListener)me, "p_CallerTag", mTipologieAzioneAdapter,(IGenericActivity)me);
        	}
		});
        
        
        
        mtxtIndirizzo = (TextView)findViewById(R.id.txtIndi);
        mtxtIndirizzo.setTypeface(mQuanticoFace);
        
        mtxtTipologia = (TextView)findViewById(R.id.txtTipologia);
        mtxtTipologia.setTypeface(mQuanticoFace);

        mtxtData = (TextView)findViewById(R.id.txtData);
        mtxtData.setTypeface(mQuanticoFace);

        mLVAzioni = (ListView)findViewById(R.id.lvAzioni);

        
        TextView barra  = (TextView)findViewById(R.id.barra_di_testo);
        barra.setTypeface(mQuanticoFace);
        

		miv = (ImageView)findViewById(R.id.imgProfilo);
		miv.setVisibility(View.VISIBLE);
		
          final ImageView imb = (ImageView)findViewById( R.id.btn_showmap );
          // Passes the same alarm id so the map screen can work on the same alarm; returning false
          // leaves the touch event unconsumed.
          imb.setOnTouchListener(new View.OnTouchListener() 
	    	{
	            public boolean onTouch(View v, MotionEvent event) 
	        	{
	            	Intent inty;
	            	
					inty = new Intent(me, MapDetailActivity.class);
					
					inty.putExtra("id_allarme", mIdAllarme);
					me.startActivity(inty);
					overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_out);
					return false; // questo valore dice se l'evento deve essere propagato ad altri eventuali listener
	        	}
			});

	}

	/**
	 * Returns true for every item, so no selection passes on to the superclass; the home item
	 * follows the same path as the back key.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    switch (item.getItemId()) 
	    {
	        case android.R.id.home:
	        	onBackPressed();
	            break;
	        default:
	            break;
	    }

	    return true;
	}

    @Override
    public void onBackPressed() 
    {
    	// Without a successful reaction no result is set here, so the caller does not get
    	// ACTION_REFRESH.
    	if (mSomethingChanged)
    		setResult(helper.ACTION_REFRESH);
    	
    	finish();
		// Applies the slide animation to the closing transition that finish() starts.
		overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_out);
       super.onBackPressed();
    }

	
	/**
	 * The setter has an empty body: the store and the fonts are fixed in onCreate, and the getters
	 * below return those instances.
	 */
	@Override
	public void setPreferenceStore(PreferenceStore p_pref) 
	{

	}

	@Override
	public PreferenceStore getPreferenceStore() 
	{
		return mPreferenceStore;
	}

	@Override
	public void setTypoFont(Typeface p_typofont) 
	{
	}

	@Override
	public Typeface getTypographicFont() 
	{
		return mQuanticoFace;
	}

	@Override
	public void setGraphicFont(Typeface p_graphicfont) 
	{
		
	}

	@Override
	public Typeface getGraphicFont() 
	{
		return mAwesomeFace;
	}
	
	
	
	@Override
	public Context getContext() 
	{
		return this;
	}

	@Override
	public Activity getActivity() 
	{
	    return this;
	}

	@Override
	public void FeedbackSentForAlarm(alarm p_alarm, String ValoreRestituito, Boolean Esito) 
	{
	}

	@Override
	public void AlarmsRead(ArrayList<alarm> p_lista_allarmi) 
	{
	}

	@Override
	public void NewEventsDetected(int p_numero_allarmi, int p_numero_warning) 
	{
	}

	@Override
	public void AlarmClosed(alarm p_alarm, Boolean Esito, String p_data) 
	{
	}

	@Override
	public void WarningsRead(ArrayList<warning> p_lista_warning) 
	{
	}

	/**
	 * Guards DataRead so the avatar is reloaded at most once for each activity instance.
	 */
	Boolean letto=false;
	
	/**
	 * Retry budget for null reads: one retry, then none until a successful read sets it back to 1.
	 * For example, null sets it to 0 after a retry, a second null does nothing, and success
	 * restores 1.
	 */
	public int counter=1;
	@Override
	public void AlarmRead(alarm p_alarm, Boolean p_esito) 
	{
		// A null alarm means the read failed; the screen keeps its current contents and retries
		// only while budget remains.
		if (p_alarm==null)
		{
			if (counter>0)
			{
				// Avvia l'operazione asincrona che legge l'allarme (AT_GetAlarm)
				new AT_GetAlarm(this,this).execute(mIdAllarme, mAllarme);
				counter--;
			}
		}
		else
		{
			// Resetting the budget gives a later re-read, such as the one after a reaction, its
			// own retry.
			counter=1;
			mAllarme = p_alarm;
			
			mtxtNome.setText(mAllarme.getNomeEmittente());
			mtxtIndirizzo.setText(mAllarme.getIndirizzo());
	        // Maps the type code to a label: "1" becomes labelFurto, "2" becomes labelHelp, any
	        // other non-null code becomes an empty string, and null is passed to setText
	        // unchanged.
	        String tipoAllarme = mAllarme.getTipo_alarm();
    		if (tipoAllarme!=null)
    		{
    			if (tipoAllarme.equals("1")) // Furto
    			{
    				tipoAllarme = getResources().getString(R.string.labelFurto);
    			}
    			else
    			{
    				if (tipoAllarme.equals("2")) // Help 
    					tipoAllarme = getResources().getString(R.string.labelHelp);
    				else
    					tipoAllarme = "";
    			}
    		}
    		
	        mtxtTipologia.setText(tipoAllarme);
			
			mtxtData.setText(mAllarme.getData_apertura());

			// Setta la listview delle azioni
			   mAdapter = new AzioneAdapter(this,this,this);
			   
			   azione[] azioni = mAllarme.getAzioni();
			   if (azioni!=null)
			   {
			       mAdapter.setListaAzioni(Arrays.asList(azioni));
			   }
			   
				// The avatar URL joins SERVICE_BASE_URL, the fixed avatars path and the file name
				// the alarm carries.
				new AT_ImageLoader(this,
					  helper.SERVICE_BASE_URL + "/userarea/data/avatars/"+mAllarme.getAvatar(),
					  miv, 
					  mAnimateFirstListener,
					  true
			).execute();
			   
			// The adapter is attached after its list is set, so the ListView shows the full list
			// at once.
			mLVAzioni.setAdapter(mAdapter);
			   
			// Lanciamo il task asincrono che carica le tipologie di azione
			new AT_GetTipologieAzione(this,"alarm").execute(mTipologieAzioneAdapter);

		}
	}

	@Override
	public void WarningRead(warning p_warning) 
	{
	}

	@Override
	public void FeedbackSentForWarning(warning p_warn, String ValoreRestituito,
			Boolean Esito) 
		{
		}

	@Override
	public void DataRead() 
	{
    	// Reloads the avatar from mAllarme, so it depends on AlarmRead having stored an alarm
    	// before this callback arrives.
    	if (!letto)
    	{
			// L'immagine caricata in background si cambia
			new AT_ImageLoader(this,
				  helper.SERVICE_BASE_URL + "/userarea/data/avatars/"+mAllarme.getAvatar(),
				  miv, 
				  mAnimateFirstListener,
				  true
				).execute();
			letto = true;
    	}
	}
	
	   /**
	    * Slides the view 30 pixels left over 600 ms and keeps it there because fill-after is set;
	    * the listener makes the view visible when the animation starts.
	    */
	   public void fillDown(final View view) 
	   {
	       TranslateAnimation animate = new TranslateAnimation(0,-30,0,0);
	       animate.setDuration(600);
	       animate.setFillAfter(true);
	       view.startAnimation(animate);

	       animate.setAnimationListener(new Animation.AnimationListener() 
	       {
	           @Override
	           public void onAnimationEnd(Animation animation) 
	           {
	           }

	           @Override
	           public void onAnimationRepeat(Animation animation) 
	           {

	           }

	           @Override
	           public void onAnimationStart(Animation animation)
	           {
	               view.setVisibility(View.VISIBLE);
	           }
	       });
	   }
	   
	   
		//-----------------------------
		// EVENTO di chiusura dialog Tipologia Azioni
		@Override
		public void CustomDialogClosed(Object sender, CustomDialogEventArgs args) 
		{
			// Se ha confermato
			if (args.mEsito.equals("positivo"))
			{
				// a seconda di chi ha aperto il dialog
				if (args.getCaller().equals("ACTION_SEND_ALARM_REACTION"))
				{
					try
					{
						// Expects "typeId|text" and splits at the last '|', so the id part may
						// hold '|' but the text may not. For example, "3|Arrivo" gives id "3" and
						// text "Arrivo"; a string without '|' makes substring(0, -1) throw, and
						// the catch below shows that message in a toast.
						String res = args.getFunction();
						String id = res.substring(0,res.lastIndexOf("|"));
						String Testo = res.substring(res.lastIndexOf("|")+1);

						// Sends the alarm id, the chosen action type id and the text, in that
						// order.
						new AT_ReazioneAllarme(this, this).execute(mIdAllarme,id,Testo );
					   
					} catch (Exception ex)
					{
						Toast.makeText( getContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();

					}

				}
			}		
		}

		@Override
		public void AlarmReactionSent(azione p_azione,	String ValoreRestituito, Boolean Esito) 
		{
			// Se l'operazione è andata a buon fine
			if (Esito == true)
			{
				// Marks the screen as changed so that going back asks the caller to refresh.
				mSomethingChanged = true;
				
				// Builds the row locally from the id the server returned, the user's name from
				// preferences, and the date, text and avatar of the sent action, so it shows
				// before the re-read completes.
				azione nuova = new azione();
				nuova.SetIdAzione(ValoreRestituito);
				nuova.SetCognomeUtenteCheReagisce(getPreferenceStore().getCognome());
				nuova.SetNomeUtenteCheReagisce(getPreferenceStore().getNome());
				nuova.setDataReazione(p_azione.getDataReazione());
				nuova.setTestoReazione(p_azione.getTestoReazione());
				nuova.setAvatar(p_azione.getAvatar());
				
				if (mAdapter != null)
					mAdapter.addAzione(nuova);
				
				if (mOuterListener!= null)
					mOuterListener.AlarmReactionSent(p_azione, ValoreRestituito, true);
				
		        // Avvia l'operazione asincrona che rilegge l'allarme
		        new AT_GetAlarm(this, this).execute(mIdAllarme, mAllarme);
			}
			else
			{
				// A failed send clears the flag, so a later back press sets no refresh result
				// unless another send succeeds.
				mSomethingChanged = false;
			}

		}

		@Override
		public void AlarmDeleted(alarm p_alarm, Boolean p_esito) 
		{

			
		}

}
