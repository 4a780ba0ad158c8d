/*
 * Loads the action types for the signed-in user and hands them to a TipologiaAzioniAdapter. The
 * adapter comes as the single execute argument, while a criterion string is fixed at construction.
 * doInBackground posts the language, email, token and user id from the caller's PreferenceStore
 * and returns the raw body, or null on failure. onPostExecute parses that body together with the
 * criterion, then toasts the server message on error or replaces the adapter's list through
 * setListaTipi.
 */
package it.belnovia.common.communications;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import it.belnovia.applications.sosalarmhouse.adapters.TipologiaAzioniAdapter;
import it.belnovia.common.IGenericActivity;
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

public class AT_GetTipologieAzione extends AsyncTask<Object, Void, CharSequence>
{
	IGenericActivity mActivity = null;
	public TipologiaAzioniAdapter mAdapter;
	/**
	 * The criterion is not part of the request; it is handed only to the response parser in
	 * onPostExecute along with the raw body.
	 */
	private String mCriterio;
	
	public AT_GetTipologieAzione(IGenericActivity p_caller_activity, String p_criterio)
	{
	    mActivity = p_caller_activity; 
	    mCriterio = p_criterio;
	}

	ProgressDialog progressDialog;

	protected void onPreExecute()
	{
		super.onPreExecute();
	}
	
	@Override
	protected String doInBackground(Object... params) 
	{
		BufferedReader in = null;
		try 
		{
		    HttpClient httpClient = new DefaultHttpClient();
			HttpPost request = new HttpPost(helper.SERVICE_BASE_URL + "/userarea/services/GetTipologieAzioni.php");
			
			// Only a call with exactly one argument sets the adapter; other counts leave the
			// public field as it was.
			if(params.length == 1)
			{
				mAdapter = (TipologiaAzioniAdapter)params[0];
			}
			// The credentials are read at request time on the background thread, so later changes
			// in the store are not reflected once the request has gone out.
			PreferenceStore tmpPref = mActivity.getPreferenceStore();
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("lang", tmpPref.getLang()));
			postParameters.add(new BasicNameValuePair("email", tmpPref.getEmail()));
			postParameters.add(new BasicNameValuePair("token", tmpPref.getToken()));
			postParameters.add(new BasicNameValuePair("id_utente", tmpPref.getIDUtente()));
			
		    UrlEncodedFormEntity form = new UrlEncodedFormEntity(postParameters);
		    
		    request.setEntity(form);
		    HttpResponse response = httpClient.execute(request);
	    
		    in = new BufferedReader
		            (new InputStreamReader(response.getEntity().getContent()));
	    
		} catch(Exception ex) {
			// Any exception while building or executing the request becomes null, which makes
			// onPostExecute skip parsing.
			return null;
		}
		try
        {
	        StringBuffer sb = new StringBuffer("");
	        String line = "";
	        String NL = System.getProperty("line.separator");
	        // Each line is re-terminated with the platform separator, so a body of n lines yields
	        // n separators.
	        while ((line = in.readLine()) != null) {
	            sb.append(line + NL);
	        }
	        in.close();
	        return sb.toString();
        }
        catch (Exception e) 
        {
        	// read failure: fall through and return null
        }
		return null;
	}
	
	
	@Override
	protected void onPostExecute(CharSequence result) 
	{
	    if(result != null)
	    {
	    	try 
	    	{
	    		
	    		// The request carried only the four credential fields, and mCriterio reaches the
	    		// code only at this parsing step.
	    		wsRispostaTipologieAzione risp = new wsRispostaTipologieAzione(mActivity.getActivity(), result.toString(), mCriterio);
	    		if(risp.getIsInError())
	    		{
	    			Toast.makeText(mActivity.getActivity(), risp.getMessaggio(), Toast.LENGTH_SHORT).show();
	    		} 
	    		else
	    		{
	    			// On success the adapter's list is replaced by the parsed mListaTipi, and the
	    			// dialog check below runs after either outcome.
	    			mAdapter.setListaTipi(risp.mListaTipi);
	    		}
	    	} 
	    	catch (JSONException e) {
	    		e.printStackTrace();
	    	}
	    }
	    // Dismissed only if some caller assigned progressDialog, because onPreExecute here never
	    // shows one.
	    if(progressDialog != null)
	    {progressDialog.dismiss();}
	}	
	
}
