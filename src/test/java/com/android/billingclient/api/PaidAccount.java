/*
 * Test helpers that fill and empty the stub BillingClient's static owned list, so queryPurchases
 * and queryPurchasesAsync then report what a test set up.
 */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONObject;

/** Test code only: makes the billing stand-in's account own purchases, as Play would report them. */
public final class PaidAccount {
    private PaidAccount() {
    }

    public static Purchase purchase(String sku, boolean acknowledged) throws Exception {
        // A purchaseState of 0 reads back as PURCHASED, and "token-" plus the SKU gives each SKU
        // its own token, e.g. token-gold for gold.
        return new Purchase(new JSONObject().put("productIds", new JSONArray().put(sku)).put("purchaseToken", "token-" + sku)
                .put("purchaseState", 0).put("acknowledged", acknowledged).toString(), "signature");
    }

    public static void own(String sku) throws Exception {
        BillingClient.owned.add(purchase(sku, true));
    }

    /**
     * The owned list is static and shared by every client, so purchases stay until this is called.
     */
    public static void clear() {
        BillingClient.owned.clear();
    }

    public static BillingResult ok() {
        return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
    }
}
