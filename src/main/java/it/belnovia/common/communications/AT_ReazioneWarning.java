/*
 * Posts the user's reaction to a warning, with the reporting position, to the server off the main
 * thread and reports the outcome to a listener. The caller passes six strings to execute in order:
 * warning id, reaction type id, reaction text, latitude, longitude, altitude. Credentials come
 * from the activity's preference store. onPostExecute parses the first reply line into an azione
 * with the text and the server's date and calls AlarmReactionSent with the reaction id and true on
 * success, or with null and false on an error reply, a parse failure or no reply.
 */
package it.belnovia.common.communications;

import android.app.ProgressDialog;
import android.location.Location;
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

public class AT_ReazioneWarning extends AsyncTask<Object, Void, CharSequence> {

	IGenericActivity mActivity = null;
	/**
	 * May be null; every callback checks it, so the outcome can go unreported.
	 */
	IAlarmWarningListCommunication mListener = null;
	ProgressDialog progressDialog;
	private Location current;

	/**
	 * Filled from the execute arguments in the background thread and read again in onPostExecute.
	 */
	private String mIDWarning;
	private String mLatitudine;
	private String mLongitudine;
	private String mAltitudine;
	private String mIDTipologia = null;
	private String mTestoReazione;
	private azione mAction;

	public AT_ReazioneWarning(IGenericActivity p_caller_activity, IAlarmWarningListCommunication p_listener) {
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
			
			// Fields are taken only when exactly six arguments arrive; otherwise they keep their
			// earlier values, null on a first run.
			if (params.length == 6) {
				mIDWarning = (String) params[0];
				mIDTipologia = (String) params[1];
				mTestoReazione = (String) params[2];
				mLatitudine = (String) params[3];
				mLongitudine = (String) params[4];
				mAltitudine = (String) params[5];
			}

			HttpClient httpClient = new DefaultHttpClient();

			HttpContext localContext = new BasicHttpContext();

			HttpPost httpPost = new HttpPost(helper.SERVICE_BASE_URL + "/userarea/services/ReazioneWarning.php");

			httpPost.setHeader("Accept-Encoding", "UTF-8");

            MultipartEntityBuilder builder = MultipartEntityBuilder.create();            
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            ContentType contentType = ContentType.create("text/plain", "UTF-8");            
            
		    builder.addPart("token", new StringBody(mActivity.getPreferenceStore().GetUniqueToken(), contentType));
		    builder.addPart("id_utente", new StringBody(mActivity.getPreferenceStore().getIDUtente(), contentType));
		    builder.addPart("lang", new StringBody(mActivity.getPreferenceStore().getLang(), contentType));
		    builder.addPart("email", new StringBody(mActivity.getPreferenceStore().getEmail(), contentType));
		    builder.addPart("id_warning", new StringBody(mIDWarning, contentType));
		    builder.addPart("id_tipologia_reazione", new StringBody(mIDTipologia, contentType));
		    builder.addPart("testo_reazione", new StringBody(mTestoReazione, contentType));

		    // Coordinates formatted under a locale with decimal commas are turned into dot form,
		    // so "45,4642" is sent as "45.4642". A null latitude throws here, and the catch turns
		    // that into a null result.
		    mLatitudine = mLatitudine.replace(",", ".");
		    mLongitudine = mLongitudine.replace(",", ".");
		    
		    builder.addPart("latitudine", new StringBody(mLatitudine, contentType));
		    builder.addPart("longitudine", new StringBody(mLongitudine, contentType));
			   
            httpPost.setEntity(builder.build());
            
            HttpResponse response = httpClient.execute(httpPost, localContext);
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));			
		    // Only the first line of the reply is read.
		    serverResponse = reader.readLine();

		} catch (Exception e) {

		}

		// Null on any failure; the listener is then told of it as for an error reply.
		return serverResponse;
	}

	@Override
	protected void onPostExecute(CharSequence result) {

			if (result != null) {
			
				try {
				wsRispostaFeedback risp = new wsRispostaFeedback(mActivity.getActivity(), result.toString());

				// Built before the error check so that both outcomes pass the reaction text and
				// the server's date to the listener.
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
				// A parse failure counts as a failed reaction; mAction may not yet be rebuilt, so
				// it holds any earlier value or null.
				if (mListener != null) 
					mListener.AlarmReactionSent( mAction, null, false );
			}
			
		} else if (mListener != null) {
			// Reached when the request failed and returned null; mAction was not built in this
			// run.
			mListener.AlarmReactionSent( mAction, null, false );
		}

		if (progressDialog != null) {
			progressDialog.dismiss();
		}

	}

}
