/* Stand-in for Google Play Billing 4.0 (com.android.billingclient.api), which cannot run here:
 * only the members this app calls. It answers unpaid (see BillingClient). */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject details;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        details = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return details.optString("productId");
    }
}
