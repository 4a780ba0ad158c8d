/*
 * Asks the remote service whether a building exists at an address for a given place and passes the
 * answer to a listener. The task is run with two strings, the address and the place id. They are
 * posted as a UTF-8 multipart form alongside the stored token, user id, language and email, and
 * the first reply line is returned. On a reply not flagged as an error, onPostExecute marks the
 * user as registered with at least one place, then builds an IStabileExistsEventArgs from the
 * reply's building record. It passes that to the listener's StabileChecked, with this task as the
 * sender.
 */
package it.belnovia.common.communications;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import it.belnovia.applications.sosalarmhouse.CustomDialog;
import it.belnovia.applications.sosalarmhouse.IStabileExistsEventArgs;
import it.belnovia.applications.sosalarmhouse.IStabileExistsListener;
import it.belnovia.applications.sosalarmhouse.R;
import it.belnovia.common.IGenericActivity;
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

public class AT_StabileExists extends AsyncTask<Object, Void, CharSequence> {

    IGenericActivity mActivity = null;
    private String mNomeLuogo = null;
    private String mIsPrincipale = null;
    private String mIndirizzo = null;
    private String mIDStabile = null;
    private String mNomeStabile = null;
    private String mIsPartecipo = null;
    private String mIDLuogo = null;

    /**
     * The listener can be given in the constructor or replaced later through
     * SetStabileExistsListener. It must be set before onPostExecute runs to get the answer; if it
     * is null, the answer is dropped.
     */
    private IStabileExistsListener stabileExistsListener;

    ProgressDialog progressDialog;

    public AT_StabileExists(IGenericActivity p_caller_activity, IStabileExistsListener p_listener){
        this.mActivity = p_caller_activity;
        this.stabileExistsListener = p_listener;
    }

    public void SetStabileExistsListener(IStabileExistsListener p_listener){
        this.stabileExistsListener = p_listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Object... params) {
        String responseLine = null;

        try {

            // With any other count, the address and place id keep their earlier values, which are
            // null on a fresh task.
            if (params.length == 2){
                mIndirizzo = (String) params[0];
                mIDLuogo = (String) params[1];
            }

            HttpClient httpClient = new DefaultHttpClient();
            HttpContext localContext = new BasicHttpContext();
            // The endpoint is the shared base URL from helper followed by the service script path.
            HttpPost httpPost = new HttpPost(helper.SERVICE_BASE_URL + "/userarea/services/StabileExists.php");

            // Setting Charset
            httpPost.setHeader("Accept-Encoding", "UTF-8");

            // Setting http multi part entity
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            ContentType contentType = ContentType.create("text/plain", "UTF-8");

            builder.addPart("token",new StringBody(mActivity.getPreferenceStore().GetUniqueToken(), contentType));
            builder.addPart("id_utente", new StringBody(mActivity.getPreferenceStore().getIDUtente(), contentType));
            builder.addPart("lang", new StringBody(mActivity.getPreferenceStore().getLang(), contentType));
            builder.addPart("email", new StringBody(mActivity.getPreferenceStore().getEmail(), contentType));
            builder.addPart("indirizzo", new StringBody(mIndirizzo, contentType));
            builder.addPart("id_luogo",  new StringBody(mIDLuogo, contentType));

            httpPost.setEntity(builder.build());
            HttpResponse response = httpClient.execute(httpPost,
                    localContext);
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    response.getEntity().getContent(), "UTF-8" ));

            // Only the first line of the body is read and parsed.
            responseLine = reader.readLine();

        } catch (Exception e) {
        }

        return responseLine;
    }

    @Override
    protected void onPostExecute(CharSequence result) {

        if (result != null) {
            try {

                wsRispostaStabileExists risp = new wsRispostaStabileExists(this.mActivity.getActivity(), result.toString());

                // A reply flagged as an error changes no preferences, calls no listener and shows
                // no message.
                if (!risp.getIsInError()){

                    ArrayList<String> lista = new ArrayList<String>();
                    lista.add(risp.getMessaggio());

                    // Registrazione completata con successo
                    this.mActivity.getPreferenceStore().setAlmeno_un_luogo(true);
                    // Both flags are written before the listener check, so they change even when
                    // no listener is set.
                    this.mActivity.getPreferenceStore().setRegistrato(true);

                    // qui verifica esistenza stabile e autorizzazione allo stabile
                    if (stabileExistsListener != null){
                        // The reply carries its flags as strings, and only "0" maps to false, so
                        // "1" or any other text maps to true. For example, an existing-building
                        // value of "1" with an address value of "0" gives true and false, followed
                        // by the id and description.
                        IStabileExistsEventArgs eventArgs = new IStabileExistsEventArgs(!risp.mStabileCivico.getIsStabileEsistente().equals("0"),
                                !risp.mStabileCivico.getIsIndirizzoPresente().equals("0"),
                                risp.mStabileCivico.getIDStabileCivico(),
                                risp.mStabileCivico.getDescrizione());
                        // Passing this task as the sender lets a listener shared by several tasks
                        // see which one finished.
                        stabileExistsListener.StabileChecked(this, eventArgs);
                    }


                }

            } catch (JSONException e) {
                CustomDialog c = new CustomDialog(mActivity.getTypographicFont(), "");
                // A JSON parse failure or a failed request reaches the user. A server-side error
                // reply is silent here.
                c.showOKOnly(R.drawable.ic_eclamation, mActivity.getActivity(), null, e.getMessage(), "");
            }
        } else if (mActivity.getActivity() != null) {
            // This runs only when getActivity() is non-null; if the screen is already gone, a
            // failed request shows nothing.
            CustomDialog c = new CustomDialog(mActivity.getTypographicFont(), "");
            c.showOKOnly(R.drawable.ic_eclamation, mActivity.getActivity(), null, mActivity.getActivity().getString(R.string.err_msg_no_network), "");
        }

        // The progress dialog is never shown in this class, so this dismissal acts only if
        // something else set the field.
        if (progressDialog != null) progressDialog.dismiss();


    }

}
