/*
 * Fetches the cities of one region from the remote service and adds them to the caller fragment's
 * city adapter. doInBackground takes the list and the region code from its arguments, posts the
 * region code with fixed form fields, and returns the whole response body as text, or null on any
 * failure. onPostExecute runs on the UI thread and parses that text with wsRispostaGetCitta. It
 * then either shows the server's error message as a toast or hands the parsed cities to
 * mActivity.mCittaAdapter.
 */
package it.belnovia.common.communications;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import it.belnovia.applications.sosalarmhouse.R;
import it.belnovia.applications.sosalarmhouse.RegistraAccediFragment;
import it.belnovia.common.datamodel.Citta;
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

public class AT_GetCitta extends AsyncTask<Object, Void, CharSequence> {

	/**
	 * The calling fragment: its host activity is the context for parsing and toasts, and its
	 * mCittaAdapter receives the result.
	 */
	RegistraAccediFragment mActivity = null;
	/**
	 * Never assigned in this class, so the dismiss at the end of onPostExecute acts only if code
	 * outside it sets this field.
	 */
	ProgressDialog progressDialog;
	/**
	 * Holds the list passed in params[1] until a successful reply replaces it with the parsed
	 * list.
	 */
	public ArrayList<Citta> mListaCitta;
	private String mCodiceRegione = null; 

	public AT_GetCitta(RegistraAccediFragment p_caller_activity) {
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
					helper.SERVICE_BASE_URL + "/userarea/services/GetCitta.php");

			// Arguments are read only when exactly three are passed: index 0 is ignored, index 1
			// is the list and index 2 the region code. With any other count mCodiceRegione stays
			// null.
			if (params.length==3) {
				mListaCitta = (ArrayList<Citta>) params[1];
				mCodiceRegione = (String) params[2];
			}
			


			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();

			postParameters.add(new BasicNameValuePair("lang",
					"it"));
			postParameters.add(new BasicNameValuePair("email",
					"email"));
			postParameters.add(new BasicNameValuePair("token",
					"GlobalVars.UserLogged.UniqueToken"));
			postParameters.add(new BasicNameValuePair("id_utente", "GlobalVars.UserLogged.UniqueToken"));

			// The region code is the only field that varies between calls, and it chooses which
			// cities the server returns.
			postParameters.add(new BasicNameValuePair("stateID", mCodiceRegione));

			
			UrlEncodedFormEntity form = new UrlEncodedFormEntity(
					postParameters);
			request.setEntity(form);

			HttpResponse response = httpClient.execute(request);
			BufferedReader in = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));

			// Each line gets the platform line separator appended, so lines "a" and "b" become
			// "a\nb\n" on Android.
			StringBuffer sb = new StringBuffer("");

			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}
			in.close();

			return sb.toString();

		} catch (Exception e) {
			// Any network or I/O failure returns null, and onPostExecute then tells the user there
			// is no connection and updates no adapter.
			return null;
		}

	}

	@Override
	protected void onPostExecute(CharSequence result) {
		if (result != null) {
			wsRispostaGetCitta risp=null;
			try {	
				risp = new wsRispostaGetCitta(mActivity.getActivity(),
						result.toString());
				if (risp.getIsInError()) {
					Toast.makeText(mActivity.getActivity(), risp.getMessaggio(),
							Toast.LENGTH_SHORT).show();
				} else {
					mListaCitta=risp.mListaCitta;
					// The adapter receives the parsed list, not the one passed in params[1].
					mActivity.mCittaAdapter.addCitta(mListaCitta,false);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (mActivity.getActivity() != null) {
			Toast.makeText(mActivity.getActivity(), R.string.err_msg_no_network,
					Toast.LENGTH_SHORT).show();
		}
		
		if (progressDialog!=null) {
			progressDialog.dismiss();	
		}
		
	}
}
