/*
 * Asks the remote service to revoke an item identified by its SKU, using the session data stored
 * in preferences. The SKU can be set through the public field or passed as the single execute
 * argument. The request is sent as URL-encoded form data, and the whole reply body comes back as
 * text. On the UI thread the reply is parsed, and only an error reply is surfaced, as a short
 * toast; success shows nothing here.
 */
package it.belnovia.common.communications;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import it.belnovia.common.IGenericActivity;
import it.belnovia.common.datamodel.warning;
import it.belnovia.common.utils.PreferenceStore;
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

public class AT_RevocaOggetto extends AsyncTask<Object, Void, CharSequence> {

	IGenericActivity mActivity = null;
	/**
	 * SKU sent in the request. doInBackground overwrites it when exactly one argument is given.
	 */
	public String  mSKUOggetto;
	public String  mOrderId;
	public warning mWarning;

	ProgressDialog         progressDialog;

	public AT_RevocaOggetto(IGenericActivity p_caller_activity) {
		mActivity = p_caller_activity;
	}

	@Override
	protected void onPreExecute () {
		super.onPreExecute ();
	}

	@Override
	@SuppressWarnings({ "deprecation", "null" })
	protected String doInBackground ( Object... parameters ) {
		try {
			  HttpClient httpClient = new DefaultHttpClient ();
			  HttpPost request = new HttpPost(helper.SERVICE_BASE_URL + "/userarea/services/RevocaOggetto.php");

			  // With zero or several arguments, the value already in the field is used. A single
			  // non-String argument throws ClassCastException, which is caught below and yields
			  // null.
			  if ( parameters.length == 1 )
				  this.mSKUOggetto = (String) parameters[0];

			  // Language, email, token and user id are read from the caller's preference store at
			  // the time the task runs.
			  PreferenceStore tmpPref = mActivity.getPreferenceStore ();
			  ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			  postParameters.add(new BasicNameValuePair("lang", tmpPref.getLang ()));
			  postParameters.add(new BasicNameValuePair("email", tmpPref.getEmail ()));
			  postParameters.add(new BasicNameValuePair("token", tmpPref.getToken ()));
			  postParameters.add(new BasicNameValuePair("id_utente", tmpPref.getIDUtente ()));
			  postParameters.add(new BasicNameValuePair("device", "ANDROID"));
			  postParameters.add(new BasicNameValuePair("sku", this.mSKUOggetto));

			  UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters);
			  request.setEntity ( formEntity );
			  HttpResponse response = httpClient.execute ( request );
			  BufferedReader in = new BufferedReader ( new InputStreamReader ( response.getEntity ().getContent () ) );
			  
	 		  StringBuffer sb = new StringBuffer ( "" );
			  String line = "";
			  String NL = System.getProperty ( "line.separator" );
			  // Each line is rejoined with the platform separator, so the text ends with a
			  // trailing separator; e.g. a one-line reply "{}" becomes "{}\n".
			  while((line = in.readLine ()) != null) {
				  sb.append ( line + NL );
			  }

			  in.close();
			  return sb.toString ();
		} catch ( Exception e ) {
			return null;
		}		
	}

	@Override
	protected void onPostExecute ( CharSequence result ) {
		if ( result != null ) {
		    wsRispostaGenerica  risp;
			try {
				risp = new wsRispostaGenerica( mActivity.getActivity(), result.toString() );
				// An error reply becomes a toast, while a JSON parse failure is only printed to
				// the log.
				if ( risp.getIsInError() ) {
					Toast.makeText ( mActivity.getActivity(), risp.getMessaggio (), Toast.LENGTH_SHORT ).show ();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			}

		if ( progressDialog != null ) {
			progressDialog.dismiss ();
		}
	}
}
