/*
 * Shows either the terms-and-conditions page or the privacy page, chosen by the "id_argomento"
 * extra, under a custom action bar whose home image and home item both leave with a slide
 * animation. onCreate creates the two fonts and the PreferenceStore that the IGenericActivity
 * getters hand out. The warning callbacks form a chain: WarningRead fills the views and a new
 * action list and then requests action types. A positive dialog result sends a reaction parsed
 * from an "id|text" string, and a successful reaction is appended to that list. Most other
 * listener methods are empty.
 */
package it.belnovia.applications.sosalarmhouse;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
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
import it.belnovia.common.IGenericActivity;
import it.belnovia.common.communications.AT_GetTipologieAzione;
import it.belnovia.common.communications.AT_ReazioneWarning;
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

public class ReadTermsActivity extends TopLevelActivity
                                 implements IGenericActivity,
                                            IAlarmWarningListCommunication,
                                            ICustomDialogListener,
                                            IUtentiListener
{
    TextView mtxtNome;
    TextView mtxtIndirizzo;
    TextView mtxtData;
    private warning mWarning = null;
    private AzioneAdapter mAdapter;
    private ListView  mLVAzioni;
    private TipologiaAzioniAdapter mTipologieAzioneAdapter;
    private IGenericActivity me = this;
    public Typeface mQuanticoFace = null;
    public Typeface mAwesomeFace = null;
    private StabileAdapter            	 mStabileAdapter;

    public PreferenceStore mPreferenceStore = null;
    private HashMap<StabileCivico, utenti[]> mHM_Stabile_utenti;
    private HashMap<String, List<StabileCivico>> mHM_Stabili;

    private ExpandableListView 		mEXLVStabili;


    private String mIdArgomento = null;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mTipologieAzioneAdapter = new TipologiaAzioniAdapter(this, this);
        // getExtras() must be non-null. The value read here selects the page below and is also the
        // first argument of every reaction sent from CustomDialogClosed.
        mIdArgomento =  getIntent().getExtras().getString("id_argomento");
        setContentView(R.layout.acttivit_read_terms);
        // With only DISPLAY_SHOW_CUSTOM set, the bar shows the custom_action_bar layout, whose
        // logo and home image are made visible below.
        getActionBar().setCustomView(R.layout.custom_action_bar);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ActionBar actionBar = getActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setIcon(R.drawable.back);


        View vix =  actionBar.getCustomView();
        ImageView ilogo = (ImageView)vix.findViewById(R.id.imgLogo);
        ilogo.setVisibility(View.VISIBLE);

        ImageView ihome = (ImageView)vix.findViewById(R.id.imgHome);
        ihome.setVisibility(View.VISIBLE);
        // The home image behaves like the back key: onBackPressed finishes with the slide
        // animation.
        ihome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mQuanticoFace= Typeface.createFromAsset(getAssets(), "fonts/Quantico-Regular.otf");
        mAwesomeFace= Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        mPreferenceStore = new PreferenceStore(this);

        TextView SOS = (TextView) findViewById(R.id.title_text);
        SOS.setTypeface(mQuanticoFace);
        SOS.setText("SOS");

        TextView ALARM = (TextView) findViewById(R.id.title_text_2);
        ALARM.setTypeface(mQuanticoFace);
        ALARM.setText("ALARM");

        TextView HOUSE = (TextView) findViewById(R.id.title_text_3);
        HOUSE.setTypeface(mQuanticoFace);
        HOUSE.setText("HOUSE");

        TextView barra =(TextView) findViewById(R.id.barra_di_testo);
        barra.setTypeface(mQuanticoFace);

        FragmentManager fragmentManager = getFragmentManager();
        // The id "1" shows the terms page with tipo_visualizzazione 0, and any other non-null id
        // shows the privacy page with 1. A null id leaves the container empty and the bar text as
        // the layout sets it.
        if (mIdArgomento != null)
        {
            Bundle bundle = new Bundle();
            if (mIdArgomento.equals("1")) {
                TermsConditionFragment tcf =new TermsConditionFragment();
                bundle.putInt("tipo_visualizzazione", 0);
                barra.setText(getResources().getString(R.string.side_menu_09_terms_conditions));
                tcf.setArguments(bundle);
                fragmentManager.beginTransaction().replace(R.id.container, tcf).commit();
            }
            else
                {
                    PrivacyFragment pfm =new PrivacyFragment();
                    bundle.putInt("tipo_visualizzazione", 1);
                    barra.setText(getResources().getString(R.string.side_menu_08_privacy));
                    pfm.setArguments(bundle);
                    fragmentManager.beginTransaction().replace(R.id.container, pfm).commit();
                }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item goes back. Every item, handled or not, returns true, so none reaches the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
            break;
            default:
            break;
        }
        return true;
    }


    @Override
    public void onBackPressed() {
        // finish comes first so that the slide set by overridePendingTransition is this activity's
        // exit transition; super.onBackPressed then runs on an activity that is already finishing.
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

    /**
     * getContext and getActivity both return this activity, so code holding an IGenericActivity
     * gets a Context and an Activity from it.
     */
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
    public void AlarmsRead(ArrayList<alarm> p_lista_allarmi) {

    }

    @Override
    public void NewEventsDetected(int p_numero_allarmi, int p_numero_warning) {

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
    public void WarningRead(warning p_warning)
    {
        // Replaces the shown warning. The three text views get its sender name, address and
        // opening date, and a new AzioneAdapter replaces any earlier one, so AlarmReactionSent
        // appends to this warning's list.
        mWarning = p_warning;
        mtxtNome.setText(mWarning.getNomeUtenteEmittente());
        mtxtIndirizzo.setText(mWarning.getIndirizzo());
        mtxtData.setText(mWarning.getData_apertura());
        mAdapter = new AzioneAdapter(this, this, null);
        azione[] azioni  = mWarning.getAzioni();
        // Null actions skip setListaAzioni, so the adapter keeps the list it was constructed with.
        if (azioni != null)
            mAdapter.setListaAzioni(Arrays.asList(azioni));
        mLVAzioni.setAdapter(mAdapter);

        // Requests the action types for "warning" and passes mTipologieAzioneAdapter, which was
        // created in onCreate.
        new AT_GetTipologieAzione(this,"warning").execute(mTipologieAzioneAdapter);
    }

    public void fillDown(final View view) {

        // Slides the view 30 px to the left over 600 ms; setFillAfter keeps it at the end
        // position, and the view is made visible when the animation starts.
        TranslateAnimation animate = new TranslateAnimation(0, -30, 0, 0);
        animate.setDuration(600);
        animate.setFillAfter(true);
        view.startAnimation(animate);
        animate.setAnimationListener(new TranslateAnimation.AnimationListener() {
            public void onAnimationStart(Animation animation) {view.setVisibility(View.VISIBLE); }
            public void onAnimationRepeat(Animation animation) {}
            public void onAnimationEnd(Animation animation) {}
        });
    }


    @Override
    public void WarningsRead(ArrayList<warning> p_lista_warning) {

    }

    @Override
    public void CustomDialogClosed(Object sender, CustomDialogEventArgs args)
    {
        // Only a positive result sends a reaction; any other result is ignored.
        if (args.mEsito.equals("positivo"))
        {
            String res = "";
            try {
               res = args.getFunction();
                // The dialog returns "id|text", split at the last "|": "7|On my way" gives id "7"
                // and text "On my way", and "a|b|c" gives id "a|b" and text "c". A string without
                // "|" makes lastIndexOf return -1, so substring(0, -1) throws and the message is
                // shown in the toast.
                String id = res.substring(0, res.lastIndexOf ("|"));
               String Testo = res.substring(res.lastIndexOf ("|")+1);
                new AT_ReazioneWarning(this,this).execute(mIdArgomento, id, Testo, "0", "0", "0");
            }
            catch (Exception ex )
            {
                Toast.makeText(getContext(),ex.getMessage(),Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void AlarmReactionSent(azione p_azione, String ValoreRestituito, Boolean Esito) {

        // On success a local copy of the reaction is appended. Its id is the returned value, the
        // reacting user's name and surname come from the PreferenceStore, and its date and text
        // come from the sent action. mAdapter must already exist, created by WarningRead.
        if (Esito == true)
        {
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
    public void UtentiCaricati(ArrayList<utenti> array) {
    }


    @Override
    public void FeedbackSentForWarning(warning p_warn, String ValoreRestituito,
            Boolean Esito) {
            
    }

    @Override
    public void UtenteDaEliminare(String p_id_utente)
    {
    	
    }

}
