package Brand.Alert;

import Utill.Screen.UiTool;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import fg.com.como.activityeng.R;

/**
 * Loading overlay with a white spinner and label over a dimmed, translucent window.
 */
public class LoadingDialog extends Dialog {
    private Context mContext = null;
    private ProgressBar progressBar;
    private TextView textView;

    private FrameLayout parantView =null;
    private FrameLayout.LayoutParams layoutParams_tx =null;
    private FrameLayout.LayoutParams layoutParams_pg =null;

    /**
     * Only this constructor applies R.style.Transparent and blocks cancel. The others follow the
     * caller's theme and cancel arguments.
     */
    public LoadingDialog(Context context) {
        super(context, R.style.Transparent);
        mContext = context;
        initView();
        this.setCancelable(false);
    }

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        initView();
    }

    public LoadingDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
        initView();
    }


    /**
     * 기본셋팅
     */
    private void initView()
    {
        // The window does not take key focus, and ALT_FOCUSABLE_IM changes its input-method
        // behaviour under that flag. KEEP_SCREEN_ON stops the display sleeping while loading.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(50,48,52,80)));

        parantView = new FrameLayout(mContext);
        parantView.setBackground(new ColorDrawable(Color.TRANSPARENT));

        this.addContentView(parantView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        progressBar = new ProgressBar(mContext);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE,PorterDuff.Mode.SRC_IN);
        progressBar.setBackgroundColor(Color.TRANSPARENT);
        int wid = UiTool.instance().getResize(250);
        int hei = UiTool.instance().getResize(250);
        layoutParams_pg = new FrameLayout.LayoutParams(wid,hei);
        layoutParams_pg.gravity =Gravity.CENTER;
        // Spinner and label get the same 50-unit bottom margin, so the label stays centered over
        // the spinner.
        layoutParams_pg.bottomMargin =UiTool.instance().getResize(50);
        progressBar.setLayoutParams(layoutParams_pg);
        parantView.addView(progressBar);


        textView = new TextView(mContext);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(Color.TRANSPARENT);
        textView.setGravity(Gravity.CENTER);
        // Size is in raw pixels from UiTool, so the text scales by the same factor as the layout.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiTool.instance().getResize(24));
        textView.setText("로딩중..");
        layoutParams_tx = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams_tx.gravity =Gravity.CENTER;
        layoutParams_tx.bottomMargin =UiTool.instance().getResize(50);
        textView.setLayoutParams(layoutParams_tx);
        parantView.addView(textView);

        // Back dismisses even when cancel is blocked. Returning false leaves the event unconsumed.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return false;
            }
        });
    }

    /**
     * 리소스 문자열로 다이얼로그 보여주기
     */
    public void DialogShow(int message)
    {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiTool.instance().getResize(24));
        textView.setText(mContext.getString(message));
        show();
    }

    /**
     *  문자열로 다이얼로그 보여주기
     * @param message
     */
    public void DialogShow(String message)
    {
        // String messages use a much smaller size (8 versus 24 design units). The next resource-id
        // call restores 24.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiTool.instance().getResize(8));
        textView.setText(message);
        show();
    }

    /**
     * 다이얼로그 종료시키기
     */
    public void DialogDismisss() {
        // Restores the default label for the next show and clears NOT_FOCUSABLE before dismissing.
        textView.setText("로딩중..");
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dismiss();
    }
}
