/*
 * Downloads the logged-in user's alarm list from the GetAlarms service and passes it to up to
 * three receivers. execute may take an AlarmAdapter. onPreExecute shows a progress dialog, and
 * doInBackground posts the user's credentials and returns the full body. On success, onPostExecute
 * parses the body with wsRispostaGetAlarms, fills the adapter and notifies the alarm communicator.
 * In every case the custom dialog listener is told the task has finished, after the progress
 * dialog is closed.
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

/**
 * Questa classe riceve la lista degli allarmi dell'utente
 */
public class AT_GetAlarms extends AsyncTask<Object, Void, CharSequence> {

	//region Variables
	IGenericActivity mActivity = null;
	/**
	 * Optional: it stays null unless passed as the single execute argument or assigned directly,
	 * and a null adapter is skipped on success.
	 */
	public AlarmAdapter mAdapter;
	ProgressDialog progressDialog;
	/**
	 * Notified at the end of every run, with this task as the first argument.
	 */
	ICustomDialogListener mCustomDialogListener;
	/**
	 * Receives the parsed list on success and may be null.
	 */
	IAlarmWarningListCommunication mAlarmsCommunicator;
	//endregion
	
	//region Constructors
	public AT_GetAlarms(IGenericActivity paramActivity, ICustomDialogListener paramListener, IAlarmWarningListCommunication paramAlarmsCommunicator){
		mActivity = paramActivity;
		mCustomDialogListener = paramListener;
		mAlarmsCommunicator = paramAlarmsCommunicator;
	}
	//endregion
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Unlike the other tasks, this checks the interface itself for null before asking it for
		// the activity.
		if (this.mActivity != null)
			if (this.mActivity.getActivity() != null)
				if (!this.mActivity.getActivity().isFinishing()) {
					progressDialog = ProgressDialog.show(this.mActivity.getActivity(), "", "");
				}
	}
	
	@Override
	protected String doInBackground(Object... params) {
		try {
			HttpClient httpClient = new DefaultHttpClient();

			//REQUEST PARAMS
			HttpPost request = new HttpPost(helper.SERVICE_BASE_URL + "/userarea/services/GetAlarms.php");
			// With any other argument count the current adapter is kept.
			if (params.length == 1) {
				this.mAdapter = (AlarmAdapter) params[0];
			}

			PreferenceStore tmpPref = this.mActivity.getPreferenceStore();
		    ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("lang", tmpPref.getLang()));
			postParameters.add(new BasicNameValuePair("email", tmpPref.getEmail()));
			postParameters.add(new BasicNameValuePair("token", tmpPref.getToken()));
			// No filter is sent beyond the caller's identity fields.
			postParameters.add(new BasicNameValuePair("id_utente", tmpPref.getIDUtente()));
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters);
			request.setEntity(formEntity);
			HttpResponse response = httpClient.execute(request);
	      
			/* Checking response */
			BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			StringBuffer sb = new StringBuffer("");
	          String line = "";
	          // Lines are rejoined with the platform separator, so the parser sees each line of
	          // the body terminated.
	          String NL = System.getProperty("line.separator");
	          while ((line = in.readLine()) != null) {
	              sb.append(line + NL);
	          }
	          in.close();

	      return sb.toString();
		} catch (Exception e) {
			// Any failure returns null. onPostExecute then skips parsing but still closes the
			// dialog and notifies the listener.
			return null;
		}
	}
  
	@Override
	protected void onPostExecute(CharSequence result)
	{
		if (result != null)
		    try {
		      wsRispostaGetAlarms risp = new wsRispostaGetAlarms(this.mActivity.getActivity(), result.toString());
		      if (risp.getIsInError()) {
		    	  Toast.makeText(this.mActivity.getActivity(), risp.getMessaggio(), Toast.LENGTH_SHORT).show();
		      } else {
		    	  //Tutto OK
		    	  if (mAdapter != null) {
		    		  // The adapter and the communicator receive the same list instance.
		    		  mAdapter.setListaAllarmi(risp.mListaAllarmi);
		    	  }
		    	  if (this.mAlarmsCommunicator != null) {
		    		  this.mAlarmsCommunicator.AlarmsRead(risp.mListaAllarmi);
		    	  }
		      }
		    }catch (JSONException e){
		      // A parse failure is only logged, and the listener is still notified below.
		      e.printStackTrace();
		    }
	    
		if (progressDialog != null) {
	    	  this.progressDialog.dismiss();
		}
		if (mCustomDialogListener != null) {
			mCustomDialogListener.CustomDialogClosed(this, null);
		}
	}
}
