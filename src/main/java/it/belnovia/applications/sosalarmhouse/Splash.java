/*
 * Full-screen launch activity that decides which screen comes next and routes results between the
 * login, main, help and password screens. onCreate starts IntentLauncher, a worker thread that
 * waits one second. For a first launch or an unregistered user it opens the loader. When
 * remember-me is off it opens the loader in login mode. When remember-me is on and the network is
 * up it starts AT_Login with the stored credentials. onActivityResult is both the platform
 * callback and a dispatcher that the thread and CustomDialogClosed call directly, choosing the
 * next activity mostly by result code.
 */
package it.belnovia.applications.sosalarmhouse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import it.belnovia.common.IGenericActivity;
import it.belnovia.common.communications.AT_Login;
import it.belnovia.common.communications.GCMServices;
import it.belnovia.common.utils.NetUtils;
import it.belnovia.common.utils.PreferenceStore;
import it.belnovia.common.utils.helper;

public class Splash extends Activity implements ICustomDialogListener, IGenericActivity {

	
	private Context ctx = this;
	private IGenericActivity me=this;
	/**
	 * Created in onCreate before the thread starts; both the thread and CustomDialogClosed read
	 * it.
	 */
	private PreferenceStore mPreferencestore= null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPreferencestore=new PreferenceStore(ctx);
		
