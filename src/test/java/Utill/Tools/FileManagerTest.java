package Utill.Tools;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import fg.com.como.activityeng.MainActivity;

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
        String list = "{\"contents\":[{\"type\":\"media\",\"name\":\"é.png\"}],\"iap_list\":[\"free\"]}";
        String path = activity.getFilesDir() + "/lists/en_test.json";

        FileManager.EncriptFile(path, list);

        assertEquals(list, FileManager.StringDecodeFile(path));
    }
}
