/*
 * Fetches from the FindUsers service the buildings linked to a selected user and shows them in an
 * expandable list. execute takes the StabileAdapter and the clicked user's id. onPreExecute shows
 * a progress dialog, and doInBackground posts a URL-encoded form and returns the whole reply body.
 * onPostExecute parses the body with wsRispostaFindUsers, stores the list in mListaStabili, hands
 * it to the adapter and expands the list view's groups. The listener passed to the constructor is
 * stored but not called in this class.
 */
package it.belnovia.common.communications;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.ExpandableListView;
import android.widget.Toast;

import it.belnovia.applications.sosalarmhouse.IUtentiListener;
import it.belnovia.applications.sosalarmhouse.adapters.StabileAdapter;
import it.belnovia.common.IGenericActivity;
import it.belnovia.common.datamodel.StabileCivico;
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
 * Questa classe riceve la lista degli stabili relativi all'utente selezionato
 */
public class AT_FindUsers extends AsyncTask<Object, Void, CharSequence> {

    //region Variables
    public String SearchCriteria;
    /**
     * Set from the first execute argument and used by onPostExecute to show the result.
     */
    public StabileAdapter mAdapter;
    /**
     * Holds the most recently parsed list after a successful reply.
     */
    public ArrayList<StabileCivico> mListaStabili;
    public String mIDUtente;
    IGenericActivity mActivity = null;
    ProgressDialog progressDialog;
    private ExpandableListView mLista;
    IUtentiListener mListener;
    //endregion

    //region Constructors
    public AT_FindUsers(IGenericActivity paramActivity, IUtentiListener paramListener, ExpandableListView plista){
        mLista = plista;
        mActivity = paramActivity;
        mListener = paramListener;
    }
    //endregion

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is shown only while the activity exists and is not finishing, so a task
        // started during teardown runs without one.
        if (this.mActivity.getActivity() != null)
            if (!this.mActivity.getActivity().isFinishing()) {
                progressDialog = ProgressDialog.show(this.mActivity.getActivity(), "", "");
            }
    }

    @Override
    protected String doInBackground(Object... params) {
        try {
            HttpClient httpClient = new DefaultHttpClient();

            HttpPost request = new HttpPost(helper.SERVICE_BASE_URL + "/userarea/services/FindUsers.php");

            // With any other argument count mAdapter keeps its earlier value, so it must already
            // be set by the time a successful reply is handled.
            if (params.length == 2) {
                this.mAdapter = (StabileAdapter)params[0];
                this.mIDUtente = (String)params[1];
            }
            PreferenceStore tmpPref = this.mActivity.getPreferenceStore();
            ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
            postParameters.add(new BasicNameValuePair("lang", tmpPref.getLang()));
            postParameters.add(new BasicNameValuePair("email", tmpPref.getEmail()));
            // This request sends getToken(), while the delete and follow tasks send
            // GetUniqueToken().
            postParameters.add(new BasicNameValuePair("token", tmpPref.getToken()));
            postParameters.add(new BasicNameValuePair("id_utente", tmpPref.getIDUtente()));
            // id_utente is the logged-in user, and id_utente_cliccato is the user whose buildings
            // are requested.
            postParameters.add(new BasicNameValuePair("id_utente_cliccato", mIDUtente));
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters);
            request.setEntity(formEntity);
            HttpResponse response = httpClient.execute(request);

			/* Checking response */
            BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            // Each line is rejoined with the platform line separator, so a two-line reply "a" and
            // "b" becomes "a\nb\n" on Android.
            StringBuffer sb = new StringBuffer("");
            try{
                String line = "";
                String NL = System.getProperty("line.separator");
                while ((line = in.readLine()) != null) {
                    sb.append(line + NL);
                }
                in.close();

                // The full body is returned, unlike the delete and follow tasks, which keep only
                // the first line.
                return sb.toString();

            }catch (android.net.ParseException ex){
                return null;
            }catch(Exception ex){
                return null;
            }

        } catch (Exception e) {
            // Any network or encoding failure yields null, which onPostExecute ignores except for
            // closing the dialog.
            return null;
        }
    }

    @Override
    protected void onPostExecute(CharSequence result)
    {
        if (result != null) {
            try {
                wsRispostaFindUsers risp = new wsRispostaFindUsers(this.mActivity.getActivity(), result.toString());
                // A server error is shown as a short toast, and the adapter keeps its current
                // data.
                if (risp.getIsInError()) {
                    Toast.makeText(this.mActivity.getActivity(), risp.getMessaggio(), Toast.LENGTH_SHORT).show();
                } else {
                    mListaStabili = risp.getStabili();
                    mAdapter.setListaStabili(mListaStabili);
                    mAdapter.ExpandAll(this.mLista);
                }
            }catch (JSONException e){
                // A parse failure is only logged.
                e.printStackTrace();
            }
        }

        // This runs for every result, including null.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }
}
