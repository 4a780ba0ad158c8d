/*
 * Fetches application settings from the remote service on a background thread and, on success,
 * copies them into the caller's PreferenceStore. doInBackground posts an empty form to the
 * settings endpoint and returns the raw response body as text, or null when sending or reading
 * fails. onPostExecute runs on the UI thread and parses that text into a wsRispostaGetSettings.
 * Unless the reply reports an error, it stores the warning, SOS and new-place radii, the position
 * update interval, the tap count and seconds, and the Italian and English terms and privacy texts,
 * then notifies the optional communicator through DataRead.
 */
package it.belnovia.common.communications;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import it.belnovia.common.IAsyncMessages;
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
import org.json.JSONException;

public class AT_GetSettings extends AsyncTask<Void, Void, CharSequence>
{
	IGenericActivity mActivity = null;
	private String mLingua = null;
	private String mEmail = null;
	private String mPwd = null;
	/**
	 * Optional callback set through setCommunicator before execute; while it is null, a successful
	 * read is stored but not signalled.
	 */
	private IAsyncMessages mCommunicator = null;
	
	public AT_GetSettings(IGenericActivity p_caller_activity)
	{
	    mActivity = p_caller_activity; 
	}

	public void setCommunicator(IAsyncMessages p_comm)
	{ mCommunicator = p_comm;}
	
	ProgressDialog progressDialog;

	protected void onPreExecute()
	{
		super.onPreExecute();
	}
	
	/**
	 * Returning String is allowed here because it is narrower than the declared CharSequence
	 * result; null stands for any network or read failure so onPostExecute can skip parsing.
	 */
	@Override
	protected String doInBackground(Void... notused) 
	{
		BufferedReader in = null;
		try 
		{
		    HttpClient httpClient = new DefaultHttpClient();
			HttpPost request = new HttpPost(helper.SERVICE_BASE_URL + "/userarea/services/GetSettings.php");
			// the settings service takes no parameters
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();

		    UrlEncodedFormEntity form = new UrlEncodedFormEntity(postParameters);
		    request.setEntity(form);
		    HttpResponse response = httpClient.execute(request);
	    
		    in = new BufferedReader
		            (new InputStreamReader(response.getEntity().getContent()));

		} catch(Exception ex) {
			// Any failure while building or sending the request, such as an unreachable host, ends
			// here with null before a reader exists.
			return null;
		}
		try
        {
	        StringBuffer sb = new StringBuffer("");
	        String line = "";
	        String NL = System.getProperty("line.separator");
	        // readLine strips each terminator, so the platform separator is appended back after
	        // every line: lines "a" and "b" become "a"+NL+"b"+NL.
	        while ((line = in.readLine()) != null) {
	            sb.append(line + NL);
	        }
	        in.close();
	        return sb.toString();
        }
        catch (Exception e) 
        {
        	// read failure: close the reader, then return null
        	try { in.close(); } catch (Exception ec) { }
        }
		return null;
	}
	
	
	@Override
	protected void onPostExecute(CharSequence  result) 
	{
	    // A null result skips parsing entirely, so neither the preferences nor the communicator
	    // are touched and only the dialog dismissal below runs.
	    if(result != null)
	    {
	    	try 
	    	{
	    		wsRispostaGetSettings risp = new wsRispostaGetSettings(mActivity.getActivity(), 
	    				result.toString());
	    		if(risp.getIsInError())
	    		{
	    			ArrayList<String> lista = new ArrayList<String>();
	    			lista.add(risp.getMessaggio());
	    		} 
	    		else
	    		{
	    			// Preferences are written only when a caller activity is present, while the
	    			// DataRead call below sits outside this check.
	    			if(mActivity != null)
	    			{
		    			PreferenceStore lPref = mActivity.getPreferenceStore();
		    			lPref.setRaggioMetriPerWarnings(risp.getRaggioMetri());
		    			lPref.setRaggioMetriPerSOS(risp.getRaggioMetriSOS());
		    			lPref.setRaggioNuoviLuoghi(risp.getRaggioNuoviLuoghi());
		    			lPref.setIntervalloAggiornamentoPosizione(risp.getIntervalloAggiornamento());
		    			lPref.setNumeroSecondi(risp.getSecondiTap());
		    			lPref.setNumeroTap(risp.getNumTap());
		    			
		    			lPref.setTermsIT(risp.getTermsIT());
		    			lPref.setTermsEN(risp.getTermsEN());
		    			lPref.setPrivacyIT(risp.getPrivacyIT());
		    			lPref.setPrivacyEN(risp.getPrivacyEN());
		    			
	    			}
		    		if(mCommunicator != null)
		    		{
		    			mCommunicator.DataRead();
		    		}
	    		}
	    	} 
	    	catch (JSONException e) {
	    		e.printStackTrace();
	    	}
	    }
	    // The dialog is dismissed only if something assigned it, because onPreExecute in this
	    // class never creates one.
	    if(progressDialog != null)
	    {progressDialog.dismiss();}
	}	
	
}
