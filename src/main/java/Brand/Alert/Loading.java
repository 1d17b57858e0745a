package Brand.Alert;

import Utill.Screen.UiTool;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Layout that overlays a percentage label on a progress bar, both centered and filling this view
 * by default.
 */
public class Loading extends FrameLayout {

    private Context mContext = null;
    private ProgressBar progressBar;
    private TextView textView;

    private FrameLayout.LayoutParams layoutParams_tx =null;
    private FrameLayout.LayoutParams layoutParams_pg =null;


    public Loading(Context context) {
        super(context);
        mContext =context;
        init();
    }

    public Loading(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext =context;
        init();
    }

    public void init()
    {
        progressBar = new ProgressBar(mContext);
        // Tints the indeterminate drawable. setMax(100) makes setProgress values read directly as
        // percentages.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.argb(255,153,0,103),PorterDuff.Mode.SRC_IN);
        progressBar.setMax(100);
        this.addView(progressBar);
        layoutParams_pg = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        layoutParams_pg.gravity =Gravity.CENTER;
        progressBar.setLayoutParams(layoutParams_pg);


        textView = new TextView(mContext);
        textView.setBackgroundColor(Color.TRANSPARENT);
        textView.setTextColor(Color.argb(255,153,0,103));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(50);
        // Placeholder until the first setProgress call.
        textView.setText("100%");
        layoutParams_tx = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        layoutParams_tx.gravity =Gravity.CENTER;
        textView.setLayoutParams(layoutParams_tx);
        this.addView(textView);
    }


    /**
     * Width and height are design units scaled by UiTool.getResize. The new params carry no
     * gravity, so the CENTER set in init is lost.
     */
    public void setProgressSize(int width, int height)
    {
        int wid = UiTool.instance().getResize(width);
        int hei = UiTool.instance().getResize(height);
        progressBar.setLayoutParams(new FrameLayout.LayoutParams(wid,hei));
    }

    public void setTextViewSize(int size_text, int size_def)
    {
        int wid = UiTool.instance().getResize(size_text);
        int hei = UiTool.instance().getResize(size_def);

        textView.setLayoutParams(new FrameLayout.LayoutParams(wid,hei));
    }


    /**
     * progress is shown as "N%" and set on the bar out of 100, e.g. 42 gives "42%".
     */
    public void setProgress(int progress, int httpLoad) {
        textView.setText(progress+"%");
        progressBar.setProgress(progress);
    }
}
