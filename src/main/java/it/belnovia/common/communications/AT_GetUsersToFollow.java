/*
 * Searches for users the signed-in user may follow, loads the matches into an adapter and reports
 * them to a listener. onPreExecute shows an empty progress dialog while the activity is alive.
 * doInBackground takes the adapter, search string and a user list from its three execute arguments
 * and posts the search string with the stored credentials. onPostExecute parses the reply. It
 * either toasts a server error or stores the users and adds them to the adapter, then closes the
 * dialog and calls UtentiCaricati whatever the outcome.
 */
package it.belnovia.common.communications;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import it.belnovia.applications.sosalarmhouse.IUtentiListener;
import it.belnovia.applications.sosalarmhouse.adapters.UtenteSearchableAdapter;
import it.belnovia.common.IGenericActivity;
import it.belnovia.common.datamodel.utenti;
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

public class AT_GetUsersToFollow extends AsyncTask<Object, Void, CharSequence>
{
	IGenericActivity mActivity = null;
	public UtenteSearchableAdapter mAdapter;
	/**
	 * Sent to the server as search_string; it is set by the three-argument execute form or through
	 * this public field.
	 */
	public String SearchCriteria;
    IUtentiListener mListener;
    /**
     * Starts as the list passed in params[2] and is replaced by the parsed users only on success,
     * so the listener gets either the new list or the one supplied.
     */
    public ArrayList<utenti> mListaUtenti;
	
	public AT_GetUsersToFollow(IGenericActivity p_caller_activity, IUtentiListener p_listener)
	{
	    mActivity = p_caller_activity; 
	    mListener=p_listener;
	}

	ProgressDialog progressDialog;

	protected void onPreExecute()
	{
		super.onPreExecute();
		// The dialog, with an empty title and message, is shown only when the activity exists and
		// is not finishing; otherwise progressDialog stays null and the later dismiss is skipped.
		if(mActivity.getActivity() != null && !mActivity.getActivity().isFinishing())
		{progressDialog = ProgressDialog.show(mActivity.getActivity(), 
				"", "");
		}
		
	}
	
	@Override
	protected String doInBackground(Object... params) 
	{
		BufferedReader in = null;
		try 
		{
		    HttpClient httpClient = new DefaultHttpClient();
			HttpPost request = new HttpPost(helper.SERVICE_BASE_URL + "/userarea/services/GetUsersToFollow.php");
			
			// The expected order is adapter, search string, user list; with any other count the
			// public fields keep their previous values, and the cast of params[2] is unchecked.
			if(params.length == 3)
			{
				mAdapter = (UtenteSearchableAdapter)params[0];
				SearchCriteria = (String)params[1];
				mListaUtenti=(ArrayList<utenti>)params[2];
				
			}
			PreferenceStore tmpPref = mActivity.getPreferenceStore();
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("lang", tmpPref.getLang()));
			postParameters.add(new BasicNameValuePair("email", tmpPref.getEmail()));
			postParameters.add(new BasicNameValuePair("token", tmpPref.getToken()));
			postParameters.add(new BasicNameValuePair("id_utente", tmpPref.getIDUtente()));
			postParameters.add(new BasicNameValuePair("search_string",SearchCriteria));
			
		    UrlEncodedFormEntity form = new UrlEncodedFormEntity(postParameters);
		    
		    request.setEntity(form);
		    HttpResponse response = httpClient.execute(request);
	    
		    in = new BufferedReader
		            (new InputStreamReader(response.getEntity().getContent()));
	    
		} catch(Exception ex) {
			// A failed request yields null, so onPostExecute shows nothing but still closes the
			// dialog and calls the listener.
			return null;
		}
		try
        {
	        StringBuffer sb = new StringBuffer("");
	        String line = "";
	        String NL = System.getProperty("line.separator");
	        // Restores a platform line separator after each line that readLine returns.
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
	    		
	    		wsRispostaGetUtenti risp = new wsRispostaGetUtenti(mActivity.getActivity(), result.toString());
	    		if(risp.getIsInError())
	    		{
	    			Toast.makeText(mActivity.getActivity(), risp.getMessaggio(), Toast.LENGTH_SHORT).show();
	    		} 
	    		else
	    		{
	    			mListaUtenti = risp.getUtenti();
	    			// The same list object is kept in mListaUtenti and passed to the adapter, so
	    			// the listener later receives exactly what the adapter was given.
	    			mAdapter.addutenti(mListaUtenti, true);
	    		}
	    	} 
	    	catch (JSONException e) {
	    		e.printStackTrace();
	    	}
	    }
	    if(progressDialog != null)
	    {progressDialog.dismiss();}
	    // Runs after the dialog closes and on every path, including a failed request, an error
	    // reply or a JSON error, where mListaUtenti is still the caller's list or null.
	    if(mListener!=null)
	    {
	    	mListener.UtentiCaricati(mListaUtenti);
	    }
	}	
	
}
