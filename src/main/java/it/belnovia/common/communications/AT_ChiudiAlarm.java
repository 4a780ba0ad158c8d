/*
 * Asks the ChiudiAlarm service to close an alarm and reports the result to an
 * IAlarmWarningListCommunication listener. Pass the alarm id as a String and the alarm object to
 * execute. The background step posts the credentials and the id as a UTF-8 multipart form and
 * returns the first line of the reply, or null on any exception. onPostExecute calls AlarmClosed:
 * with true and the server's closing date on success, and with false and a null date on a server
 * error, an unparsable reply or a null result. Nothing is called when no listener was given.
 */
package it.belnovia.common.communications;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import it.belnovia.applications.sosalarmhouse.IAlarmWarningListCommunication;
import it.belnovia.common.IGenericActivity;
import it.belnovia.common.datamodel.alarm;
import it.belnovia.common.utils.helper;

import java.io.BufferedReader;
import java.io.InputStreamReader;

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

public class AT_ChiudiAlarm extends AsyncTask<Object, 
													Void, 
													CharSequence> {
    
    IGenericActivity mActivity=null;
    private String mIDAlarm;
    /**
     * The alarm object is handed back to the listener unchanged, so it can tell which alarm the
     * result is for; it stays null unless exactly two arguments are passed.
     */
    private alarm mAlarm=null;
    IAlarmWarningListCommunication mIAWCommunnicatorListener;
    
	ProgressDialog progressDialog;


    public AT_ChiudiAlarm(IGenericActivity p_caller_activity,IAlarmWarningListCommunication p_iawl) {
        super();
        mActivity=p_caller_activity;
        mIAWCommunnicatorListener=p_iawl;
    }
     
    @Override
	protected void onPreExecute() {
        super.onPreExecute();
    }
    
    @Override
    protected String doInBackground(Object ... params) {
     
    	String result=null;
    	
    	try{
            if(params.length==2){
            	mIDAlarm=(String)params[0];
            	mAlarm=(alarm)params[1];
            }
            
    		
        	HttpClient httpClient = new DefaultHttpClient();

        	HttpContext localContext = new BasicHttpContext();
        	HttpPost httpPost = new HttpPost(helper.SERVICE_BASE_URL + "/userarea/services/ChiudiAlarm.php");

        	httpPost.setHeader("Accept-Encoding", "UTF-8");
        	MultipartEntityBuilder builder = MultipartEntityBuilder.create();

        	builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        	ContentType contentType = ContentType.create("text/plain", "UTF-8");

  	 		// The same credentials as the other requests are sent; only id_alarm names the alarm
  	 		// to close.
  	 		builder.addPart("token",new StringBody(mActivity.getPreferenceStore().GetUniqueToken(),contentType));
  	 		builder.addPart("id_utente",new StringBody(mActivity.getPreferenceStore().getIDUtente(),contentType));
  	 		builder.addPart("lang",new StringBody(mActivity.getPreferenceStore().getLang(),contentType));
  	 		builder.addPart("email",new StringBody(mActivity.getPreferenceStore().getEmail(),contentType));
  	 		builder.addPart("id_alarm",new StringBody(mIDAlarm,contentType));

  	 		
  	 		
  	 		httpPost.setEntity(builder.build());
        	
        	HttpResponse response = httpClient.execute(httpPost,localContext);
        	BufferedReader reader = new BufferedReader( new InputStreamReader(response.getEntity().getContent(),"UTF-8"));
        	
        	// Only the first line of the reply is parsed, and a reply with no lines gives null.
        	result = reader.readLine();
        	return result;   
        }
        catch(Exception e){
             
        }
    	return result;
    } 

    @Override
    protected void onPostExecute(CharSequence result) { 
    	 
    	if(result!=null){
        	try{
        		wsRispostaChiudiAlarm risp=new wsRispostaChiudiAlarm(mActivity.getActivity(),result.toString());
        		// On a server error the date is null, so the listener must not use it when the
        		// outcome is false.
        		if(risp.getIsInError()){
        			if(mIAWCommunnicatorListener!=null)	mIAWCommunnicatorListener.AlarmClosed(mAlarm,false,null);
        		}
        		else{//Successo
        			if(mIAWCommunnicatorListener!=null)	mIAWCommunnicatorListener.AlarmClosed(mAlarm,true,risp.getDataChiusuraAlarm());
        		}
        	} catch (JSONException e) {
    			if(mIAWCommunnicatorListener!=null)	mIAWCommunnicatorListener.AlarmClosed(mAlarm,false,null);
    		}
    	}
    	else if(mIAWCommunnicatorListener!=null)	mIAWCommunnicatorListener.AlarmClosed(mAlarm,false,null);
        if(progressDialog!=null){
        	progressDialog.dismiss();
        }
    }

}
