/*
 * Logs a user in against the remote service on a background thread and, on success, fills the
 * local preference store with the returned profile. onPreExecute shows a progress dialog on the UI
 * thread. doInBackground posts the credentials plus the device identity as a URL-encoded form and
 * returns the raw body. onPostExecute parses that body with wsRispostaLogin and then dismisses the
 * dialog. The outcome reaches the caller through ICustomDialogListener as "positivo" or
 * "negativo", and a successful login starts AT_GetSettings; mPwd is filled in doInBackground and
 * stored later by onPostExecute.
 */
package it.belnovia.common.communications;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;

import it.belnovia.applications.sosalarmhouse.CustomDialog;
import it.belnovia.applications.sosalarmhouse.CustomDialogEventArgs;
import it.belnovia.applications.sosalarmhouse.ICustomDialogListener;
import it.belnovia.applications.sosalarmhouse.R;
import it.belnovia.common.IGenericActivity;
import it.belnovia.common.datamodel.utenti;
import it.belnovia.common.utils.helper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * The Object parameters are expected to be three strings: language, email and password. The result
 * is the response body, or null on any failure.
 */
public class AT_Login extends AsyncTask<Object, Void, CharSequence> {
	
	ProgressDialog progressDialog;
	/**
	 * The caller supplies the activity, context, preference store and font. onPostExecute also
	 * casts it to ICustomDialogListener, so it must implement that interface; a ClassCastException
	 * there is not caught, because that try only catches JSONException.
	 */
	IGenericActivity mActivity = null;
	
	private String mLingua = null;
	private String mEmail = null;
	private String mPwd = null;
	
	public AT_Login(IGenericActivity p_caller_activity) {
		super();
		this.mActivity = p_caller_activity;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();	
		
		try 
		{
			// The dialog is posted to the UI thread and created only if the activity still exists
			// and is not finishing. Any exception, including a null mActivity, is swallowed, so
			// the task still runs without a dialog.
			mActivity.getActivity().runOnUiThread(new Runnable() {
			    public void run() {
			    	if (mActivity != null && mActivity.getActivity() != null && !mActivity.getActivity().isFinishing()) {
			    		progressDialog = ProgressDialog.show(mActivity.getActivity(), "", "");
			    	}
			    }
			});
		} 
		catch (Exception e) 
		{
		}
	}

