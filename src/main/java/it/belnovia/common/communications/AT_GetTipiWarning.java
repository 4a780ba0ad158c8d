/*
 * Loads the warning types available to the signed-in user and hands them to a TipoWarningAdapter.
 * The adapter arrives as the single execute argument and is stored in doInBackground. The request
 * carries the language, email, token and user id read from the caller's PreferenceStore.
 * onPostExecute parses the returned body on the UI thread and either shows the server's message as
 * a short toast or replaces the adapter's list through setListaTipi.
 */
package it.belnovia.common.communications;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import it.belnovia.applications.sosalarmhouse.adapters.TipoWarningAdapter;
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

public class AT_GetTipiWarning extends AsyncTask<Object, Void, CharSequence>
{
	IGenericActivity mActivity = null;
	/**
	 * Assigned from params[0] only when execute gets exactly one argument; onPostExecute uses it
	 * when the reply has no error.
	 */
	public TipoWarningAdapter mAdapter;
	
	public AT_GetTipiWarning(IGenericActivity p_caller_activity)
	{
	    mActivity = p_caller_activity; 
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
			HttpPost request = new HttpPost(helper.SERVICE_BASE_URL + "/userarea/services/GetTipologieWarning.php");
			
			// With any other argument count mAdapter keeps whatever this public field already
			// held.
			if(params.length == 1)
			{
				mAdapter = (TipoWarningAdapter)params[0];
			}
			// Credentials are read on the background thread when the task runs, so the values
			// current at that moment are sent, not those at construction.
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
			// Null tells onPostExecute the request failed, and then it only dismisses a dialog if
			// one was set.
			return null;
		}
		try
        {
	        StringBuffer sb = new StringBuffer("");
	        String line = "";
	        String NL = System.getProperty("line.separator");
	        // Rebuilds the body line by line, appending the platform line separator after every
	        // line, including the last.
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
	    		
	    		wsRispostaGetTipiWarning risp = new wsRispostaGetTipiWarning(mActivity.getActivity(), result.toString());
	    		if(risp.getIsInError())
	    		{
	    			Toast.makeText(mActivity.getActivity(), risp.getMessaggio(), Toast.LENGTH_SHORT).show();
	    		} 
	    		else
	    		{
	    			// The adapter receives the mListaTipi list held by the parsed response object.
	    			mAdapter.setListaTipi(risp.mListaTipi);
	    		}
	    	} 
	    	catch (JSONException e) {
	    		e.printStackTrace();
	    	}
	    }
	    // Dismissed only when a caller assigned progressDialog; onPreExecute here never shows one.
	    if(progressDialog != null)
	    {progressDialog.dismiss();}
	}	
	
}
