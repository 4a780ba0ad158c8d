/*
 * Shows users found around one of the signed-in user's own places, either as markers on a Google
 * map or as a list the user can follow or unfollow. onAttach keeps the host activity and fills its
 * header. onCreateView returns the inflated layout at once and posts the Relayer, which shortly
 * after binds the views, wires the click listeners, starts loading the user's places and inflates
 * the map. Picking a place, typing a distance in metres and tapping search starts the nearby-users
 * request with this fragment as its IUtentiListener, and UtentiCaricati then draws place markers
 * and centres the map. Boolean fields record what should be visible, and SetupScreen turns them
 * into view visibilities and animations.
 */
package it.belnovia.applications.sosalarmhouse;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import it.belnovia.applications.sosalarmhouse.adapters.LuogoInfoWindowAdapter;
import it.belnovia.applications.sosalarmhouse.adapters.LuogoSearchableAdapter;
import it.belnovia.applications.sosalarmhouse.adapters.UtenteSearchableAdapter;
import it.belnovia.common.IGenericActivity;
import it.belnovia.common.communications.AT_FollowUser;
import it.belnovia.common.communications.AT_GetLuoghi;
import it.belnovia.common.communications.AT_UnfollowUser;
import it.belnovia.common.communications.AT_UtentiAttornoMieiLuoghi;
import it.belnovia.common.communications.ICommunication;
import it.belnovia.common.datamodel.luogo;
import it.belnovia.common.datamodel.utenti;
import it.belnovia.common.utils.MapUtils;
import it.belnovia.common.utils.PreferenceStore;
import it.belnovia.common.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Frammento per la visualizzazione degli amici attorno ai propri luoghi personali
 * */
