/*
 * Sends the user's positive or negative feedback on an alarm to the remote service and hands the
 * outcome to a listener. The alarm id, the feedback flag and the alarm object come from the
 * execute arguments. They are posted as UTF-8 multipart together with the stored token and
 * identity, and the first reply line is returned. On the UI thread the reply is parsed as a
 * feedback response. The listener then receives either success with the parsed feedback, or
 * failure with null.
 */
package it.belnovia.common.communications;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import it.belnovia.applications.sosalarmhouse.IAlarmWarningListCommunication;
import it.belnovia.common.IGenericActivity;
import it.belnovia.common.datamodel.alarm;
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

public class AT_SendAlarmFeedback extends AsyncTask<Object, Void, CharSequence> {

	IGenericActivity mActivity = null;
	/**
	 * Optional receiver of the outcome. Every callback below is guarded, so a null listener simply
	 * gets no notification.
	 */
	IAlarmWarningListCommunication mListener = null;
	/**
	 * Alarm object handed back unchanged to the listener together with the outcome.
	 */
	private   alarm          mAlarm;
	private String           mIDAllarme    = null;
	private String           mIsPositivo  = null;
	ProgressDialog         progressDialog;

	public AT_SendAlarmFeedback(IGenericActivity p_caller_activity, IAlarmWarningListCommunication p_listener) {
		mActivity = p_caller_activity;
	    this.mListener = p_listener;
	}

	@Override
	protected void onPreExecute () {
		super.onPreExecute ();
	}

	@Override
	protected String doInBackground ( Object... parameters ) {
		String sResponse = null;
		try {
			// The expected order is alarm id, positive flag as text, alarm object. With any other
			// count, all three fields keep their previous values.
			if ( parameters.length == 3 ) {
				this.mIDAllarme  = (String) parameters[0];
				this.mIsPositivo = (String) parameters[1];
				this.mAlarm = (alarm) parameters[2];
			}
			
			HttpClient httpclient = new DefaultHttpClient ();
			HttpContext localContext = new BasicHttpContext ();
			HttpPost httppost = new HttpPost ( helper.SERVICE_BASE_URL + "/userarea/services/SendAlarmFeedback.php" );
			httppost.setHeader ( "Accept-Encoding", "UTF-8" );
			MultipartEntityBuilder builder = MultipartEntityBuilder.create ();
			builder.setMode ( HttpMultipartMode.BROWSER_COMPATIBLE );
			ContentType contentType = ContentType.create ( "text/plain", "UTF-8" );
			builder.addPart ( "token", new StringBody ( mActivity.getPreferenceStore ().GetUniqueToken (), contentType ) );
			builder.addPart ( "id_utente", new StringBody ( mActivity.getPreferenceStore ().getIDUtente (), contentType ) );
			builder.addPart ( "lang", new StringBody ( mActivity.getPreferenceStore ().getLang (), contentType ) );
			builder.addPart ( "email", new StringBody ( mActivity.getPreferenceStore ().getEmail (), contentType ) );
			builder.addPart ( "id_allarme", new StringBody ( this.mIDAllarme, contentType ) );
			// The flag is sent as text exactly as it was passed to execute.
			builder.addPart ( "positivo", new StringBody ( this.mIsPositivo, contentType ) );

			httppost.setEntity ( builder.build ());
			HttpResponse response = httpclient.execute ( httppost, localContext );
			BufferedReader reader = new BufferedReader ( new InputStreamReader ( response.getEntity ().getContent (), "UTF-8" ) );
			sResponse = reader.readLine ();
		} catch ( Exception e ) { }
		return sResponse;
	}

	@Override
	protected void onPostExecute ( CharSequence result ) {
		// A null result, from any failure in doInBackground, triggers no callback at all; only a
		// received line reaches the listener.
		if ( result != null ) {
		    wsRispostaFeedback  risp;
			try {
				risp = new wsRispostaFeedback( mActivity.getActivity(), result.toString() );
				// An error reply and a parse failure both report false with null feedback, so the
				// listener cannot tell them apart.
				if ( risp.getIsInError() ) {
					if (mListener != null)
					    mListener.FeedbackSentForAlarm(mAlarm, null, false);
				} else {
					// On success the listener gets the feedback object parsed from the reply, with
					// the flag true.
					if (mListener != null)
						mListener.FeedbackSentForAlarm(mAlarm, risp.getMioFeedback(), true);
				}
			} catch (JSONException e) {
				if (mListener != null)
				    mListener.FeedbackSentForAlarm(mAlarm, null, false);
			}
			}

		if ( progressDialog != null ) {
			progressDialog.dismiss ();
		}
	}
}
