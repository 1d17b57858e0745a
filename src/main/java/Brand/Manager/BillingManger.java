/*
 * Sells and restores in-app products through the Play Billing client and reports each purchase to
 * a remote verification server. setBillingClient must run first: it builds the client and
 * connects. A successful setup queries product details for the keys held by BrandDataManger,
 * caches them, resets each key's stored code and then marks the products the store still reports
 * as purchased as complete. Purchases launches the billing flow, and onPurchasesUpdated
 * acknowledges and posts each purchase, while an already-owned answer switches to a restore post.
 * The message field records which of the two posts is pending so that onReult reads the server
 * reply the matching way and updates the stored purchase codes.
 */
package Brand.Manager;

import Brand.Alert.BrandAlert;
import Brand.Alert.LoadingDialog;

import Utill.Network.HttpListener;
import Utill.Network.HttpManager;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import fg.com.como.activityeng.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingManger implements PurchasesUpdatedListener, BillingClientStateListener, SkuDetailsResponseListener, HttpListener {
    private Context mContext;
    private BillingClient billingClient = null;

    /**
     * Product ids in the order their details arrived. They are appended on every details response,
     * so a repeated query adds duplicates here and in jsonPurchaseSukList, while SkueDtailMap only
     * overwrites.
     */
    private ArrayList<String> purchaseSukList = null;
    /**
     * SkuDetails by product id, which Purchases needs to launch a flow; for an id missing here
     * Purchases does nothing.
     */
    private HashMap<String, SkuDetails> SkueDtailMap;
    private static final String ReceiptURL = "https://www.appvendor.example/1.0/verification/google/products";
    private static final String ReceiptRestoreURL = "https://www.appvendor.example/1.0/verification/google/restore";

    private LoadingDialog loadingDialog = null;
    /**
     * Doubles as the request mode: iap_purchasing or iap_restoring is both the loading text and
     * the switch onReult uses to choose how to read the server reply, so it must be set before
     * each post.
     */
    private int message = R.string.iap_purchasing;
    private BrandDataManger dataManger;
    private JSONArray jsonPurchaseSukList;


    public BillingManger(Context mContext) {
        this.mContext = mContext;
        SkueDtailMap = new HashMap<>();
        purchaseSukList = new ArrayList<>();
        jsonPurchaseSukList = new JSONArray();
    }


    /**
     * Reuses the open dialog if there is one; after DismissDialog clears the field, the next call
     * builds a fresh dialog.
     */
    public void ShowLoading(int ms) {
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(mContext);

        loadingDialog.DialogShow(ms);
    }

    public void DismissDialog() {

        if (loadingDialog != null) {
            loadingDialog.DialogDismisss();
            loadingDialog = null;
        }
    }

    public void setBillingClient(BrandDataManger dataManger) {
        this.dataManger = dataManger;

        // Pending purchases are enabled and this object receives purchase updates; startConnection
        // then reports to onBillingSetupFinished.
        billingClient = BillingClient.newBuilder(mContext)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        billingClient.startConnection(this);
    }


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Shown before the result is known. On the OK path it stays up until onReult dismisses it
        // after the server replies, and on the already-owned path UserPurchasesList shows it with
        // the restore text.
        ShowLoading(message);

        int responseCode = billingResult.getResponseCode();
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                if (purchases != null) {
                    for (Purchase purchase : purchases) {
                        handlerPurchase(purchase);
                    }
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                DismissDialog();
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                // Owned items are re-sent to the restore endpoint instead of being bought again.
                UserPurchasesList(BillingClient.SkuType.INAPP);
                break;
        }

    }

    @Override
    public void onBillingServiceDisconnected() {

    }

    @Override
    public void onBillingSetupFinished(BillingResult responseCode) {
        // The BillingClient is setup successfully.
        if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK)
            SkuDeTails(dataManger.getIapKeylist(), BillingClient.SkuType.INAPP);
    }

    /**
     * Asynchronous; the answer arrives in onSkuDetailsResponse on this object.
     */
    public void SkuDeTails(ArrayList<String> skuList, String skuType) {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

        params.setSkusList(skuList).setType(skuType);

        billingClient.querySkuDetailsAsync(params.build(), this);
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        try {

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // Any failure inside, including a JSON error, is caught below, which leaves later
                // items unprocessed and skips the reset and ownership refresh.
                for (SkuDetails skuDetails : skuDetailsList) {
                    String sku = skuDetails.getSku();
                    SkueDtailMap.put(sku, skuDetails);
                    purchaseSukList.add(sku);

                    JSONObject jary = new JSONObject();
                    jary.put("product_id", sku);
                    jsonPurchaseSukList.put(jary);
                }

                // Mark every item as not purchased before re-checking owned purchases
                for (String key : dataManger.getIapKeylist())
                    dataManger.DataRecode(key, 8);
                // Runs after the reset above so that only products the store still reports as
                // purchased end up with PURRCHASE_COMPLTE. The reset value 8 differs from that
                // code, so isPurchase reads reset keys as not bought.
                doSomethingWithPurchase();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void doSomethingWithPurchase() {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        // Purchases in any other state, such as pending, are skipped. Every
                        // product id of a bought purchase is marked, so a purchase listing several
                        // ids marks each of them.
                        if (list.size() != 0) {
                            for (Purchase item : list) {
                                if (item.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
                                    continue;
                                for (String key : item.getSkus()) {
                                    dataManger.DataRecode(key, BrandDataManger.PURRCHASE_COMPLTE);
                                }
                            }
                        }
                    }
                }
        );
    }

    public void Purchases(String key) {
        try {
            message = R.string.iap_purchasing;
            // The last key of the IAP list is treated as the full package. With an empty list
            // get(-1) throws, the catch below swallows it, and no flow starts.
            String fullPackage = dataManger.getIapKeylist().get(dataManger.getIapKeylist().size() - 1);

            // An owned item or an owned full package only shows an alert. The flow starts only
            // when neither is complete and details for the key were cached.
            if (dataManger.getPurchaseCode(key) == BrandDataManger.PURRCHASE_COMPLTE) {
                BrandAlert.SimpleAlert(R.string.is_purchase, R.string.btn_confirm, null);
            } else {
                if (dataManger.getPurchaseCode(fullPackage) == BrandDataManger.PURRCHASE_COMPLTE) {
                    BrandAlert.SimpleAlert(R.string.is_puarchase_fullpackage, R.string.btn_confirm, null);
                } else {

                    message = R.string.iap_purchasing;
                    SkuDetails skuDetails = SkueDtailMap.get(key);
                    if (skuDetails != null) {
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                        // mContext must be an Activity here; otherwise the cast throws and the
                        // catch swallows it.
                        Activity activity = (Activity) mContext;
                        billingClient.launchBillingFlow(activity, flowParams);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startConnection() {
        // Reconnects only while no product details are cached, which also re-runs the details
        // query and ownership refresh through onBillingSetupFinished.
        if (SkueDtailMap.size() == 0)
            billingClient.startConnection(this);
    }

    public void handlerPurchase(Purchase purchase) {
        // Only purchased states are handled; a pending purchase returns without any post.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {

                // An unacknowledged purchase is acknowledged first, and its receipt is posted only
                // from the acknowledge callback, whatever that callback's result code. An already
                // acknowledged purchase is posted right away.
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                // Captured because inside the anonymous listener this refers to the listener, not
                // the manager.
                BillingManger billingManger = this;
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        HttpManager.newInstance().sendHttpPost(ReceiptURL, getPurchaseinfo(purchase).toString());
                        HttpManager.newInstance().setHttpLinstener(billingManger);
                    }
                });

            } else {
                HttpManager.newInstance().sendHttpPost(ReceiptURL, getPurchaseinfo(purchase).toString());
                HttpManager.newInstance().setHttpLinstener(this);
            }
        }
    }

    /**
     * Builds the verification body from the package name, app version, device id, the purchase's
     * first product id and its token. On a JSON error it returns an empty object, which is still
     * posted.
     */
    private JSONObject getPurchaseinfo(Purchase purchase) {
        try {
            JSONObject jobject = new JSONObject();
            jobject.put("package", dataManger.getPakageName());
            jobject.put("package_version", dataManger.getAppVerSion());
            jobject.put("adid", dataManger.getDeviceID());
            jobject.put("product_id", purchase.getSkus().get(0));
            jobject.put("purchase_token", purchase.getPurchaseToken());
            return jobject;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new JSONObject();
    }

    public void UserPurchasesList(String type) {
        message = R.string.iap_restoring;
        ShowLoading(R.string.iap_restoring);

        // Synchronous query of the purchases the client has cached for the given type; each one is
        // listed whatever its purchase state.
        Purchase.PurchasesResult result = billingClient.queryPurchases(type);
        try {
            JSONArray jAry = new JSONArray();
            for (Purchase item : result.getPurchasesList()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("product_id", item.getSkus().get(0));
                jsonObject.put("purchase_token", item.getPurchaseToken());
                jAry.put(jsonObject);
            }

            JSONObject jInfo = new JSONObject();
            jInfo.put("package", dataManger.getPakageName());
            jInfo.put("package_version", dataManger.getAppVerSion());
            jInfo.put("adid", dataManger.getDeviceID());
            // The body takes the shape {"package": ..., "package_version": ..., "adid": ...,
            // "product_list": [{"product_id": "a", "purchase_token": "t"}]}.
            jInfo.put("product_list", jAry);

            HttpManager.newInstance().sendHttpPost(ReceiptRestoreURL, jInfo.toString());
            HttpManager.newInstance().setHttpLinstener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReult(String Res) {
        // Dismissed before parsing, so a malformed reply still clears the dialog.
        DismissDialog();
        try {
            JSONObject jobject = new JSONObject(Res);
            int status = jobject.getInt("status");

            // In purchase mode the reply carries one product under data. Status 0 with
            // purchaseState 0 stores 0, and status 0 with purchaseState 1 or 7 stores
            // PURRCHASE_COMPLTE. Any other status stores nothing, yet the completion alert shows
            // either way.
            if (message == R.string.iap_purchasing) {
                int purchaseState = jobject.getJSONObject("data").getInt("purchaseState");
                String productId = jobject.getJSONObject("data").getString("product_id");

                switch (status) {
                    case 0:
                        if (purchaseState == 0) dataManger.DataRecode(productId, purchaseState);
                        else if (purchaseState == 1 || purchaseState == 7)
                            dataManger.DataRecode(productId, BrandDataManger.PURRCHASE_COMPLTE);
                        break;
                }
                BrandAlert.SimpleAlert(R.string.iap_purchases_complete, R.string.btn_confirm, null);
            } else if (message == R.string.iap_restoring) {
                // In restore mode an entry is recorded as PURRCHASE_BUY only when its status and
                // purchaseState are both 0 and its product id is non-empty; other entries keep
                // their stored code.
                JSONArray ary = jobject.getJSONObject("data").getJSONArray("product_list");

                for (int i = 0; i < ary.length(); i++) {
                    JSONObject datainfo = ary.getJSONObject(i);
                    if (datainfo.getInt("status") == 0 && datainfo.getInt("purchaseState") == 0) {
                        String productId = datainfo.getString("product_id");
                        if (productId.length() > 0)
                            dataManger.DataRecode(productId, BrandDataManger.PURRCHASE_BUY);
                    }
                }
                BrandAlert.SimpleAlert(R.string.iap_restore, R.string.btn_confirm, null);
            }

        } catch (JSONException e) {
            // A JSON error here, such as a missing status or data field, skips both the state
            // update and the alert.
            e.printStackTrace();
        }

    }

    public ArrayList<String> getPurchaseSukList() {
        return purchaseSukList;
    }

    public JSONArray getJsonPurchaseSukList() {
        return jsonPurchaseSukList;
    }

    public HashMap<String, SkuDetails> getSkueDtailMap() {
        return SkueDtailMap;
    }
}
