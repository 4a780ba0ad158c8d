/*
 * Asks the remote service to stop following another user and updates the caller's list on success.
 * onPreExecute shows a blank progress dialog while the caller's activity is alive. doInBackground
 * posts the target user id, with the stored token, user id, language and email, as a UTF-8
 * multipart form and returns the first reply line. onPostExecute parses that line and either tells
 * the listener which user to remove or shows the server's error in an OK dialog. It then closes
 * the progress dialog on every path.
 */
package it.belnovia.common.communications;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import it.belnovia.applications.sosalarmhouse.CustomDialog;
import it.belnovia.applications.sosalarmhouse.IUtentiListener;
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

public class AT_UnfollowUser extends AsyncTask<Object, Void, CharSequence> {

    IGenericActivity mActivity = null;

    /**
     * The id is kept in a field so onPostExecute can pass the same id to the listener once the
     * request has finished.
     */
    private String mIDUtenteToUnFollow = null;

    IUtentiListener mListener;

    ProgressDialog progressDialog;

    public AT_UnfollowUser(IGenericActivity p_caller_activity, IUtentiListener p_listener){
        this.mActivity = p_caller_activity;
        this.mListener = p_listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is skipped when the activity is missing or finishing; progressDialog then
        // stays null, which the null check before dismissal allows for.
        if (this.mActivity.getActivity() != null && !this.mActivity.getActivity().isFinishing()) progressDialog = ProgressDialog.show(this.mActivity.getActivity(), "", ""); // Show Progress dialog
    }

    @Override
    protected String doInBackground(Object... params) {
        String responseLine = null;

        try {

            // The task expects exactly one string; with any other count the field keeps its
            // earlier value, which is null on a fresh task.
            if (params.length == 1){
                mIDUtenteToUnFollow = (String) params[0];
            }

            HttpClient httpClient = new DefaultHttpClient();
            HttpContext localContext = new BasicHttpContext();
            HttpPost httpPost = new HttpPost(helper.SERVICE_BASE_URL + "/userarea/services/UnFollowUser.php");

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
            builder.addPart("id_utente_to_unfollow", new StringBody(mIDUtenteToUnFollow, contentType));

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

                wsRispostaGenerica risp = new wsRispostaGenerica(this.mActivity.getActivity(), result.toString());

                // On success the listener removes the unfollowed user by the id that was sent.
                if (!risp.getIsInError()){

                        // Utente da eliminare dalla lista
                        if (this.mListener != null) mListener.UtenteDaEliminare(mIDUtenteToUnFollow);

                } else {

                    // The list only feeds the CustomDialog constructor; the same message is also
                    // passed to showOKOnly as the text to display.
                    ArrayList<String> lista = new ArrayList<String>();
                    lista.add(risp.getMessaggio());

                    // Dialogo di OK
                    CustomDialog c = new CustomDialog(mActivity.getTypographicFont(), lista);
                    c.showOKOnly(R.drawable.ic_eclamation, mActivity.getActivity(), null, risp.getMessaggio(), "");
                }

            } catch (JSONException e) {
                // On a parse failure the user sees the JSONException's own message.
                CustomDialog c = new CustomDialog(mActivity.getTypographicFont(), "");
                c.showOKOnly(R.drawable.ic_eclamation, mActivity.getActivity(), null, e.getMessage(), "");
            }
        } else {
            CustomDialog c = new CustomDialog(mActivity.getTypographicFont(), "");
            // A null result means the request or read threw, so a localized no-network message is
            // shown in an OK dialog.
            c.showOKOnly(R.drawable.ic_eclamation, mActivity.getActivity(), null, mActivity.getActivity().getString(R.string.err_msg_no_network), "");
        }

        // This runs on every branch and closes the dialog opened in onPreExecute.
        if (progressDialog != null) progressDialog.dismiss();


    }

}
