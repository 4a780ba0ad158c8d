/*
 * Sends the user's positive or negative feedback on a warning and reports the outcome to a list
 * listener. The task is run with three values: the warning id, a positive flag as a string, and
 * the warning object. The first two go to the service in a UTF-8 multipart post, along with the
 * stored token, user id, language and email, while the object is only kept so it can be handed
 * back. onPostExecute parses the one-line reply and calls FeedbackSentForWarning with a status
 * value and a success flag, so the listener can update that warning.
 */
package it.belnovia.common.communications;

import android.app.ProgressDialog;
import android.location.Location;
import android.os.AsyncTask;

import it.belnovia.applications.sosalarmhouse.IAlarmWarningListCommunication;
import it.belnovia.common.IGenericActivity;
import it.belnovia.common.datamodel.warning;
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

public class AT_SendWarningFeedback extends AsyncTask<Object, Void, CharSequence> {

    IGenericActivity mActivity = null;
    /**
     * The listener is optional: every callback is guarded by a null check, so a null listener
     * simply receives no notification.
     */
    IAlarmWarningListCommunication mListener = null;

    /**
     * This object is never sent to the server; it is returned to the listener so it knows which
     * item the reply belongs to.
     */
    private warning mWarning;
    private String mIDWarning;
    private String mIsPositivo = null;

    ProgressDialog progressDialog;
    Location current = null;

    public AT_SendWarningFeedback(IGenericActivity p_caller_activity, IAlarmWarningListCommunication p_listener){
        this.mActivity = p_caller_activity;
        this.mListener = p_listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Object... params) {
        String responseLine = null;

        try {

            // The cast order matters: params[2] must be a warning, otherwise the
            // ClassCastException is caught and the task returns null.
            if (params.length == 3){
                mIDWarning = (String) params[0];
                mIsPositivo = (String) params[1];
                mWarning = (warning) params[2];
            }

            HttpClient httpClient = new DefaultHttpClient();
            HttpContext localContext = new BasicHttpContext();
            HttpPost httpPost = new HttpPost(helper.SERVICE_BASE_URL + "/userarea/services/SendWarningFeedback.php");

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
            builder.addPart("id_warning", new StringBody(mIDWarning, contentType));
            // The flag is sent exactly as the caller gave it; this class does not check its value.
            builder.addPart("positivo",  new StringBody(mIsPositivo, contentType));

            httpPost.setEntity(builder.build());
            HttpResponse response = httpClient.execute(httpPost,
                    localContext);
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    response.getEntity().getContent(), "UTF-8" ));

            // Only the first reply line is kept for parsing.
            responseLine = reader.readLine();

        } catch (Exception e) {
        }

        return responseLine;
    }

    @Override
    protected void onPostExecute(CharSequence result) {

        // A null result, meaning the request or read threw, produces no listener call and no
        // message; only the dismissal at the end runs.
        if (result != null) {
            // On success the listener receives the user's feedback value parsed from the reply,
            // together with true.
            try {

                // Verifica della risposta
                wsRispostaFeedback risp = new wsRispostaFeedback(this.mActivity.getActivity(), result.toString());

                // Verifica che non ci siano stati errori
                if (!risp.getIsInError()){
                    // possiamo continuare
                    if (this.mListener != null) mListener.FeedbackSentForWarning(mWarning, risp.getMioFeedback(), true);

                } else {
                    // A reply flagged as an error reports "0" with false.
                    if (this.mListener != null) mListener.FeedbackSentForWarning(mWarning, "0", false);
                }



            } catch (JSONException e) {
                // An unparsable reply reports "-1" with false, so the listener can tell a parse
                // failure apart from a server error reply.
                if (this.mListener != null) mListener.FeedbackSentForWarning(mWarning, "-1", false);
            }
        }
        // The progress dialog is only dismissed here and never shown, so this step runs only if
        // something else set the field.
        if (progressDialog != null) progressDialog.dismiss();


    }

}
