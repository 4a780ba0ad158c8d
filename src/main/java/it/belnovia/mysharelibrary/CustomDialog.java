/*
 * Builds two kinds of dialog from resources found by name in the activity's package: a share list
 * of SocialItem rows, and a toast-style message dialog that closes itself. The constructor chosen
 * sets the content, either the message for ShowToast or the list for showShareList. In the share
 * list, the cancel button and every row report through the listener's CustomDialogClosed and then
 * dismiss. ShowToast keeps its dialog in mTipDialog and starts a ToastCloser thread that dismisses
 * it after mDuration seconds.
 */
package it.belnovia.mysharelibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomDialog {

    private EditText inp;
    private Dialog mTipDialog;
    private ICustomDialogListener eventListener=null;
    /**
     * Seconds before the toast closes. Each ShowToast call overwrites it.
     */
    private int mDuration=3;
    private Activity mActivity=null;
    private String mMessaggio=null;
    private Typeface mFont=null;
    private String mIDTipo;
    private int mPosizione=0;
    private ArrayList<SocialItem> mLista=null;
    /*
     * COSTRUTTORE
     */
    public CustomDialog(Typeface p_font, String p_messaggio, Activity activity) {
        // Message constructor: mLista stays null, so this one is meant for ShowToast.
        this.mActivity=activity;
        this.mFont=p_font;
        this.mMessaggio=p_messaggio;
        mTipDialog =null;
    }

    /**
     * List constructor: mMessaggio stays null, so ShowToast would show no text.
     */
    public CustomDialog(Typeface p_font, ArrayList<SocialItem> p_lista, Activity activity) {
        this.mActivity=activity;
        this.mFont=p_font;
        this.mLista=p_lista;
        mTipDialog =null;
    }

    /*
     * ASSEGNA IL LISTENER
     */
    public void setScListener(ICustomDialogListener listener){
        // Click handlers read this field when the click happens, so replacing the listener after
        // the dialog is shown redirects the events.
        eventListener=listener;
    }

    public ICustomDialogListener getScListener(){
        return eventListener;
    }

    public void showShareList(Context _ctx, final ICustomDialogListener p_listener, final String p_callertag) {
        // Replaces any listener set earlier with p_listener.
        this.setScListener(p_listener);
        LayoutInflater li = LayoutInflater.from(_ctx);
        final View promptView = li.inflate(mActivity.getResources().getIdentifier("listview" ,"layout", mActivity.getPackageName()), null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_ctx);
        final Dialog dialog = new Dialog(_ctx);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Must come before setContentView, since Android rejects window feature requests once
        // content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setContentView(promptView);
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) _ctx.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // Replaces the earlier WRAP_CONTENT width with the screen width minus 50 px. Example: a
        // 1080 px display gives 1030.
        window.setLayout(width-50, WindowManager.LayoutParams.WRAP_CONTENT);
        TextView shareTitleView=(TextView)promptView.findViewById(mActivity.getResources().getIdentifier("share_title","id", mActivity.getPackageName()));
        dialog.show();
        Button okButt=(Button)promptView.findViewById(mActivity.getResources().getIdentifier("btnOk" ,"id", mActivity.getPackageName()));
        // setText(int) treats the ID as a string resource, so the button shows the string named
        // cancel_button.
        okButt.setText(mActivity.getResources().getIdentifier("cancel_button" ,"string", mActivity.getPackageName()));
        okButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(eventListener!=null){
                    // Cancel sends the same tag and values as a row click, but with index -1, so
                    // listeners tell the two apart by the index.
                    eventListener.CustomDialogClosed("okonly",new CustomDialogEventArgs(p_callertag,"positivo","positivo",-1));
                }
                dialog.dismiss();
            }
        });
        // Each row is drawn from mLista with the shared font. The "cell" layout is looked up here
        // and again inside the adapter.
        ShareListAdapter adapter=new ShareListAdapter(_ctx,mActivity.getResources().getIdentifier("cell" ,"layout", mActivity.getPackageName()),
                mLista, mFont);
        ListView shareList = (ListView) promptView.findViewById(mActivity.getResources().getIdentifier("share_list" ,"id", mActivity.getPackageName()));
        shareList.setAdapter(adapter);
        shareList.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(
                    AdapterView<?> parent, View view, int position, long id) {
                if(eventListener!=null){
                    // position is the row's index in mLista.
                    eventListener.CustomDialogClosed("okonly",new CustomDialogEventArgs(p_callertag,"positivo","positivo",position));
                }
                dialog.dismiss();
            }
        });
    }

    /*
    * TOAST PERSONALIZZATO (CHISURA AUTOMATICA
    * */
    public void ShowToast(int p_resource , Context _ctx, int p_duration){
        LayoutInflater li = LayoutInflater.from(_ctx);
        // Stored so the closer thread reads the delay when it runs.
        mDuration=p_duration;
        ///// LAYOUT DEL DIALOG
        final View promptView = li.inflate(mActivity.getResources().getIdentifier("yes_no_dialog_box" ,"layout",mActivity.getPackageName()), null);
        ImageView imv=(ImageView)promptView.findViewById(mActivity.getResources().getIdentifier("ic_question","id",mActivity.getPackageName()));
        imv.setBackgroundResource(p_resource);
        ///// CREA DIALOG
        mTipDialog = new Dialog(_ctx);
        Window window = mTipDialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mTipDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mTipDialog.setContentView(promptView);
        // Back and outside touches do not close it; only the closer thread does.
        mTipDialog.setCancelable(false);
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) _ctx.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        window.setLayout(width-50, WindowManager.LayoutParams.WRAP_CONTENT);
        (new ToastCloser()).start();
        // The closer was built just before this and already captured mTipDialog, so the delay
        // counts from about now.
        mTipDialog.show();
        promptView.findViewById(mActivity.getResources().getIdentifier("btnOk","id",mActivity.getPackageName())).setVisibility(View.GONE);
        promptView.findViewById(mActivity.getResources().getIdentifier("btnCancel","id",mActivity.getPackageName())).setVisibility(View.GONE);
        TextView txtMessaggio=(TextView)promptView.findViewById(mActivity.getResources().getIdentifier("txt_messaggio","id",mActivity.getPackageName()));
        txtMessaggio.setTypeface(mFont);
        // Set after show, which works because the content view already exists.
        txtMessaggio.setText(mMessaggio);
    }

    /**
     * Background thread that closes one toast. The field below is set when the closer is
     * constructed, which ties it to one dialog even if ShowToast runs again.
     */
    private class ToastCloser extends Thread {
        // the dialog of the ShowToast call that started this closer, not a later one
        private final Dialog mDaChiudere = mTipDialog;

        @Override
        public void run() {
            try {
                // Example: 3 gives 3000 ms.
                Thread.sleep(mDuration * 1000);
                // Any exception from sleep or dismiss is ignored, and then the dialog stays open.
                mDaChiudere.dismiss();
            } catch (Exception e) {
            }
        }
    }

}
