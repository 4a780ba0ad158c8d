/*
 * Runs a single screen that switches between a login form and a registration form, and can also
 * edit an existing profile when mIsUpdate is set. onCreateView inflates the layout and wires the
 * two toggle buttons and the links. It then forces login mode and calls ImpostaPulsante,
 * ModificaLayout and CaricaInput. CaricaInput rebuilds the input rows and reassigns the
 * edit_part_* fields on every call. The confirm button validates and starts a login, registration
 * or profile-update task with this fragment. CustomDialog results come back through
 * CustomDialogClosed, where the dialog tag picks the result the host activity finishes with.
 * Country, region and city pickers chain their lookups, and caller must be set by onAttach before
 * any view code runs.
 */
package it.belnovia.applications.sosalarmhouse;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import it.belnovia.applications.sosalarmhouse.adapters.CittaSearchableAdapter;
import it.belnovia.applications.sosalarmhouse.adapters.NazioniSearchableAdapter;
import it.belnovia.applications.sosalarmhouse.adapters.RegioniSearchableAdapter;
import it.belnovia.common.IAsyncMessages;
import it.belnovia.common.IGenericActivity;
import it.belnovia.common.communications.AT_GetCitta;
import it.belnovia.common.communications.AT_GetNazioni;
import it.belnovia.common.communications.AT_GetRegioni;
import it.belnovia.common.communications.AT_ImageLoader;
import it.belnovia.common.communications.AT_Login;
import it.belnovia.common.communications.AT_ModUtente;
import it.belnovia.common.communications.AT_Registrazione;
import it.belnovia.common.datamodel.Citta;
import it.belnovia.common.datamodel.Nazione;
import it.belnovia.common.datamodel.Regione;
import it.belnovia.common.utils.NetUtils;
import it.belnovia.common.utils.PreferenceStore;
import it.belnovia.common.utils.helper;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements the dialog, generic-activity and async-message callbacks, so the communication tasks
 * and CustomDialog can call back into this fragment. Its state lives in the mode flags mIsAccedi
 * and mIsUpdate, plus the widget fields that CaricaInput rebuilds.
 */
