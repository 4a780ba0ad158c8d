/*
 * Fetches the user's warnings from the remote service on a worker thread and hands the parsed list
 * to the UI thread. onPreExecute shows a blank progress dialog; doInBackground posts the stored
 * credentials as a form and returns the raw reply, or null on failure; onPostExecute parses it,
 * shows a toast for a server-side error or else passes the list on, then dismisses the dialog and
 * calls the dialog listener. mAdapter is the one value set on the worker thread and read on the UI
 * thread.
 */
package it.belnovia.common.communications;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import it.belnovia.applications.sosalarmhouse.IAlarmWarningListCommunication;
import it.belnovia.applications.sosalarmhouse.ICustomDialogListener;
import it.belnovia.applications.sosalarmhouse.adapters.WarningAdapter;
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

public  class AT_GetWarnings extends AsyncTask<Object,Void,CharSequence> {
    /**
     * Must be non-null: each callback dereferences it without a check.
     */
    IGenericActivity mActivity=null;
    /**
     * Stays null when the activity is absent or finishing, which is why onPostExecute checks it
     * before dismissing.
     */
    ProgressDialog progressDialog;
    /**
     * Public so a caller can preset it, but a single execute argument overwrites it in
     * doInBackground.
     */
    public WarningAdapter mAdapter;
    ICustomDialogListener mCustomDialogListener;
    IAlarmWarningListCommunication mAlarmsCommunicator;

    /**
     * Only stores the collaborators; nothing runs until execute is called.
     */
    public AT_GetWarnings(IGenericActivity p_caller_activity, ICustomDialogListener p_listener, IAlarmWarningListCommunication p_alarm_communicator) {
        mActivity = p_caller_activity;
        mCustomDialogListener=p_listener;
        mAlarmsCommunicator = p_alarm_communicator;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Skips the dialog when there is no live window to attach it to.
        if (mActivity.getActivity()!=null && (!mActivity.getActivity().isFinishing()))
            progressDialog = ProgressDialog.show(mActivity.getActivity(), "", "");
    }

    @Override
    protected String doInBackground(Object[] params) {
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost request = new HttpPost(helper.SERVICE_BASE_URL + "/userarea/services/GetWarnings.php");

            // optional adapter to fill with the received warnings
            if (params.length ==1)
                mAdapter = (WarningAdapter) params[0];

            // Four form fields: lang, email, token and id_utente, all read from the stored
            // preferences.
            PreferenceStore tmpPref = mActivity.getPreferenceStore();
            ArrayList<NameValuePair> postParameters = new ArrayList<  NameValuePair  >();
            postParameters.add(new BasicNameValuePair("lang", tmpPref.getLang()));
            postParameters.add(new BasicNameValuePair("email", tmpPref.getEmail()));
            postParameters.add(new BasicNameValuePair("token", tmpPref.getToken()));
            postParameters.add(new BasicNameValuePair("id_utente", tmpPref.getIDUtente()));



            UrlEncodedFormEntity form = new UrlEncodedFormEntity(postParameters);
            request.setEntity(form);



            // Blocking call, allowed here because this runs off the UI thread.
            HttpResponse response = httpClient.execute(request);

            BufferedReader in = new BufferedReader(
                    new InputStreamReader(response.getEntity().getContent()));
            StringBuffer sb = new StringBuffer("");
            try {
                String NL = System.getProperty("line.separator");
                String line;
                while ((line = in.readLine()) != null) {
                    // readLine drops line endings, so each line gets the platform separator back;
                    // a reply of two lines comes back ending in a separator.
                    sb.append(line + NL);
                }
                in.close();

                return sb.toString();
            } catch (Exception e) {

            }
            // Reached only when reading the body fails.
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
                // A malformed reply throws JSONException, which skips delivery but still reaches
                // the cleanup below.
                wsRispostaGetWarnings risp = new wsRispostaGetWarnings(mActivity.getActivity(), result.toString());

                // An error flagged by the server is shown as a short toast, and neither receiver
                // gets the list.
                if (risp.getIsInError())
                    Toast.makeText(mActivity.getActivity(),risp.getMessaggio(),Toast.LENGTH_SHORT).show();
                else {

                    // Both receivers get the same list reference.
                    if (mAdapter!=null)
                        mAdapter.setListaWarning(risp.mListaWArning);

                    if (mAlarmsCommunicator != null)
                        mAlarmsCommunicator.WarningsRead(risp.mListaWArning);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (progressDialog != null)
            progressDialog.dismiss();

        // Runs after the dialog is dismissed, passing this task as the sender and null as the
        // payload.
        if(mCustomDialogListener!=null)
            mCustomDialogListener.CustomDialogClosed(AT_GetWarnings.this,null);
    }
}
