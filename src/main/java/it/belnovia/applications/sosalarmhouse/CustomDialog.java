/*
 * Builds and shows the app's custom Android dialogs (yes/no prompts, warning and action pickers,
 * an SOS chooser, an error list, OK-only messages, a self-closing toast, a purchase prompt and an
 * emergency-call panel) and reports presses back through ICustomDialogListener. Each show method
 * inflates a layout, creates a title-less, undimmed Dialog, widens it to the screen width minus a
 * small margin and wires its buttons. Most button handlers call CustomDialogClosed with "okonly"
 * and a CustomDialogEventArgs of tag, value and outcome, then dismiss. The listener lives in
 * eventListener and is read at click time: ShowYesNo, ShowFrecciaYesNo, ShowTipologieAzioneDialog
 * and ShowSOSDialog keep one already set, while showErrorsList, showOKOnly, showBuyDialog and
 * showEmergencyCall replace it. mPosizione and mIDTipo carry a picker's row choice from the row
 * click to its OK handler, and mTipDialog hands the toast dialog to a timed closing thread.
 */
package it.belnovia.applications.sosalarmhouse;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import it.belnovia.applications.sosalarmhouse.adapters.ErrorAdapter;
import it.belnovia.applications.sosalarmhouse.adapters.TipoWarningAdapter;
import it.belnovia.applications.sosalarmhouse.adapters.TipologiaAzioniAdapter;
import it.belnovia.common.IGenericActivity;
import it.belnovia.common.datamodel.tipo_warning;
import it.belnovia.common.datamodel.tipologia_azione;
import it.belnovia.common.utils.PreferenceStore;
import it.belnovia.common.utils.helper;

import java.util.ArrayList;

/**
 * Every inflate call passes a null root because a Dialog's content has no parent view yet, which
 * lint would otherwise flag.
 */
@SuppressLint("InflateParams")
public class CustomDialog{
	/**
	 * Error strings shown by showErrorsList; only the list constructor sets it, so it is null
	 * after the message constructor.
	 */
	private ArrayList<String> mLista;
    private EditText inp;
    private Typeface mFont;
    private Dialog mTipDialog;
    /**
     * Seconds a toast stays visible; ShowToast overwrites it and ToastCloser converts it to
     * milliseconds.
     */
    private int mDuration=3;
    /**
     * Read when a button is pressed, not when the dialog is built; while null, buttons only
     * dismiss their dialog.
     */
    private ICustomDialogListener eventListener = null;
	/**
	 * Text shown by ShowYesNo and ShowToast; only the message constructor sets it.
	 */
	private String mMessaggio=null;
	/**
	 * Decimal id of the row last clicked in ShowTipologieAzioneDialog, sent by that dialog's OK
	 * button.
	 */
	private String mIDTipo;
	/**
	 * Index of the row last clicked, shared by both picker dialogs; it starts at 0 and is never
	 * reset between dialogs.
	 */
	private int mPosizione=0;
	private IGenericActivity mCallerActivity;
	
	/**
	 * Constructor for message dialogs; mLista stays null, so showErrorsList needs the list
	 * constructor instead.
	 */
	public CustomDialog(Typeface p_font,String p_messaggio){
		mFont = p_font;
		mMessaggio = p_messaggio;
		mTipDialog = null;
	}
	
	
	/**
	 * Constructor for the error list; mMessaggio stays null, so ShowYesNo and ShowToast would show
	 * no text.
	 */
	public CustomDialog(Typeface p_font,ArrayList<String> p_lista){
		mFont = p_font;
		mLista = p_lista;
		mTipDialog=null;
	}


	/**
	 * Replaces any listener unconditionally; passing null turns later callbacks off.
	 */
	public void setScListener(ICustomDialogListener listener){        
	    eventListener = listener;
	}

	public ICustomDialogListener getScListener(){
	    return eventListener;
	}
	
