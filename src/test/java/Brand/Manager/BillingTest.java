/*
 * Robolectric tests of BillingManger and the purchase records in BrandDataManger. They check
 * product loading at start, the purchase and restore flows with the server's answers, direct
 * onReult answers for one purchase and for a product list, and Purchases' refusals. Each test
 * launches its own activity and clears the PaidAccount purchases afterwards.
 */
package Brand.Manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testing.AppHost.alert;
import static testing.AppHost.alertMessage;
import static testing.AppHost.holder;
import static testing.AppHost.launch;
import static testing.AppHost.pass;
import static testing.AppHost.until;

import Brand.Alert.LoadingDialog;
import Brand.Fragment.BrandFragment;
import Brand.ListAdapter.MainRecyclerAdapter;

import android.app.Dialog;
import android.view.View;

import com.android.billingclient.api.PaidAccount;

import fg.com.como.activityeng.MainActivity;
import fg.com.como.activityeng.R;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private MainActivity activity;

    /**
     * Clearing after each test stops owned products from carrying over into the next launch.
     */
    @After
    public void clearAccount() {
        PaidAccount.clear();
    }

    /**
     * Launches the activity on first use only, so later calls in the same test reuse its
     * BrandManager.
     */
    private BrandManager manager() throws Exception {
        if (activity == null) activity = launch();
        return ((BrandFragment) activity.getSupportFragmentManager().findFragmentById(R.id.list_container)).getBrandManager();
    }

    /**
     * Returns the first LoadingDialog in shown order, or null when none was shown.
     */
    private static Dialog loading() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof LoadingDialog) return dialog;
        }
        return null;
    }

    @Test
    public void startLoadsProductsMarksPacksUnpaidAndOwnedPurchasesPaid() throws Exception {
        // The product is owned before launch, so the purchase query at start marks it paid.
        PaidAccount.own("pack_activity");
        BrandManager manager = manager();
        // Product ids keep the order pack_activity, then full_package.
        assertEquals(List.of("pack_activity", "full_package"), manager.getBillingManger().getPurchaseSukList());
        assertEquals(BrandDataManger.PURRCHASE_COMPLTE, manager.getBrandDataManger().getPurchaseCode("pack_activity"));
        // 8 is the code these tests expect for a product that is not recorded as paid.
        assertEquals(8, manager.getBrandDataManger().getPurchaseCode("full_package"));
    }

    @Test
    public void purchaseIsAcknowledgedAndVerifiedRestoreAsksTheServerBothUnpaid() throws Exception {
        BillingManger billing = manager().getBillingManger();
        // Calls the update callback directly: the loading dialog shows while the purchase is
        // handled and closes once the server has answered.
        billing.onPurchasesUpdated(PaidAccount.ok(), List.of(PaidAccount.purchase("full_package", false)));
        assertTrue(loading().isShowing());
        until(() -> !loading().isShowing());
        assertEquals(activity.getString(R.string.iap_purchases_complete), alertMessage());
        // The server answers this purchase as unpaid, so the record stays 8 although the
        // completion alert showed.
        assertEquals("the receipt server answers unpaid", 8, manager().getBrandDataManger().getPurchaseCode("full_package"));

        PaidAccount.own("full_package");
        // UserPurchasesList asks the server about owned products; its answer ends with the restore
        // alert and a closed loading dialog.
        billing.UserPurchasesList("inapp");
        until(() -> alert() != null && alertMessage().equals(activity.getString(R.string.iap_restore)));
        assertFalse(loading().isShowing());
        assertEquals(8, manager().getBrandDataManger().getPurchaseCode("full_package"));
    }

    @Test
    public void recordRefreshesTheVisibleCardList() throws Exception {
        BrandManager manager = manager();
        ((MainRecyclerAdapter.ViewHolder) holder(activity, R.id.main_recycle_view, 0)).getIcon().performClick();
        pass(300);
        View paidMark = holder(activity, R.id.interaction_recycle_view, 1).itemView.findViewById(R.id.lock_img);
        assertEquals(View.VISIBLE, paidMark.getVisibility());

        // Recording a purchase refreshes the card list that is on screen, so within 100 ms card 1
        // drops its lock and offers a download.
        manager.getBrandDataManger().DataRecode("full_package", BrandDataManger.PURRCHASE_COMPLTE);
        pass(100);
        View card = holder(activity, R.id.interaction_recycle_view, 1).itemView;
        assertEquals(View.GONE, card.findViewById(R.id.lock_img).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.download_img).getVisibility());
    }

    @Test
    public void answerRecordsVerifiedPurchasesAndRestoredProducts() throws Exception {
        BillingManger billing = manager().getBillingManger();
        BrandDataManger data = manager().getBrandDataManger();
        // Traced: status 0 with purchaseState 2, then status 1, leave pack_activity at 8; status 0
        // with purchaseState 0 records it complete, and status 0 with purchaseState 7 records
        // full_package complete.
        billing.onReult("{\"status\":0,\"data\":{\"purchaseState\":2,\"product_id\":\"pack_activity\"}}");
        billing.onReult("{\"status\":1,\"data\":{\"purchaseState\":0,\"product_id\":\"pack_activity\"}}");
        assertEquals(8, data.getPurchaseCode("pack_activity"));
        billing.onReult("{\"status\":0,\"data\":{\"purchaseState\":0,\"product_id\":\"pack_activity\"}}");
        assertEquals(BrandDataManger.PURRCHASE_COMPLTE, data.getPurchaseCode("pack_activity"));
        billing.onReult("{\"status\":0,\"data\":{\"purchaseState\":7,\"product_id\":\"full_package\"}}");
        assertEquals(BrandDataManger.PURRCHASE_COMPLTE, data.getPurchaseCode("full_package"));

        // Both records are reset before the restore request, so the list answer alone decides
        // them.
        data.DataRecode("pack_activity", 8);
        data.DataRecode("full_package", 8);
        billing.UserPurchasesList("inapp");
        // In a product_list answer, pack_activity with purchaseState 0 is recorded as
        // PURRCHASE_BUY rather than complete, while full_package with purchaseState 1 stays at 8.
        billing.onReult("{\"status\":0,\"data\":{\"product_list\":["
                + "{\"product_id\":\"pack_activity\",\"status\":0,\"purchaseState\":0},"
                + "{\"product_id\":\"full_package\",\"status\":0,\"purchaseState\":1}]}}");
        assertEquals(BrandDataManger.PURRCHASE_BUY, data.getPurchaseCode("pack_activity"));
        assertEquals(8, data.getPurchaseCode("full_package"));
    }

    @Test
    public void purchasesRefusesBoughtItemOrFullPackSkipsUnloadedProducts() throws Exception {
        BillingManger billing = manager().getBillingManger();
        BrandDataManger data = manager().getBrandDataManger();
        data.DataRecode("pack_activity", BrandDataManger.PURRCHASE_COMPLTE);
        // A product that is already complete is refused with the is_purchase alert.
        billing.Purchases("pack_activity");
        assertEquals(activity.getString(R.string.is_purchase), alertMessage());
        alert().dismiss();

        data.DataRecode("pack_activity", 8);
        data.DataRecode("full_package", BrandDataManger.PURRCHASE_COMPLTE);
        // With full_package complete, buying a single pack is refused with the full-package alert.
        billing.Purchases("pack_activity");
        assertEquals(activity.getString(R.string.is_puarchase_fullpackage), alertMessage());
        alert().dismiss();

        data.DataRecode("full_package", 8);
        // An id that is not among the loaded products starts nothing: no alert and no loading
        // dialog.
        billing.Purchases("not_a_product");
        pass(200);
        assertNull(alert());
        assertNull("no purchase flow", loading());

        // A valid unpaid pack runs the purchase flow; that flow ends cancelled, so the loading
        // dialog closes and the record stays 8.
        billing.Purchases("pack_activity");
        pass(200);
        assertFalse("the stand-in's flow ends cancelled", loading().isShowing());
        assertEquals(8, data.getPurchaseCode("pack_activity"));
    }
}
