// Stands in for Google Play in-app billing (the v3 purchase flow of IInAppBillingService), which
// is not served here. launchPurchaseFlow opens the purchase screen (InAppBillingActivity) for a sku;
// the answer comes back to the caller's onActivityResult(requestCode, ...) with RESPONSE_CODE and
// INAPP_PURCHASE_DATA (JSON: productId, orderId, purchaseState, purchaseTime), as Play's flow does.
// It always answers unpaid: the user cancelled the flow, no purchase data, nothing is charged.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;

public class InAppBilling {

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    public static final String EXTRA_SKU = "sku";

    /** Starts the purchase of p_sku; the result reaches p_activity.onActivityResult(p_requestCode, ...). */
    public static void launchPurchaseFlow(Activity p_activity, String p_sku, int p_requestCode) {
        Intent acquisto = new Intent(p_activity, InAppBillingActivity.class);
        acquisto.putExtra(EXTRA_SKU, p_sku);
        p_activity.startActivityForResult(acquisto, p_requestCode);
    }
}
