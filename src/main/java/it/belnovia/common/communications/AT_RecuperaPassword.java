/*
 * Asks the server to start password recovery for an email address with a form-encoded POST made
 * off the main thread. The caller passes the language and the email to execute; a progress dialog
 * covers the request when the activity is available. onPostExecute parses the whole reply and
 * shows the server's message in a dialog, with a done icon on success and an exclamation icon on
 * error. A failed request shows the localized no-network message instead.
 */
package it.belnovia.common.communications;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import it.belnovia.applications.sosalarmhouse.CustomDialog;
import it.belnovia.applications.sosalarmhouse.R;
import it.belnovia.applications.sosalarmhouse.RecuperaPasswordFragment;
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

public class AT_RecuperaPassword extends AsyncTask<Object, Void, CharSequence> {

	RecuperaPasswordFragment mActivity = null;
    ProgressDialog progressDialog;

    /**
     * Set from the execute arguments and sent as the "lang" and "email" form fields.
     */
    private String mLingua = null;
    private String mEmail = null;
    private String mPwd = null;

	public AT_RecuperaPassword(RecuperaPasswordFragment p_caller_activity) {
		mActivity = p_caller_activity;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		// The progress dialog is shown only when the fragment is attached to an activity that is
		// not finishing.
		if (mActivity.getActivity() != null) {
			if (!mActivity.getActivity().isFinishing()) {
				progressDialog = ProgressDialog.show(mActivity.getActivity(), "", "");
			}
		}
	}
	
	@Override
	protected String doInBackground(Object... params) {

		// Making HTTP request
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(helper.SERVICE_BASE_URL + "/userarea/services/RecuperoPassword.php");
			
			// Only exactly two arguments are taken; otherwise both fields keep their earlier
			// values, null on a first run.
			if (params.length == 2) {
				mLingua = (String)params[0];
				mEmail = (String)params[1];
			}

			// Post parameters
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("lang", mLingua));
			postParameters.add(new BasicNameValuePair("email", mEmail));
			
			// HttpEntity
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters);

			httpPost.setEntity(formEntity);
			HttpResponse httpResponse = httpClient.execute(httpPost);

			    // No charset is given, so the reply is decoded with the platform's default
			    // charset.
			    BufferedReader in =	new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
			    
				// Unlike a single readLine, the whole body is collected, each line followed by the
				// system line separator, so a one-line reply "{...}" becomes "{...}\n".
				StringBuffer sb = new StringBuffer("");
				String line = "";
				String NL = System.getProperty("line.separator");
				while ((line = in.readLine()) != null) {
				    sb.append(line + NL);
				}
				
				in.close();
				
				return sb.toString();

		} catch (Exception e) {}

		// Reached only when an exception was thrown. onPostExecute then tells the user there is no
		// connection and dismisses the dialog.
		return null;
	}

	@Override
	protected void onPostExecute(CharSequence result) {
		if (result != null)
		{
			try {
			
			
				wsRispostaGenerica risp = new wsRispostaGenerica(mActivity.getActivity(), result.toString());
				
				// Both outcomes show the server's own message; only the icon tells error from
				// success.
				if (risp.getIsInError())
				{
					
					ArrayList<String> lista = new ArrayList<String>();
					lista.add(risp.getMessaggio());
					new CustomDialog(mActivity.mQuanticoFace, lista)
					.showOKOnly(R.drawable.ic_eclamation, mActivity.getActivity(), null, risp.getMessaggio(), "");
					
				}
				else
				{
					
					ArrayList<String> lista = new ArrayList<String>();
					lista.add(risp.getMessaggio());
					
					new CustomDialog(mActivity.mQuanticoFace, lista)
					.showOKOnly(R.drawable.ic_done, mActivity.getActivity(), null, risp.getMessaggio(), "");
					
				}
		        
				} catch (JSONException e) {
					// A reply that is not valid JSON is only logged and shows the user nothing;
					// the dialog is still dismissed below.
					e.printStackTrace();
				}
			}
		else if (mActivity.getActivity() != null)
		{
			// A null result means the request threw, so the user is told there is no network, and
			// only while the fragment still has an activity.
			new CustomDialog(mActivity.mQuanticoFace, "")
			.showOKOnly(R.drawable.ic_eclamation, mActivity.getActivity(), null, mActivity.getString(R.string.err_msg_no_network), "");
		}
		
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
