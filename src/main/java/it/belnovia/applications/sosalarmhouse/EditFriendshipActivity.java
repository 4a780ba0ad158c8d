/*
 * Lists users grouped under StabileCivico entries in an expandable list, and lets the user follow
 * or unfollow one by tapping it. onCreate sets up the action bar and fonts. When the
 * "id_utente_cliccato" extra is present, it starts AT_FindUsers with the adapter, that id and the
 * list view. A child tap flips the user's IsFollowed flag between "0" and "1", starts
 * AT_FollowUser or AT_UnfollowUser, and redraws the row at once, without waiting for the task. The
 * same class also handles warning callbacks: WarningRead shows a warning and its actions,
 * CustomDialogClosed sends a reaction through AT_ReazioneWarning, and AlarmReactionSent appends
 * the resulting action.
 */
package it.belnovia.applications.sosalarmhouse;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import it.belnovia.applications.sosalarmhouse.adapters.AzioneAdapter;
import it.belnovia.applications.sosalarmhouse.adapters.StabileAdapter;
import it.belnovia.applications.sosalarmhouse.adapters.TipologiaAzioniAdapter;
import it.belnovia.common.IAsyncMessages;
import it.belnovia.common.IGenericActivity;
import it.belnovia.common.communications.AT_FindUsers;
import it.belnovia.common.communications.AT_FollowUser;
import it.belnovia.common.communications.AT_GetTipologieAzione;
import it.belnovia.common.communications.AT_ReazioneWarning;
import it.belnovia.common.communications.AT_UnfollowUser;
import it.belnovia.common.datamodel.StabileCivico;
import it.belnovia.common.datamodel.alarm;
import it.belnovia.common.datamodel.azione;
import it.belnovia.common.datamodel.utenti;
import it.belnovia.common.datamodel.warning;
import it.belnovia.common.utils.PreferenceStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Also implements IUtentiListener, which lets it be passed as its own listener to AT_UnfollowUser.
 */
public class EditFriendshipActivity extends Activity  implements IGenericActivity, IAlarmWarningListCommunication, 	ICustomDialogListener, IUtentiListener, IAsyncMessages 
{
	TextView mtxtNome;
	TextView mtxtIndirizzo;
	TextView mtxtData;
	
	private ExpandableListView mEXLVStabili;
	private StabileAdapter mStabileAdapter;
	private HashMap<String, List<StabileCivico>> mHM_Stabili;
	private HashMap<StabileCivico, utenti[]> mHM_Stabile_utenti;
	
	private ListView 				mLVAzioni; 
	/**
	 * Typed as IGenericActivity for the follow tasks; the click handler casts it to
	 * IUtentiListener, which works because this class implements that interface.
	 */
	private IGenericActivity 			me = this;
	
	public Typeface         mQuanticoFace = null;
	public Typeface         mAwesomeFace = null;
	public PreferenceStore  mPreferenceStore = null;
	
	private TipologiaAzioniAdapter 	mTipologieAzioneAdapter = null;
	/**
	 * Comes from the intent; with no value AT_FindUsers never runs, and CustomDialogClosed also
	 * sends this id as the first argument of the warning reaction.
	 */
	private String 					mIdUtenteCliccato = null; 
	private warning                 mWarning;
	private AzioneAdapter 			mAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		mTipologieAzioneAdapter = new TipologiaAzioniAdapter(this,this);
		
		// getExtras() must return a bundle here; only the key itself may be absent.
		mIdUtenteCliccato = getIntent().getExtras().getString("id_utente_cliccato");

		setContentView(R.layout.activity_edit_friendship);
		getActionBar().setCustomView(R.layout.custom_action_bar);

        getActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        ActionBar actionBar = getActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setIcon(R.drawable.back);
        
        View vix = actionBar.getCustomView();
          final ImageView iv = (ImageView)vix.findViewById( R.id.imgLogo );
        iv.setVisibility(View.VISIBLE);
        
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
        
        TextView SOS  = (TextView)findViewById(R.id.title_text);
        SOS.setTypeface(mQuanticoFace);
        SOS.setText("SOS");
        
        TextView ALARM  = (TextView)findViewById(R.id.title_text_2);
        ALARM.setTypeface(mQuanticoFace);
        ALARM.setText("ALARM");

        TextView HOUSE  = (TextView)findViewById(R.id.title_text_3);
        HOUSE.setTypeface(mQuanticoFace);
        HOUSE.setText("HOUSE");
        

        TextView barra  = (TextView)findViewById(R.id.barra_di_testo);
        barra.setTypeface(mQuanticoFace);
		
		mEXLVStabili = (ExpandableListView)findViewById(R.id.elvStabili);

        // The adapter is built before the search starts because AT_FindUsers receives it and fills
        // it.
        mStabileAdapter = new StabileAdapter(this,this, mHM_Stabile_utenti);

        // The adapter is attached whether or not a search started, so the list begins with
        // whatever the adapter holds.
        if (mIdUtenteCliccato!=null)
        	new AT_FindUsers(this,this,mEXLVStabili).execute(mStabileAdapter, mIdUtenteCliccato);
        // setting list adapter
        mEXLVStabili.setAdapter(mStabileAdapter);
        