	/**
	 * Show  a dialog box with custom buttons
	 * @param _ctx  the source context
	 * @param p_listener the listener used when no listener is set yet
	 * @param p_CallerTag the unique id of caller view
	 */
	public void ShowYesNo(Context _ctx,ICustomDialogListener p_listener,final String  p_CallerTag){
		// A listener set earlier through setScListener takes precedence over p_listener.
		if(eventListener==null){
			this.setScListener(p_listener);
		}
	    LayoutInflater layoutInflater = LayoutInflater.from(_ctx);
	    final View promptView = layoutInflater.inflate(R.layout.yes_no_dialog_box, null);
	    final Dialog dialog = new Dialog(_ctx);
	    Window window = dialog.getWindow();
        window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Android only accepts window feature requests before content is added, so this must
        // precede setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Leaves the activity behind the dialog undimmed.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);    
        window.setBackgroundDrawableResource(R.drawable.custom_dialog_background);
        dialog.setContentView(promptView);
        // Back key and outside touches cannot close it, so the dialog ends only through one of its
        // buttons, each of which notifies the listener.
        dialog.setCancelable(false);
        
        DisplayMetrics metrics = new DisplayMetrics();
	    WindowManager windowManager = (WindowManager) _ctx.getSystemService(_ctx.WINDOW_SERVICE);
	    windowManager.getDefaultDisplay().getMetrics(metrics);
	    int width = metrics.widthPixels;
        // Overrides the WRAP_CONTENT width set earlier; for example a 1080 px wide screen gives a
        // 1030 px dialog.
        window.setLayout(width - 50, LayoutParams.WRAP_CONTENT);
        dialog.show(); 
	    
        Button okButt = (Button) promptView.findViewById(R.id.btnOk);
        okButt.setTypeface(mFont);
        okButt.setOnClickListener(new View.OnClickListener(){
 
        public void onClick(View v){
        	if(eventListener!=null){ 
        		// The caller tag travels back so one listener can tell which prompt was answered,
        		// with "positivo" as both value and outcome.
        		eventListener.CustomDialogClosed("okonly",new CustomDialogEventArgs(p_CallerTag,"positivo","positivo"));
        	}
            dialog.dismiss();
        }
        });
        Button btnCancel = (Button) promptView.findViewById(R.id.btnCancel);
        btnCancel.setTypeface(mFont);
        btnCancel.setOnClickListener(new View.OnClickListener(){
        public void onClick(View v){
        	if(eventListener!=null){
        		eventListener.CustomDialogClosed("okonly",new CustomDialogEventArgs(p_CallerTag,"negativo","negativo"));
        	}
            dialog.dismiss(); 
        }
        });
        TextView txtMessaggio = (TextView)promptView.findViewById(R.id.txt_messaggio);
        txtMessaggio.setTypeface(mFont);
        txtMessaggio.setText(mMessaggio);
	}
	
	/**
	 * Show  a dialog box with custom buttons
	 * @param _ctx  the source context
	 * @param p_listener the listener because buttons must work
	 * @param p_CallerTag the unique id of caller view
	 * @param p_adapter the adapter with list of warning type
	 */
	public void ShowFrecciaYesNo(Context _ctx,ICustomDialogListener p_listener,final String  p_CallerTag,TipoWarningAdapter p_adapter,IGenericActivity p_caller){
		if(eventListener==null){
			this.setScListener(p_listener);
		}
	    LayoutInflater layoutInflater = LayoutInflater.from(_ctx);
	    final View promptView = layoutInflater.inflate(R.layout.freccia_yes_no_dialog_box, null);
	    final Dialog dialog = new Dialog(_ctx);
	    Window window = dialog.getWindow();
        window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);    
        window.setBackgroundDrawableResource(R.drawable.freccia_dialog_background);
    	WindowManager.LayoutParams wlp = window.getAttributes();
    	// Anchored to the bottom; verticalMargin is a fraction of the screen height, so 0.06 on a
    	// 2000 px screen lifts it about 120 px.
    	wlp.gravity = Gravity.BOTTOM;
    	wlp.verticalMargin = 0.06f;
    	// Keeps the params written back by setAttributes free of the dim flag, matching the
    	// clearFlags call above.
    	wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    	window.setAttributes(wlp);
        dialog.setContentView(promptView);
        dialog.setCancelable(false);
        
        DisplayMetrics metrics = new DisplayMetrics();
	    WindowManager windowManager = (WindowManager) _ctx.getSystemService(_ctx.WINDOW_SERVICE);
	    windowManager.getDefaultDisplay().getMetrics(metrics);
	    int width = metrics.widthPixels;
        // A 48 px margin here: a 1080 px screen gives a 1032 px dialog.
        window.setLayout(width - 48, LayoutParams.WRAP_CONTENT);
        dialog.show();
	    
