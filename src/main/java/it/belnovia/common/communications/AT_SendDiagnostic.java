/*
 * Posts a diagnostic report with device details to the remote service and then ends the app
 * process. The message, screen type and resolution come from the execute arguments. Manufacturer,
 * model and SDK level are read from Build, and the device and user ids from a preference store
 * built in the constructor. The first reply line is returned, and onPostExecute exits the process
 * with status 2 as its first step, whatever the result.
 */
package it.belnovia.common.communications;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import it.belnovia.common.IAsyncMessages;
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

public class AT_SendDiagnostic extends AsyncTask<Object, Void, CharSequence> {

	IGenericActivity mActivity = null;
	private String           mIDLuogo   = null;
	
	private String           mDeviceToken = "";
	private String           mApp = "SosAlarmHouse";
	private String           mMessaggio = "";
	private String           mIdUtente = "";
	private String           mSO = "Android";
	private String           mMarca = "";
	private String           mModello = "";
	private String           mTipoSchermo = "";
	private String           mRisoluzione = "";
		
	ProgressDialog         progressDialog;
	private PreferenceStore mPref;
	private IAsyncMessages  mListener;
	private Context         mCtx;

	/**
	 * Takes a plain Context instead of an IGenericActivity. The preference store is created from
	 * it up front, and the listener is kept for the post-execute step.
	 */
	public AT_SendDiagnostic(Context p_ctx, IAsyncMessages p_listener ) {
		mCtx = p_ctx;
		mListener = p_listener;
		mPref     = new PreferenceStore(p_ctx);
	}

	@Override
	protected void onPreExecute () {
		super.onPreExecute ();
	}

	@Override
	protected String doInBackground ( Object... parameters ) {
		String sResponse = null;
		try {
			// The expected order is message, screen type, resolution. With another count the
			// message and both screen fields keep their empty defaults.
			if ( parameters.length == 3 ) {
				this.mApp   = "SosAlarmHouse";
				this.mMessaggio  = (String) parameters[0];
				this.mTipoSchermo = (String) parameters[1];
				this.mRisoluzione = (String) parameters[2];
			}
			
			HttpClient httpclient = new DefaultHttpClient ();
			HttpContext localContext = new BasicHttpContext ();
			HttpPost httppost = new HttpPost ( helper.SERVICE_BASE_URL + "/userarea/services/SendDiagnostic.php" );
			httppost.setHeader ( "Accept-Encoding", "UTF-8" );
			MultipartEntityBuilder builder = MultipartEntityBuilder.create ();
			builder.setMode ( HttpMultipartMode.BROWSER_COMPATIBLE );
			ContentType contentType = ContentType.create ( "text/plain", "UTF-8" );
			// The device token part uses the stored GCM device UUID, not the session token.
			builder.addPart("device_token",  new StringBody (this.mPref.getGCMDeviceUUID(),contentType));
			// Build.VERSION.SDK is the API level as text, so API 19 gives "android v.19".
			String sistemaOperativo = "android v."+Build.VERSION.SDK;
			builder.addPart("sistema_operativo",  new StringBody (sistemaOperativo,contentType));
			// "app" carries screen type and resolution
			String vapp = mTipoSchermo+" "+mRisoluzione;
			// With screen type "phone" and resolution "1080x1920" the part reads "phone
			// 1080x1920"; with no arguments it is a single space.
			builder.addPart("app",  new StringBody (vapp,contentType));
			builder.addPart("messaggio",  new StringBody (this.mMessaggio,contentType));
			// The user id is sent under fk_utente_applicativo rather than id_utente.
			builder.addPart("fk_utente_applicativo",     new StringBody (this.mPref.getIDUtente(),contentType));
			builder.addPart("marca",  new StringBody (Build.MANUFACTURER,contentType));
			builder.addPart("modello",  new StringBody (Build.MODEL,contentType));
			// The dedicated screen fields carry the fixed text "n/a"; the real screen values
			// travel in the "app" part.
			builder.addPart("tipo_schermo",  new StringBody ("n/a",contentType));
			builder.addPart("risoluzione",  new StringBody ("n/a",contentType));

			httppost.setEntity ( builder.build ());
			HttpResponse response = httpclient.execute ( httppost, localContext );
			BufferedReader reader = new BufferedReader ( new InputStreamReader ( response.getEntity ().getContent (), "UTF-8" ) );
			sResponse = reader.readLine ();
		} catch ( Exception e ) { }
		return sResponse;
	}

	@Override
	protected void onPostExecute ( CharSequence result ) {
		// terminates the process once the diagnostic has been sent
		System.exit ( 2 );
		if ( result != null ) {
		    if (mListener != null)
			    mListener.DataRead();
			}

		if ( progressDialog != null ) {
			progressDialog.dismiss ();
		}
	}
}
