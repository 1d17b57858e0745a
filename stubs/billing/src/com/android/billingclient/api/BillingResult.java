/* Stand-in for Google Play Billing 4.0 (com.android.billingclient.api), which cannot run here:
 * only the members this app calls. It answers unpaid (see BillingClient). */
package com.android.billingclient.api;

public final class BillingResult {
    private int responseCode;

    public int getResponseCode() {
        return responseCode;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final BillingResult result = new BillingResult();

        public Builder setResponseCode(int responseCode) {
            result.responseCode = responseCode;
            return this;
        }

        public BillingResult build() {
            return result;
        }
    }
}
