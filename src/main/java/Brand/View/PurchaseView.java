/*
 * A WebView that loads a purchase page and gives its script a bridge named AppHandler for buying,
 * restoring, listing owned items, emailing and closing. A Purchase request records the product key
 * and shows a LockDialog; only when that dialog answers through ReceiveAnswer is the stored key
 * handed to BillingManger to start the purchase. Owned products come from BillingManger's purchase
 * list, while isPurchase and Close use the BrandFragment, which only the four-argument constructor
 * sets. Calls that touch views or dialogs are posted to the Activity's UI thread, since bridge
 * calls arrive on a background thread.
 */
package Brand.View;

import Brand.Alert.LockDialog;
import Brand.Fragment.BrandFragment;
import Brand.Manager.BillingManger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import fg.com.como.activityeng.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * IAB를 사용하여 결재를 수행한다.
 * 결재창이 아닌 결재 기능을 가지고 있는 웹뷰
 */

public class PurchaseView extends WebView implements PurchaseLinstner, View.OnTouchListener, LockDialog.LockListner{
    /**
     * Must be an Activity, because every UI-thread post casts it.
     */
    private Context context;

    //상품의 ID
    private String purchas_key;

    /**
     * Needed by each constructor that loads a page, since initView starts its connection.
     */
    private BillingManger billingManger = null;

    private BrandFragment brandFragment;

    //결재 전에 표시하는 잠금 다이얼로그
    private LockDialog lockDialog = null;

    /**
     * Creates a bare view with no lock dialog, bridge or page.
     */
    public PurchaseView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Ignores url and, like the one-argument form, loads nothing.
     */
    public PurchaseView(Context context, String url) {
        super(context);
        this.context = context;

    }

    /**
     * Leaves brandFragment unset, while isPurchase and Close both dereference it.
     */
    public PurchaseView(Context context, String url, BillingManger billingManger) {
        super(context);
        this.context = context;
        this.billingManger = billingManger;
        lockDialog = new LockDialog(context,this);
        // The result is discarded; the page can request the same JSON through the IapList bridge
        // method.
        Iaplist();
        initView(url);

    }

    public PurchaseView(Context context, String url, BillingManger billingManger, BrandFragment brandFragment) {
        super(context);
        this.context = context;
        this.billingManger = billingManger;
        this.brandFragment = brandFragment;
        lockDialog = new LockDialog(context,this);
        // The listener returns false, so touches still reach the WebView.
        setOnTouchListener(this);
        Iaplist();
        initView(url);

    }


