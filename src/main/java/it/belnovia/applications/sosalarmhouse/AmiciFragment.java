/*
 * Shows the users the signed-in person follows, either as a list or as map markers, under a
 * three-tab panel for following registered users, picking an address-book contact and inviting by
 * email. onCreateView wires every view and starts two feeds: AT_GetUsersToFollow receives the
 * search adapter, and a contacts CursorLoader fills mCursorAdapter. onResume hands the
 * followed-users adapter to AT_GetUtentiCheSeguo. Following moves a user from mUtentiAdapter to
 * mUtentiCheSeguoAdapter, and unfollowing adds it back. The button handlers only change
 * mIsMappaVisible, mIsListaZoommata or mFrammentoCorrente and then call SetupScreen, which applies
 * all three flags. UtenteDaEliminare removes a user from the followed adapter and from the marker
 * map.
 */
package it.belnovia.applications.sosalarmhouse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMapLoadedCallback;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import it.belnovia.applications.sosalarmhouse.adapters.UtenteInfoWindowAdapter;
import it.belnovia.applications.sosalarmhouse.adapters.UtenteSearchableAdapter;
import it.belnovia.common.IGenericActivity;
import it.belnovia.common.communications.AT_FollowUser;
import it.belnovia.common.communications.AT_GetUsersToFollow;
import it.belnovia.common.communications.AT_GetUtentiCheSeguo;
import it.belnovia.common.communications.AT_InviteFriend;
import it.belnovia.common.communications.AT_UnfollowUser;
import it.belnovia.common.datamodel.utenti;
import it.belnovia.common.utils.MapUtils;
import it.belnovia.common.utils.PreferenceStore;
import it.belnovia.common.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AmiciFragment extends Fragment implements ICustomDialogListener, IGenericActivity, IUtentiListener, LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Used as the Bundle key for the section number; onAttach reads it back and passes it to
	 * MainActivity.onSectionAttached.
	 */
	private static final String ARG_SECTION_NUMBER = "3";
	private TopLevelActivity caller;
	private SimpleCursorAdapter mCursorAdapter;

	private ArrayList<utenti> mUtentiCorrenti = new ArrayList<utenti>();
	UtenteSearchableAdapter mUtentiCheSeguoAdapter, mUtentiAdapter;
	private ToggleButton mBtnOnline = null;
	private ToggleButton mBtnRubrica = null;
	private ToggleButton mBtnInvita = null;
	private Boolean mIsListaZoommata = false;
	private Boolean mIsMappaVisible = false;
	/**
	 * This initialiser runs before the fragment is attached, so getActivity() gives null here;
	 * onCreateView assigns the real activity later.
	 */
	private MainActivity mCaller = (MainActivity) getActivity();
	/**
	 * Anonymous listeners use this reference to reach the fragment, because inside them "this" is
	 * the listener object.
	 */
	private IGenericActivity me = this;
	/**
	 * Chooses the tab panel SetupScreen shows; it starts at Online to match the toggle that
	 * onCreateView checks.
	 */
	private EStatiPulsantieraAmici mFrammentoCorrente = EStatiPulsantieraAmici.Online;
	private String mSearchString;
	GoogleMap mMappaAmici;
	/**
	 * Built by MapUtils each time the map view is shown; the info window adapter looks users up in
	 * it, and UtenteDaEliminare prunes it.
	 */
	private HashMap<Marker, utenti> mMappaMarkerUtenti;
	Uri mContactUri;
	long mContactId;
	String mContactKey;
	LinearLayout mlloOnline, mlloRurica, mlloInterChange, mlloInvita;
	RelativeLayout mlloHeader;
	FrameLayout mfrMappa;
	TextView acNomeInvita;
	AutoCompleteTextView acNomeOnLine, acNomeRubrica;
	ListView mlvAmici;



	/**
	 * The section number goes into the argument Bundle so it is still there when the framework
	 * recreates the fragment; onAttach depends on it.
	 */
	public static AmiciFragment newInstance(int sectionNumber) {
		AmiciFragment fragment = new AmiciFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The adapter exists only once onCreateView has run; after that, each resume refreshes the
		// followed list through this task.
		if (mUtentiCheSeguoAdapter != null) {
			new AT_GetUtentiCheSeguo(mCaller, this).execute(mUtentiCheSeguoAdapter);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_amici, container, false);
		TextView mTxtDistanza = (TextView) rootView.findViewById(R.id.txt_amici_frase_distanza);
		mTxtDistanza.setTypeface(((MainActivity) getActivity()).mQuanticoFace);
		mfrMappa = (FrameLayout) rootView.findViewById(R.id.frmappa);
		// Below Lollipop the map fragment is looked up in the activity's fragment manager,
		// otherwise in the child fragment manager.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
            mMappaAmici =( (MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
        }
        else{
            mMappaAmici =( (MapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMap();
        }
        mlvAmici = (ListView) rootView.findViewById(R.id.lvAmici);
        // The branch depends on the id of the view reported as clicked. On btnLink, a follow flag
        // of "0" sends a follow request and sets it to "1". Otherwise it sends an unfollow
        // request, sets "0" and puts the user back into the search adapter so it can be found
        // again. Both adapters are then notified so the lists redraw with the new flags.
        mlvAmici.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				utenti utty = (utenti) mUtentiCheSeguoAdapter.getItem(position);
				if (utty != null) {
					String idu = String.format("%d", utty.getId_utente());
					int idview = view.getId();
					if (idview == R.id.btnLink) {
						if (utty.getIsFollowed().equals("0")) {
							new AT_FollowUser((MainActivity) caller).execute(idu);
							utty.setIsFollowed("1");
						}
						else{
							new AT_UnfollowUser((MainActivity) caller, (IUtentiListener) me).execute(idu);
							utty.setIsFollowed("0");
							mUtentiAdapter.addutente(utty);
						}
						mUtentiAdapter.notifyDataSetChanged();
						mUtentiCheSeguoAdapter.notifyDataSetChanged();
					}
					else if (idview == R.id.txtBuilding){
				    	
				    	// The user id goes to EditFriendshipActivity as a decimal string under
				    	// "id_utente_cliccato".
				    	Intent inty = new Intent(getActivity(),EditFriendshipActivity.class);
				    	inty.putExtra("id_utente_cliccato", String.format("%d", utty.getId_utente()));
				    	getActivity().startActivity(inty);
				    	getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);

					}
				}
			}
		});
		// The list and the map both read users from this followed-users adapter.
		mUtentiCheSeguoAdapter = new UtenteSearchableAdapter(getActivity(), getActivity(), 1,this);
		mlvAmici.setAdapter(mUtentiCheSeguoAdapter);
		mlloInterChange = (LinearLayout) rootView.findViewById(R.id.lloInterchange);
		mlloOnline = (LinearLayout) rootView.findViewById(R.id.lloOnline);
		mlloHeader = (RelativeLayout) rootView.findViewById(R.id.loHeader);
		mlloRurica = (LinearLayout) rootView.findViewById(R.id.lloRubrica);
		mlloInvita = (LinearLayout) rootView.findViewById(R.id.lloInvita);
		mBtnOnline = (ToggleButton) rootView
				.findViewById(R.id.btnOnline);
		mBtnOnline.setTypeface(((MainActivity) getActivity()).mQuanticoFace);
		// Each tab handler sets mFrammentoCorrente before calling SetupScreen, which reads it, and
		// then checks only its own toggle so exactly one stays checked.
		mBtnOnline.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mFrammentoCorrente = EStatiPulsantieraAmici.Online;
				SetupScreen();
				mBtnOnline.setChecked(true);
				mBtnRubrica.setChecked(false);
				mBtnInvita.setChecked(false);
				acNomeOnLine.setVisibility(View.VISIBLE);
				acNomeRubrica.setVisibility(View.GONE);
			}
		});
		// Online starts checked, matching the default value of mFrammentoCorrente.
		mBtnOnline.setChecked(true);
		mBtnRubrica = (ToggleButton) rootView
				.findViewById(R.id.btnRubrica);
		mBtnRubrica.setTypeface(((MainActivity) getActivity()).mQuanticoFace);
		mBtnRubrica.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mFrammentoCorrente = EStatiPulsantieraAmici.Rubrica;
				SetupScreen();
				mBtnOnline.setChecked(false);
				mBtnRubrica.setChecked(true);
				mBtnInvita.setChecked(false);
				acNomeOnLine.setVisibility(View.GONE);
				acNomeRubrica.setVisibility(View.VISIBLE);
			}
		});
		mBtnInvita = (ToggleButton) rootView
				.findViewById(R.id.btnInvita);
		mBtnInvita.setTypeface(((MainActivity) getActivity()).mQuanticoFace);
		mBtnInvita.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mFrammentoCorrente = EStatiPulsantieraAmici.Invita;
				SetupScreen();
				mBtnOnline.setChecked(false);
				mBtnRubrica.setChecked(false);
				mBtnInvita.setChecked(true);
			}
		});
		mCaller = (MainActivity) getActivity();
		Button btnInvitaRubrica =  (Button) rootView.findViewById(R.id.btnInvitaRubrica);
		btnInvitaRubrica.setTypeface(((MainActivity) getActivity()).mQuanticoFace);
		// Sends the contact field's text as the invite address only when it is not empty, then
		// clears the field so the same address is not sent twice by accident.
		btnInvitaRubrica.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String email = acNomeRubrica.getText().toString();
				if (email!=null && !email.equals("")){
					new AT_InviteFriend(mCaller).execute(email);
					acNomeRubrica.setText("");
				}
			}
		});
		Button btnInvitaInvita =  (Button) rootView.findViewById(R.id.btnInvitaInvita);
		// Same rule for the free-text invite field: empty text sends nothing.
		btnInvitaInvita.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String email = acNomeInvita.getText().toString();
				if (email!=null && !email.equals("")){
					new AT_InviteFriend(mCaller).execute(email);
					acNomeInvita.setText("");
				}
			}
		});
		btnInvitaInvita.setTypeface(((MainActivity) getActivity()).mQuanticoFace);
		TextView txtFraseServizio2 =  (TextView) rootView.findViewById(R.id.txt_amici_frase_servizio2);
		txtFraseServizio2.setTypeface(((MainActivity) getActivity()).mQuanticoFace);
		TextView txtFraseServizio3 =  (TextView) rootView.findViewById(R.id.txt_amici_frase_servizio3);
		txtFraseServizio3.setTypeface(((MainActivity) getActivity()).mQuanticoFace);
		TextView tvSentence = (TextView)rootView.findViewById(R.id.txt_amici_frase_servizio);
		tvSentence.setTypeface(((MainActivity) getActivity()).mQuanticoFace);
		TextView tvSentence1 = (TextView)rootView.findViewById(R.id.txtHeader);
		tvSentence1.setTypeface(((MainActivity) getActivity()).mQuanticoFace);
		final Button tvLista = (Button)rootView.findViewById(R.id.txtLista);
		tvLista.setTypeface(((MainActivity) getActivity()).mAwesomeFace);
		tvLista.setText(getResources().getString(R.string.fa_list));
		// The list and map buttons only flip mIsMappaVisible; SetupScreen then swaps mfrMappa and
		// mlvAmici.
		tvLista.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsMappaVisible = false;
				SetupScreen();
			}
		});
		final Button tvMappa = (Button)rootView.findViewById(R.id.txtMappa);
		tvMappa.setTypeface(((MainActivity) getActivity()).mAwesomeFace);
		tvMappa.setText(getResources().getString(R.string.fa_map_marker));
		tvMappa.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsMappaVisible = true;
				SetupScreen();
			}
		});
		final Button tvUP = (Button)rootView.findViewById(R.id.txtUp);
		tvUP.setTypeface(((MainActivity) getActivity()).mAwesomeFace);
		tvUP.setText(getResources().getString(R.string.fa_chevron_up));
		// Switches the arrow icon and mIsListaZoommata together; when it is true, SetupScreen
		// collapses the tab panel so the list gets the space.
		tvUP.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIsListaZoommata){
					tvUP.setText(getResources().getString(R.string.fa_chevron_up));
					mIsListaZoommata = false;
				}
				else{
					tvUP.setText(getResources().getString(R.string.fa_chevron_down));
					mIsListaZoommata = true;
				}
				
				SetupScreen();
			}
		});
		
		acNomeOnLine= (AutoCompleteTextView) rootView.findViewById(R.id.txt_amici_cerca);
		mUtentiAdapter = new UtenteSearchableAdapter(getActivity(), getActivity(), 0, this);
		// An empty search string is passed, and the task gets both the search adapter and
		// mUtentiCorrenti to fill.
		new AT_GetUsersToFollow(this,this).execute(mUtentiAdapter,"",mUtentiCorrenti);
		
		acNomeOnLine.setTypeface(getTypographicFont());
		// Online suggestions appear only after three characters are typed.
		acNomeOnLine.setThreshold(3);
		acNomeOnLine.setOnItemClickListener(mOnlineModeAutoCompleteListener);
		acNomeOnLine.setAdapter(mUtentiAdapter);
		// Returning false lets the touch carry on to the field's normal handling.
		acNomeOnLine.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	   
                   return false;
            }
		});
		
		acNomeInvita= (TextView) rootView.findViewById(R.id.txt_amici_cerca3);
		acNomeInvita.setTypeface(getTypographicFont());
		acNomeOnLine.setOnItemClickListener(mOnlineModeAutoCompleteListener);
		acNomeRubrica = (AutoCompleteTextView) rootView.findViewById(R.id.txt_amici_cerca2);
		// Touching the contact field opens the suggestion list at once. Returning false still lets
		// the field take focus and place the cursor.
		acNomeRubrica.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	   acNomeRubrica.showDropDown();
                   return false;
            }
		});
		acNomeRubrica.setOnItemClickListener(mRubricaModeAutoCompleteListener);
		// Created with no cursor; onLoadFinished supplies one. The null check keeps one adapter
		// per fragment instance when the view is recreated.
		if (mCursorAdapter == null){
			mCursorAdapter =
					new SimpleCursorAdapter(
						getActivity(), 
						R.layout.utente_list_item,
						null,
						FROM_COLUMNS, TO_IDS,
						0);
		}
		acNomeRubrica.setAdapter(mCursorAdapter);
		// With threshold 0, the contact list can drop down before anything is typed.
		acNomeRubrica.setThreshold(0);
		// The first query runs with the field's current text, so an empty field gives the pattern
		// "%%".
		getLoaderManager().initLoader(0, null,  (LoaderManager.LoaderCallbacks<Cursor>) me);
		acNomeRubrica.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            	// Typing "ma" stores "%ma%" as the LIKE argument. The loader restarts only for
            	// non-empty text, so clearing the field keeps the last results.
            	mSelectionArgs[0] = "%" + acNomeRubrica.getText().toString() + "%";
                if(acNomeRubrica.getText().toString().length() > 0) {
                    getLoaderManager().restartLoader(0, null, (LoaderManager.LoaderCallbacks<Cursor>) me);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
            });
		acNomeOnLine.setVisibility(View.VISIBLE);
		return rootView;
	}
	/**
	 * Shrinks the view from its measured height to 0, setting the height on each frame. At
	 * interpolatedTime 0.5 a 300 px view is 150 px tall, and at 1 it becomes GONE. The duration is
	 * height divided by density: 300 px at density 2.0 gives 150 ms.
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
	                v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
	                v.requestLayout();
	            }
	        }

	        @Override
	        public boolean willChangeBounds() {
	            return true;
	        }
	    };
	    // Collapse speed of 1dp/ms
	    a.setDuration((int)(initialHeight / v.getContext().getResources().getDisplayMetrics().density));
	    v.startAnimation(a);
	}

	/**
	 * In map mode the marker map is rebuilt from the followed adapter each time this runs.
	 * Centering waits for the map-loaded callback, and any exception it throws is ignored. After
	 * that, the panel is either collapsed or expanded, and in the expanded case only the panel for
	 * mFrammentoCorrente is made visible.
	 */
	public void SetupScreen(){
		
		if (mIsMappaVisible){
			mfrMappa.setVisibility(View.VISIBLE);
			mlvAmici.setVisibility(View.GONE);
			String traduzioneUtenteAnonimo = getActivity().getResources().getString(R.string.label_utente_anonimo);
			mMappaMarkerUtenti = MapUtils.CaricaMappaUtentiCheSeguo(mMappaAmici, mUtentiCheSeguoAdapter.getUtenti(), traduzioneUtenteAnonimo);
			final GoogleMap finale = mMappaAmici;
			Set mset = mMappaMarkerUtenti.keySet();
			// The marker array is a copy taken now, so the centering callback uses the markers
			// that existed when the map was shown.
			final Marker[] mms = (Marker [])mset.toArray(new Marker[mset.size()]);;
			mMappaAmici.setOnMapLoadedCallback(new OnMapLoadedCallback() {

		          @Override
		          public void onMapLoaded() {

		              try {
		            	  MapUtils.CentraMappa(finale, null, mms);
		              } catch (Exception e) {
		              }
		          }
		     });
			mMappaAmici.setInfoWindowAdapter(new UtenteInfoWindowAdapter(this, mMappaMarkerUtenti));
		}else{
			mfrMappa.setVisibility(View.GONE);
			mlvAmici.setVisibility(View.VISIBLE);
		}
		
		if (mIsListaZoommata){
			collapse(mlloInterChange);
		}
		else{
			
			expand(mlloInterChange);
			switch (mFrammentoCorrente) {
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
			}
		}
	}
	
	/**
	 * Measures at the parent's exact width with unbounded height to get the natural height. It
	 * sets the height to 0 and makes the view visible before animating, so the view grows from
	 * nothing. On the last frame it switches to WRAP_CONTENT so later content changes resize it.
	 * For example, 240 px at density 3 gives an 80 ms animation.
	 */
	public static void expand(final View v) {
	    // As wide as its parent, as tall as its content wants.
	    v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
	            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	    final int targetHeight = v.getMeasuredHeight();

	    v.getLayoutParams().height = 0;
	    v.setVisibility(View.VISIBLE);
	    Animation a = new Animation()
	    {
	        @Override
	        protected void applyTransformation(float interpolatedTime, Transformation t) {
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

	    // Expansion speed of 1dp/ms
	    a.setDuration((int)(targetHeight / v.getContext().getResources().getDisplayMetrics().density));
	    v.startAnimation(a);
	}
	
	/**
	 * The host activity is cast to both MainActivity and TopLevelActivity, so it must be both. The
	 * stored caller is used in onDetach and by the follow and unfollow tasks in the list click
	 * handler.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((MainActivity) activity).onSectionAttached(getArguments().getInt(
				ARG_SECTION_NUMBER));
		((TopLevelActivity) activity).setHeaderVisibility(true);
		((TopLevelActivity) activity)
				.setHeaderText(getResources().getString(R.string.title_segui_amici));
		caller = (TopLevelActivity) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Undoes the header shown in onAttach.
		caller.setHeaderVisibility(false);
	}
	
	@Override
    public void onDestroyView() {
        super.onDestroyView();
        try{
	        Fragment f = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
	        if (f != null) 
	            getFragmentManager().beginTransaction().remove(f).commit();
        }
        catch(Exception ex){}
    }

	/**
	 * The IGenericActivity getters delegate to the host activity, which must implement
	 * IGenericActivity; the setters ignore their argument.
	 */
	@Override
	public PreferenceStore getPreferenceStore() {
		return ((IGenericActivity)getActivity()).getPreferenceStore();
	}

	@Override
	public void setPreferenceStore(PreferenceStore p_pref) {

	}

	@Override
	public Typeface getTypographicFont() {
		return ((IGenericActivity)getActivity()).getTypographicFont();
	}

	@Override
	public void setTypoFont(Typeface p_typofont) {

	}

	@Override
	public Typeface getGraphicFont() {
		return ((IGenericActivity)getActivity()).getGraphicFont();
		
	}

	@Override
	public void setGraphicFont(Typeface p_graphicfont) {
		
	}

	@Override
	public Context getContext() {
		return null;
	}

	@Override
	public void CustomDialogClosed(Object sender, CustomDialogEventArgs args) {
	}
	
	@Override
	public void UtentiCaricati(ArrayList<utenti> array) {
	}

	/**
	 * Does nothing when the fragment is not attached. Only the first marker whose user id,
	 * formatted as a decimal string, matches is removed. Breaking right after the removal stops
	 * the loop from continuing over a map it has just changed.
	 */
	@Override
	public void UtenteDaEliminare(String p_id_utente) {
		if (isAdded()){
			mUtentiCheSeguoAdapter.removeUtente(p_id_utente);
			if (mMappaMarkerUtenti!=null){
				for (Map.Entry<Marker, utenti> entry : mMappaMarkerUtenti.entrySet()) {
					String id = String.format("%d",entry.getValue().getId_utente());
					if (p_id_utente.equals(id)){
						mMappaMarkerUtenti.remove(entry.getKey());
						break;
					}
				}
			}
		}
	}
	// ++++++++++++++++++++++++++++ AutoCompleteTextView ++++++++++++++++++++++++++++++++++++++++++++++
	@SuppressLint("InlinedApi")
	private static final String[] FROM_COLUMNS = {
			
			Build.VERSION.SDK_INT
			>= Build.VERSION_CODES.HONEYCOMB ?
			Email.DISPLAY_NAME_PRIMARY :
			ContactsContract.Contacts.DISPLAY_NAME
		};
		
		/**
		 * Shows the contact display name column from FROM_COLUMNS in the txtDescrizione view of
		 * each row.
		 */
		private static final int[] TO_IDS ={
			R.id.txtDescrizione,
			
		};
		
		/**
		 * The column order matters: 0 is _ID, 1 is LOOKUP_KEY, 2 is the name and 3 is the email
		 * address. The contact click listener reads them by these positions.
		 */
		@SuppressLint("InlinedApi")
		private static final String[] PROJECTION ={
			
			ContactsContract.Data._ID,
			ContactsContract.Data.LOOKUP_KEY,
			
			Build.VERSION.SDK_INT
			>= Build.VERSION_CODES.HONEYCOMB ?
			Email.DISPLAY_NAME_PRIMARY :
			ContactsContract.Contacts.DISPLAY_NAME,
			
			Email.ADDRESS
		};
		
		/**
		 * Reads the clicked row from the adapter's cursor and builds a lookup URI from its _ID and
		 * LOOKUP_KEY. It then shows the email address and writes it into the field for the invite
		 * button. That setText also fires the TextWatcher, which restarts the loader with the
		 * address as the pattern.
		 */
		private OnItemClickListener mRubricaModeAutoCompleteListener = new OnItemClickListener()
		{
			
			@Override
			public void onItemClick(AdapterView<?> parent, View item, int position, long rowID)
			{
				Cursor cursor =
							((CursorAdapter)parent.getAdapter()).getCursor();
				// Move to the selected contact
				cursor.moveToPosition(position);
				// Get the _ID value
				mContactId = cursor.getLong(0);
				// Get the selected LOOKUP KEY
				mContactKey = cursor.getString(1);
				// Create the contact's content Uri
				mContactUri = ContactsContract.Contacts.getLookupUri(
										mContactId,
										mContactKey);
				/*
				* You can use mContactUri as the content URI for retrieving
				* the details for a contact.
				*/
				
				// Email address column
				String indi = cursor.getString(3);
				Toast.makeText(mCaller, indi, Toast.LENGTH_SHORT).show();
				acNomeRubrica.setText(indi);
				
			}
			
		};
		/**
		 * Holds one argument for the single placeholder in SELECTION. mSearchString is still null
		 * when this initialiser runs, so onCreateLoader overwrites it before every query.
		 */
		private String[] mSelectionArgs = { mSearchString };
		/**
		 * Matches email rows that have data and whose contact display name fits the LIKE pattern.
		 */
		private static final String SELECTION =
			Email.DATA + " NOTNULL AND " +
			ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?";
		/**
		 * Marks the picked suggestion as followed, sends the follow request, and moves the user
		 * from the search adapter into the followed adapter. It then clears the field. Any failure
		 * along the way is logged under "followuser" instead of being thrown.
		 */
		private OnItemClickListener mOnlineModeAutoCompleteListener= new OnItemClickListener() {
			    
			@Override
		    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				UIHelper.hideSoftKeyboard(me);
		        
				
				try{
					utenti ute = (utenti) mUtentiAdapter.getItem(position);
					ute.setIsFollowed("1");
					
					new AT_FollowUser(mCaller).execute(String.format("%d",ute.getId_utente()));
					mUtentiCheSeguoAdapter.addutente(ute);
					
					mUtentiAdapter.removeUtente(String.format("%d",ute.getId_utente()));
					
					acNomeOnLine.setText(null);
					
				}
				catch(Exception ex){
					Log.w("followuser",ex);
				}
		        
		    }
		};
		/**
		 * The loader id and Bundle are ignored. The pattern is rebuilt from the current text, and
		 * the email table is queried with PROJECTION and SELECTION and no sort order.
		 */
		@Override
		public Loader<Cursor> onCreateLoader(int p_id, Bundle p_bundle) {
			/*
			 * Makes search string into pattern and
			 * stores it in the selection array
			 */
				String Volant = acNomeRubrica.getText().toString();
				if (Volant==null)
					Volant ="";
				mSelectionArgs[0] = "%" + Volant + "%";
				/*
				* Starts the query
				*/
				Uri.withAppendedPath(
				Email.CONTENT_URI,
		        Uri.encode(""));
				
				return new CursorLoader(
						getActivity(),
						ContactsContract.CommonDataKinds.Email.CONTENT_URI,
						
						PROJECTION,
						
						SELECTION,
						
						mSelectionArgs,
						
						null
				);
			
		}
		
		/**
		 * swapCursor puts in the new cursor without closing the old one, which the loader still
		 * owns.
		 */
		@Override
		public void onLoadFinished(Loader<Cursor> p_arg0, Cursor p_arg1) {
			
			mCursorAdapter.swapCursor(p_arg1);
			
		}
		
		@Override
		public void onLoaderReset(Loader<Cursor> p_arg0) {
			
		}

}
