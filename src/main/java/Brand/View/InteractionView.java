/*
 * A WebView that shows a local page and lets that page's script drive sound and video through a
 * bridge registered as WebViewerProtocol. Script calls reach WebAppInterface, which forwards each
 * one to this view through ActionLinstner. Sound calls parse a JSON argument with a path key,
 * prefix it with dirPath through getPath and pass it to the SoundManager. Video and return
 * requests are posted to the UI thread and handed to the InteractionFragment. Visibility changes
 * and Exit pause, resume or release that same SoundManager, so setDirPath and
 * setInteractionFragment must be called before the page uses them.
 */
package Brand.View;

import Brand.Fragment.InteractionFragment;

import Utill.Tools.SoundManager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

/**
 * 사운드를 제어하기위한 View
 * JavascriptHandler
 *
 */
public class InteractionView extends WebView implements ActionLinstner {


    /**
     * Prefix joined directly to every sound path in getPath with no separator added, so it needs
     * its own trailing one; e.g. "/x/" plus "a.mp3" gives "/x/a.mp3".
     */
    String dirPath;

    /**
     * 브랜드 화면에서 플레이화면 표시를 위해 사용됨
     */
    InteractionFragment interactionFragment;

    /**
     * Created in init; Exit releases it and sets it to null, which the null checks in
     * stopAllSound, onPause and onResume allow for.
     */
    SoundManager soundManager;

    /**
     * Cast to Activity in init and in every UI-thread post, so it must be an Activity.
     */
    Context context = null;

    public InteractionView(Context context){
        super(context);
        init(context);
    }

    public InteractionView(Context context, AttributeSet att){
        super(context, att);
        init(context);
    }

    public InteractionView(Context context,  AttributeSet att, int defStyleAttr){
        super(context, att,defStyleAttr);
        init(context);
    }


    public InteractionView(Context context,  AttributeSet att, int defStyleAttr, int defStyleRes){
        super(context, att,defStyleAttr,defStyleRes);
        init(context);
    }

    public void setInteractionFragment(InteractionFragment intereactionFragment){
        // Must be set before the page asks for video playback; returnApplication does nothing
        // while it is null.
        this.interactionFragment = intereactionFragment;
    }

    /**
     * SoundManager를 사용하여 브랜드 화면을 모두 종료할 시에 필요함
     */
    public void setSoundManager(){
        // Recreates the manager only after Exit has cleared it; right after init this is a no-op.
        if (soundManager == null){
            soundManager = new SoundManager((Activity)context);
        }
    }