        ImageView iv = (ImageView) promptView.findViewById(R.id.titolo);
		// Any touch on the title image closes the dialog without calling the listener; returning
		// false leaves the touch unconsumed.
		iv.setOnTouchListener(new View.OnTouchListener() {				
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
					dialog.dismiss();
					return false;				
			}
		});	
        final TextView txtDescrizione = (TextView)promptView.findViewById(R.id.txtMessaggio);
        txtDescrizione.setTypeface(mFont);
	    final ListView lv = (ListView) promptView.findViewById(R.id.lvTipiWarning);
	    lv.setAdapter(p_adapter);
		// A row click stores its index and copies the row's description into txtDescrizione, which
		// the OK handler then checks and sends.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						// change the row selected
						tipo_warning tipoWarning = (tipo_warning) lv.getAdapter().getItem(position);
						mPosizione = position;
						txtDescrizione.setText(tipoWarning.getDescrizione_tipo());		 
						view.setSelected(true);
					}
				});
        Button okButt = (Button) promptView.findViewById(R.id.btnOk);
        okButt.setTypeface(mFont);
        okButt.setOnClickListener(new View.OnClickListener(){ 
        public void onClick(View v){
        	if(eventListener!=null){
        		
        		// An empty description counts as no selection: a separate OK-only error dialog
        		// with no listener is shown and the return skips dismiss, so the picker stays open
        		// for another try.
        		if(txtDescrizione.getText().toString().equals("")){
        			CustomDialog dd = new CustomDialog(mFont,"");
        			dd.showOKOnly(R.drawable.ic_eclamation, _ctx, null, _ctx.getResources().getString(R.string.err_msg_no_warning),"error");
        			return;
        		}else{
        			// The tag is fixed rather than p_CallerTag and the value is
        			// "index|description", e.g. row 2 described as "Smoke" gives "2|Smoke"; with
        			// no listener, OK just dismisses.
        			eventListener.CustomDialogClosed("okonly",new CustomDialogEventArgs("ACTION_SEND_WARNING",
        				String.format("%d|%s",mPosizione,txtDescrizione.getText().toString()), 
        				"positivo"));
        		}
        	}
            dialog.dismiss(); 
        }
       });
        
		Button btnCancel = (Button) promptView.findViewById(R.id.btnCancel);
		btnCancel.setTypeface(mFont);
        btnCancel.setOnClickListener(new View.OnClickListener(){
        public void onClick(View v){
        	if(eventListener!=null){ 
        		eventListener.CustomDialogClosed("okonly",new CustomDialogEventArgs(p_CallerTag,"negativo","negativo"));
        	}
            dialog.dismiss(); 
        }
        });
	}
	
	/**
	 * Show  a dialog box with custom buttons
	 * @param _ctx  the source context
	 * @param p_listener the listener because buttons must work
	 * @param p_CallerTag the unique id of caller view
	 * @param p_adapter the adapter with list of action types
	 */
	public void ShowTipologieAzioneDialog(Context _ctx,ICustomDialogListener p_listener,final String  p_CallerTag,TipologiaAzioniAdapter p_adapter,IGenericActivity p_caller){
		if(eventListener==null){
			this.setScListener(p_listener);
		}
	    LayoutInflater layoutInflater = LayoutInflater.from(_ctx);
	    final View promptView = layoutInflater.inflate(R.layout.tipologie_azione_dialog, null);
	    final Dialog dialog = new Dialog(_ctx,R.style.Descending_DialogSlideAnim);
	    Window window = dialog.getWindow();
        window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);    
        window.setBackgroundDrawableResource(R.drawable.freccia_dialog_background);
        dialog.setContentView(promptView);
        dialog.setCancelable(false);
        
        DisplayMetrics metrics = new DisplayMetrics();
	    WindowManager windowManager = (WindowManager) _ctx.getSystemService(_ctx.WINDOW_SERVICE);
	    windowManager.getDefaultDisplay().getMetrics(metrics);
	    int width = metrics.widthPixels;
        window.setLayout(width - 48, LayoutParams.WRAP_CONTENT);
        dialog.show();
	    
        ImageView iv = (ImageView) promptView.findViewById(R.id.titolo);
		iv.setOnTouchListener(new View.OnTouchListener() {				
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
					dialog.dismiss();
					return false;				
			}
		});	
        final TextView txtDescrizione = (TextView)promptView.findViewById(R.id.txtMessaggio);
        txtDescrizione.setTypeface(mFont);
	    final ListView lv = (ListView) promptView.findViewById(R.id.lvTipiAction);
	    lv.setAdapter(p_adapter);
		// Same flow as the warning picker, but the row's id is also stored so OK can send it.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						// change the row selected
						tipologia_azione tipologia = (tipologia_azione) lv.getAdapter().getItem(position);
						mPosizione = position;
						// The id is formatted with %d, so 7 becomes "7".
						mIDTipo = String.format("%d",tipologia.getId_tipologia_azione());
						txtDescrizione.setText(tipologia.getDescrizione_tipologia());		 
						view.setSelected(true);
					}
				});
        Button okButt = (Button) promptView.findViewById(R.id.btnOk);
        okButt.setTypeface(mFont);
        okButt.setOnClickListener(new View.OnClickListener(){ 
        public void onClick(View v){
        	if(eventListener!=null){
        		
        		if(txtDescrizione.getText().toString().equals("")){
        			CustomDialog dd = new CustomDialog(mFont,"");
        			dd.showOKOnly(R.drawable.ic_eclamation, _ctx, null, _ctx.getResources().getString(R.string.err_msg_no_warning),"error");
        			return;
        		}else{
        			// Sends "id|description" under a fixed tag, e.g. "7|Police called"; the id
        			// comes from mIDTipo, not the row index.
        			eventListener.CustomDialogClosed("okonly",new CustomDialogEventArgs("ACTION_SEND_ALARM_REACTION",
        				String.format("%s|%s", mIDTipo, txtDescrizione.getText().toString()), 
        				"positivo"));
        		}
        	}
            dialog.dismiss(); 
        }
       });
        
		Button btnCancel = (Button) promptView.findViewById(R.id.btnCancel);
		btnCancel.setTypeface(mFont);
        btnCancel.setOnClickListener(new View.OnClickListener(){
        public void onClick(View v){
        	if(eventListener!=null){ 
        		eventListener.CustomDialogClosed("okonly",new CustomDialogEventArgs(p_CallerTag,"negativo","negativo"));
        	}
            dialog.dismiss(); 
        }
        });
	}
	
	/**
	 * Show  a dialog box with custom buttons
	 * @param _ctx  the source context
	 * @param p_listener the listener because buttons must work
	 * @param p_CallerTag the unique id of caller view
	 * @param p_font the font used to show texts
	 */
	public void ShowSOSDialog(Context _ctx,ICustomDialogListener p_listener,final String  p_CallerTag,IGenericActivity p_caller,Typeface p_font){	
		if(eventListener==null){
			this.setScListener(p_listener);
		}
	    LayoutInflater layoutInflater = LayoutInflater.from(_ctx);
	    final View promptView = layoutInflater.inflate(R.layout.tipologie_sos_dialog, null);
	    final Dialog dialog = new Dialog(_ctx,R.style.Descending_DialogSlideAnim);
	    Window window = dialog.getWindow();
        window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);    
        window.setBackgroundDrawableResource(R.drawable.ante_bottoni);
        dialog.setContentView(promptView);
        dialog.setCancelable(false);
        
        DisplayMetrics metrics = new DisplayMetrics();
	    WindowManager windowManager = (WindowManager) _ctx.getSystemService(_ctx.WINDOW_SERVICE);
	    windowManager.getDefaultDisplay().getMetrics(metrics);
	    int width = metrics.widthPixels;
        window.setLayout(width - 48, LayoutParams.WRAP_CONTENT);
        dialog.show();
	    
        ImageView iv = (ImageView) promptView.findViewById(R.id.titolo);
		iv.setOnTouchListener(new View.OnTouchListener() {				
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
					dialog.dismiss();
					return false;				
			}
		});	
        final TextView txtDescrizione = (TextView)promptView.findViewById(R.id.txtMessaggio);
        txtDescrizione.setTypeface(mFont);
        final CheckBox cfurto = (CheckBox) promptView.findViewById(R.id.chkFurto);
        final CheckBox chelp = (CheckBox) promptView.findViewById(R.id.chkHelp);
        
        // The two checkboxes use p_font while buttons and message use mFont.
        cfurto.setTypeface(p_font);
        chelp.setTypeface(p_font);
        // The two boxes mirror each other: checking one unchecks the other and unchecking one
        // checks the other. The chain stops after one hop because the second listener tries to set
        // this box to the value it already has, and setChecked fires no change event then.
        cfurto.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					chelp.setChecked(false);
				}else{
					chelp.setChecked(true);
				}
			}
		});
        
        chelp.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					cfurto.setChecked(false);
				}else{
					cfurto.setChecked(true);
				}
			}
		});
		
        Button okFurto = (Button) promptView.findViewById(R.id.btnFurto);
        okFurto.setTypeface(mFont);
        okFurto.setOnClickListener(new View.OnClickListener(){ 
        public void onClick(View v){
        	if(eventListener!=null){
        			// The SOS type comes from which button is pressed, "1" here and "2" for
        			// btnAiuto, not from the checkbox state; the tag is the fixed
        			// "ACTION_SEND_SOS".
        			String tipo = "1";
        			eventListener.CustomDialogClosed("okonly",new CustomDialogEventArgs("ACTION_SEND_SOS",tipo, "positivo"));
        	}
            dialog.dismiss(); 
        }
       });
        
        Button okAiuto = (Button) promptView.findViewById(R.id.btnAiuto);
        okAiuto.setTypeface(mFont);
        okAiuto.setOnClickListener(new View.OnClickListener(){ 
        public void onClick(View v){
        	if(eventListener!=null){
        			String tipo = "2";
        			eventListener.CustomDialogClosed("okonly",new CustomDialogEventArgs("ACTION_SEND_SOS",tipo, "positivo"));
        	}
            dialog.dismiss(); 
        }
       });
		Button btnCancel = (Button) promptView.findViewById(R.id.btnCancel);
		btnCancel.setTypeface(mFont);
        btnCancel.setOnClickListener(new View.OnClickListener(){
        public void onClick(View v){
        	if(eventListener!=null){ 
        		eventListener.CustomDialogClosed("okonly",new CustomDialogEventArgs(p_CallerTag,"negativo","negativo"));
        	}
            dialog.dismiss(); 
        }
        });
	}
	
    /**
     * Show a dialog box with the list of errors
     * @param Testo the text to insert inside the dialog
     * @param p_callertag the unique id of caller view
     */
    public void showErrorsList(Context _ctx,ICustomDialogListener p_listener,String Testo,final String  p_callertag){
		// Unlike the pickers above, this always replaces the listener, even with null.
		this.setScListener(p_listener);
		LayoutInflater layoutInflater = LayoutInflater.from(_ctx);
        View promptView = layoutInflater.inflate(R.layout.error_list_dialog_box, null);
	    new AlertDialog.Builder(_ctx);
	    final Dialog dialog = new Dialog(_ctx);
	    Window window = dialog.getWindow();
        window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);    
        window.setBackgroundDrawableResource(R.drawable.custom_dialog_background);
        // No setCancelable(false) here, so the back key can close this dialog without any
        // callback; the same holds for showOKOnly, showBuyDialog and showEmergencyCall.
        dialog.setContentView(promptView);
        
        DisplayMetrics metrics = new DisplayMetrics();
	    WindowManager windowManager = (WindowManager) _ctx.getSystemService(_ctx.WINDOW_SERVICE);
	    windowManager.getDefaultDisplay().getMetrics(metrics);
	    int width = metrics.widthPixels;
        window.setLayout(width - 50, LayoutParams.WRAP_CONTENT);
        dialog.show(); 
	    
        Button okButt = (Button) promptView.findViewById(R.id.btnOk);
        okButt.setTypeface(mFont);
        okButt.setOnClickListener(new View.OnClickListener(){
        public void onClick(View v){
        	if(eventListener!=null){ 
        		eventListener.CustomDialogClosed("okonly",new CustomDialogEventArgs(p_callertag,"positivo","positivo"));
        	}
            dialog.dismiss();
        }
        });
        // Rows come from mLista in the simple_list_row_with_image layout, drawn with mFont.
        ErrorAdapter ea = new ErrorAdapter(_ctx,R.layout.simple_list_row_with_image,mLista,mFont);
        ListView l =(ListView)promptView.findViewById(R.id.lv_contenuto);
        l.setAdapter(ea);
	}
	
    /**
     * Show a dialog box with a message and an OK button
     * @param Testo the text to insert inside the dialog
     * @param p_callertag the unique id of caller view
     */
    public void showOKOnly(int p_resource, Context _ctx,ICustomDialogListener p_listener,String Testo,final String  p_callertag){
		// The picker dialogs call this on a fresh CustomDialog with a null listener, so their
		// error popup only dismisses itself.
		this.setScListener(p_listener);
		LayoutInflater layoutInflater = LayoutInflater.from(_ctx);
        View promptView = layoutInflater.inflate(R.layout.ok_only_dialog_box, null);
	    new AlertDialog.Builder(_ctx);
	    final Dialog dialog = new Dialog(_ctx);
	    Window window = dialog.getWindow();
        window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);    
        window.setBackgroundDrawableResource(R.drawable.custom_dialog_background);
        dialog.setContentView(promptView);
        
        DisplayMetrics metrics = new DisplayMetrics();
	    WindowManager windowManager = (WindowManager) _ctx.getSystemService(_ctx.WINDOW_SERVICE);
	    windowManager.getDefaultDisplay().getMetrics(metrics);
	    int width = metrics.widthPixels;
        window.setLayout(width - 50, LayoutParams.WRAP_CONTENT);
        dialog.show(); 
	    
        Button okButt = (Button) promptView.findViewById(R.id.btnOk);
        okButt.setTypeface(mFont);
        okButt.setOnClickListener(new View.OnClickListener(){
        public void onClick(View v){
        	if(eventListener!=null){ 
        		eventListener.CustomDialogClosed("okonly",new CustomDialogEventArgs(p_callertag,"positivo","positivo"));
        	}
            dialog.dismiss();
        }
        });
        ImageView imv = (ImageView)promptView.findViewById(R.id.ic_question);
        // p_resource is a drawable id used as the icon's background.
        imv.setBackgroundResource(p_resource);
        TextView mess = (TextView)promptView.findViewById(R.id.txt_messaggio);
        mess.setTypeface(mFont);
        mess.setText(Testo);
	}
	
	/**
	 * Start the toast dialog window
	 */
	public void ShowToast(int p_resource, Context _ctx,int p_duration){
		// With a null context nothing is shown and mDuration keeps its previous value.
		if (_ctx != null) {

			LayoutInflater layoutInflater = LayoutInflater.from(_ctx);
			mDuration = p_duration;

			// Reuses the yes/no layout and hides both its buttons below, leaving only the icon and
			// mMessaggio.
			View promptView = layoutInflater.inflate(R.layout.yes_no_dialog_box, null);
			ImageView imv = (ImageView) promptView.findViewById(R.id.ic_question);
			imv.setBackgroundResource(p_resource);
			// Stored in the field so the ToastCloser created below can pick up this dialog.
			mTipDialog = new Dialog(_ctx);
			Window window = mTipDialog.getWindow();
			window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mTipDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			window.setBackgroundDrawableResource(R.drawable.custom_dialog_background);
			mTipDialog.setContentView(promptView);
			mTipDialog.setCancelable(false);

			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager windowManager = (WindowManager) _ctx.getSystemService(_ctx.WINDOW_SERVICE);
			windowManager.getDefaultDisplay().getMetrics(metrics);
			int width = metrics.widthPixels;
			window.setLayout(width - 50, LayoutParams.WRAP_CONTENT);
			// The closer is created, and so captures mTipDialog, before show; its timer starts
			// now, so the toast lasts roughly mDuration seconds after it appears.
			new ToastCloser().start();
			mTipDialog.show();

			Button okButt = (Button) promptView.findViewById(R.id.btnOk);
			okButt.setVisibility(View.GONE);
			Button cancelButt = (Button) promptView.findViewById(R.id.btnCancel);
			cancelButt.setVisibility(View.GONE);
			TextView txtMessaggio = (TextView) promptView.findViewById(R.id.txt_messaggio);
			txtMessaggio.setTypeface(mFont);

			txtMessaggio.setText(mMessaggio);
		}
	}
	
	/**
	 * Chiude in automatico il toast
	 * 
	 */
	private class ToastCloser extends Thread
	{
	  // the dialog of the ShowToast call that started this closer, not a later one
	  private final Dialog mDaChiudere = mTipDialog;
	  public void run()	{
		  try {
	         // For example mDuration 3 sleeps 3000 ms. Any exception, including an interrupt
	         // during the sleep, is swallowed, and the dialog is then not dismissed here.
	         Thread.sleep(mDuration*1000);
	         mDaChiudere.dismiss();
	      } catch (Exception e) {
	      }
	   } 
	}

	
	/**
	 * Shows a purchase prompt whose OK and cancel buttons report "positivo" or "negativo" under
	 * p_callertag, always replacing the listener first.
	 */
	public void showBuyDialog(Context _ctx,ICustomDialogListener p_listener,String Testo,final String  p_callertag,Typeface p_graphic_font){
		this.setScListener(p_listener);
		LayoutInflater layoutInflater = LayoutInflater.from(_ctx);
        View promptView = layoutInflater.inflate(R.layout.buy_dialog_box, null);
	    new AlertDialog.Builder(_ctx);
	    final Dialog dialog = new Dialog(_ctx);
	    Window window = dialog.getWindow();
        window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);    
        window.setBackgroundDrawableResource(R.drawable.custom_dialog_background);
        dialog.setContentView(promptView);
        DisplayMetrics metrics = new DisplayMetrics();
	    WindowManager windowManager = (WindowManager) _ctx.getSystemService(_ctx.WINDOW_SERVICE);
	    windowManager.getDefaultDisplay().getMetrics(metrics);
	    int width = metrics.widthPixels;
        window.setLayout(width - 50, LayoutParams.WRAP_CONTENT);
        TextView txtMess = (TextView)promptView.findViewById(R.id.txt_messaggio);
        txtMess.setTypeface(mFont);
        // Testo must be non-null since equals is called on it; an empty string keeps the text
        // defined in the layout.
        if(!Testo.equals("")){
        	txtMess.setText(Testo);
        }
        TextView txtIcona = (TextView)promptView.findViewById(R.id.txt_icona);
        // The icon is a text glyph: the fa_cart_plus string drawn in p_graphic_font.
        txtIcona.setTypeface(p_graphic_font);
        txtIcona.setText(R.string.fa_cart_plus);
        dialog.show();
        Button okButt = (Button) promptView.findViewById(R.id.btnOk);
        okButt.setTypeface(mFont);
        okButt.setOnClickListener(new View.OnClickListener(){
        public void onClick(View v){
        	if(eventListener!=null){ 
        		eventListener.CustomDialogClosed("okonly",new CustomDialogEventArgs(p_callertag,"positivo","positivo"));
        	}
            dialog.dismiss();
        }
        });
        Button cancelButt = (Button) promptView.findViewById(R.id.btnCancel);
        cancelButt.setTypeface(mFont);
        cancelButt.setOnClickListener(new View.OnClickListener(){
        public void onClick(View v){
        	if(eventListener!=null){ 
        		eventListener.CustomDialogClosed("okonly",new CustomDialogEventArgs(p_callertag,"negativo","negativo"));
        	}
            dialog.dismiss();
        }
        });
	}
	
	/**
	 * Show the emergency call dialog
	 * @param p_resource the resource to use like background
	 * @param _ctx the context used in whole dialog
	 * @param p_listener the listener to implement its interface
	 * @param Testo the text of message
	 * @param p_callertag the caller tag
	 * @param p_tipo selects the kind of dialog to show
	 * @param p_pref necessary class to get number
	 */
	public void showEmergencyCall(int p_resource, final Context _ctx,ICustomDialogListener p_listener,String Testo,final String  p_callertag,int p_tipo,final PreferenceStore p_pref){
		// Always replaces the listener, but the purchase button below uses p_listener directly
		// rather than eventListener.
		this.setScListener(p_listener);
		LayoutInflater layoutInflater = LayoutInflater.from(_ctx);
        View promptView = layoutInflater.inflate(R.layout.emergency_call_dialog, null);
	    new AlertDialog.Builder(_ctx);
	    final Dialog dialog = new Dialog(_ctx);
	    Window window = dialog.getWindow();
        window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);    
        window.setBackgroundDrawableResource(R.drawable.custom_dialog_background);
        dialog.setContentView(promptView);
        DisplayMetrics metrics = new DisplayMetrics();
	    WindowManager windowManager = (WindowManager) _ctx.getSystemService(_ctx.WINDOW_SERVICE);
	    windowManager.getDefaultDisplay().getMetrics(metrics);
	    int width = metrics.widthPixels;
        window.setLayout(width - 50, LayoutParams.WRAP_CONTENT);
        dialog.show();
        
        // The call button is an ImageButton under btnOk, while the purchase button is btnOk2.
        ImageButton okButt = (ImageButton) promptView.findViewById(R.id.btnOk);
        Button buyButt = (Button) promptView.findViewById(R.id.btnOk2);
        buyButt.setTypeface(mFont);
        Button cancelButt = (Button) promptView.findViewById(R.id.btnCancel);
        cancelButt.setTypeface(mFont);
        cancelButt.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
            	if(eventListener!=null){ 
            		eventListener.CustomDialogClosed("okonly",new CustomDialogEventArgs(p_callertag,"negativo","negativo"));
            	}
                dialog.dismiss();
            }
            });
        ImageView closeButton = (ImageView)promptView.findViewById(R.id.btnClose);
        // The close image dismisses without calling the listener.
        closeButton.setOnClickListener(new View.OnClickListener(){
        	@Override
			public void onClick(View v) {
    			dialog.dismiss();
			}
        });
        
        ImageView imv = (ImageView)promptView.findViewById(R.id.ic_question);
        imv.setBackgroundResource(p_resource);
        TextView mess = (TextView)promptView.findViewById(R.id.txt_messaggio);
        mess.setTypeface(mFont);
        mess.setText(Testo);
        
        TextView messDiSpiegazione = (TextView)promptView.findViewById(R.id.txt_messaggio_di_spiegazione);
        messDiSpiegazione.setTypeface(mFont);
        String messaggioDaMostrare="";
        
        // p_tipo picks the mode: 1 enables the call button, 2 disables it and asks for a number, 4
        // disables it and offers a purchase. Any other value matches no branch, leaving the
        // explanation empty and buttons as the layout defines them.
        if(p_tipo==1){
        	//tell that it is needed to click on phone icon to make call
        	buyButt.setVisibility(View.GONE);
        	cancelButt.setVisibility(View.GONE);
        	messaggioDaMostrare = _ctx.getResources().getString(R.string.label_premi_per_chiamare);
        	_ctx.getResources().getDrawable(R.drawable.emergency_button_selector);
        	okButt.setEnabled(true);
        	okButt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// ACTION_CALL places the call directly and needs the CALL_PHONE permission.
					// The number is read from preferences at click time, so "112" becomes
					// "tel:112", and the dialog stays open after the call starts.
					Intent callIntent = new Intent(Intent.ACTION_CALL);
		        	String phoneNumber = p_pref.GetTelefonoEmergenze();					
		        	callIntent.setData(Uri.parse("tel:" + phoneNumber));
		        	_ctx.startActivity(callIntent); 					
				}
			});
        }else if(p_tipo==2){
        	//ask to insert a number, the call button is disabled
        	buyButt.setVisibility(View.GONE);
        	cancelButt.setVisibility(View.GONE);
        	messaggioDaMostrare = _ctx.getResources().getString(R.string.label_inserisci_numero);
        	okButt.setBackground(_ctx.getResources().getDrawable(R.drawable.ic_call_disabled));
        	okButt.setEnabled(false);
        }else if(p_tipo==4){
        	//ask to buy more calls, the call button is disabled
        	buyButt.setVisibility(View.VISIBLE);
        	cancelButt.setVisibility(View.VISIBLE);
        	messaggioDaMostrare = _ctx.getResources().getString(R.string.label_compra_chiamate);
        	okButt.setBackground(_ctx.getResources().getDrawable(R.drawable.ic_call_disabled));
    		okButt.setEnabled(false);
        	buyButt.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                	((IGenericActivity)_ctx).getActivity();
                		
                	if(p_listener!=null){ 	
                		// The purchase is signalled with the helper.ACTION_PURCHASE tag instead of
                		// p_callertag.
                		p_listener.CustomDialogClosed("okonly", new CustomDialogEventArgs(helper.ACTION_PURCHASE,"positivo", "positivo"));
                	}
                	dialog.dismiss();
                     
                }
                });
    	}
        
        // Set after the branch above, so it stays empty for any p_tipo other than 1, 2 or 4.
        messDiSpiegazione.setText(messaggioDaMostrare);
           
        
	}
		
}
