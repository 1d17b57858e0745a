/*
 * A WebView that shows a fixed landing page and gives its script a bridge named AppHandler to
 * close the screen, read this app's package name and open a store listing. Bridge calls go through
 * WebAppInterface to this view as a TrafficViewListener. Close and Link are posted to the UI
 * thread and handled by the BrandFragment, and the back key steps back through page history before
 * closing.
 */
package Brand.View;

import Brand.Fragment.BrandFragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 전광판 기능을 담당하는 웹뷰
 */

public class TrafficView extends WebView implements View.OnTouchListener, TrafficViewListener{
    /**
     * Prefix joined to the id the page passes to Link, forming a store-details address.
     */
    private static final String GOOGLE_MARKET_HOST = "http://play.google.com/store/apps/details?id=";

    private Context context;

    /**
     * Set only by the two-argument constructor; Close and Link both call it.
     */
    private BrandFragment brandFragment;

    //전광판 표시 랜딩페이지
    private String traffic_url = "https://api.traffic.example/1.0/traffic/korean/google";


    /**
     * Read from the Activity in initView and returned unchanged to the page by getPackage.
     */
    private String PakageName;

    /**
     * Loads the page without a BrandFragment.
     */
    public TrafficView(Context context) {
        super(context);
        this.context = context;

        initView(traffic_url);
    }

    public TrafficView(Context context, BrandFragment brandFragment) {
        super(context);
        this.context = context;
        this.brandFragment = brandFragment;
        initView(traffic_url);

    }


    /**
     *  웹뷰의 인터페이스와 기본 기능을 초기화 함.
     * @param url 전광판 페이지의 URL
     */
    public void initView(String url) {

        // The bridge holds this view as its listener, so every script call comes back to the
        // methods below.
        WebAppInterface webAppInterface =  new WebAppInterface(context,this);

        // The cast requires an Activity context.
        PakageName = ((Activity)context).getPackageName();
        getSettings().setJavaScriptEnabled(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Runs from the constructor before layout, so Scale's width ratio is 0 and its fallback
        // applies.
        setInitialScale(Scale());
        clearCache(true);
        // Registered before loadUrl so the first load already sees the bridge.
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

    /**
     * 이전화면 버튼을 누르면 웹뷰의 이전 페이지로 가거나, 없으면 화면을 닫음
     */
    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {

        // Only the back key on ACTION_DOWN is consumed, going back in history when possible and
        // otherwise closing; other keys go to the WebView.
        if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if(canGoBack()){

                        goBack();
                    }else{
                        Close();

                    }
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public class WebAppInterface {
        Context mContext;
        TrafficViewListener trafficViewListener;

        WebAppInterface(Context context,TrafficViewListener trafficViewListener) {
            this.mContext = context;
            this.trafficViewListener = trafficViewListener;
        }

        @JavascriptInterface
        public void Close(){
            // Script calls arrive on a background thread; the listener methods post their work to
            // the UI thread.
            trafficViewListener.Close();

        }

        @JavascriptInterface
        public String getPackage(){
            return trafficViewListener.getPakage();
        }

        @JavascriptInterface
        public void Link(String browser_url){
            trafficViewListener.Link(browser_url);

        }

    }






    /**
     * 웹뷰 화면의 크기를 기계별로 조절하기 위하여 사용
     */
    private int Scale() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // E.g. laid out 720 wide on a 1440-pixel screen gives 50; with width 0, that screen falls
        // back to 1440/1024*100 = 140.6, truncated to 140.
        int width = getRight()-getLeft();
        double deviceWidth = outMetrics.widthPixels;
        Double val = new Double(width)/new Double(deviceWidth);
        val = val*100d;
        if(val==0){
            val = deviceWidth/1024 *100;
        }

        return val.intValue();
    }



    @Override
    public void Close() {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closing is handed to the fragment's back handling.
                brandFragment.onBackPressed();
            }
        });

    }

    @Override
    public void Link(final String url) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The id from the page is appended to GOOGLE_MARKET_HOST, and the fragment
                // receives the full address.
                brandFragment.Link(GOOGLE_MARKET_HOST+url);
            }
        });


    }

    @Override
    public String getPakage() {
        return PakageName;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returns false so touches still reach the WebView.
        return false;
    }
}