    /**
     * 브랜드 화면의 설졍을 담당하는 기능
     * 사운드 제어용 JavascriptHandler를 등록하여 사용함
     * @param context
     */
    public void init(Context context){

        // Stored first because the SoundManager and later Activity casts read it; a non-Activity
        // context fails the cast on the next line.
        this.context = context;

        soundManager = new SoundManager((Activity)context);

        //사운드 핸들러
        WebAppInterface webAppInterface =  new WebAppInterface(context);

        // The bridge forwards every script call to this view, and its methods do not check for
        // null, so this is set before the page is loaded.
        webAppInterface.setActionLinstner(this);

        getSettings().setUseWideViewPort(true);

        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Exposes the bridge's @JavascriptInterface methods to page script under this name; such
        // calls arrive on a WebView background thread, not the UI thread.
        addJavascriptInterface(webAppInterface,"WebViewerProtocol");
        getSettings().setSupportMultipleWindows(true);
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
        setWebChromeClient(new WebChromeClient());
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setAllowContentAccess(true);
        getSettings().setAllowFileAccess(true);
        setLayerType(View.LAYER_TYPE_HARDWARE,null);
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);


    }

    /**
     * Keeps a separate context but never runs init, so this instance has no SoundManager, bridge
     * or web settings.
     */
    public InteractionView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes,Context context2){
        super(context,attributeSet,defStyleAttr,defStyleRes);
        this.context = context2;

    }


    public void Load(String url){
        loadUrl("file://"+url);
    }

    private int Scale() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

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

        WebAppInterface(Context context) {
            this.mContext = context;
        }


        /**
         * Target of every forwarded call; init sets it to the enclosing view.
         */
        ActionLinstner actionLinstner = null;

        public void setActionLinstner(ActionLinstner actionLinstner){
            this.actionLinstner = actionLinstner;
        }


        @JavascriptInterface
        public void playBackGroundSound(String parameter){

            actionLinstner.playBackGroundSound(parameter);

        }

        @JavascriptInterface
        public void playSound( String parameter){
            actionLinstner.playSound(parameter);

        }

        @JavascriptInterface
        public void playVideo( String parameter){
            actionLinstner.playVideo(parameter);

        }


        @JavascriptInterface
        public void stopSound(String parameter){
            actionLinstner.stopSound(parameter);

        }


        @JavascriptInterface
        public void stopAllSound(){
            actionLinstner.stopAllSound();
        }

        @JavascriptInterface
        public void longsoundplay(String parameter){

            // Script name longsoundplay maps to LongplaySound here, and stoplongsound below maps
            // to LongStopSound.
            actionLinstner.LongplaySound(parameter);
        }

        @JavascriptInterface
        public void stoplongsound(){


            actionLinstner.LongStopSound();
        }

        @JavascriptInterface
        public void returnApplication(){

            actionLinstner.returnApplication();
        }

        @JavascriptInterface
        public void stopBackGroundSound(){


            actionLinstner.stopBackGroundSound();
        }










    }


    @Override
    public void playBackGroundSound(String parameter) {


        // Expects JSON like {"path":"bgm.mp3"}; bad JSON, a missing key, a path with a ".."
        // segment rejected by getPath, or any SoundManager failure is caught and only printed.
        try {
            JSONObject objects = new JSONObject(parameter);
            String pathname = objects.getString("path");

            soundManager.playBGM(getPath(pathname));
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void playSound(String parameter) {


        try {
            JSONObject objects = new JSONObject(parameter);
            String pathName = objects.getString("path");

            // Short effect; stopSound finds it again by the same prefixed path.
            soundManager.playEffect(getPath(pathName));
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void LongplaySound(String parameter) {

        try {
            JSONObject objects = new JSONObject(parameter);
            String pathName = objects.getString("path");
            // Long effect; LongStopSound and stopAllSound release it without needing a path.
            soundManager.LongSoundPlay(getPath(pathName));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void playVideo(final String parameterStr) {

        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted to the UI thread because the bridge call arrives on a background thread;
                // the raw path goes to the fragment without the dirPath prefix or the getPath
                // check.
                try {
                    JSONObject objects = new JSONObject(parameterStr);
                    String pathName = objects.getString("path");
                    interactionFragment.setPlayer(pathName);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });



    }


    @Override
    public void stopBackGroundSound() {
        // Pauses rather than releases, so onResume can restart the track.
        soundManager.pauseBGM();
    }
    @Override
    public void stopSound(String parameter) {

        try {
            JSONObject object = new JSONObject(parameter);
            String stopPath = object.getString("path");
            soundManager.effectStop(getPath(stopPath));
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void LongStopSound() {

        try {
            soundManager.releseLongEffect();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void stopAllSound() {

        // Pauses the background track and releases the long effect; nothing is called here for
        // effects started by playSound.
        if(soundManager != null){
            soundManager.pauseBGM();
            soundManager.releseLongEffect();
        }
    }


    @Override
    public void returnApplication() {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An unset fragment means the request is ignored.
                if(interactionFragment!=null)
                    interactionFragment.onBackPressed();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // The field is null after Exit, so this check keeps lifecycle calls working once sounds
        // are released.
        if(soundManager!=null){
            soundManager.pauseBGM();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(soundManager!=null ){
            soundManager.resumeBGM();
        }
    }
    @Override
    public void setVisibility( int visibility) {
        super.setVisibility( visibility);
        // Ties background music to visibility through the overridden onResume and onPause, which
        // also resume or pause the WebView: VISIBLE resumes, INVISIBLE or GONE pauses.
        if(visibility ==View.VISIBLE){
            onResume();
        }else{
            onPause();
        }

    }

    public void setDirPath(String path){
        this.dirPath =path;
    }

    public void Exit(){
        // Releases the background track, the long effect and the manager itself, then clears the
        // field; setSoundManager can build a new one afterwards.
        if(soundManager != null){
            soundManager.releseBGM();
            soundManager.releseLongEffect();
            soundManager.release();
            soundManager = null;
        }
    }

    public String getPath(String path){
        // Splits on both / and \ and rejects any segment equal to ".." with
        // IllegalArgumentException, e.g. "fx/a.mp3" passes but "fx/../a.mp3" throws; every sound
        // caller catches and prints it.
        if (path != null) {
            for (String segment : path.split("[/\\\\]")) {
                if ("..".equals(segment)) {
                    throw new IllegalArgumentException("Invalid path: " + path);
                }
            }
        }
        return dirPath + path;
    }
}
