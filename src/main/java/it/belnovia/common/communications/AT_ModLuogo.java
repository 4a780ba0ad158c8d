/*
 * Sends the edited data of one place to the remote service and reports the outcome on the
 * EditLuogoActivity that started it. doInBackground copies ten string parameters into fields and
 * adds the user's token, id, language and email from the activity's preference store. It posts
 * everything as a multipart form and returns only the first line of the reply. onPostExecute
 * parses that line with wsRispostaGenerica and shows an error dialog or a toast; on success it
 * marks the user as registered with at least one place.
 */
package it.belnovia.common.communications;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import it.belnovia.applications.sosalarmhouse.CustomDialog;
import it.belnovia.applications.sosalarmhouse.EditLuogoActivity;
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
 * The ten Object parameters must be strings in this order: place id, place name, address, main
 * flag, new-user notice flag, notice radius, alarm radius, building id, building participation
 * flag, building name.
 */
public class AT_ModLuogo extends AsyncTask<Object, Void, CharSequence> {
	
	ProgressDialog progressDialog;
	/**
	 * The activity's preference store is read from the background thread; its font, dialogs and
	 * strings are used afterwards on the UI thread.
	 */
	EditLuogoActivity mActivity = null;
	
	private String mIDLuogo = null;
	private String mNomeLuogo = null;
	private String mIndirizzo = null;
	private String mIsPrincipale = null;
	private String mRiceveAvvisiNuoviUtenti = null;
	private String mAvvisiAppInstallataEntro = null;
	private String mRicevoAllarmiEntro = null;
	private String mIDStabileCivico = null;
	private String mIsPartecipoStabileCivico = null;
	private String mNomeStabile = null;
	
	public AT_ModLuogo(EditLuogoActivity p_caller_activity) {
		super();
		this.mActivity = p_caller_activity;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();	
	}

	@Override
	protected String doInBackground(Object... params) {
		try
		{
			// Any other count leaves the fields at their previous values, which are null for a new
			// task.
			if (params.length == 10) {
				mIDLuogo = (String) params[0];
				mNomeLuogo = (String) params[1];
				mIndirizzo = (String) params[2];
				mIsPrincipale = (String) params[3];
				mRiceveAvvisiNuoviUtenti = (String) params[4];
				mAvvisiAppInstallataEntro = (String) params[5];
				mRicevoAllarmiEntro = (String) params[6];
				mIDStabileCivico = (String) params[7];
				mIsPartecipoStabileCivico = (String) params[8];
				mNomeStabile = (String) params[9];
			}
			
			HttpClient httpClient = new DefaultHttpClient();
			HttpContext localContext = new BasicHttpContext();
			HttpPost httpPost = new HttpPost(helper.SERVICE_BASE_URL + "/userarea/services/ModLuogo.php");
			
			httpPost.setHeader("Accept-Encoding", "UTF-8");

			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			// Each part is a text/plain body with UTF-8 charset, so accented names and addresses
			// are sent as UTF-8 bytes.
			ContentType contentType = ContentType.create("text/plain", "UTF-8");
			builder.addPart("token", new StringBody(mActivity.mPref.GetUniqueToken(), contentType));
			builder.addPart("id_utente", new StringBody(mActivity.mPref.getIDUtente(), contentType));
			builder.addPart("lang", new StringBody(mActivity.mPref.getLang(), contentType));
			builder.addPart("email", new StringBody(mActivity.mPref.getEmail(), contentType));
			builder.addPart("id_luogo", new StringBody(mIDLuogo, contentType));
			builder.addPart("nome_luogo", new StringBody(mNomeLuogo, contentType));
			builder.addPart("indirizzo", new StringBody(mIndirizzo, contentType));
			builder.addPart("principale", new StringBody(mIsPrincipale, contentType));
			builder.addPart("riceve_avvisi_nuovi_utenti_in_zona", new StringBody(mRiceveAvvisiNuoviUtenti, contentType));
			builder.addPart("avviso_app_installata_entro_metri", new StringBody(mAvvisiAppInstallataEntro, contentType));
			builder.addPart("ricevo_allarmi_da_questo_luogo_entro_metri", new StringBody(mRicevoAllarmiEntro, contentType));
			// The parts are not in parameter order: params[8], the participation flag, is added
			// last as partecipo_stabile_civico.
			builder.addPart("id_stabile_civico", new StringBody(mIDStabileCivico, contentType)); 
			builder.addPart("nome_stabile_civico", new StringBody(mNomeStabile, contentType));
			builder.addPart("partecipo_stabile_civico", new StringBody(mIsPartecipoStabileCivico, contentType));

			httpPost.setEntity(builder.build());

			HttpResponse response = httpClient.execute(httpPost, localContext);
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));

			// Only the first line is returned, so the reply must fit on one line. An empty body
			// yields null, which onPostExecute then reports as a network error.
			return reader.readLine();
		}
		catch (Exception e) 
		{
			return null;
		}
		
	}

	@Override
	protected void onPostExecute(CharSequence result) {
		
		if(result != null){
			
			try {
				// The server's JSON reply decides the branch: getIsInError selects the error
				// dialog, otherwise the success path runs.
				wsRispostaGenerica risp = new wsRispostaGenerica(mActivity, result.toString());
				
				if(risp.getIsInError()){
					ArrayList<String> lista = new ArrayList<String>();   
					lista.add(risp.getMessaggio());
					new CustomDialog(mActivity.mQuanticoFace, lista).showOKOnly(R.drawable.ic_eclamation, mActivity, null, risp.getMessaggio(), "");				
				}
				else{
					ArrayList<String> lista = new ArrayList<String>();   
					lista.add(risp.getMessaggio());
					// On success the server message appears through ShowToast instead of a modal
					// dialog.
					new CustomDialog(mActivity.mQuanticoFace, risp.getMessaggio()).ShowToast(0, mActivity, 5);
										
					// Saving a place means the user now has at least one place and is registered,
					// so both flags are set without checking their previous state.
					mActivity.mPref.setAlmeno_un_luogo(true);
					mActivity.mPref.setRegistrato(true);
				}
			} catch (JSONException e) {
				// A reply that is not valid JSON is shown with the parser's own message.
				new CustomDialog(mActivity.mQuanticoFace, "").showOKOnly(R.drawable.ic_eclamation, mActivity, null, e.getMessage(), "");
			}
		}
		else {
			// A null result covers any exception in doInBackground as well as an empty reply, and
			// all of these get the same no-network message.
			new CustomDialog(mActivity.mQuanticoFace, "").showOKOnly(R.drawable.ic_eclamation, mActivity, null, mActivity.getString(R.string.err_msg_no_network), "");
		}
		
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

}
