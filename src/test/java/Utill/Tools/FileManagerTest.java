/*
 * Checks FileManager's list file handling and ImageTool's bitmap saving. An encrypted list must
 * decode back to the same text, and a missing source or null text must fail without leaving a
 * file. Each test calls FileManager.instance().init with a fresh activity before using the static
 * methods.
 */
package Utill.Tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import fg.com.como.activityeng.MainActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    @Test
    public void listEncryptedWithTheNativeKeyDecodesBack() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        FileManager.instance().init(activity);
        // The list holds a non-ASCII character, so the round trip must keep it intact, not just
        // plain ASCII.
        String list = "{\"contents\":[{\"type\":\"media\",\"name\":\"é.png\"}],\"iap_list\":[\"free\"]}";
        String path = activity.getFilesDir() + "/lists/en_test.json";

        FileManager.EncriptFile(path, list);

        assertEquals(list, FileManager.StringDecodeFile(path));
    }

    @Test
    public void aMissingListOrTextFailsAndAnImageSavesByItsExtension() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        FileManager.instance().init(activity);
        // A missing source gives false instead of throwing.
        assertFalse(FileManager.DecriptFile("missing.json", activity.getFilesDir() + "/lists/missing.json"));
        String out = activity.getFilesDir() + "/lists/en_none.json";
        // Null text gives false, and no output file is created.
        assertFalse(FileManager.EncriptFile(out, null));
        assertFalse(new File(out).exists());

        Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // A 4-by-4 bitmap is saved under the given folder and name, and the written file must not
        // be empty.
        assertTrue(new ImageTool().BitmapSave(image, activity.getFilesDir() + "/images", "a.png"));
        assertTrue(new File(activity.getFilesDir() + "/images/a.png").length() > 0);
    }
}