	@Override
	protected String doInBackground(Object... params) {
		try
		{
						
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost request = new HttpPost(helper.SERVICE_BASE_URL + "/userarea/services/Login.php");	 
		
			// With any count other than exactly three, the fields keep their previous values,
			// which are null on a fresh task, and the form then carries null credentials.
			if (params.length == 3) {
				mLingua = (String) params[0];
				mEmail = (String) params[1];
				mPwd = (String) params[2];
			}
			
			// Add our data
			List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("lang", mLingua));
			postParameters.add(new BasicNameValuePair("email", mEmail));
			postParameters.add(new BasicNameValuePair("password", mPwd));
			// The device UUID comes from GCMServices and the token from the stored GCM
			// registration id; both are read from the preference store on this background thread.
			postParameters.add(new BasicNameValuePair("deviceuid", GCMServices.getDeviceUUID(mActivity.getContext(), mActivity.getPreferenceStore())));
			postParameters.add(new BasicNameValuePair("devicetoken", mActivity.getPreferenceStore().getGCMRegistrationID()));
			postParameters.add(new BasicNameValuePair("devicemodel", Build.MANUFACTURER + " " + Build.MODEL));
			postParameters.add(new BasicNameValuePair("deviceversion", Build.VERSION.RELEASE));
			postParameters.add(new BasicNameValuePair("development", "development"));
			postParameters.add(new BasicNameValuePair("gcm", "1"));

			UrlEncodedFormEntity form = new UrlEncodedFormEntity(postParameters);
			request.setEntity(form);	    
		
			// execute the request
			HttpResponse response = httpClient.execute(request);
			BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

			// The whole body is read line by line, and each line is followed by the platform
			// separator, so a body "a\nb" becomes "a"+NL+"b"+NL. A read failure returns null, the
			// same as a network failure.
			try {
				StringBuffer sb = new StringBuffer("");
				String line = "";
				String NL = System.getProperty("line.separator");
				while ((line = in.readLine()) != null) {
					sb.append(line + NL);
				}
		        
				in.close();
		        
				return sb.toString();
			} 
			catch (Exception e) 
			{		
				return null;
			}	
		
		}
		catch (Exception e) 
		{
			return null;
		}
		
	}

	@Override
	protected void onPostExecute(CharSequence result) {
		
		// A null result from a network or I/O failure skips parsing and shows nothing; only the
		// progress dialog is dismissed below.
		if(result != null){
			
			try {
				wsRispostaLogin risp = new wsRispostaLogin(mActivity.getActivity(), result.toString());
				
				// On a server-reported error, the message appears in an OK-only dialog and the
				// listener gets "negativo"; nothing is stored.
				if(risp.getIsInError()){
					ArrayList<String> lista = new ArrayList<String>();   
					lista.add(risp.getMessaggio());
					new CustomDialog(mActivity.getTypographicFont(), lista).showOKOnly(R.drawable.ic_eclamation, mActivity.getActivity(), null, risp.getMessaggio(), "");		
					((ICustomDialogListener)mActivity).CustomDialogClosed(this, new CustomDialogEventArgs("ACTION_LOGIN", "", "negativo"));					
				}
				else{
					ArrayList<String> lista = new ArrayList<String>();   
					lista.add(risp.getMessaggio());			
					
					// Receiver Result
					((ICustomDialogListener)mActivity).CustomDialogClosed(this, new CustomDialogEventArgs("ACTION_LOGIN", "", "positivo"));
					
					utenti myself = risp.getUtente();
					// "%d" requires an integral id. The "%s" conversions below turn any value into
					// text: a foreign key 42 becomes "42" and a null one becomes "null".
					mActivity.getPreferenceStore().setIDUtente(String.format("%d", myself.getId_utente()));
					mActivity.getPreferenceStore().setNome(myself.getNome());
					mActivity.getPreferenceStore().setCognome(myself.getCognome());
					mActivity.getPreferenceStore().setSesso(myself.getSesso());
					mActivity.getPreferenceStore().setNickName(myself.getNickname());
					mActivity.getPreferenceStore().setEmail(myself.getEmail()); 
					// The password comes from the task parameters, not from the response.
					mActivity.getPreferenceStore().setPassword(mPwd);
					mActivity.getPreferenceStore().setVisibileSuMappa(myself.isVisibile_su_mappa());
					mActivity.getPreferenceStore().setVisibileSuLista(myself.isVisibile_su_lista());
					mActivity.getPreferenceStore().setRiceveAllarmiAncheDaNonAmici(myself.isRiceve_allarme_anche_da_non_amici());
					mActivity.getPreferenceStore().SetRiceveWarningDa(myself.getRiceve_warning_da()); 
					mActivity.getPreferenceStore().SetCityID(String.format("%s", myself.getFk_cityID()));
					mActivity.getPreferenceStore().SetStateID(String.format("%s", myself.getFk_stateID()));
					mActivity.getPreferenceStore().SetCountryID(String.format("%s", myself.getFk_countryID()));
					mActivity.getPreferenceStore().SetCityName(myself.getCity_name());
					mActivity.getPreferenceStore().SetCountryName(myself.getCountry_name());
					mActivity.getPreferenceStore().SetStateName(myself.getState_name());
					mActivity.getPreferenceStore().setToken(myself.getUnique_token());
					mActivity.getPreferenceStore().setSubscriptionAttiva(String.format("%s", myself.getSubscription_valida()));
					mActivity.getPreferenceStore().SetTelefonoEmergenze(myself.getTelefono_emergenze());
					mActivity.getPreferenceStore().setIndirizzo(myself.getIndirizzo());
					// The server returns a count of places, which is reduced here to a flag: 0
					// gives false, 3 gives true.
					mActivity.getPreferenceStore().setAlmeno_un_luogo(myself.getQuantiLuoghi() > 0);
					mActivity.getPreferenceStore().setAvatar(myself.getAvatar());
					mActivity.getPreferenceStore().setRegistrato(true);
					mActivity.getPreferenceStore().setPrimo_avvio(false);
					mActivity.getPreferenceStore().setNumeroTap(myself.getNumeroTap());
					
					mActivity.getPreferenceStore().setIsLogged(true);
					
					// Settings are fetched only after a successful login, using the same caller.
					AT_GetSettings ags = new AT_GetSettings(mActivity);
					ags.execute();
				}
			} catch (JSONException e) {
				// A response that is not valid JSON is only logged; no dialog appears and the
				// listener is not called.
				e.printStackTrace();
			}
		}
		
		if (progressDialog != null) {
			try {
				// The dialog is dismissed when the caller or its activity is gone, or when the
				// activity is neither destroyed nor finishing. Otherwise it is left as is, and any
				// exception from dismissal is ignored.
				if (mActivity == null || mActivity.getActivity() == null || 
						(mActivity.getActivity() != null && !mActivity.getActivity().isDestroyed() && !mActivity.getActivity().isFinishing())) {
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
				}
			}
			catch (Exception e) {
			}
		}
		
	}

}
