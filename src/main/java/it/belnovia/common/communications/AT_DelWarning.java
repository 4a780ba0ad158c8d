/*
 * Deletes one warning of the logged-in user through the DeleteWarning service and updates the
 * given WarningAdapter when the server confirms. execute takes the warning id as a string and the
 * warning object itself. The id goes into the request, and the object is kept so the adapter can
 * remove that exact entry afterwards. Credentials, the font and the hosting activity all come
 * through the IGenericActivity interface. Every outcome gives feedback: an error dialog for a
 * server error, a parse failure or no response, and a toast on success.
 */
package it.belnovia.common.communications;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import it.belnovia.applications.sosalarmhouse.CustomDialog;
import it.belnovia.applications.sosalarmhouse.R;
import it.belnovia.applications.sosalarmhouse.TopLevelActivity;
import it.belnovia.applications.sosalarmhouse.adapters.WarningAdapter;
import it.belnovia.common.IGenericActivity;
import it.belnovia.common.datamodel.warning;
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
 * Questa classe cancella un warning dal profilo utente
 */
public class AT_DelWarning extends AsyncTask<Object, Void, CharSequence> {

    //region Variables
    IGenericActivity mActivity = null;
    ProgressDialog progressDialog;
    /**
     * The adapter's list is changed only after a successful reply.
     */
    private WarningAdapter mAdapter;
    private String mIdWarning = null;
    /**
     * Kept from the second execute argument so onPostExecute can remove the same object from the
     * adapter.
     */
    private warning mWarn;
    //endregion

    //region Costructors
    public AT_DelWarning(IGenericActivity a_activity, WarningAdapter p_adapter){
        mActivity = a_activity;
        mAdapter = p_adapter;
    }
    //endregion

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Object... params) {
        String str = null;
        try {
            // Both fields are set only when exactly two arguments are passed. If the first is not
            // a String or the second not a warning, the cast throws, the catch below swallows it
            // and the task returns null.
            if (params.length == 2) {
                mIdWarning = (String)params[0];
                mWarn = (warning) params[1];
            }
            HttpClient httpClient = new DefaultHttpClient();
            HttpContext localContext = new BasicHttpContext();
            HttpPost httpPost = new HttpPost(helper.SERVICE_BASE_URL + "/userarea/services/DeleteWarning.php");
            httpPost.setHeader("Accept-Encoding", "UTF-8");

            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

            ContentType contentType = ContentType.create("text/plain", "UTF-8");
            // These are the same credential fields the other services use, plus id_warning naming
            // the record to delete.
            builder.addPart("token", new StringBody(mActivity.getPreferenceStore().GetUniqueToken(), contentType));
            builder.addPart("id_utente", new StringBody(mActivity.getPreferenceStore().getIDUtente(), contentType));
            builder.addPart("lang", new StringBody(mActivity.getPreferenceStore().getLang(), contentType));
            builder.addPart("email", new StringBody(mActivity.getPreferenceStore().getEmail(), contentType));
            builder.addPart("id_warning", new StringBody(mIdWarning, contentType));

            httpPost.setEntity(builder.build());

            HttpResponse httpResponse = httpClient.execute(httpPost, localContext);
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));
            // Only the first line of the body is kept.
            str = reader.readLine();
        } catch (Exception e) {
            // a null result tells the user there is no connection
        }
        // This is null after any exception, and onPostExecute reports that as missing network.
        return str;
    }

    @Override
    protected void onPostExecute(CharSequence result)
    {
        if (result != null)
            try {
                wsRispostaGenerica risp = new wsRispostaGenerica(mActivity.getActivity(), result.toString());
                ArrayList<String> m_data;
                CustomDialog dialog;
                // A reply flagged as an error shows its message in an OK-only dialog and leaves
                // the list as it is.
                if (risp.getIsInError()) {
                    //Errore
                    m_data = new ArrayList<String>();
                    m_data.add(risp.getMessaggio());
                    dialog = new CustomDialog(this.mActivity.getTypographicFont(), "");
                    dialog.showOKOnly(R.drawable.ic_eclamation, this.mActivity.getActivity(), null, risp.getMessaggio(), "");
                } else {
                    //Tutto OK
                    m_data = new ArrayList<String>();
                    m_data.add(risp.getMessaggio());
                    // The warning is removed by the object passed to execute, not by its id.
                    mAdapter.removeWarning(mWarn);
                    dialog = new CustomDialog(this.mActivity.getTypographicFont(), risp.getMessaggio());
                    // The success message is shown as a toast. The cast requires the
                    // IGenericActivity given to the constructor to be a TopLevelActivity; any
                    // other type throws ClassCastException here.
                    dialog.ShowToast(R.drawable.ic_done, (TopLevelActivity) mActivity, 1);
                }
            }catch (JSONException e){
                // A malformed reply shows the parser's exception message.
                new CustomDialog(this.mActivity.getTypographicFont(), "").showOKOnly(R.drawable.ic_eclamation, this.mActivity.getActivity(), null, e.getMessage(), "");
            }
        else
            new CustomDialog(this.mActivity.getTypographicFont(), "").showOKOnly(R.drawable.ic_eclamation, this.mActivity.getActivity(), null, this.mActivity.getActivity().getString(R.string.err_msg_no_network), "");

        // This closes a progress dialog only if one was assigned from outside, since this class
        // creates none.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }
}
