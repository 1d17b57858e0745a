/*
 * Builds a full-screen translucent settings dialog entirely in code: a transparent root frame, a
 * 70% black dim layer and a centered rounded panel with a title and two buttons whose clicks go to
 * an optional SettingDialogListener. Only the single-argument constructor runs Init, which
 * registers the dialog as the activity's system UI visibility listener, hides the system bars,
 * sets the window flags and then builds the views. The context must be an Activity, because Init,
 * HideNavigation and setView cast it. Whenever the visibility callback sees the fullscreen bit
 * cleared, it hides the bars again.
 */
package Brand.Alert;

import Brand.Fragment.SettingDialogListener;

import Utill.Screen.UiTool;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fg.com.como.activityeng.R;

public class SettingDialog  extends Dialog implements  View.OnSystemUiVisibilityChangeListener {

    /**
     * Set by Init and setView; onSystemUiVisibilityChange reuses it to reach the activity's decor
     * view.
     */
    private Context context;

    private Button buttonRestore, PrivacyStatement;
    private FrameLayout mBackGround;

    private ImageView imgDim;
    private LinearLayout buttonLayout;
    private TextView TitleView;

    /**
     * May stay null; both button handlers check it at click time, so it can be set before or after
     * the dialog is shown.
     */
    private SettingDialogListener settingDialogListener;

    public  void setSettingDialogListener(SettingDialogListener listener){
        settingDialogListener = listener;

    }


    /**
     * Uses a translucent, title-less fullscreen theme and builds the whole UI here.
     */
    public SettingDialog(Context context) {
        super(context,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        Init(context);
    }

    /**
     * Skips Init, so no views are built and no visibility listener is registered.
     */
    public SettingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Like the themed constructor, this one skips Init and builds no views.
     */
    protected SettingDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    /**
     * The listener is registered before the bars are hidden so later changes reach
     * onSystemUiVisibilityChange, and the window flags are set before the content view is
     * attached.
     */
    public void Init(Context context){

        this.context = context;

        ((Activity)context).getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);
        HideNavigation(this.context);
        // FLAG_NOT_FOCUSABLE keeps the dialog window from taking input focus; combined with
        // FLAG_ALT_FOCUSABLE_IM the window can still interact with the input method, and
        // FLAG_KEEP_SCREEN_ON keeps the display awake while the dialog is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setView(this.context);

    }


    /**
     * Acts on the activity's decor view, not the dialog's own window, and sets the full
     * immersive-sticky flag set in a single call.
     */
    public void HideNavigation(Context context){
        ((Activity)context).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * This call replaces the flags HideNavigation just set, so after Init the decor view carries
     * only FULLSCREEN, IMMERSIVE_STICKY and HIDE_NAVIGATION.
     */
    private void setView(Context context) {
        ((Activity)context).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        this.context = context;

        mBackGround =new FrameLayout(this.context);
        mBackGround.setBackgroundColor(Color.TRANSPARENT);
        mBackGround.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        this.setContentView(mBackGround);

        // Returns true to consume the touch; any touch no child consumes, including one on the dim
        // layer, ends up here and closes the dialog.
        mBackGround.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return true;
            }
        });

        // Full-size black layer at 0.7 alpha, added first so it draws beneath the panel.
        imgDim = new ImageView(this.context);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;

        imgDim.setBackgroundColor(Color.BLACK);
        imgDim.setAlpha(0.7f);
        imgDim.setLayoutParams(params);
        mBackGround.addView(imgDim);

        // Panel width and height, like the text sizes and margins below, pass through
        // UiTool.instance().getResize rather than fixed density units.
        FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(UiTool.instance().getResize(468), UiTool.instance().getResize(290));
        panelParams.gravity = Gravity.CENTER;

        buttonLayout = new LinearLayout(this.context);
        buttonLayout.setLayoutParams(panelParams);
        buttonLayout.setBackgroundResource(R.drawable.yellow_bg_radius);
        buttonLayout.setOrientation(LinearLayout.VERTICAL);

        Typeface font;

        // On API 26 and above the bold face comes from the font resource; older versions load the
        // same face from the assets path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            font = context.getResources().getFont(R.font.cookierun_bold);
        }
        else {
            font = Typeface.createFromAsset(context.getAssets(), "font/cookierun_bold.otf");
        }

        TitleView = new TextView(this.context);
        TitleView.setText(R.string.optiontitle);
        TitleView.setTypeface(font);
        // COMPLEX_UNIT_PX makes the resized value count as raw pixels, not scaled sp.
        TitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiTool.instance().getResize(28));

        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        titleParams.topMargin = UiTool.instance().getResize(20);
        TitleView.setLayoutParams(titleParams);

        buttonLayout.addView(TitleView);


        // The font variable is reused and switched to the regular weight for both buttons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            font = context.getResources().getFont(R.font.cookierun_regular);
        }
        else {
            font = Typeface.createFromAsset(context.getAssets(), "font/cookierun_regular.otf");
        }

        buttonRestore = new Button(this.context);
        // Forwards to the listener only; the dialog stays open after the click.
        buttonRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(settingDialogListener != null){
                    settingDialogListener.CallRetore();
                }
            }
        });

        // Layout params are assigned after addView; setLayoutParams still takes effect because it
        // requests a new layout.
        buttonLayout.addView(buttonRestore);

        LinearLayout.LayoutParams restoreParams = new LinearLayout.LayoutParams(UiTool.instance().getResize(400), UiTool.instance().getResize(80));
        restoreParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        restoreParams.topMargin = UiTool.instance().getResize(20);
        buttonRestore.setLayoutParams(restoreParams);
        buttonRestore.setBackgroundResource(R.drawable.white_bg_radius);
        buttonRestore.setTypeface(font);
        buttonRestore.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiTool.instance().getResize(24));
        buttonRestore.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        buttonRestore.setText(context.getString(R.string.btnrestore));

        PrivacyStatement = new Button(this.context);
        PrivacyStatement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(settingDialogListener != null){
                    settingDialogListener.CallLink();
                }
            }
        });
        buttonLayout.addView(PrivacyStatement);

        LinearLayout.LayoutParams privacyParams = new LinearLayout.LayoutParams(UiTool.instance().getResize(400), UiTool.instance().getResize(80));
        privacyParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // A 10 margin instead of the restore button's 20 places this button closer to the one
        // above it.
        privacyParams.topMargin = UiTool.instance().getResize(10);
        PrivacyStatement.setLayoutParams(privacyParams);
        PrivacyStatement.setTypeface(font);
        PrivacyStatement.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiTool.instance().getResize(24));
        PrivacyStatement.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        PrivacyStatement.setBackgroundResource(R.drawable.white_bg_radius);
        PrivacyStatement.setText(context.getString(R.string.btnService));



        // Added last, so the panel draws above the dim layer.
        mBackGround.addView(buttonLayout);

    }

    private void setbutton(){

    }

    /**
     * Only delegates to Dialog; the root touch listener is the in-code caller.
     */
    @Override
    public void dismiss() {
        super.dismiss();

    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {

        // Example: visibility 0 gives 0 & SYSTEM_UI_FLAG_FULLSCREEN == 0, so the bars are hidden
        // again; a value that still has the fullscreen bit set changes nothing.
        if((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 )
        {
            HideNavigation(context);
        }
    }
}
