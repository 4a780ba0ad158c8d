/*
 * Deletes an alarm through the DeleteAlarm service. On success it removes the alarm from the
 * AlarmAdapter given at construction and then shows a confirmation toast. Pass the alarm id as a
 * String and the alarm object to execute; the background step sends the credentials and the id as
 * a UTF-8 multipart form and returns the first line of the reply, or null on any exception. A
 * server error or an unparsable reply is shown in an OK-only dialog with the caller's typographic
 * font, and so is a null result while an activity is present. Finally the progress dialog is
 * dismissed if one exists.
 */
package it.belnovia.common.communications;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import it.belnovia.applications.sosalarmhouse.CustomDialog;
import it.belnovia.applications.sosalarmhouse.R;
import it.belnovia.applications.sosalarmhouse.adapters.AlarmAdapter;
import it.belnovia.common.IGenericActivity;
import it.belnovia.common.datamodel.alarm;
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

public class AT_DelAlarm extends AsyncTask<Object, 
													Void, 
													CharSequence> {
    
    IGenericActivity mActivity=null;
	private String mIdAlarm=null;
	private String mPosLuogo;
	/**
	 * Used in onPostExecute to remove the matching row from the adapter; it is set only when
	 * exactly two arguments are passed.
	 */
	private alarm mAlarm;
	private AlarmAdapter mAdapter;
    
	ProgressDialog progressDialog;


    public AT_DelAlarm(IGenericActivity p_caller_activity,AlarmAdapter p_adapter) {
        super();
        mActivity=p_caller_activity;
        mAdapter=p_adapter;
    }
     
    @Override
	protected void onPreExecute() {
        super.onPreExecute();
    }
    
    @Override
    protected String doInBackground(Object ... params) {
     
    	String result=null;
    	
    	try{
            // The order is the alarm id, then the alarm object; with another count the id stays
            // null.
            if(params.length==2){
            	mIdAlarm=(String)params[0];
            	mAlarm=(alarm)params[1];
            }
            
    		
        	HttpClient httpClient = new DefaultHttpClient();

        	HttpContext localContext = new BasicHttpContext();
        	HttpPost httpPost = new HttpPost(helper.SERVICE_BASE_URL + "/userarea/services/DeleteAlarm.php");

        	httpPost.setHeader("Accept-Encoding", "UTF-8");
        	MultipartEntityBuilder builder = MultipartEntityBuilder.create();

        	builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        	ContentType contentType = ContentType.create("text/plain", "UTF-8");

  	 		// Credentials are read from the caller's PreferenceStore on the background thread.
  	 		builder.addPart("token",new StringBody(mActivity.getPreferenceStore().GetUniqueToken(),contentType));
  	 		builder.addPart("id_utente",new StringBody(mActivity.getPreferenceStore().getIDUtente(),contentType));
  	 		builder.addPart("lang",new StringBody(mActivity.getPreferenceStore().getLang(),contentType));
  	 		builder.addPart("email",new StringBody(mActivity.getPreferenceStore().getEmail(),contentType));
  	 		builder.addPart("id_alarm",new StringBody(mIdAlarm,contentType));
  	 		
  	 		
  	 		
  	 		httpPost.setEntity(builder.build());
        	
        	HttpResponse response = httpClient.execute(httpPost,localContext);
        	BufferedReader reader = new BufferedReader( new InputStreamReader(response.getEntity().getContent(),"UTF-8"));
        	
        	// Only the first line of the reply is parsed.
        	result = reader.readLine();
        	return result;   
        }
        catch(Exception e){
             
        }
    	// Reached only after an exception, so the result is null and onPostExecute shows the
    	// no-network message.
    	return result;
    } 

    @Override
    protected void onPostExecute(CharSequence result) { 
    	 
    	if(result!=null){
        	try{
        		wsRispostaGenerica risp=new wsRispostaGenerica(mActivity.getActivity(),result.toString());
        		if(risp.getIsInError()){
        			ArrayList<String>lista=new ArrayList<String>();
    	    		lista.add(risp.getMessaggio());
    	    		CustomDialog cd=new CustomDialog(mActivity.getTypographicFont(),"");
        			cd.showOKOnly(R.drawable.ic_eclamation, mActivity.getActivity(), null, risp.getMessaggio(), "");
        		}
        		else{//Successo
        			ArrayList<String>lista=new ArrayList<String>();
    	    		lista.add(risp.getMessaggio());
    	    		// The row is removed only after the server confirms the deletion, so the list
    	    		// never drops an alarm that still exists on the server.
    	    		mAdapter.removeAllarme(mAlarm);
    	    		CustomDialog cd=new CustomDialog(mActivity.getTypographicFont(),risp.getMessaggio());
    	    		cd.ShowToast(R.drawable.ic_done, mActivity.getActivity(), 1);
        		}
        	} catch (JSONException e) {
    			CustomDialog cd = new CustomDialog(mActivity.getTypographicFont(), "");
        		cd.showOKOnly(R.drawable.ic_eclamation, mActivity.getActivity(), null, e.getMessage(), "");
    		}
    	}
    	else if(mActivity.getActivity()!=null){
    		CustomDialog cd = new CustomDialog(mActivity.getTypographicFont(), "");
    		cd.showOKOnly(R.drawable.ic_eclamation, mActivity.getActivity(), null, mActivity.getActivity().getString(R.string.err_msg_no_network), "");
    	}
        // Runs whatever the outcome, so an open progress dialog is always closed.
        if(progressDialog!=null){
        	progressDialog.dismiss();
        }
    }

}
