// Stands in for Google Play's purchase screen of the in-app billing flow (see InAppBilling). It
// shows nothing: it answers at once that the purchase is cancelled, and closes.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent risposta = new Intent();
        risposta.putExtra(InAppBilling.RESPONSE_CODE, InAppBilling.BILLING_RESPONSE_RESULT_USER_CANCELED);
        try {
            JSONObject acquisto = new JSONObject();
            acquisto.put("productId", getIntent().getStringExtra(InAppBilling.EXTRA_SKU));
            acquisto.put("orderId", "");
            acquisto.put("purchaseState", InAppBilling.PURCHASE_STATE_CANCELED);
            acquisto.put("purchaseTime", System.currentTimeMillis());
            risposta.putExtra(InAppBilling.INAPP_PURCHASE_DATA, acquisto.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        setResult(RESULT_CANCELED, risposta);
        finish();
    }
}
