/*
 * Loads a single alarm by id from the GetAlarm service and hands it to an
 * IAlarmWarningListCommunication listener. execute takes the alarm id and an alarm object. That
 * object is kept as a fallback and is replaced by the first alarm in the reply when the server
 * returns one. onPreExecute shows a progress dialog, and doInBackground uses an HTTP client with
 * connect and read timeouts and returns the full body. onPostExecute parses the body, closes the
 * dialog and calls AlarmRead with whichever alarm it ends up holding.
 */
package it.belnovia.common.communications;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import it.belnovia.applications.sosalarmhouse.IAlarmWarningListCommunication;
import it.belnovia.common.IGenericActivity;
import it.belnovia.common.datamodel.alarm;
import it.belnovia.common.utils.PreferenceStore;
import it.belnovia.common.utils.helper;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

/**
 * Questa classe riceve l'allarme con id passato come parametrro
 */
public class AT_GetAlarm extends AsyncTask<Object, Void, CharSequence> {

    //region Variables
    public int counter=0;
    /**
     * Starts as the second execute argument and becomes the first parsed alarm on success. The
     * listener receives its final value, which can be null.
     */
    public alarm mAllarme;
    public String mIDAlarm;
    IGenericActivity mActivity = null;
    ProgressDialog progressDialog;
    IAlarmWarningListCommunication mListener;
    //endregion

    //region Constructors
    public AT_GetAlarm(IGenericActivity paramActivity, IAlarmWarningListCommunication paramListener){
        mActivity = paramActivity;
        mListener = paramListener;
    }
    //endregion

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog appears only for an activity that exists and is not finishing.
        if (this.mActivity.getActivity() != null)
            if (!this.mActivity.getActivity().isFinishing()) {
                progressDialog = ProgressDialog.show(this.mActivity.getActivity(), "", "");
            }
    }

    @Override
    protected String doInBackground(Object... params) {
        try {
            HttpParams httpParameters = new BasicHttpParams();
            // A connection attempt gives up after 5000 ms, and a read gives up after 10000 ms
            // without data. Either timeout throws, and the method then returns null.
            int timeoutConnection = 5000;
            HttpConnectionParams.setConnectionTimeout(httpParameters,timeoutConnection);
            int timeoutSocket = 10000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            HttpClient httpClient = new DefaultHttpClient(httpParameters);

            //REQUEST PARAMS
            HttpPost request = new HttpPost(helper.SERVICE_BASE_URL + "/userarea/services/GetAlarm.php");
            // Index 0 is the id and index 1 the fallback alarm, the reverse of the order in which
            // the fields are assigned.
            if (params.length == 2) {
                this.mAllarme = (alarm)params[1];
                this.mIDAlarm = (String)params[0];
                // A null or empty id does not stop the request; id_alarm is still sent with that
                // value.
                if (mIDAlarm == null || mIDAlarm .equals("")) {
                    Toast.makeText(this.mActivity.getActivity(), "warning", Toast.LENGTH_SHORT).show();
                }
            }

            PreferenceStore tmpPref = this.mActivity.getPreferenceStore();
            ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
            postParameters.add(new BasicNameValuePair("lang", tmpPref.getLang()));
            postParameters.add(new BasicNameValuePair("email", tmpPref.getEmail()));
            postParameters.add(new BasicNameValuePair("token", tmpPref.getToken()));
            postParameters.add(new BasicNameValuePair("id_utente", tmpPref.getIDUtente()));
            postParameters.add(new BasicNameValuePair("id_alarm", mIDAlarm));
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters);
            request.setEntity(formEntity);
            HttpResponse response = httpClient.execute(request);
            HttpEntity entity = response.getEntity();
            // EntityUtils reads the whole body into one string, keeping its line breaks as sent.
            String resultString = EntityUtils.toString(entity);

            /* Checking response */
            return resultString;
        } catch (Exception e) {
            try {
                // Rethrowing inside its own try only reaches the inner catch, which logs the
                // message under the tag "Errore di rete"; the method then returns null.
                throw e;
            }catch (Exception e1){
                //TODO: Handle Errors
                Log.e("Errore di rete",e1.getMessage());
            }
            return null;
        }
    }

    @Override
    protected void onPostExecute(CharSequence result)
    {
        if (result != null) {
            try {
                wsRispostaGetAlarms risp = new wsRispostaGetAlarms(mActivity.getActivity(), result.toString());
                if (risp.getIsInError()) {
                    Toast.makeText(mActivity.getActivity(), risp.getMessaggio(), Toast.LENGTH_SHORT).show();
                } else if (!risp.mListaAllarmi.isEmpty()) {
                    mAllarme = risp.mListaAllarmi.get(0);
                }
            }catch (JSONException e){
                // A parse failure is only logged, and the listener below is still called.
                e.printStackTrace();
            }
        }

        // The dialog is dismissed before the listener runs.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The listener is called whether the request succeeded, failed or returned no alarm, and
        // its second argument is always true here.
        if (mListener != null) {
            try {
                // This blocks the calling thread for 20 ms before notifying the listener.
                Thread.sleep(20);
                if (mAllarme == null) {
                    Toast.makeText(mActivity.getActivity(), "warning", Toast.LENGTH_SHORT).show();
                }
                mListener.AlarmRead(mAllarme, true);
            } catch (InterruptedException e) {

                e.printStackTrace();
            }

        }
    }
}
