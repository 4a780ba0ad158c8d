// Stands in for Google Play's purchase screen of the in-app billing flow (see InAppBilling). It
// shows nothing: it answers at once, as Play does when the user cancels the flow, with the user-cancel
// response code and no purchase data, and closes.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class InAppBillingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent risposta = new Intent();
        risposta.putExtra(InAppBilling.RESPONSE_CODE, InAppBilling.BILLING_RESPONSE_RESULT_USER_CANCELED);
        setResult(RESULT_CANCELED, risposta);
        finish();
    }
}
