/*
 * Posts the user's credentials to the service endpoint that resets the latest alarm actions, off
 * the UI thread. A progress dialog is shown while the request runs when the activity is alive. The
 * reply text, or null on any failure, is parsed as a generic response. A server-side error appears
 * as a short toast and success has no visible effect. The dialog is then dismissed and the dialog
 * listener notified.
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
 * Takes no execute arguments; the request depends only on the stored preferences.
 */
public  class AT_ImpostaUltimaLetturaAllarmi extends AsyncTask<Void,Void,CharSequence> {
    /**
     * Must be non-null: it is dereferenced before any check in every callback.
     */
    IGenericActivity mActivity=null;
    /**
     * Remains null when no dialog could be shown, so the dismiss below is guarded.
     */
    ProgressDialog progressDialog;
    public AlarmAdapter mAdapter;
    ICustomDialogListener mCustomDialogListener;
    IAlarmWarningListCommunication mAlarmsCommunicator;

    /**
     * Stores the callbacks only; the request starts when the caller runs execute.
     */
    public AT_ImpostaUltimaLetturaAllarmi(IGenericActivity p_caller_activity, ICustomDialogListener p_listener, IAlarmWarningListCommunication p_alarm_communicator) {
        mActivity = p_caller_activity;
        mCustomDialogListener =p_listener;
        mAlarmsCommunicator =p_alarm_communicator;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // A finishing or missing activity gets no dialog and the task continues without one.
        if (mActivity.getActivity()!=null && (!mActivity.getActivity().isFinishing()))
            progressDialog = ProgressDialog.show(mActivity.getActivity(), "", "");
    }

    @Override
    protected String doInBackground(Void[] params) {
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost request = new HttpPost(helper.SERVICE_BASE_URL + "/userarea/services/ResetUltimeAzioniAllarmi.php");

            // Sends the same four form fields as the other service calls: lang, email, token and
            // id_utente.
            PreferenceStore tmpPref = mActivity.getPreferenceStore();
            ArrayList<NameValuePair> postParameters = new ArrayList<  NameValuePair  >();
            postParameters.add(new BasicNameValuePair("lang", tmpPref.getLang()));
            postParameters.add(new BasicNameValuePair("email", tmpPref.getEmail()));
            postParameters.add(new BasicNameValuePair("token", tmpPref.getToken()));
            postParameters.add(new BasicNameValuePair("id_utente", tmpPref.getIDUtente()));



            UrlEncodedFormEntity form = new UrlEncodedFormEntity(postParameters);
            request.setEntity(form);



            // Blocks until the server replies or the client throws; either way this is off the UI
            // thread.
            HttpResponse response = httpClient.execute(request);

            BufferedReader in = new BufferedReader(
                    new InputStreamReader(response.getEntity().getContent()));
            StringBuffer sb = new StringBuffer("");
            try {
                String NL = System.getProperty("line.separator");
                String line;
                while ((line = in.readLine()) != null) {
                    // Lines are joined with the platform separator, so the text always ends with
                    // one when the body has content.
                    sb.append(line + NL);
                }
                in.close();

                return sb.toString();
            } catch (Exception e) {

            }
            // Only reached if reading the response body throws.
            return null;
        } catch (Exception e)
        {

            return null;
        }

    }

    @Override
    protected void onPostExecute(CharSequence result) {

        if (result!= null) {
            try {
                // Only the generic error flag and message are read from this reply.
                wsRispostaGenerica risp = new wsRispostaGenerica(mActivity.getActivity(), result.toString());

                // Success is silent; only a server-reported error is shown.
                if (risp.getIsInError())
                    Toast.makeText(mActivity.getActivity(),risp.getMessaggio(),Toast.LENGTH_SHORT).show();

            } catch (JSONException e) {
                // A malformed reply is printed to the log, and cleanup still runs.
                e.printStackTrace();
            }
        }

        if (progressDialog != null)
            progressDialog.dismiss();

        // Called last, with this task as the sender and no payload.
        if(mCustomDialogListener !=null)
            mCustomDialogListener.CustomDialogClosed(AT_ImpostaUltimaLetturaAllarmi.this,null);
    }

}
