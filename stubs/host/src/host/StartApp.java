/*
 * The start: Robolectric is this app's Android host. Like a launcher on a landscape device it
 * creates MainActivity and passes time (the intro plays out, the lists load, the menu comes up),
 * then prints the visible views with their ids and texts and writes target/screenshot.png.
 * -Dtaps="x,y x,y back ..." then delivers what a user's finger does: a touch at screen point x,y
 * (1280x752), or the back key; after each, time passes and the screen is printed and written as
 * target/screenshot-N.png, two seconds later. The vendor stand-in is started first and the JVM pointed at it.
 * Run: mvn -B test -Dtest=StartApp [-Dtaps=...] (README).
 */
package host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fg.com.como.activityeng.MainActivity;

import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import vendor.VendorStandIn;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        VendorStandIn vendor = VendorStandIn.start(Path.of(System.getProperty("vendor.root"), "files"));
        for (Map.Entry<String, String> setting : vendor.hostSettings().entrySet()) {
            System.setProperty(setting.getKey(), setting.getValue());
        }
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        frames(root, bitmap, 50);
        show(root, bitmap, "target/screenshot.png");

        String[] taps = System.getProperty("taps", "").trim().split("\\s+");
        for (int i = 0; i < taps.length; i++) {
            if (taps[i].isEmpty()) continue;
            System.out.println("== " + (taps[i].equals("back") ? "back key" : "touch at " + taps[i]) + " ==");
            if (taps[i].equals("back")) {
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else {
                String[] xy = taps[i].split(",");
                touch(activity, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
            }
            root = activity.getWindow().getDecorView();
            frames(root, bitmap, 20);
            show(root, bitmap, "target/screenshot-" + (i + 1) + ".png");
        }
    }

    /** A touch where the finger lands: the top window (a dialog, if one is up) gets it. */
    private static void touch(Activity activity, float x, float y) {
        View target = activity.getWindow().getDecorView();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) target = dialog.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Frames 100 ms apart: the loopers run, and each frame is drawn as a screen would. */
    private static void frames(View root, Bitmap bitmap, int count) throws InterruptedException {
        for (int frame = 0; frame < count; frame++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            root.draw(new Canvas(bitmap));
        }
    }

    private static void show(View root, Bitmap bitmap, String file) throws Exception {
        System.out.println("== what the screen shows ==");
        print(root, 0);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog ==");
            print(dialog.getWindow().getDecorView(), 0);
        }
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file + " ==");
    }

    private static void print(View view, int depth) {
        if (view.getVisibility() != View.VISIBLE) return;
        int[] at = new int[2];
        view.getLocationInWindow(at);
        StringBuilder line = new StringBuilder("  ".repeat(depth)).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        line.append(" [").append(at[0]).append(',').append(at[1]).append(' ')
                .append(view.getWidth()).append('x').append(view.getHeight()).append(']');
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), depth + 1);
            }
        }
    }
}
