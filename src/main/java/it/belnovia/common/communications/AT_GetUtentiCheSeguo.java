/*
 * Fetches the users the signed-in user already follows and adds them to a UtenteSearchableAdapter.
 * onPreExecute shows an empty progress dialog when the activity is alive. doInBackground takes the
 * adapter as the single execute argument and posts only the stored language, email, token and user
 * id, with no search string. onPostExecute parses the reply with the same wsRispostaGetUtenti
 * parser as the follow search. It toasts a server error, adds the users to the adapter on success,
 * shows a no-network toast when nothing came back, and finally closes the dialog.
 */
package it.belnovia.common.communications;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import it.belnovia.applications.sosalarmhouse.IUtentiListener;
import it.belnovia.applications.sosalarmhouse.R;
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

public class AT_GetUtentiCheSeguo extends AsyncTask<Object, Void, CharSequence>
{
	IGenericActivity mActivity = null;
	public UtenteSearchableAdapter mAdapter;
	public String SearchCriteria;
    /**
     * Stored from the constructor; none of the methods here invoke it.
     */
    IUtentiListener mListener;
    public ArrayList<utenti> mListaUtenti;
	
	public AT_GetUtentiCheSeguo(IGenericActivity p_caller_activity, IUtentiListener p_listener)
	{
	    mActivity = p_caller_activity; 
	    mListener=p_listener;
	}

	ProgressDialog progressDialog;

	protected void onPreExecute()
	{
		super.onPreExecute();
		// The check keeps a dialog from being shown on a missing or finishing activity; in that
		// case progressDialog stays null and dismissal is skipped.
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
			HttpPost request = new HttpPost(helper.SERVICE_BASE_URL + "/userarea/services/GetUtentiCheSeguo.php");
			
			// Only a single argument sets the adapter; with other counts the public field is left
			// as it was.
			if(params.length == 1)
			{
				mAdapter = (UtenteSearchableAdapter)params[0];
				
			}
			// The four credential fields are the whole request; SearchCriteria is not sent by this
			// task.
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
			// Null here reaches onPostExecute as the no-network case, which shows a toast instead
			// of parsing.
			return null;
		}
		try
        {
	        StringBuffer sb = new StringBuffer("");
	        String line = "";
	        String NL = System.getProperty("line.separator");
	        // Lines are rejoined with the platform separator, one after each line including the
	        // last.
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
	protected void onPostExecute(CharSequence result) 
	{
	    if(result != null)
	    {
	    	try 
	    	{
	    		
	    		wsRispostaGetUtenti risp = new wsRispostaGetUtenti(mActivity.getActivity(), result.toString());
	    		// An error flag from the server is shown as a short toast with the server's
	    		// message, and the adapter is left unchanged.
	    		if(risp.getIsInError())
	    		{
	    			Toast.makeText(mActivity.getActivity(), risp.getMessaggio(), Toast.LENGTH_SHORT).show();
	    		} 
	    		else
	    		{
	    			mListaUtenti = risp.getUtenti();
	    			// Parsed users are kept in mListaUtenti and added to the adapter in one step,
	    			// so both hold the same list object.
	    			mAdapter.addutenti(mListaUtenti, true);
	    		}
	    	} 
	    	catch (JSONException e) {
	    		e.printStackTrace();
	    	}
	    }
	    else if(mActivity.getActivity() != null)
	    {
	    	// Reached only when the background step returned null, meaning the request or the read
	    	// failed; no toast is shown without a live activity.
	    	Toast.makeText(mActivity.getActivity(), R.string.err_msg_no_network, Toast.LENGTH_SHORT).show();
	    }
	    // Dismissed on every path, after any toast, so the dialog never outlives the task's result
	    // handling.
	    if(progressDialog != null)
	    {progressDialog.dismiss();}
	}	
	
}
