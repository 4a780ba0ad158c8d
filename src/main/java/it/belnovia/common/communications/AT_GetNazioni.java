/*
 * Fetches the list of countries from the remote service and adds them to the caller fragment's
 * country adapter. doInBackground posts fixed form fields and returns the response body as text,
 * or null on failure. onPostExecute parses the text with wsRispostaGetNazioni on the UI thread,
 * then shows the server's error message or passes the countries to mActivity.mNazioniAdapter. No
 * filter code is sent, so every call posts the same request, and a null result is dropped without
 * a message.
 */
package it.belnovia.common.communications;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import it.belnovia.applications.sosalarmhouse.RegistraAccediFragment;
import it.belnovia.common.datamodel.Nazione;
import it.belnovia.common.utils.helper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class AT_GetNazioni extends AsyncTask<Object, Void, CharSequence> {

	/**
	 * Its host activity is the context for parsing and toasts, and its mNazioniAdapter receives
	 * the result.
	 */
	RegistraAccediFragment mActivity = null;
	ProgressDialog progressDialog;
	/**
	 * Taken from params[1] when exactly two arguments are passed, then replaced by the parsed list
	 * on success.
	 */
	public ArrayList<Nazione> mListaNazioni;

	public AT_GetNazioni(RegistraAccediFragment p_caller_activity) {
		mActivity = p_caller_activity;
		
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Object... params) {
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost request = new HttpPost(
					helper.SERVICE_BASE_URL + "/userarea/services/GetNazioni.php");

			// params[0] is ignored. With any other argument count the field keeps whatever value
			// it already had.
			if (params.length==2) {
				mListaNazioni = (ArrayList<Nazione>) params[1];
			}
	
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();

			postParameters.add(new BasicNameValuePair("lang",
					"it"));
			postParameters.add(new BasicNameValuePair("email",
					"email"));
			postParameters.add(new BasicNameValuePair("token",
					"GlobalVars.UserLogged.UniqueToken"));
			postParameters.add(new BasicNameValuePair("id_utente", "GlobalVars.UserLogged.UniqueToken"));

			
			UrlEncodedFormEntity form = new UrlEncodedFormEntity(
					postParameters);
			request.setEntity(form);

			HttpResponse response = httpClient.execute(request);
			BufferedReader in = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));

			StringBuffer sb = new StringBuffer("");

			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}
			in.close();

			return sb.toString();

		} catch (Exception e) {
			// Any network or I/O failure returns null, and onPostExecute then does nothing beyond
			// the dialog check.
			return null;
		}

	}

	@Override
	protected void onPostExecute(CharSequence result) {
		if (result != null) {
			wsRispostaGetNazioni risp=null;
			try {	
				risp = new wsRispostaGetNazioni(mActivity.getActivity(),
						result.toString());
				if (risp.getIsInError()) {
					Toast.makeText(mActivity.getActivity(), risp.getMessaggio(),
							Toast.LENGTH_SHORT).show();
				} else {
					mListaNazioni=risp.mListaNazioni;
					// The adapter receives the parsed list, not the one passed in params[1].
					mActivity.mNazioniAdapter.addNazioni(mListaNazioni,false);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// progressDialog is never assigned in this class, so this dismissal runs only if other
		// code sets the field.
		if (progressDialog!=null) {
			progressDialog.dismiss();	
		}
		
	}
}