public class RegistraAccediFragment extends Fragment implements
        ICustomDialogListener, IGenericActivity, IAsyncMessages {

  /**
   * Host activity, cast in onAttach. Attaching to an activity that is not a TopLevelActivity
   * throws ClassCastException there. Every header change in this class goes through it.
   */
  private TopLevelActivity caller;

  /**
   * Bundle key under which newInstance stores the section number.
   */
  private static final String ARG_SECTION_NUMBER = "2";

  public static final Pattern VALID_EMAIL_ADDRESS_REGEX = Pattern.compile(
          "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);

  public Bitmap bitmap;
  public TextView label_testo_foto;
  public EditText edit_part_email;
  public EditText edit_part_nome;
  public EditText edit_part_cognome;
  public AutoCompleteTextView edit_part_sesso;
  public AutoCompleteTextView edit_part_nazione;
  public AutoCompleteTextView edit_part_regione;
  public AutoCompleteTextView edit_part_citta;
  public EditText edit_part_indirizzo;
  public EditText edit_part_password;
  public EditText edit_part_riscrivi_password;
  public TextView label_part_password;
  public CheckBox edit_part_ricordami;
  public TextView label_part_ricordami;
  public EditText edit_part_nickname;
  /**
   * IDs of the chosen country, region and city. They stay null until an item is picked in the
   * matching dropdown or, in update mode, are copied from the preference store.
   */
  public String mNazioneId = null;
  public String mCittaId = null;
  public String mRegioneId = null;
  /**
   * Loaded in onCreateView and applied to nearly every label and input; null before that.
   */
  public Typeface mQuanticoFace;
  /**
   * Created in onCreateView, or lazily by getPreferenceStore; read by ModificaLayout, CaricaInput
   * and CustomDialogClosed.
   */
  public PreferenceStore fragmen_preference_store;

  /**
   * One shared listener instance passed to every AT_ImageLoader call in this class.
   */
  ImageLoadingListener animateFirstListener = AT_ImageLoader.AnimateFirstDisplayListener.getInstance();
  private ImageView imgUtente;

  View mRootView = null;
  /**
   * Set when the back key is handled and cleared at the start of CustomDialogClosed. While set,
   * further back-key events open no dialog.
   */
  private Boolean StiamoGiaCatturandoEscape = false;

  /**
   * Builds the fragment with mIsAccedi false, but onCreateView later forces login mode, so the
   * screen still opens on login.
   */
  public static RegistraAccediFragment newInstance(int sectionNumber) {
    RegistraAccediFragment fragment = new RegistraAccediFragment(false);
    Bundle args = new Bundle();
    args.putInt(ARG_SECTION_NUMBER, sectionNumber);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Lets the anonymous listeners pass the fragment itself to tasks and dialogs, where this would
   * name the listener.
   */
  final RegistraAccediFragment me = this;
  public Button mBtnConferma = null;
  private ToggleButton mBtnAccedi = null;
  private ToggleButton mBtnRegistra = null;
  private TableRow mTrFoto = null;
  private TableRow mTrLista = null;
  private FrameLayout mLista = null;
  private TextView mTxtAggiungiImmagine = null;
  private TextView mTxtLeggi1 = null;
  private TextView mTxtLeggi2 = null;
  private TextView mTxtLostPassword = null;
  public TextView mBarraDiTesto = null;
  private LinearLayout mButtonBar = null;
  private CheckBox mChkPrivacy = null;
  private CheckBox mChkTerms = null;
  /**
   * True for the login form, false for the registration form. It chooses the button label, the
   * branch taken on confirm and the rows CaricaInput adds.
   */
  private boolean mIsAccedi = false;
  /**
   * Profile-update mode. When true it takes priority over mIsAccedi for the button label and
   * validation.
   */
  private Boolean mIsUpdate = false;
  /**
   * Recorded by setImageChanged together with mBit and image_file_name.
   */
  private Boolean mImageChanged = false;
  public android.graphics.Bitmap mBit;
  Typeface mAwesomeFace;
  /**
   * Name of the last picked image as passed to setImageChanged; empty until then.
   */
  public String image_file_name = "";
  public String lang = "IT";
  /**
   * Adapters and backing lists handed to the lookup tasks. The lists are created once and reused
   * across every CaricaInput call, while the adapters are replaced on each call.
   */
  public NazioniSearchableAdapter mNazioniAdapter = null;
  public RegioniSearchableAdapter mRegioniAdapter = null;
  public CittaSearchableAdapter mCittaAdapter = null;
  private ArrayList<Nazione> mNazioniCorrenti = new ArrayList<Nazione>();
  private ArrayList<Regione> mRegioniCorrenti = new ArrayList<Regione>();
  private ArrayList<Citta> mCittaCorrenti = new ArrayList<Citta>();

  /**
   * No-argument constructor, which the framework needs to recreate the fragment; it starts in
   * registration mode.
   */
  public RegistraAccediFragment() {
    mIsAccedi = false;
  }

  ;

  /**
   * Sets the initial mode directly; onCreateView overrides it with login mode.
   */
  public RegistraAccediFragment(boolean p_isaccedi) {
    mIsAccedi = p_isaccedi;
  }

  ;
  public boolean getIsAccedi() {
    return mIsAccedi;
  }

  ;

  public void setIsAccedi(boolean p_IsAccedi) {
    mIsAccedi = p_IsAccedi;
  }

  ;

  public Boolean getIsUpdate() {
    return mIsUpdate;
  }

  ;

  /**
   * Stores the flag and reloads the avatar. In registration mode outside update it loads
   * avatar_m.png. Otherwise it loads the stored avatar name, or avatar_m.png when that name is
   * null or empty; a stored "u12.png" becomes the base URL plus "/userarea/data/avatars/u12.png".
   * It needs an attached activity and imgUtente, so call it after onCreateView.
   */
  public void setIsUpdate(Boolean p_value) {
    mIsUpdate = p_value;
    PreferenceStore pp = new PreferenceStore(getActivity());
    if (!mIsAccedi && !mIsUpdate) {
      new AT_ImageLoader(getActivity(), helper.SERVICE_BASE_URL + "/userarea/data/avatars/avatar_m.png", imgUtente, animateFirstListener).execute();

    } else {
      if ((pp.getAvatar() == null) || pp.getAvatar().equals(""))
        new AT_ImageLoader(getActivity(), helper.SERVICE_BASE_URL + "/userarea/data/avatars/avatar_m.png", imgUtente, animateFirstListener).execute();
      else
        new AT_ImageLoader(getActivity(), helper.SERVICE_BASE_URL + "/userarea/data/avatars/" + pp.getAvatar(), imgUtente, animateFirstListener).execute();
    }
  }

  ;

  /**
   * Shows the new bitmap at once and keeps it with its file name. imgUtente must already exist, so
   * call this only after onCreateView.
   */
  public void setImageChanged(boolean p_ischanged, Bitmap p_bit, String p_filename) {
    mImageChanged = p_ischanged;
    mBit = p_bit;
    imgUtente.setImageBitmap(p_bit);
    image_file_name = p_filename;
  }

  /**
   * Sets the same flag as setIsAccedi. Neither setter refreshes the screen, so the listeners
   * follow them with ModificaLayout and CaricaInput.
   */
  public void SetIsAccedi(boolean p_accedi) {
    mIsAccedi = p_accedi;
  }

  /**
   * validate below trims the input and calls find. Because the pattern is anchored with ^ and $,
   * find succeeds only when the whole trimmed string matches. A null argument throws
   * NullPointerException at trim.
   */
  ;

  /**
   * Validate an e-mail address with regular expression
   *
   * @return true if the address is valid, false otherwise
   */
  public static boolean validate(final String emailStr) {

    /*
     * Match the given string with the pattern
     */
    Matcher matcher = VALID_EMAIL_ADDRESS_REGEX.matcher(emailStr.trim());

    /*
     * Check whether match is found
     */
    return matcher.find();
  }

  /**
   * Starts the picker through the host activity with request code 127. The picked image therefore
   * arrives in the activity's onActivityResult, not in this fragment's.
   */
  public void selectImageFromGallery() {
    Intent intent = new Intent();
    // Show only images, no videos or anything else
    intent.setType("image/*");
    intent.setAction(Intent.ACTION_GET_CONTENT);
    // Always show the chooser (if there are multiple options available)
    getActivity().startActivityForResult(Intent.createChooser(intent, "Select Picture"), 127);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_registra_accedi, container, false);
    mRootView = rootView;
    // Both fonts are read from assets on every view creation; if an asset is missing,
    // createFromAsset throws.
    mQuanticoFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Quantico-Regular.otf");
    mAwesomeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/fontawesome-webfont.ttf");
    label_testo_foto = (TextView) rootView.findViewById(R.id.testo_foto);
    // The photo caption and the photo itself both open the image picker.
    label_testo_foto.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        selectImageFromGallery();
      }
    });

    imgUtente = (ImageView) rootView.findViewById(R.id.immagine_utente);
    imgUtente.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        selectImageFromGallery();
      }
    });

    mButtonBar = (LinearLayout) rootView.findViewById(R.id.buttonbar);
    mBarraDiTesto = (TextView) rootView.findViewById(R.id.barra_di_testo);
    mBarraDiTesto.setTypeface(mQuanticoFace);
    // The text bar starts hidden with placeholder text; CaricaInput in update mode also keeps it
    // hidden.
    mBarraDiTesto.setVisibility(View.GONE);
    mBarraDiTesto.setText("benvenuto");
    fragmen_preference_store = new PreferenceStore(getActivity());
    mTrFoto = (TableRow) rootView.findViewById(R.id.row_foto);
    mTrLista = (TableRow) rootView.findViewById(R.id.row_lista);
    mLista = (FrameLayout) rootView.findViewById(R.id.lv_registraccedi);
    // Same view id as label_testo_foto, so both fields refer to the same TextView.
    mTxtAggiungiImmagine = (TextView) rootView.findViewById(R.id.testo_foto);
    mTxtLeggi1 = (TextView) rootView.findViewById(R.id.lbl_leggi_1);
    mTxtLeggi1.setTypeface(mQuanticoFace);
    mTxtLeggi1.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        // Opens the terms reader with id_argomento "1" as a string; the second link below passes
        // "2". Returning false leaves the touch event to the view's own handling.
        Intent inty = new Intent(getActivity(), ReadTermsActivity.class);
        inty.putExtra("id_argomento", String.format("%d", 1));
        getActivity().startActivity(inty);
        getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
        return false;
      }
    });

    mTxtLeggi2 = (TextView) rootView.findViewById(R.id.lbl_leggi_2);
    mTxtLeggi2.setTypeface(mQuanticoFace);
    mTxtLeggi2.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        Intent inty = new Intent(getActivity(), ReadTermsActivity.class);
        inty.putExtra("id_argomento", String.format("%d", 2));
        getActivity().startActivity(inty);
        getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
        return false;
      }
    });
    mTxtAggiungiImmagine.setTypeface(mQuanticoFace);
    mTxtLostPassword = (TextView) rootView.findViewById(R.id.txt_lost_password);
    mTxtLostPassword.setTypeface(mQuanticoFace);
    mTxtLostPassword.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Hands password recovery back to whoever started the host activity, by finishing with
        // that result code.
        getActivity().setResult(helper.GOTO_RECUPERA_PASSWORD);
        getActivity().finish();
      }
    });
    mChkPrivacy = (CheckBox) rootView.findViewById(R.id.chk_Privacy);
    mChkPrivacy.setTypeface(mQuanticoFace);
    mChkTerms = (CheckBox) rootView.findViewById(R.id.chk_Termini);
    mChkTerms.setTypeface(mQuanticoFace);
    mBtnAccedi = (ToggleButton) rootView.findViewById(R.id.btnAccedi);

    mBtnAccedi.setTypeface(mQuanticoFace);

    // Starts with Accedi checked, to match the login mode forced further down.
    mBtnAccedi.setChecked(true);

    mBtnAccedi.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {

        // The toggle flips before onClick runs, so a click on the already checked Accedi leaves it
        // unchecked; it is re-checked here and nothing else happens. The else branch is reached
        // only when Accedi was off, so on is always true there, and both ModificaLayout calls
        // apply the login layout.
        if (mBtnAccedi.isChecked() == false) {
          mBtnAccedi.setChecked(true);

        } else {
          boolean on = ((ToggleButton) view).isChecked();
          setIsAccedi(on);
          if (on) {
            mBtnRegistra.setChecked(false);
          } else {
            mBtnRegistra.setChecked(true);
          }

          ModificaLayout(on);
          ModificaLayout(true);
          CaricaInput(true, false, null);

        }
      }
    });
    mBtnRegistra = (ToggleButton) rootView.findViewById(R.id.btnRegistra);
    mBtnRegistra.setTypeface(mQuanticoFace);
    mBtnRegistra.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        // Unlike Accedi, this acts as a real toggle. Turning it on switches to registration, and
        // turning it off goes back to login. ImpostaPulsante refreshes the button label for the
        // new mode before the layout and the rows are rebuilt.
        boolean on = ((ToggleButton) view).isChecked();
        if (on) {
          mBtnRegistra.setChecked(true);
        }
        setIsAccedi(!on);
        if (on) {
          mBtnAccedi.setChecked(false);
        } else {
          mBtnAccedi.setChecked(true);
        }
        ModificaLayout(on ? false : true);
        ImpostaPulsante(null);
        ModificaLayout(mIsAccedi);
        CaricaInput(mIsAccedi, false, null);
      }
    });

    // pp is captured by the key listener below, which reads the registration state when the back
    // key is pressed.
    PreferenceStore pp = new PreferenceStore(getActivity());
    // Forces login mode whatever the constructor set.
    mIsAccedi = true;
    // The stored avatar is fetched only when a non-empty name exists; otherwise imgUtente keeps
    // its layout image.
    if ((mIsAccedi || mIsUpdate) && (pp.getAvatar() != null && !pp.getAvatar().equals("")))
      new AT_ImageLoader(getActivity(), helper.SERVICE_BASE_URL + "/userarea/data/avatars/" + pp.getAvatar(), imgUtente, animateFirstListener).execute();
    // rootView is passed explicitly here. ImpostaPulsante and CaricaInput fall back to mRootView
    // when given null, which is how the listeners reach the same view tree later.
    ImpostaPulsante(rootView);
    ModificaLayout(mIsAccedi);
    CaricaInput(mIsAccedi, false, rootView);
    // Lets the root view take focus in touch mode so its key listener can receive the back key.
    rootView.setFocusableInTouchMode(true);
    rootView.setOnKeyListener(new View.OnKeyListener() {
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        // A user who is not registered is warned before leaving. A registered user outside update
        // mode is asked to confirm the exit. In update mode no dialog opens, but the flag is still
        // set. Both dialogs use an empty tag, which CustomDialogClosed takes, when confirmed, as
        // leaving the app.
        if (StiamoGiaCatturandoEscape == false && keyCode == android.view.KeyEvent.KEYCODE_BACK) {
          if (!pp.isRegistrato()) {
            CustomDialog cd = new CustomDialog(mQuanticoFace, getResources().getString(R.string.err_msg_not_yet_registered));
            cd.ShowYesNo(getActivity(), me, "");
          } else {
            if (!mIsUpdate) {
              CustomDialog cd = new CustomDialog(mQuanticoFace, getResources().getString(R.string.err_msg_confermi_uscita));
              cd.ShowYesNo(getActivity(), me, "");
            }
          }

          // The listener does not check the key action, so one press delivers both a down and an
          // up event. The flag keeps that pair from opening two dialogs.
          StiamoGiaCatturandoEscape = true;
        }
        // Returning false leaves the key unconsumed, so the activity's own back handling still
        // runs.
        return false;
      }
    });

    // caller was set in onAttach, which the framework calls before onCreateView.
    caller.setHeaderVisibility(true);
    caller.setHeaderText(getString(R.string.label_identify));

    return rootView;
  }

  public void ImpostaPulsante(View rootView) {
    // A null rootView falls back to mRootView, so this works both during onCreateView and later
    // from listeners.
    mBtnConferma = (Button) (rootView == null ? mRootView : rootView).findViewById(R.id.btn_procedi);
    mBtnConferma.setTypeface(mQuanticoFace);
    // Label priority: update first, then login, then registration.
    if (mIsUpdate) {
      mBtnConferma.setText(getString(R.string.label_modifica));
    } else if (mIsAccedi) {
      mBtnConferma.setText(getString(R.string.label_entra));
    } else {
      mBtnConferma.setText(getString(R.string.label_procedi));
    }

    // Each call replaces the click listener. The listener reads mIsUpdate and mIsAccedi when
    // clicked, so the branch it takes follows the flags at that moment.
    mBtnConferma.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {

        // With no network, only a toast with err_msg_no_network is shown and no validation or task
        // runs.
        if (NetUtils.isNetworkAvailable(getActivity())) {
          if (mIsUpdate) {
            ArrayList<String> controllo = ValiDaSchermataPerUpdate();
            if (controllo.size() == 0) {
              // An empty error list means the form passed. The task receives this fragment and
              // reports back through its callback interfaces.
              AT_ModUtente update = new AT_ModUtente(me);
              update.execute();

            } else {
              CustomDialog cd = new CustomDialog(mQuanticoFace, controllo);
              // The SHOW_ERROR tag matches no branch of CustomDialogClosed, so closing the list
              // only clears the escape flag. A negative close also unchecks remember-me.
              cd.showErrorsList(getActivity(), me, "", "SHOW_ERROR");
            }
          } else {
            if (mIsAccedi) {
              ArrayList<String> controllo = ValiDaLogin();
              if (controllo.size() == 0) {
                AT_Login login = new AT_Login(me);
                // Sends the language code "it", then the email and password exactly as typed,
                // untrimmed.
                login.execute("it", edit_part_email.getText().toString(), edit_part_password.getText().toString());
              } else {
                CustomDialog cd = new CustomDialog(mQuanticoFace, controllo);
                cd.showOKOnly(R.drawable.ic_eclamation, getActivity(), me, "", "ACTION_LOGIN");
              }
            } else {
              ArrayList<String> controllo = ValiDaSchermata();
              if (controllo.size() == 0) {
                AT_Registrazione regis = new AT_Registrazione(me);
                regis.execute();
              } else {
                CustomDialog cd = new CustomDialog(mQuanticoFace, controllo);
                cd.showErrorsList(getActivity(), me, "", "SHOW_ERROR");
              }
            }
          }
        } else {
          CustomDialog cd = new CustomDialog(mQuanticoFace, getString(R.string.err_msg_no_network));
          cd.ShowToast(0, getActivity(), 3);

        }
      }

    });
  }

  public void hideSoftKeyboard() {
    // Uses the window token of the focused view; with nothing focused, or no input service, the
    // keyboard is left as it is.
    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
    if (inputMethodManager != null) {
      View v = getActivity().getCurrentFocus();
      if (v != null) {
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
      }
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // caller still holds the activity here, so the header can be hidden as the fragment leaves.
    caller.setHeaderVisibility(false);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Uses the Activity overload of onAttach; the cast fixes the type of host this fragment can
    // live in.
    caller = ((TopLevelActivity) activity);
  }

  /**
   * Switches the rows and layout to registration and syncs Accedi with the clicked toggle. It
   * leaves mIsAccedi and the button label unchanged.
   */
  public void onRegistraClicked(View view) {
    boolean on = ((ToggleButton) view).isChecked();
    if (on) {
      mBtnAccedi.setChecked(false);
    } else {
      mBtnAccedi.setChecked(true);
    }

    ModificaLayout(false);
    CaricaInput(false, false, null);
  }

  public void ModificaLayout(boolean p_isAccedi) {
    // Both branches below replace this header text with label_identify, so title_mod_profilo is
    // shown only until then.
    caller.setHeaderVisibility(true);
    caller.setHeaderText(getResources().getString(R.string.title_mod_profilo));
    ViewGroup.LayoutParams layoutParams = mLista.getLayoutParams();
    if (p_isAccedi) {
      caller.setHeaderVisibility(true);
      caller.setHeaderText(getString(R.string.label_identify));
      mTrFoto.setVisibility(View.GONE);
      // Login shows a short list area, taken from a dimension resource.
      layoutParams.height = (int) getResources().getDimension(R.dimen.general_list_view_height_small);
      mChkPrivacy.setVisibility(View.GONE);
      mChkTerms.setVisibility(View.GONE);
      mTxtLostPassword.setVisibility(View.VISIBLE);
      mBtnAccedi.setChecked(true);
      mBtnRegistra.setChecked(false);
      mTxtLeggi1.setVisibility(View.GONE);
      mTxtLeggi2.setVisibility(View.GONE);

    } else {
      caller.setHeaderVisibility(true);
      caller.setHeaderText(getString(R.string.label_identify));
      mTrFoto.setVisibility(View.VISIBLE);
      mChkPrivacy.setVisibility(View.VISIBLE);
      mChkTerms.setVisibility(View.VISIBLE);

      // Registration sizes the list area from the display height in pixels, defaulting to 800. A
      // height of 1920 gives 720, 1280 gives 520, 800 gives 370, and 700 keeps 800.
      layoutParams.height = 800;
      Display display = getActivity().getWindowManager().getDefaultDisplay();
      Point size = new Point();
      display.getSize(size);
      if (size.y >= 1960) layoutParams.height = 1020;
      else {
        if (size.y >= 1700) layoutParams.height = 720;
        else {
          if (size.y >= 1100) layoutParams.height = 520;
          else {
            if (size.y > 750) layoutParams.height = 370;
          }
        }
      }
      mTxtLostPassword.setVisibility(View.GONE);
      mBtnAccedi.setChecked(false);
      mBtnRegistra.setChecked(true);
      mTxtLeggi1.setVisibility(View.VISIBLE);
      mTxtLeggi2.setVisibility(View.VISIBLE);
      mBtnRegistra.setChecked(true);
    }
    // Update mode reads edit_part_* widgets, which exist only after CaricaInput has run. Because
    // onCreateView calls ModificaLayout before CaricaInput, update mode has to be switched on
    // after the view exists. The stored email is shown but locked against editing.
    if (mIsUpdate) {
      caller.setHeaderVisibility(true);
      mButtonBar.setVisibility(View.GONE);
      label_testo_foto.setText(getString(R.string.label_modifica_immagine));
      edit_part_ricordami.setVisibility(View.GONE);
      label_part_ricordami.setVisibility(View.GONE);
      edit_part_password.setVisibility(View.GONE);
      label_part_password.setVisibility(View.GONE);
      edit_part_email.setText(fragmen_preference_store.getEmail());
      edit_part_email.setEnabled(false);

      edit_part_sesso.setText(fragmen_preference_store.getSesso());
      edit_part_nazione.setText(fragmen_preference_store.GetCountryName());
      edit_part_regione.setText(fragmen_preference_store.GetStateName());
      edit_part_citta.setText(fragmen_preference_store.GetCityName());

      edit_part_indirizzo.setText(fragmen_preference_store.getIndirizzo());
      mTxtLeggi1.setVisibility(View.GONE);
      mTxtLeggi2.setVisibility(View.GONE);

      ViewGroup.LayoutParams lp = mLista.getLayoutParams();
      mLista.setLayoutParams(lp);
    }

    // The height chosen above takes effect only when the params are set and a new layout pass is
    // requested.
    mLista.setLayoutParams(layoutParams);
    mLista.requestLayout();


  }

  /**
   * Clears the container and rebuilds every row on each call, reassigning the edit_part_* fields.
   * Text typed before a mode switch is lost, and the old widgets are dropped. Login adds email,
   * password and remember-me. Registration adds name, surname, email, sex, password and repeat
   * password. Nickname, country, region, city and address are built but never added, so they exist
   * only as fields. Each call also starts a new country fetch.
   */
  public void CaricaInput(boolean p_isaccedi, boolean p_isupdate, View p_RootView) {
    LinearLayout linear = (LinearLayout) (p_RootView == null ? mRootView : p_RootView).findViewById(R.id.llo_registra_accedi);
    linear.removeAllViews();

    {
      View container_view = LayoutInflater.from(getActivity()).inflate(R.layout.input_edit_text_registra, null);
      // Each row is inflated from a template with no parent, then detached from its wrapper,
      // because a view that already has a parent cannot be added to linear.
      LinearLayout edit_bar = (LinearLayout) container_view.findViewById(R.id.outer_edit_bar);

      /*
      Customize layout
       */
      TextView label_part = (TextView) edit_bar.findViewById(R.id.lbl_label);
      label_part.setText(getResources().getString(R.string.registrati_nickname));
      label_part.setTypeface(mQuanticoFace);
      edit_part_nickname = (EditText) edit_bar.findViewById(R.id.txt_testo);
      edit_part_nickname.setTypeface(mQuanticoFace);
      ((ViewGroup) container_view).removeView(edit_bar);
      // The nickname widget stays hidden and off screen, but the field exists so validation and
      // update mode can read and fill it.
      edit_part_nickname.setVisibility(View.GONE);
    }
    {
      View container_view = LayoutInflater.from(getActivity()).inflate(R.layout.input_edit_text_registra, null);
      LinearLayout edit_bar = (LinearLayout) container_view.findViewById(R.id.outer_edit_bar);

      /*
      Customize layout
       */
      TextView label_part = (TextView) edit_bar.findViewById(R.id.lbl_label);
      label_part.setText(getResources().getString(R.string.registrati_nome));
      label_part.setTypeface(mQuanticoFace);
      edit_part_nome = (EditText) edit_bar.findViewById(R.id.txt_testo);
      edit_part_nome.setTypeface(mQuanticoFace);
      ((ViewGroup) container_view).removeView(edit_bar);
      // Name is added only for registration; its visibility mirrors that choice.
      if (!p_isaccedi) linear.addView(edit_bar);
      edit_part_nome.setVisibility(p_isaccedi ? View.GONE : View.VISIBLE);
    }
    {
      View container_view = LayoutInflater.from(getActivity()).inflate(R.layout.input_edit_text_registra, null);
      LinearLayout edit_bar = (LinearLayout) container_view.findViewById(R.id.outer_edit_bar);

      /*
      Customize layout
       */
      TextView label_part = (TextView) edit_bar.findViewById(R.id.lbl_label);
      label_part.setText(getResources().getString(R.string.registrati_cognome));
      label_part.setTypeface(mQuanticoFace);
      edit_part_cognome = (EditText) edit_bar.findViewById(R.id.txt_testo);
      edit_part_cognome.setTypeface(mQuanticoFace);
      ((ViewGroup) container_view).removeView(edit_bar);
      if (!p_isaccedi) linear.addView(edit_bar);
      edit_part_cognome.setVisibility(p_isaccedi ? View.GONE : View.VISIBLE);
    }

    // Keeps the soft keyboard hidden when the window gets focus, so rebuilding the rows does not
    // pop it up.
    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    {
      View container_view = LayoutInflater.from(getActivity()).inflate(R.layout.input_edit_text_registra, null);
      LinearLayout edit_bar = (LinearLayout) container_view.findViewById(R.id.outer_edit_bar);

      /*
      Customize layout
       */
      TextView label_part = (TextView) edit_bar.findViewById(R.id.lbl_label);
      label_part.setText(getResources().getString(R.string.registrati_email));
      label_part.setTypeface(mQuanticoFace);
      edit_part_email = (EditText) edit_bar.findViewById(R.id.txt_testo);
      edit_part_email.setTypeface(mQuanticoFace);
      ((ViewGroup) container_view).removeView(edit_bar);
      // Email is added in every mode.
      linear.addView(edit_bar);

    }

    {

      View container_view = LayoutInflater.from(getActivity()).inflate(R.layout.input_autocomplete_registra, null);
      LinearLayout edit_bar = (LinearLayout) container_view.findViewById(R.id.outer_edit_bar);


      /*
      Customize layout
       */
      TextView label_part = (TextView) edit_bar.findViewById(R.id.lbl_label);
      label_part.setText(getResources().getString(R.string.registrati_Sesso));
      label_part.setTypeface(mQuanticoFace);
      edit_part_sesso = (AutoCompleteTextView) edit_bar.findViewById(R.id.txt_autocompl);
      edit_part_sesso.setTypeface(mQuanticoFace);
      ((ViewGroup) container_view).removeView(edit_bar);
      if (!p_isaccedi) linear.addView(edit_bar);
      edit_part_sesso.setVisibility(p_isaccedi ? View.GONE : View.VISIBLE);
      // Suggestions start after one character, and touching the field opens the full list anyway.
      edit_part_sesso.setThreshold(1);

      //! crea la lista dei sessi e la carica
      final ArrayAdapter<String> sesso = new ArrayAdapter<String>(getActivity(), R.layout.only_text);

      // The chosen string becomes the field text. Validation checks only that the field is
      // non-empty, so free typing also passes.
      sesso.add("Maschio");
      sesso.add("Femmina");

      edit_part_sesso.setAdapter(sesso);
      edit_part_sesso.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          edit_part_sesso.showDropDown();
          return false;
        }
      });
      edit_part_sesso.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapter, View arg1, int pos,
                                long id) {
          // The dropdown itself writes the picked text into the field, so the item click only
          // hides the keyboard.
          hideSoftKeyboard();
          try {
            String val = sesso.getItem(pos);

          } catch (Exception ex) {
            Log.w("", ex.getMessage());
          }

        }
      });

    }

    {
      View container_view = LayoutInflater.from(getActivity()).inflate(R.layout.input_edit_text_registra, null);
      LinearLayout edit_bar = (LinearLayout) container_view.findViewById(R.id.outer_edit_bar);

      /*
      Customize layout
       */
      label_part_password = (TextView) edit_bar.findViewById(R.id.lbl_label);
      label_part_password.setText(getResources().getString(R.string.registrati_password));
      label_part_password.setTypeface(mQuanticoFace);
      edit_part_password = (EditText) edit_bar.findViewById(R.id.txt_testo);
      edit_part_password.setTypeface(mQuanticoFace);
      // Password input type masks the typed characters; the repeat field below does the same.
      edit_part_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
      ((ViewGroup) container_view).removeView(edit_bar);
      linear.addView(edit_bar);
    }

    {
      View container_view = LayoutInflater.from(getActivity()).inflate(R.layout.input_edit_text_registra, null);
      LinearLayout edit_bar = (LinearLayout) container_view.findViewById(R.id.outer_edit_bar);

      /*
      Customize layout
       */
      TextView label_part = (TextView) edit_bar.findViewById(R.id.lbl_label);
      label_part.setText(getResources().getString(R.string.registrati_riscrivi_password));
      label_part.setTypeface(mQuanticoFace);
      edit_part_riscrivi_password = (EditText) edit_bar.findViewById(R.id.txt_testo);
      edit_part_riscrivi_password.setTypeface(mQuanticoFace);
      edit_part_riscrivi_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
      ((ViewGroup) container_view).removeView(edit_bar);
      if (!p_isaccedi) linear.addView(edit_bar);
      edit_part_riscrivi_password.setVisibility(p_isaccedi ? View.GONE : View.VISIBLE);
    }
    {
      View container_view = LayoutInflater.from(getActivity()).inflate(R.layout.input_autocomplete_registra, null);
      LinearLayout edit_bar = (LinearLayout) container_view.findViewById(R.id.outer_edit_bar);

      /*
      Customize layout
       */
      TextView label_part = (TextView) edit_bar.findViewById(R.id.lbl_label);
      label_part.setText(getResources().getString(R.string.registrati_nazione));
      label_part.setTypeface(mQuanticoFace);
      edit_part_nazione = (AutoCompleteTextView) edit_bar.findViewById(R.id.txt_autocompl);
      edit_part_nazione.setTypeface(mQuanticoFace);
      // A new adapter is made on each call. AT_GetNazioni fills it and the shared mNazioniCorrenti
      // list in the background.
      mNazioniAdapter = new NazioniSearchableAdapter(getActivity(), getActivity());
      new AT_GetNazioni(this).execute(mNazioniAdapter, mNazioniCorrenti);
      ((ViewGroup) container_view).removeView(edit_bar);
      edit_part_nazione.setVisibility(View.GONE);
      edit_part_nazione.setThreshold(1);
      edit_part_nazione.setAdapter(mNazioniAdapter);
      edit_part_nazione.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> nazi, View arg1, int pos,
                                long id) {
          hideSoftKeyboard();
          try {
            // Picking a country stores its ID, clears the region and city text and lists, and
            // fetches that country's regions; cities stay empty until a region is chosen. The
            // region and city adapters are created later in this same method, so they exist by the
            // time a click arrives.
            Nazione nazi2 = (Nazione) mNazioniAdapter.getItem(pos);
            mNazioneId = nazi2.GetCountryID();

            edit_part_regione.setText("");
            edit_part_citta.setText("");
            mRegioniAdapter.setListaRegioni(new ArrayList<Regione>());
            mCittaAdapter.setListaCitta(new ArrayList<Citta>());
            new AT_GetRegioni(me).execute(mRegioniAdapter, mRegioniCorrenti, nazi2.GetCountryID());

          } catch (Exception ex) {
            Log.w("", ex.getMessage());
          }

        }
      });
      edit_part_nazione.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          edit_part_nazione.showDropDown();
          // Touching shows the whole list and hides the keyboard, so the user picks rather than
          // types.
          hideSoftKeyboard();
          return false;
        }
      });

    }

    {
      View container_view = LayoutInflater.from(getActivity()).inflate(R.layout.input_autocomplete_registra, null);
      LinearLayout edit_bar = (LinearLayout) container_view.findViewById(R.id.outer_edit_bar);

      /*
      Customize layout
       */
      TextView label_part = (TextView) edit_bar.findViewById(R.id.lbl_label);
      label_part.setText(getResources().getString(R.string.registrati_regione));
      label_part.setTypeface(mQuanticoFace);
      edit_part_regione = (AutoCompleteTextView) edit_bar.findViewById(R.id.txt_autocompl);
      edit_part_regione.setTypeface(mQuanticoFace);
      mRegioniAdapter = new RegioniSearchableAdapter(getActivity(), getActivity());
      edit_part_regione.setThreshold(1);
      ((ViewGroup) container_view).removeView(edit_bar);

      edit_part_regione.setVisibility(View.GONE);
      edit_part_regione.setAdapter(mRegioniAdapter);
      edit_part_regione.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> regi, View arg1, int pos,
                                long id) {
          hideSoftKeyboard();
          try {
            // Picking a region stores its ID, empties the city list, fetches that region's cities
            // and clears any city text.
            Regione regi2 = (Regione) mRegioniAdapter.getItem(pos);
            mRegioneId = regi2.GetStateID();
            mCittaAdapter.setListaCitta(new ArrayList<Citta>());
            new AT_GetCitta(me).execute(mCittaAdapter, mCittaCorrenti, regi2.GetStateID());

            edit_part_citta.setText("");
          } catch (Exception ex) {
            Log.w("", ex.getMessage());
          }
        }
      });
      edit_part_regione.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          edit_part_regione.showDropDown();
          return false;
        }
      });

    }
    {
      View container_view = LayoutInflater.from(getActivity()).inflate(R.layout.input_autocomplete_registra, null);
      LinearLayout edit_bar = (LinearLayout) container_view.findViewById(R.id.outer_edit_bar);
      /*
      Customize layout
       */
      TextView label_part = (TextView) edit_bar.findViewById(R.id.lbl_label);
      label_part.setText(getResources().getString(R.string.registrati_citta));
      label_part.setTypeface(mQuanticoFace);
      edit_part_citta = (AutoCompleteTextView) edit_bar.findViewById(R.id.txt_autocompl);
      edit_part_citta.setTypeface(mQuanticoFace);
      mCittaAdapter = new CittaSearchableAdapter(getActivity(), getActivity());
      edit_part_citta.setThreshold(1);
      ((ViewGroup) container_view).removeView(edit_bar);

      edit_part_citta.setVisibility(View.GONE);
      edit_part_citta.setAdapter(mCittaAdapter);
      edit_part_citta.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> citi, View arg1, int pos,
                                long id) {
          hideSoftKeyboard();
          try {
            Citta city = (Citta) mCittaAdapter.getItem(pos);
            // A city pick only records its ID; nothing further is loaded.
            mCittaId = city.GetCityID();

          } catch (Exception ex) {
            Log.w("", ex.getMessage());
          }

        }
      });
      edit_part_citta.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          edit_part_citta.showDropDown();
          return false;
        }
      });

    }

    {
      View container_view = LayoutInflater.from(getActivity()).inflate(R.layout.input_edit_text_registra, null);
      LinearLayout edit_bar = (LinearLayout) container_view.findViewById(R.id.outer_edit_bar);

      /*
      Customize layout
       */
      TextView label_part = (TextView) edit_bar.findViewById(R.id.lbl_label);
      label_part.setText(getResources().getString(R.string.registrati_indirizzo));
      label_part.setTypeface(mQuanticoFace);
      edit_part_indirizzo = (EditText) edit_bar.findViewById(R.id.txt_testo);
      edit_part_indirizzo.setTypeface(mQuanticoFace);
      ((ViewGroup) container_view).removeView(edit_bar);
      // Address is kept off screen; update mode still fills it from preferences.
      edit_part_indirizzo.setVisibility(View.GONE);
    }

    {
      View container_view = LayoutInflater.from(getActivity()).inflate(R.layout.input_check_registra, null);
      LinearLayout edit_bar = (LinearLayout) container_view.findViewById(R.id.outer_edit_bar);

      /*
      Customize layout
       */

      edit_part_ricordami = (CheckBox) edit_bar.findViewById(R.id.chk_value);

      edit_part_ricordami.setTypeface(mQuanticoFace);
      ((ViewGroup) container_view).removeView(edit_bar);
      // Remember-me appears only in login mode. Every change is written to preferences at once,
      // both checking and unchecking.
      if (p_isaccedi) linear.addView(edit_bar);
      edit_part_ricordami.setVisibility(p_isaccedi ? View.VISIBLE : View.GONE);
      edit_part_ricordami.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton chk, boolean arg1) {
          fragmen_preference_store.setIsRicordami(arg1);

        }
      });

      // The label comes from the same row as the checkbox, so ModificaLayout can hide both
      // together.
      label_part_ricordami = (TextView) edit_bar.findViewById(R.id.lbl_label);
      label_part_ricordami.setText(getResources().getString(R.string.registrati_ricordami));
      label_part_ricordami.setTypeface(mQuanticoFace);

    }

    // Fills every field from the preference store, hidden ones included, clears both passwords and
    // locks the email. It restores the stored place IDs and fetches the region and city lists for
    // the stored country and state, so the dropdowns match the restored selection.
    if (p_isupdate) {
      caller.setHeaderText("MODIFICA IL TUO PROFILO");
      mButtonBar.setVisibility(View.GONE);
      mChkPrivacy.setVisibility(View.GONE);
      mChkTerms.setVisibility(View.GONE);
      mBarraDiTesto.setVisibility(View.GONE);

      edit_part_password.setText("");
      edit_part_riscrivi_password.setText("");
      edit_part_email.setText(fragmen_preference_store.getEmail());
      edit_part_nickname.setText(fragmen_preference_store.getNickname());
      edit_part_nome.setText(fragmen_preference_store.getNome());
      edit_part_cognome.setText(fragmen_preference_store.getCognome());
      edit_part_sesso.setText(fragmen_preference_store.getSesso());
      edit_part_nazione.setText(fragmen_preference_store.GetCountryName());
      edit_part_regione.setText(fragmen_preference_store.GetStateName());
      edit_part_citta.setText(fragmen_preference_store.GetCityName());
      edit_part_indirizzo.setText(fragmen_preference_store.getIndirizzo());

      mNazioneId = fragmen_preference_store.GetCountryID();
      mRegioneId = fragmen_preference_store.GetStateID();
      mCittaId = fragmen_preference_store.GetCityID();

      edit_part_email.setEnabled(false);

      new AT_GetRegioni(me).execute(mRegioniAdapter, mRegioniCorrenti, fragmen_preference_store.GetCountryID());
      new AT_GetCitta(me).execute(mCittaAdapter, mCittaCorrenti, fragmen_preference_store.GetStateID());

    }

  }

  /**
   * Returns an empty list, so the login branch of the confirm button always goes on to start
   * AT_Login.
   */
  public ArrayList<String> ValiDaLogin() {

    ArrayList<String> toRet = new ArrayList<String>();

    return toRet;

  }

  /**
   * Builds one message per failed check, in field order; err_msg_mandatory is a format filled with
   * the field's label. An empty email yields both the mandatory and the invalid-email message.
   * Passwords "abc" and "abd" yield two messages: a mismatch, and too short for being under 5
   * characters.
   */
  public ArrayList<String> ValiDaSchermata() {
    ArrayList<String> toRet = new ArrayList<String>();
    String msgObbligatorio = getResources().getString(R.string.err_msg_mandatory);
    if (edit_part_nickname.getText().toString().equals("")) {
    }
    if (edit_part_nome.getText().toString().equals(""))
      toRet.add(String.format(msgObbligatorio, getResources().getString(R.string.registrati_nome)));
    if (edit_part_cognome.getText().toString().equals(""))
      toRet.add(String.format(msgObbligatorio, getResources().getString(R.string.registrati_cognome)));
    if (edit_part_email.getText().toString().equals(""))
      toRet.add(String.format(msgObbligatorio, getResources().getString(R.string.registrati_email)));
    if (!validate(edit_part_email.getText().toString()))
      toRet.add(getResources().getString(R.string.err_msg_invalid_email));
    if (edit_part_sesso.getText().toString().equals(""))
      toRet.add(String.format(msgObbligatorio, getResources().getString(R.string.registrati_Sesso)));
    if (edit_part_password.getText().toString().equals("") || (edit_part_riscrivi_password.getText().toString().equals("")))
      toRet.add(String.format(msgObbligatorio, getResources().getString(R.string.registrati_password)));
    if (!edit_part_password.getText().toString().equals(edit_part_riscrivi_password.getText().toString()))
      toRet.add(getResources().getString(R.string.err_msg_pwd_different));
    if (edit_part_password.getText().length() < 5)
      toRet.add(getResources().getString(R.string.err_msg_paw_too_short));


    String Nazione = edit_part_nazione.getText().toString();
    if (Nazione.equals("")) ;
    if (!mNazioniAdapter.Contains(Nazione)) ;
    String Regione = edit_part_regione.getText().toString();
    if (Regione.equals("")) ;
    if (!mRegioniAdapter.Contains(Regione)) ;
    String Citta = edit_part_citta.getText().toString();
    if (Citta.equals("")) ;
    if (!mCittaAdapter.Contains(Citta)) ;

    // Both terms and privacy must be checked; one combined message covers either missing.
    if (!mChkTerms.isChecked() || !mChkPrivacy.isChecked())
      toRet.add(getResources().getString(R.string.err_msg_terms_not_checked));

    return toRet;
  }

  /**
   * Same field checks as registration, but a password is optional. A mismatch is reported only
   * when the first password is non-empty, so "" with a repeat of "x" passes, and no length or
   * terms check applies.
   */
  public ArrayList<String> ValiDaSchermataPerUpdate() {
    ArrayList<String> toRet = new ArrayList<String>();
    String msgObbligatorio = getResources().getString(R.string.err_msg_mandatory);
    if (edit_part_nickname.getText().toString().equals("")) {
    }
    if (edit_part_nome.getText().toString().equals(""))
      toRet.add(String.format(msgObbligatorio, getResources().getString(R.string.registrati_nome)));
    if (edit_part_cognome.getText().toString().equals(""))
      toRet.add(String.format(msgObbligatorio, getResources().getString(R.string.registrati_cognome)));
    if (edit_part_email.getText().toString().equals(""))
      toRet.add(String.format(msgObbligatorio, getResources().getString(R.string.registrati_email)));
    if (!validate(edit_part_email.getText().toString()))
      toRet.add(getResources().getString(R.string.err_msg_invalid_email));
    if (edit_part_sesso.getText().toString().equals(""))
      toRet.add(String.format(msgObbligatorio, getResources().getString(R.string.registrati_Sesso)));
    if (!edit_part_password.getText().toString().equals("") && !edit_part_password.getText().toString().equals(edit_part_riscrivi_password.getText().toString()))
      toRet.add(getResources().getString(R.string.err_msg_pwd_different));

    String Nazione = edit_part_nazione.getText().toString();
    if (Nazione.equals("")) ;
    if (!mNazioniAdapter.Contains(Nazione)) ;
    String Regione = edit_part_regione.getText().toString();
    if (Regione.equals("")) ;
    if (!mRegioniAdapter.Contains(Regione)) ;
    String Citta = edit_part_citta.getText().toString();
    if (Citta.equals("")) ;
    if (!mCittaAdapter.Contains(Citta)) ;

    return toRet;
  }

  @Override
  public void CustomDialogClosed(Object sender, CustomDialogEventArgs args) {
    // Cleared first, so any dialog close, whatever its tag or outcome, lets the back key open a
    // dialog again.
    StiamoGiaCatturandoEscape = false;
    // The outcome text is compared without regard to case. Other outcome values fall through both
    // branches and change nothing beyond the escape flag.
    if (args.mEsito.equalsIgnoreCase("positivo")) {
      if (args.getCaller().equals("ACTION_REGISTRA")) {
        getActivity().setResult(helper.ACTION_ACCEDI);
        getActivity().finish();
      }
      if (args.getCaller().equals("ACTION_MODIFICA")) {
        getActivity().setResult(helper.GOTO_MAIN);
        getActivity().finish();
      }
      if (args.getCaller().equals("ACTION_LOGIN")) {
        // Remember-me is saved before leaving when its box is checked.
        if (edit_part_ricordami.isChecked()) fragmen_preference_store.setIsRicordami(true);
        if (getActivity() != null) {
          // The dialog can close after the activity or fragment has started going away, so
          // finishing is skipped in that case. The start-up help preference chooses between the
          // help screen and the main screen.
          if (!getActivity().isDestroyed() && !getActivity().isFinishing() && !isDetached() && !isRemoving()) {
            if (fragmen_preference_store.getMostraHelpAvvio()) {
              getActivity().setResult(helper.GOTO_HELP_SCREEN);
              getActivity().finish();
            } else {
              getActivity().setResult(helper.GOTO_MAIN);
              getActivity().finish();
            }
          }
        }
      }
      // Runs for a positive close of the back-key dialogs, opened with an empty tag. It marks the
      // user as logged out and finishes with result 1969.
      if (args.getCaller().equals("")) {
        getActivity().setResult(helper.ACTION_ESCI);
        fragmen_preference_store.setIsLogged(false);
        getActivity().finish();
      }
    } else {
      if (args.mEsito.equalsIgnoreCase("negativo")) {
        // A negative close of any dialog, including the exit confirmation, unchecks remember-me
        // and stores false.
        if (edit_part_ricordami.isChecked()) {
          fragmen_preference_store.setIsRicordami(false);
          edit_part_ricordami.setChecked(false);
        }
      }
    }
  }

  @Override
  public PreferenceStore getPreferenceStore() {
    // Lazy creation covers calls that arrive before onCreateView has built the store.
    if (fragmen_preference_store == null)
      fragmen_preference_store = new PreferenceStore(getActivity());
    return fragmen_preference_store;
  }

  @Override
  public void setPreferenceStore(PreferenceStore p_pref) {

  }

  @Override
  public Typeface getTypographicFont() {
    // Null until onCreateView loads the font.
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
    return getActivity();
  }

  @Override
  public void DataRead() {
    // The isAdded guard skips the refresh when the fragment has no host. The cast needs the host
    // to be a MainActivity as well as the TopLevelActivity required by onAttach, or it throws
    // ClassCastException.
    if (isAdded())
      ((MainActivity) getActivity()).getPreferenceStore().Refresh();
  }
}
