/*
 * Posts the user's reaction to an alarm to the server off the main thread and reports the outcome
 * to a listener. The caller passes three strings to execute: alarm id, reaction type id and
 * reaction text; the token, user id, language and email come from the activity's preference store.
 * onPostExecute parses the first reply line, builds an azione from the reaction text and the
 * server's reaction date, and calls AlarmReactionSent with the new reaction id and true on
 * success, or with null and false otherwise.
 */
package it.belnovia.common.communications;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import it.belnovia.applications.sosalarmhouse.IAlarmWarningListCommunication;
import it.belnovia.common.IGenericActivity;
import it.belnovia.common.datamodel.azione;
import it.belnovia.common.utils.helper;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;

public class AT_ReazioneAllarme extends AsyncTask<Object, Void, CharSequence> {
	
	IGenericActivity mActivity = null;
	/**
	 * May be null; every callback is guarded, so the task can also run without anyone being told
	 * the outcome.
	 */
	IAlarmWarningListCommunication mListener = null;
	ProgressDialog progressDialog;
	
	/**
	 * Set from the execute arguments in the background; mTestoReazione is read again on the UI
	 * thread to fill the azione.
	 */
	private String mIDAllarme;
	private String mIDTipologia = null;
	private String mTestoReazione;
	private azione mAction;

	public AT_ReazioneAllarme(IGenericActivity p_caller_activity, IAlarmWarningListCommunication p_listener) {
		mActivity = p_caller_activity;
		mListener = p_listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Object... params) {

		String serverResponse = null;

		try {

			// With any other number of arguments the fields keep their earlier values, null on a
			// first run.
			if (params.length == 3) {
				mIDAllarme = (String) params[0];
				mIDTipologia = (String) params[1];
				mTestoReazione = (String) params[2];
			}

			HttpClient httpClient = new DefaultHttpClient();

			HttpContext localContext = new BasicHttpContext();

			HttpPost httpPost = new HttpPost(helper.SERVICE_BASE_URL + "/userarea/services/ReazioneAllarme.php");

			httpPost.setHeader("Accept-Encoding", "UTF-8");

            MultipartEntityBuilder builder = MultipartEntityBuilder.create();            
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            ContentType contentType = ContentType.create("text/plain", "UTF-8");            
            
		    builder.addPart("token", new StringBody(mActivity.getPreferenceStore().GetUniqueToken(), contentType));
		    builder.addPart("id_utente", new StringBody(mActivity.getPreferenceStore().getIDUtente(), contentType));
		    builder.addPart("lang", new StringBody(mActivity.getPreferenceStore().getLang(), contentType));
		    builder.addPart("email", new StringBody(mActivity.getPreferenceStore().getEmail(), contentType));
		    builder.addPart("id_allarme", new StringBody(mIDAllarme, contentType));
		    builder.addPart("id_tipologia_reazione", new StringBody(mIDTipologia, contentType));
		    builder.addPart("testo_reazione", new StringBody(mTestoReazione, contentType));

		    httpPost.setEntity(builder.build());
            
             HttpResponse response = httpClient.execute(httpPost, localContext);
             BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
             // Only the first line of the reply is read and parsed.
             serverResponse = reader.readLine();

		} catch (Exception e) {
           
		}
		
		// Null when the request fails at any step. onPostExecute then tells the listener of the
		// failure as for an error reply.
		return serverResponse;

	}

	@Override
	protected void onPostExecute(CharSequence result) {
		
		if (result != null) {
			
			try {
				wsRispostaFeedback risp = new wsRispostaFeedback(mActivity.getActivity(), result.toString());
				
				// The azione is built before the error check, so both the success and the error
				// callback carry the reaction text and the server's date.
				mAction = new azione();
				mAction.setTestoReazione(mTestoReazione);
				mAction.setDataReazione(risp.getDataReazione());
				
				if (risp.getIsInError()) {
					
					if (mListener != null)
						mListener.AlarmReactionSent( mAction, null, false );
				
				} else {
					
					if (mListener != null) 
						mListener.AlarmReactionSent( mAction, risp.getIdReazione(), true); 
				
				}

			} catch (JSONException e) {
				// If parsing throws before the azione is built, the listener receives whatever
				// mAction already held, null on a first run.
				if (mListener != null) 
					mListener.AlarmReactionSent( mAction, null, false );
			}
			
		} else if (mListener != null) {
			// No reply reaches here; mAction was never built in this run, so it is null unless set
			// by an earlier run.
			mListener.AlarmReactionSent( mAction, null, false );
		}
		
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		
	}

}
