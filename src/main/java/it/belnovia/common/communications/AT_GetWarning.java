/*
 * Downloads a single warning by id and delivers it to an IAlarmWarningListCommunication listener.
 * execute takes the id first and a fallback warning object second. doInBackground posts the id as
 * id_warning together with the stored language, email, token and user id, and returns the raw
 * body. onPostExecute parses the reply as a warning list and toasts a server error. Otherwise it
 * keeps the first warning, then always calls WarningRead with whatever mWarning holds at that
 * point.
 */
package it.belnovia.common.communications;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import it.belnovia.applications.sosalarmhouse.IAlarmWarningListCommunication;
import it.belnovia.common.IGenericActivity;
import it.belnovia.common.datamodel.warning;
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

public class AT_GetWarning extends AsyncTask<Object, Void, CharSequence>
{
	IGenericActivity mActivity = null;
	
    /**
     * Starts as the caller's warning from params[1]; onPostExecute may overwrite it, and it is
     * what the listener finally receives.
     */
    public warning  mWarning;
    /**
     * Sent as id_warning; it is set by the two-argument execute form or directly through this
     * public field.
     */
    public String mIDWarning;
	IAlarmWarningListCommunication mListener;
	
	public AT_GetWarning(IGenericActivity p_caller_activity, IAlarmWarningListCommunication p_listener)
	{
	    mActivity = p_caller_activity; 
	    mListener = p_listener;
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
			HttpPost request = new HttpPost(helper.SERVICE_BASE_URL + "/userarea/services/GetWarning.php");
			
			// Argument order is id then warning; with any other count both public fields keep
			// their previous values.
			if(params.length == 2)
			{
				mWarning = (warning)params[1];
				mIDWarning = (String)params[0];
			}
			// Credentials are read from the caller's store on the background thread at request
			// time.
			PreferenceStore tmpPref = mActivity.getPreferenceStore();
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("lang", tmpPref.getLang()));
			postParameters.add(new BasicNameValuePair("email", tmpPref.getEmail()));
			postParameters.add(new BasicNameValuePair("token", tmpPref.getToken()));
			postParameters.add(new BasicNameValuePair("id_utente", tmpPref.getIDUtente()));
			postParameters.add(new BasicNameValuePair("id_warning", mIDWarning));
			
		    UrlEncodedFormEntity form = new UrlEncodedFormEntity(postParameters);
		    
		    request.setEntity(form);
		    HttpResponse response = httpClient.execute(request);
	    
		    in = new BufferedReader
		            (new InputStreamReader(response.getEntity().getContent()));
	    
		} catch(Exception ex) {
			// A failed request returns null, so the listener later receives the unchanged
			// mWarning.
			return null;
		}
		try
        {
	        StringBuffer sb = new StringBuffer("");
	        String line = "";
	        String NL = System.getProperty("line.separator");
	        // Each line read is followed by the platform separator, restoring the line breaks that
	        // readLine removes.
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
	    		
	    		wsRispostaGetWarnings risp = new wsRispostaGetWarnings(mActivity.getActivity(), result.toString());
	    		// An error reply only shows the server message and leaves mWarning as the caller's
	    		// object.
	    		if(risp.getIsInError())
	    		{
	    			Toast.makeText(mActivity.getActivity(), risp.getMessaggio(), Toast.LENGTH_SHORT).show();
	    		} 
	    		else if (!risp.mListaWArning.isEmpty())
	    		{
	    			// Only the first warning of a successful response is kept.
	    			mWarning = risp.mListaWArning.get(0);
	    		}
	    	} 
	    	catch (JSONException e) {
	    		e.printStackTrace();
	    	}
	    }
	    if(progressDialog != null)
	    {progressDialog.dismiss();}
	    // Called on every outcome after the dialog is closed. After a failed request, an error
	    // reply, an empty list or a JSON error, the listener gets the warning from params[1] or
	    // null rather than a parsed one.
	    if(mListener != null)
	    {
	    	mListener.WarningRead(mWarning);
	    }
	}	
	
}
