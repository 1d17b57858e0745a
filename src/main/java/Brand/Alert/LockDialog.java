package Brand.Alert;

import Utill.Screen.UiTool;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import fg.com.como.activityeng.R;

import java.util.ArrayList;
import java.util.Random;

/**
 * Number lock with three distinct digits and a random "high" or "low" prompt. Tapping the largest
 * (high) or smallest (low) digit calls ReceiveAnswer, any other tap calls ReceiveWrong.
 */
public class LockDialog extends Dialog implements View.OnClickListener {
    private Context context = null;
    private FrameLayout mainView;
    private FrameLayout mBackGround;
    private ImageView btn_01 = null;
    private ImageView btn_02 = null;
    private ImageView btn_03 = null;
    private LockListner lockListner = null;


    private ArrayList<Integer> numlist = null;
    private int minNumber = 0, maxNumber = 9;
    /**
     * 1 means the highest digit must be picked, 0 the lowest.
     */
    private int SeletHigh_Low = 0;

    /**
     * Indexed by digit value 0 to 9. SetNumber draws values below 10, so every index is in range.
     */
    private int numberRes[] = {R.drawable.kidslock_0, R.drawable.kidslock_1, R.drawable.kidslock_2, R.drawable.kidslock_3, R.drawable.kidslock_4,
    R.drawable.kidslock_5, R.drawable.kidslock_6, R.drawable.kidslock_7, R.drawable.kidslock_8, R.drawable.kidslock_9};

    /**
     * Only the (Context, LockListner) constructor creates numlist, which lockShow, onClick and
     * dismiss all use.
     */
    public LockDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public LockDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public LockDialog(Context _context) {
        super(_context);
        context = _context;
        setView();
    }

