/*
 * Builds an alert dialog that reports a network connection error, taking its title, message and
 * confirm label from string resources. The caller must still create and show the dialog; the
 * confirm listener does nothing beyond the dialog's own dismissal.
 */
package Utill.Tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import fg.com.como.activityeng.R;

public class SystemMessage extends AlertDialog.Builder {
    Context context;
    public SystemMessage(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public void NetWorkConnectError(){
        setTitle(context.getString(R.string.network_title));
        setMessage(context.getString(R.string.network_connectError_message));
        setPositiveButton(context.getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
    }
}
