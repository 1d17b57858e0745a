/*
 * The start: Robolectric is this app's Android host. Like a launcher on a landscape device it
 * creates MainActivity, passes time (the intro plays out, the lists load, the menu comes up),
 * then prints the visible views with their ids and texts and writes target/screenshot.png.
 * The vendor stand-in is started first and the JVM pointed at it (see vendor.VendorStandIn).
 * Run: mvn -B test -Dtest=StartApp (README).
 */
package host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
        // Five seconds of frames: the loopers run, and each frame is drawn as a screen would.
        for (int frame = 0; frame < 50; frame++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            root.draw(new Canvas(bitmap));
        }
        System.out.println("== what the screen shows ==");
        print(root, 0);
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: target/screenshot.png (" + root.getWidth() + "x" + root.getHeight() + ") ==");
    }

    private static void print(View view, int depth) {
        if (view.getVisibility() != View.VISIBLE) return;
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
        line.append(" [").append(view.getWidth()).append('x').append(view.getHeight()).append(']');
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), depth + 1);
            }
        }
    }
}
