/*
 * Loads one place by id and fills the place-editing screen with its fields. The caller must be an
 * EditLuogoActivity that also implements IGenericActivity and IStabileExistsListener, because
 * onPostExecute casts it to all three. execute() takes five strings: place id, language, email,
 * token and user id. The reply is parsed with wsRispostaGetLuoghi, and its first place sets the
 * name, address, main-place switch, the two radius fields with their switches and the building
 * section. A follow-up AT_StabileExists task is then started for the address shown.
 */
package it.belnovia.common.communications;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import it.belnovia.applications.sosalarmhouse.EditLuogoActivity;
import it.belnovia.applications.sosalarmhouse.IStabileExistsListener;
import it.belnovia.common.IGenericActivity;
import it.belnovia.common.datamodel.luogo;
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

public class AT_GetLuogo extends AsyncTask<Object, Void, CharSequence> {

	/**
	 * Serves as the context for parsing and toasts and, once cast, as the screen whose views are
	 * filled.
	 */
	Activity mActivity = null;
	ProgressDialog progressDialog;
	/**
	 * Kept in a field so onPostExecute can pass the same id on to AT_StabileExists.
	 */
	public String mIdLuogo;

	public AT_GetLuogo(Activity p_caller_activity) {
		mActivity = p_caller_activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Object... params) {
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost request = new HttpPost(
					helper.SERVICE_BASE_URL + "/userarea/services/GetLuogo.php");

			String lingua = null;
			String email = null;
			String token = null;
			String id_utente = null;

			// Arguments are read only when exactly five are passed; otherwise every posted field,
			// the place id included, is null.
			if (params.length == 5) {	
				mIdLuogo = (String) params[0];
				lingua = (String) params[1];
				email = (String) params[2];
				token = (String) params[3];
				id_utente = (String) params[4];

			}

			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();

			postParameters.add(new BasicNameValuePair("id_luogo", mIdLuogo));
			postParameters.add(new BasicNameValuePair("lang", lingua));
			postParameters.add(new BasicNameValuePair("email", email));
			postParameters.add(new BasicNameValuePair("token", token));
			postParameters.add(new BasicNameValuePair("id_utente", id_utente));

			UrlEncodedFormEntity form = new UrlEncodedFormEntity(postParameters);
			request.setEntity(form);

			HttpResponse response = httpClient.execute(request);
			BufferedReader in = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));

			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}
			in.close();

			return sb.toString();

		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(CharSequence result) {
		if (result != null) {

			try {
				wsRispostaGetLuoghi risp = new wsRispostaGetLuoghi(
						mActivity, result.toString());
				if (risp.getIsInError()) {	
					Toast.makeText(mActivity, risp.getMessaggio(),
							Toast.LENGTH_SHORT).show();
				} 	else if (!risp.mListaLuoghi.isEmpty()) {
					EditLuogoActivity ela = (EditLuogoActivity) mActivity;
					// The first place of a successful reply is the one asked for.
					luogo tmp = risp.mListaLuoghi.get(0);
					// A null first entry ends the method before any view is touched.
					if (tmp==null) return;

					
					
					ela.mNomeLuogo.setText(tmp.getNome());
					ela.mIndirizzoLuogo.setText(tmp.getIndirizzo());
					
					// The address is read back from the field just filled, so the check runs on
					// the same text the user sees. The activity is both the context and the
					// listener for the result.
					AT_StabileExists ATSE = new AT_StabileExists(
							(IGenericActivity) mActivity, (IStabileExistsListener) mActivity);	
					ATSE.execute(ela.mIndirizzoLuogo.getText().toString(),mIdLuogo);
					
					// Only the exact string "1" marks the place as main; any other value turns the
					// switch off.
					if (tmp.isPrincipale().equals("1")) {
						ela.mSWPrincipale.setChecked(true);
					}  else {
						ela.mSWPrincipale.setChecked(false);
					}

					//alarmNear
					
					String RicevoAllarmiEntroMetri=tmp.getRicevo_allarmi_da_questo_luogo_entro_metri();
					ela.mRaggioAlarms.setText(RicevoAllarmiEntroMetri);
					
					// A radius of null or "0" means alarms from this place are off, so the switch
					// is cleared and the field emptied. For example, "0" leaves an empty field,
					// while "500" shows 500 with the switch on.
					if ( (RicevoAllarmiEntroMetri==null)||(RicevoAllarmiEntroMetri.equals("0"))) {
						ela.mSWRicevoAllarmi.setChecked(false);
						ela.mRaggioAlarms.setText("");
					} else {
						ela.mSWRicevoAllarmi.setChecked(true);	
					} 
					
					//appInstall

					String NuovaAppInstallataEntroMetri=tmp.getAvviso_app_installata_entro_metri();
					ela.mRaggioRegistra.setText(NuovaAppInstallataEntroMetri);
					
					// Follows the same rule as the alarm radius but without the null check: "0"
					// empties the field and turns the switch off, and any other value turns it on.
					if (NuovaAppInstallataEntroMetri.equals("0")) {
						ela.mRaggioRegistra.setText("");
						ela.mSWRegistra.setChecked(false);
					} else {
						ela.mSWRegistra.setChecked(true);
					}
					
					
					// Stabile Civico 
					String idStabile = tmp.getFk_id_stabile_civico() ;
					// A building id means the user takes part in that building, so its name is
					// shown. Without one, the building row is hidden with GONE and its switch and
					// name are reset.
					if (idStabile != null) {
						ela.mSWPartecipo.setChecked(true);
						ela.mStabileNome.setText(tmp.get_nome_stabile_civico());
					} else {
						ela.lloCisono.setVisibility(View.GONE);
						ela.mSWPartecipo.setChecked(false);
						ela.mStabileNome.setText("");
					}
					

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (progressDialog != null) {
			progressDialog.dismiss();	
		}
	}
}
