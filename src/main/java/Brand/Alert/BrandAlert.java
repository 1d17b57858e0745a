package Brand.Alert;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Static helpers that show non-cancelable alert dialogs on the Activity stored through
 * setActivity.
 */
public class BrandAlert {
    BrandAlert brandAlert = null;

    // Common Alert

    public BrandAlert Instatnce() {
        if (brandAlert == null) {
            brandAlert = new BrandAlert();
        }
        return brandAlert;
    }


    /**
     * Both callbacks default to no-ops, so callers override only the buttons they react to.
     */
    public interface AlertEventListener {
        default void PositiveClick() {
        }

        default void NegativeClick() {
        }
    }

    /**
     * Shared by every static helper. It must hold a live Activity before any dialog is shown,
     * because BWAlertBuilder casts it and reads its window.
     */
    static Activity activity = null;

    public static void setActivity(Activity activity) {
        BrandAlert.activity = activity;
    }

    /**
     * Button 2개
     *
     * @param message
     * @param positiveText
     * @param negitiveText
     */
    public static void AlertDiaLog(int message, int positiveText, int negitiveText, final AlertEventListener _eventListners) {

        // message, positiveText and negitiveText are string resource ids, not literal text.
        BWAlertBuilder alertDialog = new BWAlertBuilder(activity);
        alertDialog.setMessage(message).setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A null listener is allowed. The button then only closes the dialog.
                if (_eventListners != null) {
                    _eventListners.PositiveClick();
                }
            }
        }).setNegativeButton(negitiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (_eventListners != null) {
                    _eventListners.NegativeClick();
                }
            }
        });

        // Back dismisses the dialog directly, even though setCancelable(false) blocks normal
        // cancel. Neither listener callback fires in that case. Returning false leaves the key
        // event unconsumed.
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return false;
            }
        });
        // Blocks cancel by back or outside touch. Back is still handled by the key listener above.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Button 2개
     *
     * @param title
     * @param message1
     * @param message2
     * @param positiveText
     * @param negitiveText
     */
    public static void AlertDiaLog(int title, int message1, int message2, int positiveText, int negitiveText, final AlertEventListener _eventListners) {

        BWAlertBuilder alertDialog = new BWAlertBuilder(activity);
        alertDialog.setTitle(title);
        // The two strings are joined with no separator, so any spacing or line break must be
        // inside the resources.
        alertDialog.setMessage(activity.getString(message1) + activity.getString(message2)).setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (_eventListners != null) {
                    _eventListners.PositiveClick();
                }
            }
        }).setNegativeButton(negitiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (_eventListners != null) {
                    _eventListners.NegativeClick();
                }
            }
        });

        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return false;
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }


    /**
     * Button 2개
     *
     * @param title
     * @param message
     * @param positiveText
     * @param negitiveText
     */
    public static void AlertDiaLog(int title, int message, int positiveText, int negitiveText, final AlertEventListener _eventListners) {

        BWAlertBuilder alertDialog = new BWAlertBuilder(activity);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message).setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (_eventListners != null) {
                    _eventListners.PositiveClick();
                }
            }
        }).setNegativeButton(negitiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (_eventListners != null) {
                    _eventListners.NegativeClick();
                }
            }
        });

        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return false;
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }



    /**
     * Button 1개 출력
     * 취소 무시.
     *
     * @param message
     */
    public static void SimpleAlert(int message, int positiveText, final AlertEventListener _eventListners) {


        // Only a positive button is offered. Back closes the dialog through the key listener
        // without calling the listener.
        BWAlertBuilder alertDialog = new BWAlertBuilder(activity);
        alertDialog.setMessage(message).setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (_eventListners != null) {
                    _eventListners.PositiveClick();
                }
            }
        });

        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return false;
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.create();
        alertDialog.show();
    }
}
