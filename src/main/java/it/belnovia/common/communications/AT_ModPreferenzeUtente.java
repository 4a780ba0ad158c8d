/*
 * Saves the user's privacy and alert preferences on the remote service from the SettingsFragment
 * that started it. doInBackground copies nine string parameters, posts them as a URL-encoded form
 * and returns the whole reply body. onPostExecute parses the body with wsRispostaGenerica. On
 * success it shows a toast and then writes the local preference store from the fragment's current
 * widgets, not from the values that were sent.
 */
package it.belnovia.common.communications;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import it.belnovia.applications.sosalarmhouse.CustomDialog;
import it.belnovia.applications.sosalarmhouse.R;
import it.belnovia.applications.sosalarmhouse.SettingsFragment;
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
 * The nine Object parameters must be strings in this order: user id, language, email, token, map
 * visibility, list visibility, alarms from non-friends, warning source, emergency phone.
 */
public class AT_ModPreferenzeUtente extends AsyncTask<Object, Void, CharSequence> {
	
	ProgressDialog progressDialog;
	SettingsFragment mActivity = null;
	
	private String mIdUtente = null;
	private String mLang = null;
	private String mEmail = null;
	private String mToken = null;
	private String mVisiSuMappa = null;
	private String mVisiSuLista = null;
	private String mAllaNonAmici = null;
	private String mWarningDa = null;
	private String mNumeroEmer = null;
	
	public AT_ModPreferenzeUtente(SettingsFragment p_caller_activity) {
		super();
		this.mActivity = p_caller_activity;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Object... params) {
		try
		{
						
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost request = new HttpPost(helper.SERVICE_BASE_URL + "/userarea/services/ModPreferenzeUtente.php");	 
		
			// Any other count leaves the fields at their previous values, which are null for a new
			// task, and those nulls are then sent as form values.
			if (params.length == 9) {
				mIdUtente = (String) params[0];
				mLang = (String) params[1];
				mEmail = (String) params[2];
				mToken = (String) params[3];
				mVisiSuMappa = (String) params[4];
				mVisiSuLista = (String) params[5];
				mAllaNonAmici = (String) params[6];
				mWarningDa = (String) params[7];
				mNumeroEmer = (String) params[8];
			}
			
			// Add our data
			List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("id_utente", mIdUtente));
			postParameters.add(new BasicNameValuePair("lang", mLang));
			postParameters.add(new BasicNameValuePair("email", mEmail));
			postParameters.add(new BasicNameValuePair("token", mToken));
			postParameters.add(new BasicNameValuePair("visibile_su_mappa", mVisiSuMappa));
			postParameters.add(new BasicNameValuePair("visibile_su_lista", mVisiSuLista));
			postParameters.add(new BasicNameValuePair("allarmi_da_non_amici", mAllaNonAmici));
			postParameters.add(new BasicNameValuePair("riceve_warning_da", mWarningDa));
			postParameters.add(new BasicNameValuePair("telefono_emergenze", mNumeroEmer));
			
			UrlEncodedFormEntity form = new UrlEncodedFormEntity(postParameters);
			request.setEntity(form);	    
		
			// execute the request
			HttpResponse response = httpClient.execute(request);
			BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

			// The whole body is read, and each line gets the platform separator appended. A
			// failure while reading returns null, which is reported like a network failure.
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
		
		if(result != null){
			
			try {
				wsRispostaGenerica risp = new wsRispostaGenerica(mActivity.getActivity(), result.toString());
				
				// A server-reported error is shown in an OK-only dialog, and the local preferences
				// stay unchanged.
				if(risp.getIsInError()){
					ArrayList<String> lista = new ArrayList<String>();   
					lista.add(risp.getMessaggio());
					new CustomDialog(mActivity.mQuanticoFace, lista).showOKOnly(R.drawable.ic_eclamation, mActivity.getActivity(), null, risp.getMessaggio(), "");				
				}
				else{
					ArrayList<String> lista = new ArrayList<String>();   
					lista.add(risp.getMessaggio());
					// The confirmation is a toast, so the settings screen stays usable while it is
					// shown.
					new CustomDialog(mActivity.mQuanticoFace, risp.getMessaggio()).ShowToast(0, mActivity.getActivity(), 3);
										
					// The values are re-read from the widgets when the reply arrives. If a switch
					// changed in the meantime, the store follows the switch rather than what the
					// server received.
					mActivity.mPref.SetTelefonoEmergenze(mActivity.txt_numero.getText().toString());
					// Each switch is stored as "1" when checked and "0" otherwise.
					mActivity.mPref.setVisibileSuLista(mActivity.sw_01_01_visibile_su_lista.isChecked()?"1":"0");  
					mActivity.mPref.setVisibileSuMappa(mActivity.sw_01_02_visibile_su_mappa.isChecked()?"1":"0");
					mActivity.mPref.setRiceveAllarmiAncheDaNonAmici(mActivity.sw_02_allarmi_anche_da_non_amici.isChecked()?"1":"0"); 
					
					// The first checked of the three warning options wins; with sw_03_02_amici
					// checked, the store gets "amici". If none is checked, the previous value
					// stays.
					if(mActivity.sw_03_01_tutti.isChecked()) { mActivity.mPref.SetRiceveWarningDa("tutti"); } 
					else if(mActivity.sw_03_02_amici.isChecked()) { mActivity.mPref.SetRiceveWarningDa("amici"); } 
					else if(mActivity.sw_03_03_nessuno.isChecked()) { mActivity.mPref.SetRiceveWarningDa("nessuno"); } 
				}
			} catch (JSONException e) {
				// A reply that is not valid JSON is only logged; the user sees no message and
				// nothing is stored.
				e.printStackTrace();
			}
		}
		else if (mActivity.getActivity() != null) {
			new CustomDialog(mActivity.mQuanticoFace, "").showOKOnly(R.drawable.ic_eclamation, mActivity.getActivity(), null, mActivity.getString(R.string.err_msg_no_network), "");
		}
		
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

}
