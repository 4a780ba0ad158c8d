/*
 * Sends an in-app purchase record to the AcquistaOggetto service in the background. On the UI
 * thread it shows the server's message as a toast, but only when the parsed reply reports an
 * error. Pass the SKU and the order id to execute as two Strings; language, email, token and user
 * id come from the caller's PreferenceStore. Any exception during the request gives a null result,
 * and onPostExecute ignores it without telling the user.
 */
package it.belnovia.common.communications;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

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

public class AT_AcquistaOggetto extends AsyncTask<Object, 
													Void, 
													CharSequence> {
    
	/**
	 * Both are taken from the execute arguments and stay null unless exactly two arguments are
	 * passed.
	 */
	public String mOrderId;
	public String mSKUOggetto;
    IGenericActivity mActivity=null;
    public warning mWarning;
	ProgressDialog progressDialog;


    public AT_AcquistaOggetto(IGenericActivity p_caller_activity) {
        super();
        mActivity=p_caller_activity;
    }
     
    @Override
	protected void onPreExecute() {
        super.onPreExecute();
    }
    
    @Override
    protected String doInBackground(Object ... params) {
     
    	try{
      	    HttpClient httpClient = new DefaultHttpClient();
            HttpPost request = new HttpPost(
            		helper.SERVICE_BASE_URL + "/userarea/services/AcquistaOggetto.php");
            if(params.length==2){
            	mSKUOggetto=(String)params[0];
            	mOrderId=(String)params[1];
            }

   	        // Credentials are read here on the background thread, right before the request is
   	        // built.
   	        PreferenceStore tmpPref=mActivity.getPreferenceStore();
    		ArrayList<NameValuePair> postParameters =new ArrayList<NameValuePair>();          
            postParameters.add(new BasicNameValuePair("lang", tmpPref.getLang()));
            postParameters.add(new BasicNameValuePair("email", tmpPref.getEmail()));
            postParameters.add(new BasicNameValuePair("token", tmpPref.getToken()));
            postParameters.add(new BasicNameValuePair("id_utente", tmpPref.getIDUtente()));
            postParameters.add(new BasicNameValuePair("device", "ANDROID"));
            postParameters.add(new BasicNameValuePair("sku", mSKUOggetto));
            postParameters.add(new BasicNameValuePair("orderid", mOrderId));

            
			UrlEncodedFormEntity form =new UrlEncodedFormEntity(postParameters);
            request.setEntity(form);
            HttpResponse response = httpClient.execute(request);
            
            // The whole body is read line by line and the line separator is put back, so a reply
            // spanning several lines reaches wsRispostaGenerica intact; bytes are decoded with the
            // platform default charset.
            BufferedReader in=new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            StringBuffer sb = new StringBuffer("");
            String line="";
            String NL = System.getProperty("line.separator");
            while ((line = in.readLine()) != null) {
                sb.append(line + NL);
            }
            in.close();

            String result = sb.toString();
            return  result ;
                    
        } catch(Exception e) {
            return null;
             
        }
    } 

    @Override
    protected void onPostExecute(CharSequence result) { 
    	 
    	// A successful reply and a null result both show nothing; JSON parse errors are only
    	// printed to the log.
    	if(result!=null){
        	try{
        		wsRispostaGenerica risp=new wsRispostaGenerica(mActivity.getActivity(),result.toString());
        		if(risp.getIsInError()){
        			Toast.makeText(mActivity.getActivity(), risp.getMessaggio(), Toast.LENGTH_SHORT).show();
        		}
        	} catch (JSONException e) {
    			e.printStackTrace();
    		}
    	}
        if(progressDialog!=null){
        	progressDialog.dismiss();
        }
    }
    


}