        // The title is removed and full-screen flags are applied before setContentView, as
        // requestWindowFeature must come before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        
        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);

        IntentLauncher lanciatore=  new IntentLauncher(mPreferencestore);


        lanciatore.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// This branch is also reached from the worker thread, so the dialog is built on the UI
		// thread; its "esci" tag later leads CustomDialogClosed to the logout-and-finish path.
		if (resultCode == helper.ACTION_SUDDENDEATH) {
			runOnUiThread(new Runnable() {
				public void run() {
					CustomDialog custom = new CustomDialog(getTypographicFont(),
							getResources().getString(R.string.err_msg_no_network));
					custom.showOKOnly(0, me.getActivity(), (ICustomDialogListener) me,getResources()
							.getString(R.string.err_msg_no_network), "esci");
				}
			});
		}
		else
		if (resultCode == helper.ACTION_ESCI) {
			new PreferenceStore(ctx).setIsLogged(false);
			finish();
		}
		else
		if (resultCode == helper.ACTION_ACCEDI) {
			Intent accediIntent= new Intent(this,LoaderActivity.class);
			accediIntent.putExtra("is_accedi", true);
			startActivityForResult(accediIntent, 1);
		}
		else
		if (resultCode == helper.GOTO_MAIN) {
			// Finishing right after starting MainActivity takes the splash off the back stack.
			Intent i = new Intent(this, MainActivity.class);
			startActivityForResult(i, 123);
			finish();
		} else if (resultCode == helper.GOTO_RECUPERA_PASSWORD) {

				Intent i = new Intent(this, RecuperaPasswordActivity.class);
				startActivityForResult(i, 1);
		}
		else
		if (resultCode == helper.GOTO_ACCEDI_FROM_NOTIFICA)
		{
			Intent i = new Intent(this,MainActivity.class);
			i.putExtra("start_page", 2);
			startActivityForResult(i, 1);
			finish();
		}
		else
			if (resultCode == helper.GOTO_HELP_SCREEN)
			{
				Intent intentIntro = new Intent(this,IntroViewerActivity.class);
				intentIntro.putExtra(helper.ARG_NUMERO_PAGINA_HELP,-1);
				startActivityForResult(intentIntro, 1);
			}
			else
				if (requestCode==helper.FREELY_GOTO_MAIN)
				{

					Intent main = new Intent(this, MainActivity.class);
					startActivityForResult(main, 1);
					finish();
				}
	}

	@Override
	public void CustomDialogClosed(Object sender, CustomDialogEventArgs args) {

		// The "esci" dialog maps to the ACTION_ESCI path, which clears the logged-in flag and
		// finishes.
		if (args.getCaller().equals("esci"))
		{
			onActivityResult(1, helper.ACTION_ESCI,null);
			return;
		}

		Intent intent;
		// A "negativo" outcome goes back to the loader in login mode and clears remember-me; any
		// other outcome targets MainActivity.
		if (args.mEsito.equalsIgnoreCase("negativo"))
		{
			intent = new Intent(Splash.this, LoaderActivity.class);
			intent.putExtra("is_update", false);
			intent.putExtra("is_accedi", true);
			 mPreferencestore.setIsRicordami(false);
		}
		else
		{
			intent = new Intent(Splash.this, MainActivity.class);

		}


		// When logged in with help-at-start on, the intro is shown first with request code
		// GOTO_MAIN instead of the chosen intent.
		if ((mPreferencestore.getIsLogged()) && ( mPreferencestore.getMostraHelpAvvio()))
		{
			Intent intentIntro = new Intent(this,IntroViewerActivity.class);
			intentIntro.putExtra(helper.ARG_NUMERO_PAGINA_HELP,-1);
			startActivityForResult(intentIntro, helper.GOTO_MAIN);
		}
		else
		{


			startActivityForResult(intent, helper.FREELY_GOTO_MAIN);


		}

	}

	@Override
	public PreferenceStore getPreferenceStore() {
		return mPreferencestore;
	}

	@Override
	public void setPreferenceStore(PreferenceStore p_pref) {
		
	}
	
	/**
	 * A new Typeface is created from the asset on each call.
	 */
	public Typeface getTypographicFont(){
		return Typeface.createFromAsset(getAssets(), "fonts/Quantico-Regular.otf");
	}
	
	public void setTypoFont(Typeface p_typofont){
		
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

		return this;
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	private class IntentLauncher extends Thread {
		private PreferenceStore mPreferenceStore;
		
		public IntentLauncher(PreferenceStore p_pref){
			mPreferenceStore = p_pref;
		}

		@Override
		public void run() {
			try {
				// Replaces the store given to the constructor with a fresh one on the activity
				// context; the GCM call below is given the activity's own field.
				mPreferenceStore = new PreferenceStore(ctx);
				// register gcm in background if necessary, in the activity's store that AT_Login sends from
				GCMServices.registerInBackground(ctx, mPreferencestore);
				// Keeps the splash visible for one second before navigating.
				Thread.sleep(1000);
				Intent i;
				if (mPreferenceStore.isPrimo_avvio())
				{
					i = new Intent(Splash.this, LoaderActivity.class);
					i.putExtra("is_accedi", false);
					i.putExtra("is_update", false);
					mPreferenceStore.setPrimo_avvio(false);
				}
				else
				{

				if (mPreferenceStore.isRegistrato()) 
				{
					if (mPreferenceStore.isRicordami())
					{
						if (NetUtils.isNetworkAvailable(getActivity()))
						{

							AT_Login login = new AT_Login(me);
							login.execute("it",
									mPreferenceStore.getEmail(),
									mPreferenceStore.getPassword());
							// What happens next depends on the login task, so the thread stops
							// here without starting an activity.
							return;
						}
						else
						{
							// With no network, the thread takes the no-network dialog path
							// directly.
							onActivityResult(0,helper.ACTION_SUDDENDEATH,null);
							return;
						}
					} else
					{
						i = new Intent(Splash.this, LoaderActivity.class);
						i.putExtra("is_update", false);
						i.putExtra("is_accedi", true);
						mPreferenceStore.setIsRicordami(false);
					}

				} else
				{
					i = new Intent(Splash.this, LoaderActivity.class);
					i.putExtra("is_accedi", false);
					i.putExtra("is_update", false);
					mPreferenceStore.setIsRicordami(false);
				}

				}
				// Without remember-me the user is marked logged out; on the first-launch path the
				// remember-me flag is read as stored.
				if(!mPreferenceStore.isRicordami())
					mPreferenceStore.setIsLogged(false);

				// The logged-in state comes from the thread's store and the help flag from the
				// activity's store; if both are true the intro opens, otherwise the chosen intent
				// starts with request code ACTION_ACCEDI.
				if ((mPreferenceStore.getIsLogged()) && ( mPreferencestore.getMostraHelpAvvio()))
				{
					onActivityResult(helper.GOTO_HELP_SCREEN,helper.GOTO_HELP_SCREEN,null);
				}
				else
					startActivityForResult(i, helper.ACTION_ACCEDI);

			} catch (Exception e) {
			}
		}
	}	
}