    /**
     * 웹뷰의 설정에서 javascriptHandler의 인터페이스를 초기화함
     * @param url
     */
    public void initView(String url) {

        WebAppInterface webAppInterface =  new WebAppInterface(context);
        webAppInterface.setPurchaseLinstner(this);

        getSettings().setJavaScriptEnabled(true);
        getSettings().setUseWideViewPort(true);

        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Called from the constructor before layout, so Scale takes its fallback branch.
        setInitialScale(Scale());

        // Started before loadUrl, so the billing connection is begun before any page script can
        // run.
        billingManger.startConnection();

        clearCache(true);

        // Registered before loadUrl so the page script finds the bridge on its first load.
        addJavascriptInterface(webAppInterface,"AppHandler");

        setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }
        });

        loadUrl(url);

    }




    private int Scale() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Before layout getRight() and getLeft() are both 0, so the ratio is 0 and the fallback
        // deviceWidth/1024*100 applies: a 1080-pixel screen gives 105.47, returned as 105. Once
        // laid out, a view 540 wide on that screen gives 50.
        int width = getRight()-getLeft();
        double deviceWidth = outMetrics.widthPixels;
        Double val = new Double(width)/new Double(deviceWidth);
        val = val*100d;
        if(val==0){
            val = deviceWidth/1024 *100;
        }

        return val.intValue();
    }


    /**
     * 사용자 앱에서 접근하는  JavascriptHandler
     */
    public class WebAppInterface{
        Context mContext;

        /**
         * Set to the enclosing view by initView; most bridge methods below return a default
         * instead of calling it while it is null.
         */
        PurchaseLinstner PurchaseLinstner = null;

        WebAppInterface(Context context) {
            this.mContext = context;
        }

        public void setPurchaseLinstner(PurchaseLinstner PurchaseLinstner){
            this.PurchaseLinstner = PurchaseLinstner;
        }



        @JavascriptInterface
        public void Purchase(String key){
            if(PurchaseLinstner!=null) PurchaseLinstner.Purchase(key);

        }

        @JavascriptInterface
        public void PurchaseAlert(String msg){
            if(PurchaseLinstner!=null) PurchaseLinstner.PurchaseAlert(msg);

        }



        @JavascriptInterface
        public void Close(){
            if(PurchaseLinstner!=null) PurchaseLinstner.Close();

        }

        @JavascriptInterface
        public void Restore(){
            if(PurchaseLinstner!=null) PurchaseLinstner.Restore();

        }

        @JavascriptInterface
        public boolean isPurchase(String pKey){
            if(PurchaseLinstner!=null) return PurchaseLinstner.isPurchase(pKey);
            // false when no listener is set.
            return false;
        }

        @JavascriptInterface
        public void SendEmail(){
            PurchaseLinstner.toEmail();

        }

        @JavascriptInterface
        public int GetAppVersion(){

            return PurchaseLinstner.GetAppVersion();
        }

        @JavascriptInterface
        public String IapList(){

            if(PurchaseLinstner!=null)return PurchaseLinstner.Iaplist();
            // An empty string, not JSON, when no listener is set.
            return "";
        }





    }




    @Override
    public void Purchase(final String key) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The key is stored on the UI thread and read later in ReceiveAnswer, after the
                // user answers the lock dialog; a second Purchase before that answer replaces it.
                purchas_key = key;
                lockDialog.lockShow();
            }
        });
    }

    @Override
    public void PurchaseAlert(final String msg) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows the page's message in a long toast after a fixed label.
                Toast.makeText(context,"PurchaseAlert " + " msg  : " + msg,Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    public String Iaplist() {
        try {
            // Builds {"purchase_list":[{"product_id":...},...]} from the billing manager's list,
            // e.g. ["a","b"] becomes {"purchase_list":[{"product_id":"a"},{"product_id":"b"}]}; an
            // empty list gives an empty array, and any exception yields "".
            JSONArray array = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            for(int i = 0;i< billingManger.getPurchaseSukList().size();i++){
                JSONObject obj = new JSONObject();
                obj.put("product_id", billingManger.getPurchaseSukList().get(i));
                array.put(obj);
            }
            jsonObject.put("purchase_list",array);

            return jsonObject.toString();

        }catch (Exception e){
            e.printStackTrace();

        }
        return "";

    }

    @Override
    public void toEmail() {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Addresses the mail to a recipient from string resources and puts the app name,
                // device model and OS release in subject and body; the chooser lets the user pick
                // the mail app.
                String address = context.getString(R.string.to_email);

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("plain/text");
                String[] sender = {address};
                intent.putExtra(Intent.EXTRA_EMAIL,sender);
                String model = Build.MODEL;
                String osVersion = Build.VERSION.RELEASE;
                String applecationName = context.getString(R.string.app_name);
                intent.putExtra(Intent.EXTRA_SUBJECT,applecationName+context.getString(R.string.question_about));
                intent.putExtra(Intent.EXTRA_TEXT,context.getString(R.string.applecation)+applecationName + context.getString(R.string.diviceinfo) + model + " , OS : "+osVersion );
                context.startActivity(Intent.createChooser(intent,"E-Mail"));
            }
        });


    }

    @Override
    public boolean isPurchase(String productId) {
        // Returns true when the purchase code of productId is 0 or the code of the last key in the
        // IAP key list is 0, e.g. codes 3 and 0 give true, 3 and 5 give false. The key list must
        // be non-empty, since index listSize-1 is read.
        int productVersion = brandFragment.getBrandManager().getBrandDataManger().getPurchaseCode(productId);
        int listSize = brandFragment.getBrandManager().getBrandDataManger().getIapKeylist().size();
        String lastIdx = (String) brandFragment.getBrandManager().getBrandDataManger().getIapKeylist().get(listSize-1);
        int lastValue = brandFragment.getBrandManager().getBrandDataManger().getPurchaseCode(lastIdx);
        if(productVersion == 0 || lastValue == 0){
            return true;
        }else{
            return false;
        }

    }

    @Override
    public void Restore() {


        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Asks the billing manager for the user's purchases of the "inapp" type.
                billingManger.UserPurchasesList("inapp");
            }
        });


    }

    @Override
    public void Close() {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                 // Leaving the screen is handed to the fragment's back handling.
                 brandFragment.onBackPressed();

            }
        });

    }

    @Override
    public int GetAppVersion() {
        // Always reports 0 to the page.
        return 0;
    }

    @Override
    public void ReceiveAnswer() {
       ((Activity)context).runOnUiThread(new Runnable() {
           @Override
           public void run() {
               // LockDialog callback for an accepted answer: the dialog is dismissed, then the
               // purchase starts with the key saved by Purchase.
               lockDialog.dismiss();
               billingManger.Purchases(purchas_key);

           }
       });


    }

    /**
     * A wrong answer does nothing here, so no purchase starts.
     */
    @Override
    public void ReceiveWrong() {

    }


    public boolean onBackPressed() {
        // Returns false when the back press was used to close the lock dialog, and true when the
        // caller should handle it.
        if(lockDialog != null && lockDialog.isShowing()){
            lockDialog.dismiss();
            return false;
        }

        return true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }
}
