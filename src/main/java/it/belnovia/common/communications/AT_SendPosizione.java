/*
 * Reports a position to the remote service for the stored user. Latitude, longitude and altitude
 * arrive as string execute arguments. They are posted as UTF-8 multipart along with the token,
 * user id, language and email from the caller's preferences, and the reply's first line is
 * returned. On the UI thread the reply is parsed, but no outcome is shown to the user and nothing
 * is passed back to the caller.
 */
package it.belnovia.common.communications;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import it.belnovia.common.IGenericActivity;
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

public class AT_SendPosizione extends AsyncTask<Object, Void, CharSequence> {

	IGenericActivity mActivity = null;
	/**
	 * Coordinates are held as ready-made strings and sent verbatim, so their formatting is set by
	 * the caller.
	 */
	private String           mLatitudine = null;
	private String           mLongitudine = null;
	private String           mAltitudine = null;
	ProgressDialog         progressDialog;

	public AT_SendPosizione(IGenericActivity p_caller_activity) {
		mActivity = p_caller_activity;
	}

	@Override
	protected void onPreExecute () {
		super.onPreExecute ();
	}

	@Override
	protected String doInBackground ( Object... parameters ) {
		String sResponse = null;
		try {
			// The order is latitude, longitude, altitude. With any other count all three stay
			// null.
			if ( parameters.length == 3 ) {
				this.mLatitudine = (String) parameters[0];
				this.mLongitudine = (String) parameters[1];
				this.mAltitudine = (String) parameters[2];
			}
			
			HttpClient httpclient = new DefaultHttpClient ();
			HttpContext localContext = new BasicHttpContext ();
			HttpPost httppost = new HttpPost ( helper.SERVICE_BASE_URL + "/userarea/services/SendPosizione.php" );
			httppost.setHeader ( "Accept-Encoding", "UTF-8" );
			MultipartEntityBuilder builder = MultipartEntityBuilder.create ();
			builder.setMode ( HttpMultipartMode.BROWSER_COMPATIBLE );
			ContentType contentType = ContentType.create ( "text/plain", "UTF-8" );
			// These are the same identity fields and the same token source as in the alarm tasks.
			builder.addPart ( "token", new StringBody ( mActivity.getPreferenceStore ().GetUniqueToken (), contentType ) );
			builder.addPart ( "id_utente", new StringBody ( mActivity.getPreferenceStore ().getIDUtente (), contentType ) );
			builder.addPart ( "lang", new StringBody ( mActivity.getPreferenceStore ().getLang (), contentType ) );
			builder.addPart ( "email", new StringBody ( mActivity.getPreferenceStore ().getEmail (), contentType ) );
			builder.addPart ( "latitudine", new StringBody ( this.mLatitudine, contentType ) );
			builder.addPart ( "longitudine", new StringBody ( this.mLongitudine, contentType ) );
			builder.addPart ( "altitudine", new StringBody ( this.mAltitudine, contentType ) );

			httppost.setEntity ( builder.build ());
			HttpResponse response = httpclient.execute ( httppost, localContext );
			BufferedReader reader = new BufferedReader ( new InputStreamReader ( response.getEntity ().getContent (), "UTF-8" ) );
			// Only the first line is kept. A failure anywhere above leaves the result null.
			sResponse = reader.readLine ();
		} catch ( Exception e ) { }
		return sResponse;
	}

	@Override
	protected void onPostExecute ( CharSequence result ) {
		// A null result passes through silently; unlike the alarm task, no no-network dialog
		// appears.
		if ( result != null ) {
		    wsRispostaGenerica  risp;
			try {
				// Any JSONException raised while parsing is swallowed by the catch below.
				risp = new wsRispostaGenerica( mActivity.getActivity(), result.toString() );
				if ( risp.getIsInError() ) {
				}
			} catch (JSONException e) {
			}
			}

		if ( progressDialog != null ) {
			progressDialog.dismiss ();
		}
	}
}
