/*
 * Loads the users found around one of the user's places, within a radius, and puts them into a
 * searchable list adapter. The task is run with the adapter, the place id and the radius in metres
 * as a string. doInBackground posts the id and radius, with the stored language, email, token and
 * user id, as a URL-encoded form and returns the whole reply body. onPostExecute parses it into
 * utenti objects, adds them to the adapter, keeps them in mListaUtenti and notifies the listener
 * through UtentiCaricati. A progress dialog stays up from onPreExecute until the end.
 */
package it.belnovia.common.communications;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import it.belnovia.applications.sosalarmhouse.IUtentiListener;
import it.belnovia.applications.sosalarmhouse.R;
import it.belnovia.applications.sosalarmhouse.adapters.LuogoSearchableAdapter;
import it.belnovia.applications.sosalarmhouse.adapters.UtenteSearchableAdapter;
import it.belnovia.common.IGenericActivity;
import it.belnovia.common.datamodel.utenti;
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

public class AT_UtentiAttornoMieiLuoghi extends AsyncTask<Object, Void, CharSequence> {

    public String SearchCriteria;
    /**
     * The adapter must be non-null before a successful reply arrives, either from params[0] or
     * from setting this public field, because onPostExecute adds the users to it without a null
     * check.
     */
    public UtenteSearchableAdapter mUtentiAdapter;
    public String mIDLuogo;
    public String mRaggioMetri;
    public LuogoSearchableAdapter mLuoghiAdapter;

    IUtentiListener mListener;

    /**
     * This holds the list from the last successful reply and stays null until one arrives.
     */
    public ArrayList<utenti> mListaUtenti;

    IGenericActivity mActivity = null;

    ProgressDialog progressDialog;

    public AT_UtentiAttornoMieiLuoghi(IGenericActivity p_caller_activity, IUtentiListener p_listener){
        this.mActivity = p_caller_activity;
        this.mListener = p_listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is skipped when the activity is missing or finishing; the null check before
        // dismissal allows for that.
        if (this.mActivity.getActivity() != null && !this.mActivity.getActivity().isFinishing()) progressDialog = ProgressDialog.show(this.mActivity.getActivity(), "", ""); // Show Progress dialog
    }

    @Override
    protected String doInBackground(Object... params) {
        try {


            HttpClient httpClient = new DefaultHttpClient();
            HttpPost request = new HttpPost(helper.SERVICE_BASE_URL + "/userarea/services/AttornoLuogo.php");

            // The argument order is adapter, place id, radius; with any other count the fields
            // keep whatever they held before.
            if (params.length == 3){
                mUtentiAdapter = (UtenteSearchableAdapter) params[0];
                mIDLuogo = (String) params[1];
                mRaggioMetri = (String) params[2];
            }

            PreferenceStore tmpPref = mActivity.getPreferenceStore();

            ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
            postParameters.add(new BasicNameValuePair("lang", tmpPref.getLang()));
            postParameters.add(new BasicNameValuePair("email", tmpPref.getEmail()));
            // Unlike the multipart tasks, this one sends the value from getToken() rather than
            // GetUniqueToken().
            postParameters.add(new BasicNameValuePair("token", tmpPref.getToken()));
            postParameters.add(new BasicNameValuePair("id_utente", tmpPref.getIDUtente()));
            postParameters.add(new BasicNameValuePair("id_luogo", mIDLuogo));
            postParameters.add(new BasicNameValuePair("raggio", mRaggioMetri));

            // The parameters are sent as URL-encoded name=value pairs instead of a multipart body.
            UrlEncodedFormEntity form = new UrlEncodedFormEntity(postParameters);
            request.setEntity(form);
            HttpResponse response = httpClient.execute(request);

            // The whole body is read, and each line gets the system line separator appended; for
            // example, reply lines "a" and "b" become "a\nb\n" where the separator is "\n".
            BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            StringBuffer sb = new StringBuffer("");
            String line = "";
            String NL = System.getProperty("line.separator");
            while ((line = in.readLine()) != null) {
                sb.append(line + NL);
            }
            in.close();

            return sb.toString();

        } catch (Exception e) {


        }
        // Reached only when something above threw. onPostExecute then tells the user there is no
        // connection and dismisses the dialog.
        return null;

    }

    @Override
    protected void onPostExecute(CharSequence result) {
        if (result != null) {
            try {

                wsRispostaGetUtenti risp = new wsRispostaGetUtenti(this.mActivity.getActivity(), result.toString());

                // A reply flagged as an error shows the server's message as a short toast and
                // leaves the adapter and the listener untouched.
                if (risp.getIsInError()){
                    // Lancio messaggio di errore
                    Toast.makeText(this.mActivity.getActivity(), risp.getMessaggio(), Toast.LENGTH_SHORT).show();

                } else {

                    mListaUtenti = risp.getUtenti();

                    mUtentiAdapter.addutenti(mListaUtenti, true);

                    // Notifica
                    if (this.mListener != null) this.mListener.UtentiCaricati(mListaUtenti);
                }

            } catch (JSONException e) {
                // A parse failure only prints the stack trace; apart from the dialog closing, the
                // user sees nothing.
                e.printStackTrace();
            }
        } else if (this.mActivity.getActivity() != null) {
            // With no result, a no-network toast appears only when the activity still exists.
            Toast.makeText(this.mActivity.getActivity(), R.string.err_msg_no_network, Toast.LENGTH_SHORT).show();
        }

        // This runs on every branch and closes the dialog opened in onPreExecute.
        if (progressDialog != null) progressDialog.dismiss();

    }
}
