/*
 * Creates a place on the server for the ManageLuoghiFragment. A progress dialog opens first. The
 * background step posts the credentials and the six place fields as a UTF-8 multipart form to
 * AddLuogo and keeps the first line of the reply, which onPostExecute parses. On success it shows
 * a toast, marks the user in the preferences as registered and as having at least one place, and
 * adds a luogo built from the sent name, the sent address and the returned id to the fragment's
 * adapter. A server error or an unparsable reply ends in an OK-only dialog, and so does a null
 * result while the fragment is still attached.
 */
package it.belnovia.common.communications;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import it.belnovia.applications.sosalarmhouse.CustomDialog;
import it.belnovia.applications.sosalarmhouse.MainActivity;
import it.belnovia.applications.sosalarmhouse.ManageLuoghiFragment;
import it.belnovia.applications.sosalarmhouse.R;
import it.belnovia.common.datamodel.luogo;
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

public class AT_AddLuogo extends AsyncTask<Object, 
													Void, 
													CharSequence> {
    
    ManageLuoghiFragment mActivity=null;
	private String mNomeLuogo=null;
	private String mIsPrincipale=null;
	private String mIndirizzo=null;
	private String mIDStabile=null;
	private String mNomeStabile=null;
	private String mIsPartecipo=null;
    
	ProgressDialog progressDialog;


    public AT_AddLuogo(ManageLuoghiFragment p_caller_activity) {
        super();
        mActivity=p_caller_activity;
    }
     
    @Override
	protected void onPreExecute() {
        super.onPreExecute();
        // ProgressDialog.show needs a live window, so the dialog is skipped when the fragment is
        // detached or its activity is finishing; progressDialog then stays null and the final
        // dismiss is skipped too.
        if (mActivity.getActivity() != null && !mActivity.getActivity().isFinishing()) {
        	progressDialog = ProgressDialog.show(mActivity.getActivity(), "", "");
        }
    }
    
    @Override
    protected String doInBackground(Object ... params) {
     
    	String result=null;
    	
    	try{
            // The expected order is name, address, main flag, building id, building name and
            // participation flag, all Strings; with any other count every field stays null.
            if(params.length==6){
            	mNomeLuogo=(String)params[0];
            	mIndirizzo=(String)params[1];
            	mIsPrincipale=(String)params[2];
            	mIDStabile=(String)params[3];
            	mNomeStabile=(String)params[4];
            	mIsPartecipo=(String)params[5];
            }
            
    		
        	HttpClient httpClient = new DefaultHttpClient();

        	HttpContext localContext = new BasicHttpContext();
        	HttpPost httpPost = new HttpPost(helper.SERVICE_BASE_URL + "/userarea/services/AddLuogo.php");

        	httpPost.setHeader("Accept-Encoding", "UTF-8");
        	MultipartEntityBuilder builder = MultipartEntityBuilder.create();

        	builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        	ContentType contentType = ContentType.create("text/plain", "UTF-8");

  	 		// Credentials come straight from the fragment's mPref, and the token comes from
  	 		// GetUniqueToken.
  	 		builder.addPart("token",new StringBody(mActivity.mPref.GetUniqueToken(),contentType));
  	 		builder.addPart("id_utente",new StringBody(mActivity.mPref.getIDUtente(),contentType));
  	 		builder.addPart("lang",new StringBody(mActivity.mPref.getLang(),contentType));
  	 		builder.addPart("email",new StringBody(mActivity.mPref.getEmail(),contentType));
  	 		builder.addPart("nome_luogo",new StringBody(mNomeLuogo,contentType));
  	 		builder.addPart("indirizzo",new StringBody(mIndirizzo,contentType));
  	 		builder.addPart("principale",new StringBody(mIsPrincipale,contentType));
  	 		builder.addPart("id_stabile_civico",new StringBody(mIDStabile,contentType));
  	 		builder.addPart("nome_stabile_civico",new StringBody(mNomeStabile,contentType));
  	 		builder.addPart("partecipo_stabile_civico",new StringBody(mIsPartecipo,contentType));
        	
  	 		httpPost.setEntity(builder.build());
        	HttpResponse response = httpClient.execute(httpPost,localContext);
        	BufferedReader reader = new BufferedReader( new InputStreamReader(response.getEntity().getContent(),"UTF-8"));
        	// Only the first line of the reply is kept; anything after it is ignored.
        	result = reader.readLine();
        	return result;   
        }
        catch(Exception e){
             
        }
    	// Reached only after an exception, with result still null, which onPostExecute reports as
    	// a network error.
    	return result;
    } 

    @Override
    protected void onPostExecute(CharSequence result) { 
    	 
    	if(result!=null){
        	try{
        		wsRispostaAddLuogo risp=new wsRispostaAddLuogo(mActivity.getActivity(),result.toString());
        		if(risp.getIsInError()){
        			ArrayList<String>lista=new ArrayList<String>();
    	    		lista.add(risp.getMessaggio());
    	    		CustomDialog cd=new CustomDialog(mActivity.mQuanticoFace,lista);
        			cd.showOKOnly(R.drawable.ic_eclamation, mActivity.getActivity(), null, risp.getMessaggio(), "");
        		}
        		else{//Successo
        			ArrayList<String>lista=new ArrayList<String>();
    	    		lista.add(risp.getMessaggio());
    	    		CustomDialog cd=new CustomDialog(mActivity.mQuanticoFace,risp.getMessaggio());
    	    		cd.ShowToast(0,mActivity.getContext(), 3);
    	    		
    	    		//Variabili in stato
    	    		((MainActivity)mActivity.getActivity()).mPreferenceStore.setAlmeno_un_luogo(true);
    	    		((MainActivity)mActivity.getActivity()).mPreferenceStore.setRegistrato(true);
    	    		
    	    		//Aggiornamento adapter dei luoghi
    	    		luogo l=new luogo();
    	    		l.setNome(mNomeLuogo);
    	    		l.setIndirizzo(mIndirizzo);
    	    		String idl=risp.getIdLuogo();
    	    		// The id is set only when the reply carries a non-empty one; a non-numeric id
    	    		// throws NumberFormatException, which the JSONException handler below does not
    	    		// catch.
    	    		if(idl!=null && !idl.equals("")){
    	    			l.setId_luogo(Integer.parseInt(idl));
    	    		}
    	    		
    	    		// The adapter gets the new place only after the server has confirmed it.
    	    		mActivity.mAdapter.addLuogo(l, true);
        		}
        	} catch (JSONException e) {
    			CustomDialog cd = new CustomDialog(mActivity.mQuanticoFace, "");
        		cd.showOKOnly(R.drawable.ic_eclamation, mActivity.getActivity(), null, e.getMessage(), "");
    		}
    	}
    	else if(mActivity.getActivity()!=null){
    		// A null result counts as having no network, and the message is shown only while the
    		// fragment still has an activity.
    		CustomDialog cd = new CustomDialog(mActivity.mQuanticoFace, "");
    		cd.showOKOnly(R.drawable.ic_eclamation, mActivity.getActivity(), null, mActivity.getString(R.string.err_msg_no_network), "");
    	}
        // Runs whatever the outcome, so an open dialog is closed after success, error or failure
        // alike.
        if(progressDialog!=null){
        	progressDialog.dismiss();
        }
    }
    


}
