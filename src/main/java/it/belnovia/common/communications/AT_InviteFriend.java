/*
 * Sends an invitation for one email address to the remote service and reports the outcome with the
 * app's custom dialogs. doInBackground takes the recipient from its single argument, posts the
 * credentials and recipient as a UTF-8 multipart form, and returns the reply text or null.
 * onPostExecute shows a no-network dialog for null, an OK-only dialog for a server error or
 * unparsable reply, and a short confirmation for success.
 */
package it.belnovia.common.communications;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import it.belnovia.applications.sosalarmhouse.CustomDialog;
import it.belnovia.applications.sosalarmhouse.MainActivity;
import it.belnovia.applications.sosalarmhouse.R;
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
 * Expects exactly one String argument, the recipient address.
 */
public class AT_InviteFriend extends AsyncTask<Object,Void,CharSequence> {
    /**
     * Typed as MainActivity because onPostExecute needs its mQuanticoFace field and string
     * resources.
     */
    MainActivity mActivity=null;
    ProgressDialog progressDialog;
    /**
     * Set in doInBackground; stays null if execute gets any other number of arguments.
     */
    private String mMailToInvite = null;

    public AT_InviteFriend(MainActivity p_caller_activity) {
        mActivity = p_caller_activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


    @Override
    protected String doInBackground(Object[] params) {

        String result = null;
        try {

            // A non-String argument throws ClassCastException inside the try, which leads to the
            // no-network message.
            if (params.length ==1)
                mMailToInvite = (String) params[0];

            HttpClient httpClient = new DefaultHttpClient();
            HttpContext localContext = new BasicHttpContext();

            HttpPost httpPost = new HttpPost(helper.SERVICE_BASE_URL + "/userarea/services/InviteFriend.php");
            httpPost.setHeader("Accept-Encoding", "UTF-8");


            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

            // Every part is sent as UTF-8 plain text, so non-ASCII addresses and languages keep
            // their characters.
            ContentType contentType = ContentType.create("text/plain", "UTF-8");

            // Uses GetUniqueToken, unlike the other service tasks in this package, which send
            // getToken.
            builder.addPart("token", new StringBody(mActivity.getPreferenceStore().GetUniqueToken(), contentType));
            builder.addPart("id_utente", new StringBody(mActivity.getPreferenceStore().getIDUtente(), contentType));
            builder.addPart("lang", new StringBody(mActivity.getPreferenceStore().getLang(), contentType));
            builder.addPart("email", new StringBody(mActivity.getPreferenceStore().getEmail(), contentType));


            // The address is sent exactly as the caller passed it; no check is made here.
            builder.addPart("email_destinatario", new StringBody(mMailToInvite, contentType));

            httpPost.setEntity(builder.build());

            HttpResponse response = httpClient.execute(httpPost, localContext);
            // The reply is decoded explicitly as UTF-8.
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));

            // only the first line of the response is read
            result = reader.readLine();



        }catch (Exception ex){

        }

        // Any exception leaves result null, and onPostExecute then tells the user there is no
        // connection.
        return result;
    }

    @Override
    protected void onPostExecute(CharSequence result) {


        // A null result means the request or the read threw, so it is reported as a network
        // problem.
        if (result!= null) {
            try
            {
                wsRispostaGenerica risp = new wsRispostaGenerica(mActivity, result.toString());
                ArrayList<String> lista;
                CustomDialog oDialog;

                if (risp.getIsInError())
                {
                    // The server message is both put in the dialog's list and passed as its text.
                    lista=new ArrayList<String>();
                    lista.add(risp.getMessaggio());
                    oDialog=new CustomDialog(mActivity.mQuanticoFace, lista);
                    oDialog.showOKOnly(R.drawable.ic_eclamation,mActivity,null,risp.getMessaggio(),"");
                }
                else
                {
                    // On success the server's message is shown with the done icon, and 3 is passed
                    // to ShowToast.
                    oDialog=new CustomDialog(mActivity.mQuanticoFace, risp.getMessaggio());
                    oDialog.ShowToast(R.drawable.ic_done,mActivity,3);
                }

            } catch (JSONException e) {
                // Unlike the other tasks, a malformed reply is shown to the user with the parser's
                // message.
                CustomDialog oDialog=new CustomDialog(mActivity.mQuanticoFace, "");
                oDialog.showOKOnly(R.drawable.ic_eclamation,mActivity,null,e.getMessage(),"");
            }
        }
        else
            new CustomDialog(mActivity.mQuanticoFace, "").showOKOnly(R.drawable.ic_eclamation,mActivity,null,mActivity.getString(R.string.err_msg_no_network),"");

        if (progressDialog != null)
            progressDialog.dismiss();
    }
}
