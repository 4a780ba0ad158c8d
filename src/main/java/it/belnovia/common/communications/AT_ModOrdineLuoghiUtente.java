/*
 * Sends a new ordering for two of the user's places to the remote service from the
 * ManageLuoghiFragment that started it. doInBackground takes two id/position pairs and adds the
 * token, user id, language and email from the fragment's preference store. It posts them as a
 * UTF-8 multipart form and returns the first reply line. onPostExecute parses that line with
 * wsRispostaGenerica and either shows an error dialog or, on success, quietly updates flags in
 * MainActivity's preference store. The success, parse-failure and no-reply paths first check
 * getActivity(), since the fragment may have been detached while the request ran.
 */
package it.belnovia.common.communications;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import it.belnovia.applications.sosalarmhouse.CustomDialog;
import it.belnovia.applications.sosalarmhouse.MainActivity;
import it.belnovia.applications.sosalarmhouse.ManageLuoghiFragment;
import it.belnovia.applications.sosalarmhouse.R;
import it.belnovia.common.utils.helper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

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

/**
 * The four Object parameters must be strings: first place id, its new order, second place id, its
 * new order.
 */
public class AT_ModOrdineLuoghiUtente extends AsyncTask<Object, Void, CharSequence> {
	
	ProgressDialog progressDialog;
	ManageLuoghiFragment mActivity = null;
	
	private String mIDLuogo1 = null;
	private String mOrdineLuogo1 = null;
	private String mIDLuogo2 = null;
	private String mOrdineLuogo2 = null;
		
	public AT_ModOrdineLuoghiUtente(ManageLuoghiFragment p_caller_activity) {
		super();
		this.mActivity = p_caller_activity;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Object... params) {
		try
		{
			// For example, parameters "12","2","15","1" send id_luogo_1=12 with ordine_luogo_1=2
			// and id_luogo_2=15 with ordine_luogo_2=1. Any other count leaves the fields null on a
			// new task.
			if (params.length == 4) {
				mIDLuogo1 = (String) params[0];
				mOrdineLuogo1 = (String) params[1];
				mIDLuogo2 = (String) params[2];
				mOrdineLuogo2 = (String) params[3];
			}
			
			HttpClient httpClient = new DefaultHttpClient();
			HttpContext localContext = new BasicHttpContext();
			HttpPost httpPost = new HttpPost(helper.SERVICE_BASE_URL + "/userarea/services/ModOrdineLuoghiUtente.php");
			
			httpPost.setHeader("Accept-Encoding", "UTF-8");

			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			ContentType contentType = ContentType.create("text/plain", "UTF-8");
			// The fragment's mPref is read here on the background thread to identify the user to
			// the service.
			builder.addPart("token", new StringBody(mActivity.mPref.GetUniqueToken(), contentType));
			builder.addPart("id_utente", new StringBody(mActivity.mPref.getIDUtente(), contentType));
			builder.addPart("lang", new StringBody(mActivity.mPref.getLang(), contentType));
			builder.addPart("email", new StringBody(mActivity.mPref.getEmail(), contentType));
			builder.addPart("id_luogo_1", new StringBody(mIDLuogo1, contentType));
			builder.addPart("ordine_luogo_1", new StringBody(mOrdineLuogo1, contentType));
			builder.addPart("id_luogo_2", new StringBody(mIDLuogo2, contentType));
			builder.addPart("ordine_luogo_2", new StringBody(mOrdineLuogo2, contentType));
			

			httpPost.setEntity(builder.build());

			HttpResponse response = httpClient.execute(httpPost, localContext);
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));

			// Only the first line of the reply is parsed. An empty body gives null and is reported
			// as a network problem.
			return reader.readLine();
		}
		catch (Exception e) 
		{
			return null;
		}
		
	}

	@Override
	protected void onPostExecute(CharSequence result) {
		
		if(result != null){
			
			try {
				wsRispostaGenerica risp = new wsRispostaGenerica(mActivity.getActivity(), result.toString());
				
				if(risp.getIsInError()){
					ArrayList<String> lista = new ArrayList<String>();   
					lista.add(risp.getMessaggio());
					new CustomDialog(mActivity.mQuanticoFace, lista).showOKOnly(R.drawable.ic_eclamation, mActivity.getActivity(), null, risp.getMessaggio(), "");				
				}
				else{
					ArrayList<String> lista = new ArrayList<String>();   
					lista.add(risp.getMessaggio());
										
					// Success shows no message. The host is cast to MainActivity, so the fragment
					// must be attached to that activity; a detached fragment returns here before
					// the flags are written.
					if (mActivity.getActivity() == null) { return; }
					((MainActivity)mActivity.getActivity()).mPreferenceStore.setAlmeno_un_luogo(true);
					((MainActivity)mActivity.getActivity()).mPreferenceStore.setRegistrato(true);
				}
			} catch (JSONException e) {
				// A reply that is not valid JSON is shown with the parser's message, but only
				// while the fragment is still attached.
				if (mActivity.getActivity() != null) {
					new CustomDialog(mActivity.mQuanticoFace, "").showOKOnly(R.drawable.ic_eclamation, mActivity.getActivity(), null, e.getMessage(), "");
				}
			}
		}
		else if (mActivity.getActivity() != null) {
			new CustomDialog(mActivity.mQuanticoFace, "").showOKOnly(R.drawable.ic_eclamation, mActivity.getActivity(), null, mActivity.getString(R.string.err_msg_no_network), "");
		}
		
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

}
