/*
 * Sends the user's edited profile to the server as one multipart POST off the main thread and, on
 * success, copies the user record from the reply into the fragment's preference store.
 * onPreExecute shows a progress dialog only while the host activity exists and is not finishing.
 * doInBackground reads every value straight from the fragment's widgets and fields, so those must
 * be filled before execute. onPostExecute parses the first reply line and either toasts success or
 * shows the server's message in a dialog. A failed request yields null, which is reported as a
 * network error.
 */
package it.belnovia.common.communications;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import it.belnovia.applications.sosalarmhouse.CustomDialog;
import it.belnovia.applications.sosalarmhouse.LoaderActivity;
import it.belnovia.applications.sosalarmhouse.R;
import it.belnovia.applications.sosalarmhouse.RegistraAccediFragment;
import it.belnovia.common.datamodel.utenti;
import it.belnovia.common.utils.helper;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;

public class AT_ModUtente extends AsyncTask<Void, Void, CharSequence> {

    /**
     * The fragment supplies both the form values read in the background and the activity used for
     * dialogs; it is read again after the request, when it may have lost its activity.
     */
    RegistraAccediFragment mActivity = null;
    /**
     * Stays null when there was no usable activity at start, which is why onPostExecute checks it
     * before dismissing.
     */
    ProgressDialog progressDialog;
    			
	public AT_ModUtente(RegistraAccediFragment p_caller_activity)
	{
		mActivity = p_caller_activity;
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();

		// A dialog cannot be shown without an activity or on one that is finishing, so in those
		// cases the task runs with no progress dialog.
		if (mActivity.getActivity() != null) {
			if (!mActivity.getActivity().isFinishing()) {
				progressDialog = ProgressDialog.show(mActivity.getActivity(), "", "");
			}
		}
	}
	
	@Override
	protected String doInBackground(Void... unsued) {
		
		String serverResponse = null;
		
		try {
			
			HttpClient httpClient = new DefaultHttpClient();
		
			HttpContext localContext = new BasicHttpContext();
		
			HttpPost httpPost = new HttpPost(helper.SERVICE_BASE_URL + "/userarea/services/ModUtente.php");
			
			httpPost.setHeader("Accept-Encoding", "UTF-8");
            
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            
            // Browser-compatible mode writes the part headers the way an HTML form upload does.
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

            // Every text part is tagged UTF-8 so that accented names and addresses reach the
            // server intact.
            ContentType contentType = ContentType.create("text/plain", "UTF-8");
            
		    builder.addPart("token", new StringBody(mActivity.fragmen_preference_store.GetUniqueToken(), contentType));
		    
		    builder.addPart("id_utente", new StringBody(mActivity.fragmen_preference_store.getIDUtente(), contentType));
		    
		    builder.addPart("lang", new StringBody(mActivity.lang, contentType));
		    
		    builder.addPart("email", new StringBody(mActivity.edit_part_email.getText().toString(), contentType));
		    
		    builder.addPart("password", new StringBody(mActivity.edit_part_password.getText().toString(), contentType));
		    
		    builder.addPart("nome", new StringBody(mActivity.edit_part_nome.getText().toString(), contentType));
		    
		    builder.addPart("cognome", new StringBody(mActivity.edit_part_cognome.getText().toString(), contentType));

		    // Only the first character of the sex field is sent, so "Maschio" becomes "M". An
		    // empty field throws StringIndexOutOfBoundsException, which the catch below turns into
		    // a null result and the no-network message.
		    builder.addPart("sesso", new StringBody(mActivity.edit_part_sesso.getText().toString().substring(0, 1), contentType));
		    
		    builder.addPart("img_cambiata", new StringBody("1", contentType));
            
              // When a new picture was chosen, it is compressed to JPEG in memory and sent as a
              // file part named by image_file_name.
              if (mActivity.mBit != null)
              {
            		ByteArrayOutputStream bos = new ByteArrayOutputStream();
            		
            		// Quality 100 gives the largest JPEG, and the whole encoded image is held in
            		// one byte array before upload.
            		mActivity.mBit.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            		
            		byte[] data = bos.toByteArray();
            		
            		builder.addPart("immagine", new ByteArrayBody(data, mActivity.image_file_name));
            		
              }
              else
              {
            	  builder.addPart("img_cambiata", new StringBody("0", contentType));
              }
              
              builder.addPart("nickname", new StringBody(mActivity.edit_part_nickname.getText().toString(), contentType));
              
              builder.addPart("indirizzo", new StringBody(mActivity.edit_part_indirizzo.getText().toString(), contentType));
              
              // These are the ids of the selected country, region and city, not their display
              // names.
              builder.addPart("nazione", new StringBody(mActivity.mNazioneId, contentType));
              
              builder.addPart("regione", new StringBody(mActivity.mRegioneId, contentType));
              
              builder.addPart("citta", new StringBody(mActivity.mCittaId, contentType));
              
              httpPost.setEntity(builder.build());
              
              HttpResponse response = httpClient.execute(httpPost, localContext);
              
              BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
              
              // Only the first line of the reply is read, so the JSON answer must fit on one line;
              // anything after it is ignored.
              serverResponse = reader.readLine();
			  
			}
		catch (Exception e)
			{
			  
			}
		
		// Still null if any step above threw, including the request itself or reading the reply.
		return serverResponse;
	}

