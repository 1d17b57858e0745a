package testing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import fg.com.como.activityeng.MainActivity;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import vendor.VendorStandIn;

/** Plays the device's part for the tests: starts the app with the vendor stand-in, passes time. */
public final class AppHost {
    private static VendorStandIn vendor;

    private AppHost() {
    }

    /** Starts the vendor stand-in once and points this JVM's https URLs at it. */
    public static void startVendor() throws Exception {
        if (vendor == null) {
            vendor = VendorStandIn.start(Path.of(System.getProperty("vendor.root"), "files"));
            for (Map.Entry<String, String> setting : vendor.hostSettings().entrySet()) {
                System.setProperty(setting.getKey(), setting.getValue());
            }
        }
    }

    /** Launches MainActivity and lets its two 500 ms delays run: the menu (or card list) is up. */
    public static MainActivity launch() throws Exception {
        startVendor();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        pass(1200);
        return controller.get();
    }

    /** Passes time on the main looper, letting background threads post their results. */
    public static void pass(long millis) throws InterruptedException {
        for (long done = 0; done < millis; done += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
    }

    /** Passes time until the condition holds, at most 30 s of real time. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached");
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    public static RecyclerView.ViewHolder holder(Activity activity, int listId, int position) throws InterruptedException {
        return holder((RecyclerView) activity.findViewById(listId), position);
    }

    /** The list's holder at a position, the list laid out as on a 1280x752 screen. */
    public static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(752, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position);
    }

    /** The alert on screen, or null. */
    public static AlertDialog alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    public static void press(AlertDialog alert, int button) throws InterruptedException {
        alert.getButton(button).performClick();
        pass(100);
    }

    /** The message of the alert on screen. */
    public static String alertMessage() {
        return org.robolectric.Shadows.shadowOf(alert()).getMessage().toString();
    }

    /** Taps the right digit of the parental lock on screen (the highest or lowest of three). */
    @SuppressWarnings("unchecked")
    public static void answerLock(Brand.Alert.LockDialog lock, boolean right) throws Exception {
        java.util.List<Integer> digits = (java.util.List<Integer>) field(lock, "numlist");
        int answer = digits.indexOf((int) field(lock, "SeletHigh_Low") == 1 ? java.util.Collections.max(digits) : java.util.Collections.min(digits));
        int[] buttons = {fg.com.como.activityeng.R.id.kids_btn01, fg.com.como.activityeng.R.id.kids_btn02, fg.com.como.activityeng.R.id.kids_btn03};
        lock.findViewById(buttons[right ? answer : (answer + 1) % 3]).performClick();
        pass(100);
    }

    /** A private field's value, for what the host looks at but the app keeps to itself. */
    public static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Takes the device off the network. */
    public static void offline(Activity activity) {
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        org.robolectric.Shadows.shadowOf(manager).setActiveNetworkInfo(null);
    }

    public static final int YES = DialogInterface.BUTTON_POSITIVE;
    public static final int NO = DialogInterface.BUTTON_NEGATIVE;
}
