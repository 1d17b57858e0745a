/*
 * Dialog builder whose body is a full-size PurchaseView that loads the given payment page with the
 * billing manager; the caller still creates and shows the dialog from this builder. Both
 * URL-taking constructors store their arguments before calling init, because init reads those
 * fields.
 */
package Brand.View;

import Brand.Manager.BillingManger;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.FrameLayout;

/**
 * 브랜드 화면에서 유료상품을 결재하는 과정을 AlertDialog로 표시하는 화면
 * IAab Purchase 과정을 함께하지만 화면만 생성함
 */

public class AlertBilling extends AlertDialog.Builder{

    private Context context =null;
    //결재창을 생성하는 URL
    private String payment_url = null;
    private BillingManger billingManger;
    //유료 상품의 ID
    private String productId = null;

    /**
     * Only applies the theme; init is not called, so no purchase page is attached.
     */
    public AlertBilling(Context context, int themResId) {
        super(context, themResId);
    }

    public AlertBilling(Context context, String url, String productId) {
        super(context);
        this.context = context;
        this.payment_url = url;
        this.productId = productId;
        init();
    }
    public AlertBilling(Context context, String url, String productId, BillingManger billingManger) {
        super(context);
        this.context = context;
        this.payment_url = url;
        this.productId = productId;
        this.billingManger = billingManger;
        init();
    }


    public void init(){
        // Builds the web view from the stored fields, so they must be set first; setView below
        // makes it the whole dialog body.
        PurchaseView purchaseView = new PurchaseView(context,payment_url,billingManger);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        purchaseView.setLayoutParams(params);
        setView(purchaseView);

    }

}