public class AttornoLuoghiFragment extends Fragment implements
        ICustomDialogListener, IGenericActivity, IUtentiListener, ICommunication {
    /**
     * Used only as the Bundle key under which newInstance stores the section number and onAttach
     * reads it back.
     */
    private static final String ARG_SECTION_NUMBER = "5";
    /**
     * Per il rendere in modo asincrono il fragment col mapfragment
     * */
    private Handler mHandler = new Handler();
    /**
     * Set true when the place field opens the place list, and false when a place is chosen or the
     * list is cancelled.
     */
    private Boolean mIsListaLuoghiVisibile = false;
    /**
     * Inner panels for the Online, Rubrica and Invita states; when the interchange panel is
     * expanded, SetupScreen shows the one that matches mFrammentoCorrente and hides the other two.
     */
    LinearLayout mlloOnline;
    LinearLayout mlloRurica;
    LinearLayout mlloInvita;
    /**
     * Container that collapse and expand animate when the up button toggles mIsListaZoommata.
     */
    LinearLayout mlloInterChange;
    private Button mBtnAnnulla = null;
    /**
     * Wraps the place list; hidden at setup and by SetupScreen, shown by a tap on the place field.
     */
    private LinearLayout mloListaLuoghi = null;
    private ArrayList<utenti> mUtentiCorrenti = new ArrayList<>();

    /**
     * Map taken from the MapFragment at the end of the delayed setup; it stays null until then, so
     * UtentiCaricati depends on that setup having run.
     */
    GoogleMap mMappaLuoghi;
    /**
     * Place field: tapping it opens the place list, and choosing a place writes the place name
     * here.
     */
    TextView acNomeLuogo;
    FrameLayout mfrMappa;
    RelativeLayout mlloHeader;
    /**
     * Adapter of the place list, passed to AT_GetLuoghi during setup.
     */
    LuogoSearchableAdapter mLuoghiAdapter;
    /**
     * Adapter of the friends list; it is also passed to the nearby-users request, and
     * UtentiCaricati builds the markers from its getUtenti result.
     */
    UtenteSearchableAdapter mUtentiAdapter;
    /**
     * Shown in onCreateView and dismissed either at the end of the delayed setup or in
     * onDestroyView.
     */
    ProgressDialog mprogressDialog;
    ListView mlvAmici;
    ListView mlvLuoghi;
    /**
     * Host activity, stored in onAttach; onCreateView uses it for the progress dialog and onDetach
     * hides its header.
     */
    private TopLevelActivity caller;
    private TextView mTxtSearch = null;

    private TextView mTxtMetri = null;
    private TextView mTxtDistanza = null;

    /**
     * Alias of this, so anonymous listeners can hand the fragment on as a Fragment or an
     * IUtentiListener.
     */
    Fragment io = this;

    /**
     * Decimal string of the chosen place id; null until a place is picked, and set back to null
     * when reading the picked row fails. Search does not start while it is null or empty.
     */
    private String mIDLuogoSelezionato = null;

    /**
     * Text of the metres field, read when search is tapped and sent unchanged as a string.
     */
    private String mMetri = null;

    /**
     * True while the interchange panel is collapsed; the up button flips it together with its
     * chevron icon.
     */
    private Boolean mIsListaZoommata = false;

    /**
     * Makes SetupScreen show the map when true and the friends list when false; starts as false.
     */
    private Boolean mIsMappaVisible = false;

    /**
     * mappe dei luoghi e degli utenti
     * */
    private HashMap<Marker, luogo> mMappaMarkerLuoghi;
    private HashMap<Marker, utenti> mMappaMarkerUtenti;

    /**
     * Evaluated while the fragment is constructed, before onAttach; the delayed setup assigns it
     * again from getActivity().
     */
    private MainActivity mCaller = (MainActivity) this.getActivity();
    /**
     * utile ad essere racchiuso nei runnable
     * */
    private IGenericActivity me = this;

    /**
     * stato corrente della schermata
     * */
    private EStatiPulsantieraAmici mFrammentoCorrente =
            EStatiPulsantieraAmici.Online;

    /**
     * onAttach reads getArguments() without a check, so the fragment must be created here, where
     * the arguments are set.
     */
    public static AttornoLuoghiFragment newInstance(int sectionNumber) {
        AttornoLuoghiFragment fragment = new AttornoLuoghiFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // The delayed setup no longer runs, so its progress dialog is closed here.
        mHandler.removeCallbacks(mDelayToLoadMap);
        // No null check here because onCreateView, which runs before this, always creates the
        // dialog.
        mprogressDialog.dismiss();

        // Removes the map fragment that the delayed setup inflated, looked up by its id; any
        // exception from the commit is swallowed.
        MapFragment f = (MapFragment) getFragmentManager().findFragmentById(R.id.mappa_luoghi);
        if (f != null) {
            try {
                getFragmentManager().beginTransaction().remove(f).commit();
            } catch(Exception ex) {

                // Little hack - ignore the error.
            }
        }
    }


    /**
     * One runnable for the fragment's life: setParams overwrites its inputs for each view
     * creation, and onDestroyView cancels a pending post.
     */
    private Relayer mDelayToLoadMap = new Relayer();

    /**
     * The framework recreates fragments through a public no-argument constructor; newInstance adds
     * the arguments on top of it.
     */
    public AttornoLuoghiFragment() {
    }

    /**
     * Returns the layout at once and defers binding and map inflation to mDelayToLoadMap, posted
     * 35 ms later on mHandler, with a blank progress dialog covering the wait. The dialog is built
     * on caller, which onAttach has already set, since attach comes before view creation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_attorno_luoghi, container, false);

        mprogressDialog = ProgressDialog.show(caller,"", "");

        mDelayToLoadMap.setParams(inflater, container, savedInstanceState, rootView);
        mHandler.postDelayed(mDelayToLoadMap, 35);

        return rootView;
    }

    /**
     * The casts require an activity that is both a MainActivity and a TopLevelActivity; it
     * receives the section number, a visible header with this screen's title, and is stored in
     * caller.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        ((MainActivity) activity).onSectionAttached(getArguments().getInt(
                ARG_SECTION_NUMBER));

        ((TopLevelActivity) activity).setHeaderVisibility(true);
        ((TopLevelActivity) activity).setHeaderText(getResources().getString(R.string.title_cerca_attorno_luoghi));

        caller = (TopLevelActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Undoes the header shown in onAttach.
        caller.setHeaderVisibility(false);
    }

    /**
     * Shrinks v from its current measured height to nothing, then marks it GONE so it no longer
     * takes space; the last height set stays in its layout params, which expand resets to 0
     * anyway.
     */
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if(interpolatedTime == 1){
                    v.setVisibility(View.GONE);
                }else{
                    // Height falls linearly with time: for an initial 300 px, at t = 0.5 it is 300
                    // - 150 = 150 px.
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                // Tells the animation system that the layout bounds change on every frame.
                return true;
            }
        };

        // velocita di collapsing
        a.setDuration((int)(initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        // Duration is one millisecond per density-independent pixel of height: 300 px at density
        // 2.0 gives 150 ms.
        v.startAnimation(a);
    }

    /**
     * Metodo che attiva e disattiva alcuni componenti del
     * fragment a seconda dei casi.
     * */
    public void SetupScreen()
    {
        /**
         * pulisce tutta la parte che ora servita solo per fare data-entry
         * */
        mloListaLuoghi.setVisibility(View.GONE);
        // Closes the place list and restores the header, whatever the place field opened. Every
        // view used here is bound by the delayed setup, so SetupScreen must not run before it.
        mlloHeader.setVisibility(View.VISIBLE);
        mlvLuoghi.setVisibility(View.GONE);

        /**
         * attiva o disattiva lo schermo principale
         * */
        if (mIsMappaVisible){
            mfrMappa.setVisibility(View.VISIBLE);
            mlvAmici.setVisibility(View.GONE);
        }
        else {
            mfrMappa.setVisibility(View.GONE);
            mlvAmici.setVisibility(View.VISIBLE);
        }

        /**
         * attiva o disattiva la schermata di scelta con animazione verticale.
         * */
        if (mIsListaZoommata){
            // In the collapsed state only the interchange panel is hidden; the inner panels keep
            // their visibility.
            collapse(mlloInterChange);
        }else{

            // Expanding measures the panel again on each call, then the switch picks the inner
            // panel.
            expand(mlloInterChange);

            // mFrammentoCorrente starts at Online and no code in this class reassigns it, so the
            // Online panel is the one shown here.
            switch (mFrammentoCorrente){
                case Online:
                    mlloOnline.setVisibility(View.VISIBLE);
                    mlloRurica.setVisibility(View.GONE);
                    mlloInvita.setVisibility(View.GONE);
                    break;
                case Rubrica:
                    mlloOnline.setVisibility(View.GONE);
                    mlloRurica.setVisibility(View.VISIBLE);
                    mlloInvita.setVisibility(View.GONE);
                    break;
                case Invita:
                    mlloOnline.setVisibility(View.GONE);
                    mlloRurica.setVisibility(View.GONE);
                    mlloInvita.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Metodo che espande la view con un'animazione verticale
     * @param v
     *  view da utilizzare come base per la determinazione dell'altezza
     *  da adoperare
     * */
    public static void expand(final View v) {
        // The view is measured, as wide as its parent and as tall as its content wants, before
        // its height is forced to 0, so the final size is known up front.
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The measure uses the parent's width, so the parent must already be laid out; with a zero
        // width the target height would be computed for a zero-wide view.
        final int targetHeight = v.getMeasuredHeight();

        // Starting at height 0 while visible lets the first frames grow the view from nothing.
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Each frame sets targetHeight * t, for example 120 px at t = 0.5 for a 240 px
                // target; the last frame switches to WRAP_CONTENT so later content changes can
                // resize the view.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // velocita di espansione
        a.setDuration((int)(targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        // Same speed rule as collapse: one millisecond per density-independent pixel of the target
        // height.
        v.startAnimation(a);
    }

    /**
     * Utile per caricare gli utenti nella mappa. Li carica nel thread della UI quindi
     * vale anche il discorso che bisogna fare una cosa sola.
     * */
    @Override
    public void UtentiCaricati(ArrayList<utenti> array) {

        // Nothing happens once the fragment is no longer added, because the steps below need its
        // activity.
        if (isAdded()){

            // array is used only as an emptiness test; the markers come from
            // mUtentiAdapter.getUtenti(), with the anonymous-user label passed to MapUtils.
            if (array.size()>0)
            {
                /**
                 * Carica i luoghi degli utenti che sono stati caricati
                 * */
                mMappaMarkerLuoghi = MapUtils.CaricaMappaLuoghiDegliUtenti(mMappaLuoghi,
                        mUtentiAdapter.getUtenti(), this.getActivity().getResources().getString(R.string.label_utente_anonimo));


                // Final copies for the callback: the map and an array of the marker keys taken
                // now.
                final GoogleMap finale = mMappaLuoghi;
                Set<Marker> mset = mMappaMarkerLuoghi.keySet();
                final Marker [] mms = mset.toArray(new Marker[mset.size()]);

                // Centring waits for the map's loaded callback and then covers all the place
                // markers just created.
                mMappaLuoghi.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

                    @Override
                    public void onMapLoaded() {
                        MapUtils.CentraMappa(finale, null, mms);
                    }
                });

                // Info windows look places up in the marker-to-place map built above.
                mMappaLuoghi.setInfoWindowAdapter(new LuogoInfoWindowAdapter(this, mMappaMarkerLuoghi, mMappaLuoghi));
            } else {

                // An empty result shows the no-data toast and leaves the map as it was.
                new CustomDialog(getTypographicFont(),
                        this.getActivity().getResources().getString(R.string.err_msg_no_data))
                        .ShowToast(R.drawable.ic_eclamation, this.getActivity(), 3);
            }
        }
    }

    @Override
    public PreferenceStore getPreferenceStore() {

        // Like the other getters here, this one delegates to the host activity, which must
        // implement IGenericActivity; the matching setters ignore their argument.
        return ((IGenericActivity)this.getActivity()).getPreferenceStore();
    }

    @Override
    public void setPreferenceStore(PreferenceStore p_pref) {}

    @Override
    public Typeface getTypographicFont() {

        return ((IGenericActivity)this.getActivity()).getTypographicFont();
    }

    @Override
    public void setTypoFont(Typeface p_typofont) {}

    @Override
    public Typeface getGraphicFont() {

        return ((IGenericActivity)this.getActivity()).getGraphicFont();
    }

    @Override
    public void setGraphicFont(Typeface p_graphicfont) {}

    /**
     * User removal triggers no action on this screen.
     */
    @Override
    public void UtenteDaEliminare(String p_id_utente) {}

    @Override
    public Context getContext() {

        return ((IGenericActivity)this.getActivity()).getContext();
    }

    @Override
    public void CustomDialogClosed(Object sender, CustomDialogEventArgs args) {}

    /**
     * Communication errors are ignored; no message is shown.
     */
    @Override
    public void CommunicationError(String Message) {

    }

    /**
     * classe utile a porgare parametri ad un run-bloccato
     * */
    private class Relayer implements Runnable
    {
        /**
         * Arguments of the latest onCreateView call, stored by setParams so they are available
         * when run fires.
         */
        LayoutInflater minflater;
        ViewGroup mcontainer;
        Bundle msavedInstanceState;
        View rootView;

        /**
         * Must be called before each post, since run reads these fields.
         */
        public void setParams(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState, View p_root)
        {
            minflater = inflater;
            mcontainer = container;
            msavedInstanceState = savedInstanceState;
            rootView = p_root;
        }

        @Override
        public void run()
        {
            // The delayed runnable can fire after the fragment has been detached or removed, or
            // while it has no activity. Every step below casts or reads getActivity(), so it is
            // all skipped in that case; onDestroyView has then closed the progress dialog.
            if (!isDetached() && !isRemoving() && getActivity() != null) {

                /**
                 * Puntatori al btnAnnulla (bottone annulla).
                 */
                mBtnAnnulla = (Button) rootView.findViewById(R.id.btn_annulla);
                mBtnAnnulla.setTypeface(((MainActivity) getActivity()).mQuanticoFace);
                // Cancel closes the place list without touching the chosen place; SetupScreen does
                // the hiding.
                mBtnAnnulla.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mIsListaLuoghiVisibile = false;
                        SetupScreen();
                    }
                });

                mfrMappa = (FrameLayout) rootView.findViewById(R.id.frmappa);

                mlvAmici = (ListView) rootView.findViewById(R.id.lvAmici);
                mlvLuoghi = (ListView) rootView.findViewById(R.id.lvLuoghi);
                // Row click on the place list: a view whose id is txtBuilding opens the owner's
                // friendship screen, any other view selects the place for the search.
                mlvLuoghi.setOnItemClickListener(new
                        ListView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                    UIHelper.hideSoftKeyboard(me);

                    int idview = view.getId();

                    try {

                        // Any exception in this block, such as an item that is not a luogo, clears
                        // the selection and logs the message.
                        luogo luogoScelto = (luogo) mLuoghiAdapter.getItem(position);

                        if (idview == R.id.txtBuilding) {

                            Intent inty = new Intent(getActivity(),
                                    EditFriendshipActivity.class);
                            // The owner id goes as a decimal string under id_utente_cliccato, the
                            // same extra the friends list sends.
                            inty.putExtra("id_utente_cliccato",
                                    String.format("%d",
                                            luogoScelto.getFk_id_utente()));
                            getActivity().startActivity(inty);
                            getActivity()
                                    .overridePendingTransition(
                                            R.anim.right_slide_in,
                                            R.anim.right_slide_out);
                        } else {

                            // Stores the place id, shows the place name in the place field, then
                            // closes the list.
                            mIDLuogoSelezionato = String.format("%d",
                                    luogoScelto.getId_luogo());
                            acNomeLuogo.setText(luogoScelto.getNome());
                            mIsListaLuoghiVisibile = false;
                            SetupScreen();
                        }

                    } catch (Exception ex) {

                        mIDLuogoSelezionato = null;
                        Log.w("followuser", ex.getMessage());
                    }
                    }
                });

                /**
                 * lista luoghi e interchange
                 * */
                mlloInterChange = (LinearLayout) rootView.findViewById(R.id.lloInterchange);
                mlloOnline = (LinearLayout) rootView.findViewById(R.id.lloOnline);
                mlloHeader = (RelativeLayout)rootView.findViewById(R.id.loHeader);
                mloListaLuoghi = (LinearLayout)rootView.findViewById(R.id.lloListaLuoghi);
                // Kept hidden until the place field is tapped.
                mloListaLuoghi.setVisibility(View.GONE);
                mlloRurica = (LinearLayout) rootView.findViewById(R.id.lloRubrica);
                mlloInvita = (LinearLayout) rootView.findViewById(R.id.lloInvita);

                mTxtMetri = (TextView) rootView.findViewById(R.id.txt_metri);
                mTxtMetri.setTypeface(((MainActivity) getActivity()).mQuanticoFace);

                // The search button draws the search glyph string in the graphic font.
                mTxtSearch = (TextView) rootView.findViewById(R.id.txt_search);
                mTxtSearch.setTypeface(getGraphicFont());
                mTxtSearch.setText(getString(R.string.fa_search));

                mTxtDistanza = (TextView) rootView.findViewById(R.id.txt_amici_frase_distanza);
                mTxtDistanza.setTypeface(((MainActivity) getActivity()).mQuanticoFace);

                // From this point mCaller refers to the attached activity.
                mCaller = (MainActivity) getActivity();

                Button btnInvitaRubrica = (Button) rootView.findViewById(R.id.btnInvitaRubrica);
                btnInvitaRubrica.setTypeface(((MainActivity) getActivity()).mQuanticoFace);

                Button btnInvitaInvita = (Button) rootView.findViewById(R.id.btnInvitaInvita);
                btnInvitaInvita.setTypeface(((MainActivity) getActivity()).mQuanticoFace);

                TextView txtFraseServizio2 = (TextView) rootView.findViewById(R.id.txt_amici_frase_servizio2);
                txtFraseServizio2.setTypeface(((MainActivity) getActivity()).mQuanticoFace);

                TextView txtFraseServizio3 = (TextView) rootView.findViewById(R.id.txt_amici_frase_servizio3);
                txtFraseServizio3.setTypeface(((MainActivity) getActivity()).mQuanticoFace);

                TextView tvSentence = (TextView) rootView.findViewById(R.id.txt_amici_frase_servizio);
                tvSentence.setTypeface(((MainActivity) getActivity()).mQuanticoFace);

                TextView tvSentence1 = (TextView) rootView.findViewById(R.id.txtHeader);
                tvSentence1.setTypeface(((MainActivity) getActivity()).mQuanticoFace);

                // The list and map buttons only set mIsMappaVisible and leave SetupScreen to swap
                // the two views.
                Button tvLista = (Button) rootView.findViewById(R.id.txtLista);
                tvLista.setTypeface(((MainActivity) getActivity()).mAwesomeFace);
                tvLista.setText(getResources().getString(R.string.fa_list));

                tvLista.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        /**
                         * mappa o lista?
                         */
                        mIsMappaVisible = false;
                        SetupScreen();
                    }
                });

                Button tvMappa = (Button) rootView.findViewById(R.id.txtMappa);
                tvMappa.setTypeface(((MainActivity) getActivity()).mAwesomeFace);
                tvMappa.setText(getResources().getString(R.string.fa_map_marker));

                tvMappa.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        mIsMappaVisible = true;
                        SetupScreen();
                    }
                });

                // Toggles the collapsed state; the icon reads chevron-down while collapsed and
                // chevron-up otherwise.
                final Button tvUP = (Button) rootView.findViewById(R.id.txtUp);
                tvUP.setTypeface(((MainActivity) getActivity()).mAwesomeFace);
                tvUP.setText(getResources().getString(R.string.fa_chevron_up));

                tvUP.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (mIsListaZoommata) {

                            tvUP.setText(getResources().getString(R.string.fa_chevron_up));
                            mIsListaZoommata = false;

                        } else {

                            tvUP.setText(getResources().getString(R.string.fa_chevron_down));
                            mIsListaZoommata = true;
                        }

                        SetupScreen();
                    }
                });

                acNomeLuogo = (EditText) rootView.findViewById(R.id.txt_amici_cerca);

                /**
                 * Instantiating the adapter
                 */
                mUtentiAdapter = new UtenteSearchableAdapter(getActivity(), getActivity(), 1, (IUtentiListener) io);
                mlvAmici.setAdapter(mUtentiAdapter);

                // Row click on the friends list, ignoring positions at or past the adapter's
                // count: a txtBuilding view opens the friendship screen, any other view toggles
                // follow.
                mlvAmici.setOnItemClickListener(new
                        ListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

                        int idview = view.getId();

                        if (position < mUtentiAdapter.getCount()) {

                            utenti utty = (utenti) mUtentiAdapter.getItem(position);
                            String idu = String.format("%d", utty.getId_utente());

                            if (idview == R.id.txtBuilding) {

                                /** the equivalent of click on the BUILDING ICON */
                                Intent inty = new Intent(getActivity(), EditFriendshipActivity.class);
                                inty.putExtra("id_utente_cliccato", idu);
                                getActivity().startActivity(inty);
                                getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                            } else {

                                // isFollowed holds "0" or "1" as text: "0" sends a follow request,
                                // any other value an unfollow, and the flag is flipped at once
                                // without waiting for the request's outcome.
                                if (utty.getIsFollowed().equals("0")) {
                                    new AT_FollowUser(((MainActivity) caller)).execute(idu);
                                    utty.setIsFollowed("1");
                                } else {
                                    new AT_UnfollowUser(((MainActivity) caller), (IUtentiListener) io).execute(idu);
                                    utty.setIsFollowed("0");
                                }
                            }

                            // Redraws the list so the flipped flag shows; it also runs after the
                            // building click.
                            mUtentiAdapter.notifyDataSetChanged();
                        }
                    }
                });

                /**
                 * popolazione luoghi
                 * */
                mLuoghiAdapter =
                        new LuogoSearchableAdapter(getActivity(), getActivity(),
                                getTypographicFont(), getGraphicFont(), io, false);
                mlvLuoghi.setAdapter(mLuoghiAdapter);
                // Starts loading the user's places, giving the task the places adapter plus the
                // language, email, token and user id from the preference store.
                new AT_GetLuoghi(io, null).execute(mLuoghiAdapter,
                        getPreferenceStore().getLang(),
                        getPreferenceStore().getEmail(),
                        getPreferenceStore().getToken(),
                        getPreferenceStore().getIDUtente());

                acNomeLuogo.setTypeface(getTypographicFont());
                // Tapping the place field hides the keyboard, then shows the place list in place
                // of the header, map and friends list.
                acNomeLuogo.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        UIHelper.hideSoftKeyboard(me);

                        mlloHeader.setVisibility(View.GONE);
                        mIsListaLuoghiVisibile = true;

                        mfrMappa.setVisibility(View.GONE);
                        mlvAmici.setVisibility(View.GONE);
                        mloListaLuoghi.setVisibility(View.VISIBLE);
                        mlvLuoghi.setVisibility(View.VISIBLE);
                    }
                });

                mTxtSearch.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Both a chosen place and non-empty metres text are required; without them
                        // a toast asks the user to fill them in.
                        mMetri = mTxtMetri.getText().toString();
                        if (mIDLuogoSelezionato != null && !mIDLuogoSelezionato.equals("") &&
                                mMetri != null && !mMetri.equals("")) {

                            UIHelper.hideSoftKeyboard(me);
                            // Sends the friends adapter, the place id and the metres text, with
                            // this fragment as the IUtentiListener.
                            new AT_UtentiAttornoMieiLuoghi(me, (IUtentiListener) me).execute(
                                    mUtentiAdapter, mIDLuogoSelezionato, mMetri);

                            // SetupScreen restores the normal layout right after the request
                            // starts, without waiting for results.
                            SetupScreen();
                        } else {

                            new CustomDialog(((MainActivity) getActivity()).mQuanticoFace,
                                    ((MainActivity) getActivity()).getResources().getString(R.string.
                                            err_msg_attorno_luoghi_fill)).ShowToast(R.drawable.ic_eclamation,
                                    ((MainActivity) getActivity()).getContext(), 3);
                        }
                    }
                });

                (minflater).inflate(R.layout.fragment_delayed_mappa, mfrMappa);

                // The MapFragment is looked up through the fragment's own manager below Lollipop
                // and through the child manager from Lollipop on; getMap returns the map without
                // any callback.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                    mMappaLuoghi = ((MapFragment) getFragmentManager()
                            .findFragmentById(R.id.mappa_luoghi)).getMap(); // getMap is deprecated
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    mMappaLuoghi = ((MapFragment) getChildFragmentManager()
                            .findFragmentById(R.id.mappa_luoghi)).getMap();
                }

                // Ends the wait that started in onCreateView.
                if (mprogressDialog != null) {

                    mprogressDialog.dismiss();
                }
            }
        }
    };

}
