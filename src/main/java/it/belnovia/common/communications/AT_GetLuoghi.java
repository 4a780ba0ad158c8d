/*
 * Loads the places that belong to a user from the remote service into an ILuogoAdapter while a
 * progress dialog is shown. execute() expects five arguments in order: the adapter, language,
 * email, token and user id. onPreExecute opens the dialog only if the fragment's activity exists
 * and is not finishing. doInBackground posts the four strings and returns the raw body, or null on
 * failure. onPostExecute parses it with wsRispostaGetLuoghi, gives the list to the adapter or the
 * server's message to the ICommunication listener, then closes the dialog behind checks on the
 * fragment and activity state.
 */
package it.belnovia.common.communications;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import it.belnovia.common.ILuogoAdapter;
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

public class AT_GetLuoghi extends AsyncTask<Object, Void, CharSequence> {

	/**
	 * The fragment whose activity hosts the progress dialog and supplies the context for parsing.
	 */
	Fragment mActivity = null;
	ProgressDialog progressDialog;
	public ILuogoAdapter mLuogoAdapter;
	/**
	 * Set from params[0] on the background thread and read in onPostExecute, which AsyncTask runs
	 * on the UI thread after doInBackground returns.
	 */
	public ILuogoAdapter mAdapter;
	/**
	 * Optional. It receives the server's error message; when it is null, an error reply is dropped
	 * without any message.
	 */
	private ICommunication mCommuniationListener;

	public AT_GetLuoghi(Fragment p_caller_activity, ICommunication p_comm) {
		mActivity = p_caller_activity;
		mCommuniationListener = p_comm;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// ProgressDialog.show needs a live activity window, so no dialog is opened for a missing
		// or closing activity.
		if (mActivity.getActivity() != null
				&& !mActivity.getActivity().isFinishing()) {

			// The title and message are empty, so the dialog shows only its spinner.
			progressDialog = ProgressDialog.show(mActivity.getActivity(),
					"", "");

		}
	}

	@Override
	protected String doInBackground(Object... params) {
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost request = new HttpPost(
					helper.SERVICE_BASE_URL + "/userarea/services/GetLuoghiUtente.php");

			String lingua = null;
			String email = null;
			String token = null;
			String id_utente = null;

			// With any other argument count all four request fields stay null and mAdapter keeps
			// its previous value.
			if (params.length == 5) {
				mAdapter = (ILuogoAdapter) params[0];
				lingua = (String) params[1];
				email = (String) params[2];
				token = (String) params[3];
				id_utente = (String) params[4];

			}

			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();

			postParameters.add(new BasicNameValuePair("lang", lingua));
			postParameters.add(new BasicNameValuePair("email", email));
			postParameters.add(new BasicNameValuePair("token", token));
			postParameters.add(new BasicNameValuePair("id_utente", id_utente));
			
			UrlEncodedFormEntity form = new UrlEncodedFormEntity(postParameters);
			request.setEntity(form);

			HttpResponse response = httpClient.execute(request);
			BufferedReader in = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));

			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}
			in.close();

			return sb.toString();

		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(CharSequence result) {
		if (result != null) {

			try {
				wsRispostaGetLuoghi risp = new wsRispostaGetLuoghi(
						mActivity.getActivity(), result.toString());
				if (risp.getIsInError()) {
					if (mCommuniationListener!=null) {
						mCommuniationListener.CommunicationError(risp.getMessaggio());
					}
				} else {
					mAdapter.setListaLuoghi(risp.mListaLuoghi);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (progressDialog != null) {

			 try {
			       // Because && binds tighter than ||, this reads as: fragment null, or (not
			       // detached and not being removed). Dismissing a dialog whose window is gone can
			       // throw, and the catch below absorbs anything that still escapes.
			       if ((mActivity==null)||(!mActivity.isDetached()) && !mActivity.isRemoving())
			       {
			           // The inner test skips the dismissal when the host activity is destroyed or
			           // finishing. isDestroyed requires API level 17.
			           if ((mActivity==null)||(mActivity.getActivity()==null)||
			        		   (!mActivity.getActivity().isDestroyed() && !mActivity.getActivity().isFinishing()))
			           {
			                if (progressDialog.isShowing()){
			                    progressDialog.dismiss();
			                }
			          }
			     }
			 }
			 catch(Exception e){
			   }
		}
	}
}
