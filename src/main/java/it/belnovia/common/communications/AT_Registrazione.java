/*
 * Submits a registration form to the remote service in the background and reports the outcome to
 * the user in a dialog. The worker thread reads the text fields and the optional photo from the
 * calling fragment. It posts them as a UTF-8 multipart request and returns the first line of the
 * reply, or null if any step throws. On the UI thread the reply is parsed into a generic response.
 * On success the loader activity's preferences are updated to mark the user as registered and past
 * the first launch.
 */
package it.belnovia.common.communications;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import it.belnovia.applications.sosalarmhouse.CustomDialog;
import it.belnovia.applications.sosalarmhouse.LoaderActivity;
import it.belnovia.applications.sosalarmhouse.R;
import it.belnovia.applications.sosalarmhouse.RegistraAccediFragment;
import it.belnovia.common.utils.helper;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;

public class AT_Registrazione extends AsyncTask<Void, Void, CharSequence> {

	/**
	 * Caller fragment. It supplies the form input read on the background thread and the context
	 * used for the dialogs afterwards.
	 */
	RegistraAccediFragment mActivity = null;
	ProgressDialog         progressDialog;

	public AT_Registrazione ( RegistraAccediFragment p_caller_activity ) {
		mActivity = p_caller_activity;
	}

	@Override
	protected void onPreExecute () {
		super.onPreExecute ();
	}

	@Override
	protected String doInBackground ( Void... unsued ) {
		String sResponse = null;
		try {
			HttpClient httpclient = new DefaultHttpClient ();
			HttpContext localContext = new BasicHttpContext ();
			HttpPost httppost = new HttpPost ( helper.SERVICE_BASE_URL + "/userarea/services/AddUtente.php" );
			httppost.setHeader ( "Accept-Encoding", "UTF-8" );
			MultipartEntityBuilder builder = MultipartEntityBuilder.create ();
			builder.setMode ( HttpMultipartMode.BROWSER_COMPATIBLE );
			ContentType contentType = ContentType.create ( "text/plain", "UTF-8" );
			// The language is sent as a fixed value here rather than read from preferences.
			builder.addPart ( "lang", new StringBody ( "it", contentType ) );
			builder.addPart ( "email",new StringBody ( mActivity.edit_part_email.getText ().toString ().trim (), contentType ) );
			builder.addPart ( "password", new StringBody ( mActivity.edit_part_password.getText ().toString (), contentType ) );
			builder.addPart ( "nome", new StringBody ( mActivity.edit_part_nome.getText ().toString (), contentType ) );
			builder.addPart ( "cognome", new StringBody ( mActivity.edit_part_cognome.getText ().toString (), contentType ) );
			// Only the first character of the gender text is sent, e.g. "Donna" goes out as "D".
			builder.addPart ( "sesso", new StringBody ( mActivity.edit_part_sesso.getText ().toString ().substring(0, 1), contentType ) );

		    // The photo part is optional. When the fragment holds a bitmap, it is encoded as JPEG
		    // at quality 100 and attached under the fragment's image file name.
		    if(mActivity.mBit != null) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream ();
				mActivity.mBit.compress ( Bitmap.CompressFormat.JPEG, 100, bos );
				byte[] data = bos.toByteArray ();
	        	builder.addPart ( "immagine", new ByteArrayBody ( data, mActivity.image_file_name ) );
		    }

			httppost.setEntity ( builder.build () );
			HttpResponse response = httpclient.execute ( httppost, localContext );
			BufferedReader reader = new BufferedReader ( new InputStreamReader ( response.getEntity ().getContent (), "UTF-8" ) );
			// Only the first line of the body is returned; any further lines are ignored.
			sResponse = reader.readLine ();
		} catch ( Exception e ) { }
		return sResponse;
	}

	@Override
	protected void onPostExecute ( CharSequence result ) {
		// A null result means the request failed or produced no body. It is reported to the user
		// as a missing network.
		if ( result != null ) {
		    wsRispostaGenerica  risp;
			try {
				// Parsing may throw JSONException. In that case no dialog is shown and the
				// preferences are left unchanged.
				risp = new wsRispostaGenerica( mActivity.getActivity(), result.toString() );
				if ( risp.getIsInError() ) {
					ArrayList<String> bottoni = new ArrayList<String> ();
					bottoni.add ( risp.getMessaggio () );
					// Both branches pass the server's message as the single button label and as
					// the dialog text; only the icon differs.
					new CustomDialog ( mActivity.mQuanticoFace, bottoni ).showOKOnly ( R.drawable.ic_eclamation, mActivity.getActivity (), null, risp.getMessaggio (), "" );
				} else {
					ArrayList<String> bottoni = new ArrayList<String> ();
					bottoni.add ( risp.getMessaggio () );
					// The registration flags are written only on success. The cast requires the
					// fragment to be hosted by a LoaderActivity.
					new CustomDialog ( mActivity.mQuanticoFace, bottoni ).showOKOnly ( R.drawable.ic_done, mActivity.getActivity (), null, risp.getMessaggio (), "" );
					((LoaderActivity)mActivity.getActivity ()).mPreferenceStore.setPrimo_avvio ( false );
					((LoaderActivity)mActivity.getActivity ()).mPreferenceStore.setRegistrato ( true );
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			}
		else if ( mActivity.getActivity () != null ) {
			new CustomDialog ( mActivity.mQuanticoFace, "" ).showOKOnly ( R.drawable.ic_eclamation, mActivity.getActivity (), null, mActivity.getString ( R.string.err_msg_no_network ), "" );
		}

		if ( progressDialog != null ) {
			progressDialog.dismiss ();
		}
	}
}
