/*
 * Shows the password-recovery screen with the action bar hidden and the title texts in the
 * Quantico font, and reports to its caller through result codes from helper. It returns
 * ACTION_ACCEDI on back, when an activity started with that request code returns, and on a
 * non-positive dialog result, and ACTION_ESCI when the dialog closes positively.
 */
package it.belnovia.applications.sosalarmhouse;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import it.belnovia.common.utils.helper;

public class RecuperaPasswordActivity extends Activity implements ICustomDialogListener {


	public Typeface mQuanticoFace = null;
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so the result is set here before finishing.
		setResult(helper.ACTION_ACCEDI);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Any other request code is ignored and the activity stays open.
	    if (requestCode == helper.ACTION_ACCEDI) {
	    	setResult(helper.ACTION_ACCEDI);
			finish();
	    }
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recupera_password);
		getActionBar().hide();
		mQuanticoFace= Typeface.createFromAsset(getAssets(), "fonts/Quantico-Regular.otf");
		
		
		
		
		TextView SOS = (TextView) findViewById(R.id.title_text);
	    SOS.setTypeface(mQuanticoFace);
	    SOS.setText("SOS");

	    TextView ALARM = (TextView) findViewById(R.id.title_text_2);
	    ALARM.setTypeface(mQuanticoFace);
	    ALARM.setText("ALARM");

	    TextView HOUSE = (TextView) findViewById(R.id.title_text_3);
	    HOUSE.setTypeface(mQuanticoFace);
	    HOUSE.setText("HOUSE");
	    
	    TextView tvdrama = (TextView) findViewById(R.id.txt_drama);
	    tvdrama.setTypeface(mQuanticoFace);
	    
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.recupera_password, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void CustomDialogClosed(Object sender, CustomDialogEventArgs args) {
		// A positive dialog closes the activity with ACTION_ESCI. Otherwise the activity stays
		// open with ACTION_ACCEDI set for whenever it finishes.
		if(args.mEsito.equals("positivo"))
		{
			
			setResult(helper.ACTION_ESCI);
    		finish();
		}
		else setResult(helper.ACTION_ACCEDI);
		
	}
}