	@Override
	protected void onPostExecute(CharSequence result) {
		// A null result means the request did not complete; a non-null one is parsed as a
		// login-style reply.
		if (result != null)
		{
			try {
					
			
				// If the reply is not valid JSON, the catch below only logs it, so the user sees
				// no message, though the progress dialog is still dismissed.
				wsRispostaLogin risp = new wsRispostaLogin(mActivity.getActivity(), result.toString());
				
				if (!risp.getIsInError())
				{
					
					ArrayList<String> lista = new ArrayList<String>();
					lista.add(risp.getMessaggio());
					
					new CustomDialog(mActivity.getTypographicFont(), risp.getMessaggio())
					.ShowToast(R.drawable.ic_done, mActivity.getActivity(), 3);
					
					// Without an activity (the user has left the form) only the store below follows the
					// reply.
					if (mActivity.getActivity() != null) {
						((LoaderActivity)(mActivity.getActivity())).mPreferenceStore.setPrimo_avvio(false);
						((LoaderActivity)(mActivity.getActivity())).mPreferenceStore.setRegistrato(true);
					}
					
		    		// The server's copy of the user replaces the stored profile field by field,
		    		// including the token it returns, which later requests then send.
		    		utenti myself = risp.getUtente();
		    		
		    		mActivity.fragmen_preference_store.setNome(myself.getNome());
		    		mActivity.fragmen_preference_store.setCognome(myself.getCognome());
		    		mActivity.fragmen_preference_store.setSesso(myself.getSesso());
		    		mActivity.fragmen_preference_store.setNickName(myself.getNickname());
		    		mActivity.fragmen_preference_store.setEmail(myself.getEmail());
		    		mActivity.fragmen_preference_store.setVisibileSuMappa(myself.isVisibile_su_mappa());
		    		mActivity.fragmen_preference_store.setVisibileSuLista(myself.isVisibile_su_lista());
		    		mActivity.fragmen_preference_store.setRiceveAllarmiAncheDaNonAmici(myself.isRiceve_allarme_anche_da_non_amici()); 
		    		mActivity.fragmen_preference_store.SetRiceveWarningDa(myself.getRiceve_warning_da());
		    		
		    		// String.format with "%s" turns each id into text whatever its type; a null id
		    		// is stored as the string "null".
		    		mActivity.fragmen_preference_store.SetCityID(String.format("%s", myself.getFk_cityID()));
		    		mActivity.fragmen_preference_store.SetStateID(String.format("%s", myself.getFk_stateID()));
		    		mActivity.fragmen_preference_store.SetCountryID(String.format("%s", myself.getFk_countryID()));
		    		
		    		mActivity.fragmen_preference_store.SetCityName(myself.getCity_name());
		    		mActivity.fragmen_preference_store.SetCountryName(myself.getCountry_name());
		    		mActivity.fragmen_preference_store.SetStateName(myself.getState_name());
		    		
		    		mActivity.fragmen_preference_store.setToken(myself.getUnique_token());
		    		mActivity.fragmen_preference_store.setSubscriptionAttiva(myself.getSubscription_valida());
		    		mActivity.fragmen_preference_store.SetTelefonoEmergenze(myself.getTelefono_emergenze());

		    		mActivity.fragmen_preference_store.setIndirizzo(myself.getIndirizzo());
		    		mActivity.fragmen_preference_store.setAvatar(myself.getAvatar());
				}
				else if (mActivity.getActivity() != null)
				{
					
					// The error dialog is skipped when the fragment has lost its activity, since a
					// dialog needs one.
					ArrayList<String> lista = new ArrayList<String>();
					lista.add(risp.getMessaggio());
					
					new CustomDialog(mActivity.mQuanticoFace,lista)
					.showOKOnly(R.drawable.ic_eclamation, mActivity.getActivity(), null, risp.getMessaggio(), "");

				}
		        
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		else if (mActivity.getActivity() != null)
		{
			// A null result shows the localized no-network message, whatever the actual cause of
			// the failure.
			new CustomDialog(mActivity.mQuanticoFace, "")
			.showOKOnly(R.drawable.ic_eclamation, mActivity.getActivity(), null, mActivity.getString(R.string.err_msg_no_network), "");
		}
		
		// Reached on every outcome, including a null result or a parse failure, so the dialog
		// never outlives the task; once the activity is gone its dialog has gone with it.
		if (progressDialog != null && mActivity.getActivity() != null) {
			progressDialog.dismiss();
		}
	}
}
