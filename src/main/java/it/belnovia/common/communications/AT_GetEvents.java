/*
 * Asks the remote service how many new alarms and warnings exist for the logged-in user and
 * reports both counts to a listener. The language, email, token and user id sent come from the
 * caller's PreferenceStore, read on the background thread. onPostExecute parses the body with
 * wsRispostaGetEvents and either shows the server's error as a toast or passes the counts to
 * mAlarmsCommunicator. After a failed request, an error reply or a parse error alike, it ends by
 * calling CustomDialogClosed, which tells callers the task is over.
 */
package it.belnovia.common.communications;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import it.belnovia.applications.sosalarmhouse.IAlarmWarningListCommunication;
import it.belnovia.applications.sosalarmhouse.ICustomDialogListener;
import it.belnovia.applications.sosalarmhouse.adapters.AlarmAdapter;
import it.belnovia.common.IGenericActivity;
import it.belnovia.common.utils.PreferenceStore;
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

public class AT_GetEvents extends AsyncTask<Void, Void, CharSequence> {

	/**
	 * Supplies the preference store for the request and the host activity used for parsing and
	 * toasts.
	 */
	IGenericActivity mActivity = null;
	ProgressDialog progressDialog;
	public AlarmAdapter mAdapter;
	/**
	 * Optional. When set, it is told the task finished, with this task as the source and null as
	 * the second argument.
	 */
	ICustomDialogListener mCustomDialogListener;
	/**
	 * Optional. When null, the counts are still parsed but not delivered anywhere.
	 */
	IAlarmWarningListCommunication mAlarmsCommunicator;

	public AT_GetEvents(IGenericActivity p_caller_activity, ICustomDialogListener p_listener,IAlarmWarningListCommunication p_alarm_communicator) {

		mActivity=p_caller_activity;
		mCustomDialogListener=p_listener;
		mAlarmsCommunicator=p_alarm_communicator;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost request = new HttpPost(
					helper.SERVICE_BASE_URL + "/userarea/services/GetNumeroEventi.php");

			// Preferences are read when the task runs, so a login that changes them before
			// execute() is reflected in this request.
			PreferenceStore tmpPref = mActivity.getPreferenceStore();		

			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();

			postParameters.add(new BasicNameValuePair("lang",
					tmpPref.getLang()));
			postParameters.add(new BasicNameValuePair("email",
					tmpPref.getEmail()));
			postParameters.add(new BasicNameValuePair("token",
					tmpPref.getToken()));
			postParameters.add(new BasicNameValuePair("id_utente", tmpPref.getIDUtente()));


			UrlEncodedFormEntity form = new UrlEncodedFormEntity(
					postParameters);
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
			// A null result skips parsing but still reaches the dialog dismissal and the
			// CustomDialogClosed callback.
			return null;
		}

	}

	@Override
	protected void onPostExecute(CharSequence result) {
		if (result != null) {
			try {
				wsRispostaGetEvents risp = new wsRispostaGetEvents(mActivity.getActivity(),
						result.toString());
				if (risp.getIsInError()) {
					Toast.makeText(mActivity.getActivity(), risp.getMessaggio(),
							Toast.LENGTH_SHORT).show();
				} else {
					// numa is the alarm count and numwa the warning count, and they are passed to
					// NewEventsDetected in that order.
					int numa= risp.getNumeroAllarmi();
					int numwa= risp.getNumeroWarning();
					
					if (mAlarmsCommunicator!=null) {
						mAlarmsCommunicator.NewEventsDetected(numa, numwa);
					}	
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (progressDialog != null) {
			progressDialog.dismiss();

		}

		// Sits after the success and error branches, so a listener waiting for this task is
		// notified even when the request or the parsing failed.
		if (mCustomDialogListener!=null) {
			mCustomDialogListener.CustomDialogClosed(this,null);
		}

	}
}
