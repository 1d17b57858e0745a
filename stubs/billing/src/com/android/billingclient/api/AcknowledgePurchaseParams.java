/* Stand-in for Google Play Billing 4.0 (com.android.billingclient.api), which cannot run here:
 * only the members this app calls. It answers unpaid (see BillingClient). */
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    String purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return params;
        }
    }
}