    public LockDialog(Context _context, LockListner lockListner) {
        super(_context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        context = _context;
        this.lockListner = lockListner;


        numlist = new ArrayList<Integer>();
        setCancelable(true);
        setView();
    }

    public void setView() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(50, 48, 52, 80)));
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mainView = (FrameLayout) layoutInflater.inflate(R.layout.kidsnumlock_layout, null);
        mainView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Any touch on the full-screen root that no child consumes closes the dialog.
        mainView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return true;
            }
        });

        // Sizes are design units scaled by UiTool.getResize, e.g. a 928x551 background panel.
        int wid = UiTool.instance().getResize(928);
        int heigth = UiTool.instance().getResize(551);
        FrameLayout.LayoutParams layoutParams_bg = new FrameLayout.LayoutParams(wid, heigth);
        layoutParams_bg.gravity = Gravity.CENTER;
        mBackGround = mainView.findViewById(R.id.bgLayout);
        mBackGround.setBackground(context.getDrawable(R.drawable.kidslock_bg));
        mBackGround.setLayoutParams(layoutParams_bg);

        wid = UiTool.instance().getResize(400);
        heigth = UiTool.instance().getResize(80);
        FrameLayout.LayoutParams layoutParams_img = new FrameLayout.LayoutParams(wid, heigth);
        layoutParams_img.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        layoutParams_img.leftMargin = UiTool.instance().getResize(23);
        layoutParams_img.topMargin = UiTool.instance().getResize(62);

        ImageView compare_img = mBackGround.findViewById(R.id.compare_img);
        compare_img.setLayoutParams(layoutParams_img);
        // Picked here so the prompt image is set before the first lockShow, which picks again.
        SeletHigh_Low = new Random().nextInt(2);
        if (SeletHigh_Low == 1) {
            compare_img.setBackground(context.getDrawable(R.drawable.kidslock_text_high)); // 높음이미지
        } else {
            compare_img.setBackground(context.getDrawable(R.drawable.kidslock_text_low)); // 낮음이미지
        }
        ///////////////// num Layout//////////////////////////////////////////////////////////
        wid = UiTool.instance().getResize(723);
        heigth = UiTool.instance().getResize(221);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(wid, heigth);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.topMargin = UiTool.instance().getResize(60);

        LinearLayout num_layout = mainView.findViewById(R.id.numlayout);
        num_layout.setLayoutParams(layoutParams);

        // Three 221-wide buttons plus two 30-unit gaps give 221*3 + 60 = 723, the exact width of
        // the number row.
        wid = UiTool.instance().getResize(221);
        heigth = UiTool.instance().getResize(221);
        LinearLayout.LayoutParams btn_lay = new LinearLayout.LayoutParams(wid, heigth);

        btn_01 = mainView.findViewById(R.id.kids_btn01);
        btn_01.setLayoutParams(btn_lay);
        btn_01.setOnClickListener(this);


        btn_02 = mainView.findViewById(R.id.kids_btn02);
        // Each button needs its own params object, since only the later two carry a left margin.
        btn_lay = new LinearLayout.LayoutParams(wid, heigth);
        btn_lay.leftMargin = UiTool.instance().getResize(30);
        btn_02.setLayoutParams(btn_lay);
        btn_02.setOnClickListener(this);

        btn_lay = new LinearLayout.LayoutParams(wid, heigth);
        btn_lay.leftMargin = UiTool.instance().getResize(30);

        btn_03 = mainView.findViewById(R.id.kids_btn03);
        btn_03.setLayoutParams(btn_lay);
        btn_03.setOnClickListener(this);
        ///////////////// num Layout//////////////////////////////////////////////////////////
        this.setContentView(mainView);

        // Back dismisses, which also clears the digits through the dismiss override.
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

    public void lockShow() {
        ImageView compare_img = mBackGround.findViewById(R.id.compare_img);
        SeletHigh_Low = new Random().nextInt(2);
        if (SeletHigh_Low == 1) {
            compare_img.setBackground(context.getDrawable(R.drawable.kidslock_text_high));// 높음 낮음 이미지
        } else {
            compare_img.setBackground(context.getDrawable(R.drawable.kidslock_text_low));// 높음 낮음 이미지
        }
        // maxRandom 10 keeps digits within numberRes, and size 3 matches the three buttons.
        SetNumber(10, 3);

        show();
    }

    /**
     * True only if comepareNum is strictly above (high) or below (low) both others. Digits are
     * distinct, so exactly one button wins, e.g. 7, 2, 5 under "high" passes only for 7.
     */
    private boolean Compare(int comepareNum, int num1, int num2) {
        if (SeletHigh_Low == 1) {
            if (comepareNum > num1) {
                if (comepareNum > num2) {
                    return true;
                }
            }
        } else {
            if (comepareNum < num1) {
                if (comepareNum < num2) {
                    return true;
                }
            }
        }
        return false;
    }

    private void SetNumber(int maxRandom, int size) {
        Random random = new Random();
        // Loops until size distinct values are drawn, so size must not exceed maxRandom. If
        // numlist still holds size values from before, the old digits are reused.
        while (numlist.size() != size) {
            int randomValue = random.nextInt(maxRandom);
            if (numlist.size() == 0) {
                randomValue = random.nextInt(maxRandom);
                numlist.add(randomValue);
            } else {
                if (numlist.contains(randomValue) == false)
                    numlist.add(randomValue);
            }
        }
        btn_01.setBackground(context.getDrawable(numberRes[numlist.get(0)]));
        btn_02.setBackground(context.getDrawable(numberRes[numlist.get(1)]));
        btn_03.setBackground(context.getDrawable(numberRes[numlist.get(2)]));
    }


    public interface LockListner {
        public void ReceiveAnswer();

        public void ReceiveWrong();
    }

    public void Answer() {
        if (lockListner != null) {
            lockListner.ReceiveAnswer();
        }
    }

    public void Wrong() {
        if (lockListner != null) {
            lockListner.ReceiveWrong();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.kids_btn01:
                // The tapped button's digit is compared against the other two.
                if (Compare(numlist.get(0), numlist.get(1), numlist.get(2))) {
                    Answer();
                } else {
                    Wrong();
                }
                break;
            case R.id.kids_btn02:
                if (Compare(numlist.get(1), numlist.get(0), numlist.get(2))) {
                    Answer();
                } else {
                    Wrong();
                }
                break;
            case R.id.kids_btn03:
                if (Compare(numlist.get(2), numlist.get(0), numlist.get(1))) {
                    Answer();
                } else {
                    Wrong();
                }
                break;
        }
    }

    /**
     * Clearing after close lets the next lockShow draw fresh digits. Back, outside touch and
     * explicit dismiss all pass through here.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        numlist.clear();
    }
}
