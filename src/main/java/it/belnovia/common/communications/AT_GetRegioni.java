/*
 * Fetches the regions of one country from the remote service and adds them to the caller
 * fragment's region adapter. execute() is expected to receive three arguments, with the list at
 * index 1 and the country code at index 2. The code is posted together with fixed form fields. The
 * body comes back as text, or null on any failure. onPostExecute parses it with
 * wsRispostaGetRegioni and either shows the server's message as a toast or hands the regions to
 * mActivity.mRegioniAdapter.
 */
package it.belnovia.common.communications;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import it.belnovia.applications.sosalarmhouse.RegistraAccediFragment;
import it.belnovia.common.datamodel.Regione;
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

public class AT_GetRegioni extends AsyncTask<Object, Void, CharSequence> {

	RegistraAccediFragment mActivity = null;
	ProgressDialog progressDialog;
	public ArrayList<Regione> mListaRegioni;
	/**
	 * Null until doInBackground receives three arguments. After that it is the only field of the
	 * request that changes between calls.
	 */
	private String mCodiceNazione = null; 

	public AT_GetRegioni(RegistraAccediFragment p_caller_activity) {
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
					helper.SERVICE_BASE_URL + "/userarea/services/GetRegioni.php");

			// params[0] is ignored. With any other argument count countryID is posted as null.
			if (params.length==3) {
				mListaRegioni = (ArrayList<Regione>) params[1];
				mCodiceNazione = (String) params[2];
			}
	
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();

			postParameters.add(new BasicNameValuePair("lang",
					"it"));
			postParameters.add(new BasicNameValuePair("email",
					"email"));
			postParameters.add(new BasicNameValuePair("token",
					"GlobalVars.UserLogged.UniqueToken"));
			postParameters.add(new BasicNameValuePair("id_utente", "GlobalVars.UserLogged.UniqueToken"));

			// The code held in mCodiceNazione goes out as countryID.
			postParameters.add(new BasicNameValuePair("countryID", mCodiceNazione));
			
			UrlEncodedFormEntity form = new UrlEncodedFormEntity(
					postParameters);
			request.setEntity(form);

			HttpResponse response = httpClient.execute(request);
			BufferedReader in = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));

			StringBuffer sb = new StringBuffer("");

			String line = "";
			String NL = System.getProperty("line.separator");
			// Each line gets the platform line separator appended, so the text always ends with
			// one separator when the body is not empty.
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}
			in.close();

			return sb.toString();

		} catch (Exception e) {
			// Unlike AT_GetCitta, a null result here gets no toast; only the dialog check runs.
			return null;
		}

	}

	@Override
	protected void onPostExecute(CharSequence result) {
		if (result != null) {
			wsRispostaGetRegioni risp=null;
			try {	
				risp = new wsRispostaGetRegioni(mActivity.getActivity(),
						result.toString());
				if (risp.getIsInError()) {
					Toast.makeText(mActivity.getActivity(), risp.getMessaggio(),
							Toast.LENGTH_SHORT).show();
				} else {
					mListaRegioni=risp.mListaRegioni;
					// The adapter receives the parsed list, not the one passed in params[1].
					mActivity.mRegioniAdapter.addRegioni(mListaRegioni,false);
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
