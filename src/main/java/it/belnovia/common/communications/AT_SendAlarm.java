/*
 * Raises an alarm for a place on the remote service, then shows an emergency-call dialog whose
 * variant depends on subscription state. The message, place id and alarm type are read from the
 * execute arguments. They are posted as UTF-8 multipart along with the user's stored token and
 * identity, and the first reply line is returned. On the UI thread a successful reply picks a
 * dialog type from the preferences: no active subscription, an active subscription without an
 * emergency number, or one with a number.
 */
package it.belnovia.common.communications;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import it.belnovia.applications.sosalarmhouse.CustomDialog;
import it.belnovia.applications.sosalarmhouse.ICustomDialogListener;
import it.belnovia.applications.sosalarmhouse.R;
import it.belnovia.common.IGenericActivity;
import it.belnovia.common.utils.PreferenceStore;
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

public class AT_SendAlarm extends AsyncTask<Object, Void, CharSequence> {

	IGenericActivity mActivity = null;
	/**
	 * Alarm details sent to the service. They stay null unless execute receives exactly three
	 * arguments.
	 */
	private String           mMessaggio = null;
	private String           mIDLuogo   = null;
	private String           mTipoAlarm = null;
	ProgressDialog         progressDialog;

	public AT_SendAlarm(IGenericActivity p_caller_activity) {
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
			// The argument order is message, place id, alarm type: index 1 holds the place and
			// index 2 the type.
			if ( parameters.length == 3 ) {
				this.mIDLuogo   = (String) parameters[1];
				this.mMessaggio = (String) parameters[0];
				this.mTipoAlarm = (String) parameters[2];
			}
			
			HttpClient httpclient = new DefaultHttpClient ();
			HttpContext localContext = new BasicHttpContext ();
			HttpPost httppost = new HttpPost ( helper.SERVICE_BASE_URL + "/userarea/services/SendAlarm.php" );
			httppost.setHeader ( "Accept-Encoding", "UTF-8" );
			MultipartEntityBuilder builder = MultipartEntityBuilder.create ();
			builder.setMode ( HttpMultipartMode.BROWSER_COMPATIBLE );
			ContentType contentType = ContentType.create ( "text/plain", "UTF-8" );
			// The token comes from GetUniqueToken, unlike the revoke task, which reads getToken.
			builder.addPart ( "token", new StringBody ( mActivity.getPreferenceStore ().GetUniqueToken (), contentType ) );
			builder.addPart ( "id_utente", new StringBody ( mActivity.getPreferenceStore ().getIDUtente (), contentType ) );
			builder.addPart ( "lang", new StringBody ( mActivity.getPreferenceStore ().getLang (), contentType ) );
			builder.addPart ( "email", new StringBody ( mActivity.getPreferenceStore ().getEmail (), contentType ) );
			builder.addPart ( "tipo_alarm", new StringBody ( this.mTipoAlarm, contentType ) );
			builder.addPart ( "messaggio", new StringBody ( this.mMessaggio, contentType ) );
			builder.addPart ( "id_luogo", new StringBody ( this.mIDLuogo, contentType ) );

			httppost.setEntity ( builder.build ());
			HttpResponse response = httpclient.execute ( httppost, localContext );
			BufferedReader reader = new BufferedReader ( new InputStreamReader ( response.getEntity ().getContent (), "UTF-8" ) );
			// Only the first response line is kept. Any exception leaves the result null, and the
			// user is told there is no connection.
			sResponse = reader.readLine ();
		} catch ( Exception e ) { }
		return sResponse;
	}

	@Override
	protected void onPostExecute ( CharSequence result ) {
		if ( result != null ) {
		    wsRispostaGenerica  risp;
			try {
				risp = new wsRispostaGenerica( mActivity.getActivity(), result.toString() );
				// Only a successful reply leads to a dialog. An error reply or a JSONException
				// shows nothing at all.
				if ( !risp.getIsInError() ) {
					if(mActivity!= null && mActivity.getActivity()!=null){

						// A fresh preference store is built from the activity instead of using the
						// caller's getPreferenceStore.
						PreferenceStore lpref=new PreferenceStore(mActivity.getActivity());
						Boolean subAttiva=lpref.getSubscriptionAttiva();
						int tipo;
						// The dialog type is 4 without an active subscription, 2 with a
						// subscription but an empty emergency number, and 1 when both are present.
						// For example, an active subscription with number "" gives 2.
						if(!subAttiva){
							Log.d("SUB NON ATTIVA", "null");
							tipo=4;
						}else {
							if(lpref.GetTelefonoEmergenze().equals("")){
								tipo=2;
								Log.d("Sub attiva no numero", "null");
							}
							else{
								Log.d("entro", "null");
								tipo=1;
							}
						}

					// The activity is cast to ICustomDialogListener, so the hosting activity must
					// implement that interface or a ClassCastException is raised on the UI thread.
					new CustomDialog ( mActivity.getTypographicFont (), mActivity.getActivity().getResources().getString(R.string.msg_allarme_lanciato)).showEmergencyCall(R.drawable.ic_done2,mActivity.getActivity(),(ICustomDialogListener) mActivity.getActivity(), mActivity.getActivity().getResources().getString(R.string.msg_allarme_lanciato), "",tipo,lpref);
					}
					else
						Log.d("no capisso", "null");

				}
			} catch (JSONException e) {
			}
			}
		else if ( mActivity.getActivity () != null ) {
			// Reached only for a null result, and only while the activity is still attached.
			new CustomDialog ( mActivity.getTypographicFont (), "" ).showOKOnly ( R.drawable.ic_eclamation, mActivity.getActivity (), null, mActivity.getActivity ().getString ( R.string.err_msg_no_network ), "" );
		}

		if ( progressDialog != null ) {
			progressDialog.dismiss ();
		}
	}
}
