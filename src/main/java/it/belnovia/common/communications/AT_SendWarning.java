/*
 * Sends a warning report to the remote service in the background and tells the user how it went.
 * The caller runs the task with five strings: the warning type id, the message, the latitude, the
 * longitude and the altitude. doInBackground copies them into fields and posts them as a UTF-8
 * multipart form, together with the token, user id, language and email read from the caller's
 * preference store. It returns the first line of the reply, which onPostExecute parses on the UI
 * thread, showing a toast on success or when no reply came back.
 */
package it.belnovia.common.communications;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import it.belnovia.applications.sosalarmhouse.CustomDialog;
import it.belnovia.applications.sosalarmhouse.R;
import it.belnovia.common.IGenericActivity;
import it.belnovia.common.utils.helper;

import java.io.BufferedReader;
import java.io.InputStreamReader;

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
 * The result type is CharSequence while doInBackground returns String, which works because String
 * implements CharSequence.
 */
public class AT_SendWarning extends AsyncTask<Object, Void, CharSequence> {

    /**
     * The caller is also cast to Context in onPostExecute, so the object passed in must be a
     * Context as well as an IGenericActivity, or that cast throws.
     */
    IGenericActivity mActivity = null;
    private String mIDTipoWarning = null;
    private String mMessaggio = null;
    private String mLatitudine = null;
    private String mLongitudine = null;
    private String mAltitudine = null;

    /**
     * This field is only dismissed at the end of onPostExecute and is never shown here, so it
     * stays null unless code in the same package assigns it.
     */
    ProgressDialog progressDialog;

    public AT_SendWarning(IGenericActivity p_caller_activity){
        this.mActivity = p_caller_activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Object... params) {
        String responseLine = null;

        try {

            // With any other count the fields keep their earlier values, which are null on a fresh
            // task.
            if (params.length == 5){
                mIDTipoWarning = (String) params[0];
                mMessaggio = (String) params[1];
                mLatitudine = (String) params[2];
                mLongitudine = (String) params[3];
                mAltitudine = (String) params[4];
            }

            // Inviare id tipo warning
            // Inviare id utente
            // Inviare messaggio warning
            // ritornare ok oppure errore

            HttpClient httpClient = new DefaultHttpClient();
            HttpContext localContext = new BasicHttpContext();
            // The endpoint is the shared base URL from helper followed by the service script path.
            HttpPost httpPost = new HttpPost(helper.SERVICE_BASE_URL + "/userarea/services/SendWarning.php");

            // Setting Charset
            httpPost.setHeader("Accept-Encoding", "UTF-8");

            // Setting http multi part entity
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            // Browser-compatible mode with text/plain UTF-8 parts sends each field as a plain form
            // value and keeps accented characters intact.
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            ContentType contentType = ContentType.create("text/plain", "UTF-8");

            // Identity and credential parts are read from the preference store each time the task
            // runs, so the values current at send time are used.
            builder.addPart("token",new StringBody(mActivity.getPreferenceStore().GetUniqueToken(), contentType));
            builder.addPart("id_utente", new StringBody(mActivity.getPreferenceStore().getIDUtente(), contentType));
            builder.addPart("lang", new StringBody(mActivity.getPreferenceStore().getLang(), contentType));
            builder.addPart("email", new StringBody(mActivity.getPreferenceStore().getEmail(), contentType));
            builder.addPart("messaggio", new StringBody(mMessaggio, contentType));
            builder.addPart("id_tipo_warning",  new StringBody(mIDTipoWarning, contentType));
            builder.addPart("latitudine",  new StringBody(mLatitudine, contentType));
            builder.addPart("longitudine",  new StringBody(mLongitudine, contentType));
            builder.addPart("altitudine",  new StringBody(mAltitudine, contentType));

            httpPost.setEntity(builder.build());
            HttpResponse response = httpClient.execute(httpPost,
                    localContext);
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    response.getEntity().getContent(), "UTF-8" ));

            // Only the first line of the body is read, and anything after the first line break
            // never reaches the parser.
            responseLine = reader.readLine();

        } catch (Exception e) {
        }

        // Null means the request or the read threw. onPostExecute then skips parsing and tells
        // the user there is no connection.
        return responseLine;
    }

    @Override
    protected void onPostExecute(CharSequence result) {

        // onPostExecute runs on the UI thread, so the toasts below are shown directly.
        if (result != null) {
            try {

                wsRispostaGenerica risp = new wsRispostaGenerica(this.mActivity.getActivity(), result.toString());

                // A reply flagged as an error shows nothing, and a JSONException from parsing is
                // swallowed, so only a successful reply or a missing reply gives the user
                // feedback.
                if (!risp.getIsInError()){

                    // Info all'utente che l'invio è avvenuto con successo
                    CustomDialog c = new CustomDialog(mActivity.getTypographicFont(), risp.getMessaggio());
                    // The toast carries the server's message with the done icon; the last argument
                    // is passed to CustomDialog as is.
                    c.ShowToast(R.drawable.ic_done, (Context) mActivity, 3);

                }


            } catch (JSONException e) {

            }
        } else {
            // A null result means the request or the read threw, so a localized no-network message
            // is shown with the exclamation icon.
            CustomDialog c = new CustomDialog(mActivity.getTypographicFont(), ((Context) mActivity).getString(R.string.err_msg_no_network));
            c.ShowToast(R.drawable.ic_eclamation, (Context) mActivity, 3);
        }
        if (progressDialog != null) progressDialog.dismiss();


    }

}
