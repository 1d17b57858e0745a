/*
 * Measures the display once and scales design-space pixel values to the current screen. init must
 * run first: it stores the activity and fills the static screen sizes that every resize method
 * divides against the fixed design size, and DisplayKeepOn needs the stored activity. All screen
 * state is static, so the single object from instance() and the static getters see the same
 * values.
 */
package Utill.Screen;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 화면 사이즈 변환을 처리할수 있는 UITool  각 화면의사이즈의 픽셀에 맞춰서 픽셀을 변경해준다 (디자인 기준 : 1280 * 752)
 */
public class UiTool {

    private static UiTool mUitool;

    private Activity mActivity;

    private static int screen_w = 0;
    private static int screen_h = 0;

    private static float scale_x = 0;
    private static float scale_y = 0;
    /* production design size */
    private final static int design_width = 1280;
    private final static int design_height = 752;

    public static UiTool instance() {
        if(mUitool == null) {
            mUitool = new UiTool();
        }
        return mUitool;
    }

    public  void init(Activity activity) {
        // 스크린 값 찾기
        mActivity  = activity;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        Window window = mActivity.getWindow();
        View rootView = window.getDecorView();
        // The decor view's width is 0 before its first layout, so the display metrics width is the
        // fallback; the larger of the two is kept.
        if(rootView.getWidth()>displaymetrics.widthPixels)
            screen_w = rootView.getWidth();
        else
            screen_w = displaymetrics.widthPixels;

        screen_h = displaymetrics.heightPixels;
        // Both operands are ints, so the division truncates before rounding: 2400 / 2340 gives 1,
        // so scale_x becomes 1.0.
        scale_x = Math.round(screen_w/displaymetrics.widthPixels);
        scale_y = Math.round(screen_h/displaymetrics.heightPixels);
        // 세로 화면이면 가로 기준으로 값을 바꾼다
        if(screen_w<screen_h) {
            screen_w = displaymetrics.heightPixels;
            screen_h = displaymetrics.widthPixels;
            scale_x = Math.round(screen_h/displaymetrics.heightPixels);
            scale_y = Math.round(screen_w/displaymetrics.widthPixels);
        }
    }

    /** 화면 켜짐 유지를 설정하거나 해제한다. **/
    public  void DisplayKeepOn(boolean power) {
        if(power)
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public Activity getActivity(){
        return mActivity;
    }

    public int getSmailResize(int n) {
        // Multiplying before dividing keeps integer precision: with screen_h 1080, 376 maps to 376
        // * 1080 / 752 = 540, the same result getheight gives.
        return n*screen_h/design_height;
    }

    public int getResize(int n) {
        // Scales by width: with screen_w 1920, 640 becomes 640 * 1920 / 1280 = 960. Before init
        // screen_w is 0, so every result is 0.
        return n*screen_w/design_width;
    }

    public int getWidth(int n) {
        return n*screen_w/design_width;
    }

    public int getheight(int n) {
        return n*screen_h/design_height;
    }

    public static int getScreen_w() {
        return screen_w;
    }

    public static int getScreen_h() {
        return screen_h;
    }

    public static int getDesign_height() {
        return design_height;
    }

    public static int getDesign_width() {
        return design_width;
    }

}
