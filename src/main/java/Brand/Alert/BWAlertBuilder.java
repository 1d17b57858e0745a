package Brand.Alert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

/**
 * Builder that keeps the host Activity in sticky immersive mode. The context must be an Activity,
 * or the cast throws ClassCastException.
 */
public class BWAlertBuilder extends AlertDialog.Builder implements
		View.OnSystemUiVisibilityChangeListener {

	Context mContext = null;
	public BWAlertBuilder(Context context) {
		super(context);
		HideNavigation(context);
		mContext = context;
		((Activity) context).getWindow().getDecorView()
				.setOnSystemUiVisibilityChangeListener(this);

    }

	/**
	 * Unlike the one-argument constructor, this one does not hide the bars up front. They are
	 * hidden only after the next visibility change.
	 */
	public BWAlertBuilder(Context context, int theme) {
		super(context, theme);
		mContext = context;
		((Activity) context).getWindow().getDecorView()
				.setOnSystemUiVisibilityChangeListener(this);
	}

	public void HideNavigation(Context context) {
		int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

		((Activity) context).getWindow().getDecorView().setSystemUiVisibility(flags);
	}

	@Override
	public void onSystemUiVisibilityChange(int visibility) {
		// When the system bars become visible again, hide them once more.
		if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
			HideNavigation(mContext);
		}
	}
}
