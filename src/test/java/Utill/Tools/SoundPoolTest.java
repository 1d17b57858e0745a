package Utill.Tools;

import static org.junit.Assert.assertEquals;
import static testing.AppHost.field;

import fg.com.como.activityeng.MainActivity;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoundPoolTest {


    private static Set<String> loaded(SoundManager soundManager) throws Exception {
        return new TreeSet<>(((Map<String, ?>) field(field(soundManager, "soundpoolManager"), "mSoundPoolMap")).keySet());
    }

    @Test
    public void fivePoolsTheOldestEvictedAndUnknownStopIgnored() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        FileManager.instance().init(activity);
        SoundManager soundManager = new SoundManager(activity);
        String dir = activity.getFilesDir() + "/s/";
        for (int i = 1; i <= 5; i++) soundManager.playEffect(dir + i + ".wav");
        assertEquals(Set.of(dir + "1.wav", dir + "2.wav", dir + "3.wav", dir + "4.wav", dir + "5.wav"), loaded(soundManager));

        soundManager.playEffect(dir + "6.wav");
        assertEquals(Set.of(dir + "2.wav", dir + "3.wav", dir + "4.wav", dir + "5.wav", dir + "6.wav"), loaded(soundManager));

        soundManager.effectStop(dir + "unknown.wav");
        assertEquals(5, loaded(soundManager).size());
        soundManager.effectStop(dir + "3.wav");
        assertEquals(Set.of(dir + "2.wav", dir + "4.wav", dir + "5.wav", dir + "6.wav"), loaded(soundManager));
    }
}
