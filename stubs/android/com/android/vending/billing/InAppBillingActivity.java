// Stands in for Google Play's purchase screen of the in-app billing flow (see InAppBilling). It
// shows nothing: it answers at once with the purchase state, cancelled unless a test set
// InAppBilling.testPurchaseState, and closes.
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
        int stato = InAppBilling.testPurchaseState;
        boolean pagato = stato == InAppBilling.PURCHASE_STATE_PURCHASED;
        Intent risposta = new Intent();
        risposta.putExtra(InAppBilling.RESPONSE_CODE,
                pagato ? InAppBilling.BILLING_RESPONSE_RESULT_OK : InAppBilling.BILLING_RESPONSE_RESULT_USER_CANCELED);
        try {
            JSONObject acquisto = new JSONObject();
            long ora = System.currentTimeMillis();
            acquisto.put("productId", getIntent().getStringExtra(InAppBilling.EXTRA_SKU));
            acquisto.put("orderId", pagato ? "GPA.STANDIN-" + ora : "");
            acquisto.put("purchaseState", stato);
            acquisto.put("purchaseTime", ora);
            risposta.putExtra(InAppBilling.INAPP_PURCHASE_DATA, acquisto.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        setResult(pagato ? RESULT_OK : RESULT_CANCELED, risposta);
        finish();
    }
}