        // ExpandableListView on group click listener: espande o comprime il gruppo
        mEXLVStabili.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
        {
        	// Toggles expansion itself and returns true so the list's default group handling does
        	// not run a second time.
        	public boolean onGroupClick(ExpandableListView parent, View v,
        	                int groupPosition, long id) 
        	{
	        		if (!parent.isGroupExpanded(groupPosition))
	            		parent.expandGroup(groupPosition);
	        		else
	        			parent.collapseGroup(groupPosition);
	        		
	                return true;
	            }
        });
        
        // Click sull'utente: segue o smette di seguire
        mEXLVStabili.setOnChildClickListener(new ExpandableListView.OnChildClickListener() 
        {
        	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) 
        	{
        		// The child is cast to utenti; %s formats the id as a String whatever type the
        		// getter returns.
        		utenti utente = (utenti)mStabileAdapter.getChild(groupPosition, childPosition);
        		String idu = String.format("%s",utente.getId_utente());
        		// Only "0" counts as not followed; any other value takes the unfollow branch.
        		if (utente.getIsFollowed().equals("0"))
        		{
        			new AT_FollowUser(me)
        			.execute(idu);
        			// The flag is flipped before the task reports back, so the row shows the new
        			// state even if the request later fails.
        			utente.setIsFollowed("1");
        		}
        		else
        		{
        			new AT_UnfollowUser(me,(IUtentiListener)me)
        			.execute(idu);
        			utente.setIsFollowed("0");
        		}
            		
        		// Redraws the rows so the changed follow state shows at once.
        		mStabileAdapter.notifyDataSetChanged();
        		return false;
        	}
        });


	}

	/**
	 * Returns true so the menu is shown, though nothing is inflated into it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{

		return true;
	}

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

    /**
     * Unlike the alarm screen, it sets no result, so the caller receives no refresh request from
     * here.
     */
    @Override
    public void onBackPressed() 
    {
    	finish();
		overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_out);
       super.onBackPressed();
    }

	
	/**
	 * The setter has an empty body; the store and fonts are fixed in onCreate and returned by the
	 * getters.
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

	/**
	 * These alarm-related callbacks have no use on this screen and keep empty bodies.
	 */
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

	@Override
	public void AlarmRead(alarm p_alarm, Boolean p_esito) 
	{
	}

	@Override
	public void WarningRead(warning p_warning) 
	{
		// Stores the warning and fills the name, address and date from it; the text views and the
		// list view must already be bound before this runs.
		mWarning = p_warning;
		mtxtNome.setText(mWarning.getNomeUtenteEmittente());
		mtxtIndirizzo.setText(mWarning.getIndirizzo());
		mtxtData.setText(mWarning.getData_apertura());
		   // A fresh adapter on each read replaces any action that was appended locally.
		   mAdapter = new AzioneAdapter(this,this,this);
		   azione[] azioni = mWarning.getAzioni();
		   if (azioni!=null)
		   {
		       mAdapter.setListaAzioni(Arrays.asList(azioni));
		   }
		   
		mLVAzioni.setAdapter(mAdapter);
		   
		// Lanciamo il task asincrono che carica le tipologie di azione
		new AT_GetTipologieAzione(this,"warning").execute(mTipologieAzioneAdapter);

	}

	@Override
	public void FeedbackSentForWarning(warning p_warn, String ValoreRestituito,
			Boolean Esito) 
		{
		}

	@Override
	public void DataRead() 
	{
	}
	
	   /**
	    * Slides the view 30 pixels left over 600 ms, keeps it there through fill-after, and makes
	    * it visible when the animation starts.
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
						// Same format as on the alarm screen: the id comes before the last '|' and
						// the text after it; a string without '|' throws, and the catch shows the
						// message in a toast.
						String res = args.getFunction();
						String id = res.substring(0,res.lastIndexOf("|"));
						String Testo = res.substring(res.lastIndexOf("|")+1);

						// The first argument is the clicked user's id, followed by the action type
						// id and the text; the three "0" strings are passed as they are.
						new AT_ReazioneWarning(this, this).execute(mIdUtenteCliccato,id,Testo, "0", "0", "0");
					   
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
				// mAdapter is created only in WarningRead, so this path relies on a warning having
				// been read first; unlike the alarm screen, no avatar is copied onto the new row.
				azione nuova = new azione();
				nuova.SetIdAzione(ValoreRestituito);
				nuova.SetCognomeUtenteCheReagisce(getPreferenceStore().getCognome());
				nuova.SetNomeUtenteCheReagisce(getPreferenceStore().getNome());
				nuova.setDataReazione(p_azione.getDataReazione());
				nuova.setTestoReazione(p_azione.getTestoReazione());
				
				mAdapter.addAzione(nuova);
			}
		}

		@Override
		public void AlarmDeleted(alarm p_alarm, Boolean p_esito) 
		{

			
		}

		/**
		 * The IUtentiListener callbacks have empty bodies; the user list is filled through the
		 * adapter that AT_FindUsers receives.
		 */
		@Override
		public void UtentiCaricati(ArrayList<utenti> array) 
		{

			
		}

		@Override
		public void UtenteDaEliminare(String p_id_utente) 
		{

			
		}

}
