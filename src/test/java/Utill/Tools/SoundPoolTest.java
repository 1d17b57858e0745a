/*
 * Checks SoundManager under Robolectric's sound shadows. Effects each get their own SoundPool
 * keyed by full path: at most five are kept, the oldest is evicted, stopping an unknown path
 * changes nothing, and a replay records its new sample id in mKeyMap. Background music and long
 * sounds must only start once their MediaPlayer is prepared. pools and loaded read the private map
 * through field, so the tests can see which effects are held.
 */
package Utill.Tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.AppHost.field;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;

import fg.com.como.activityeng.MainActivity;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SoundPoolTest {


    @SuppressWarnings("unchecked")
    private static Map<String, SoundPool> pools(SoundManager soundManager) throws Exception {
        return (Map<String, SoundPool>) field(field(soundManager, "soundpoolManager"), "mSoundPoolMap");
    }

    /**
     * Copies the keys into a new TreeSet, so later plays or stops do not change the set being
     * compared.
     */
    private static Set<String> loaded(SoundManager soundManager) throws Exception {
        return new TreeSet<>(pools(soundManager).keySet());
    }

    @Test
    public void fivePoolsTheOldestEvictedAndUnknownStopIgnored() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        FileManager.instance().init(activity);
        SoundManager soundManager = new SoundManager(activity);
        String dir = activity.getFilesDir() + "/s/";
        for (int i = 1; i <= 5; i++) soundManager.playEffect(dir + i + ".wav");
        assertEquals(Set.of(dir + "1.wav", dir + "2.wav", dir + "3.wav", dir + "4.wav", dir + "5.wav"), loaded(soundManager));

        // A sixth effect evicts 1.wav, the first one added, and keeps the total at five.
        soundManager.playEffect(dir + "6.wav");
        assertEquals(Set.of(dir + "2.wav", dir + "3.wav", dir + "4.wav", dir + "5.wav", dir + "6.wav"), loaded(soundManager));

        // Stopping a path that was never played leaves all five pools.
        soundManager.effectStop(dir + "unknown.wav");
        assertEquals(5, loaded(soundManager).size());
        soundManager.effectStop(dir + "3.wav");
        assertEquals(Set.of(dir + "2.wav", dir + "4.wav", dir + "5.wav", dir + "6.wav"), loaded(soundManager));

        // Replaying 2.wav reuses the pool already held for it. Once loading is reported, the sound
        // id of its latest playback must match the one mKeyMap now stores for the path.
        SoundPool pool = pools(soundManager).get(dir + "2.wav");
        soundManager.playEffect(dir + "2.wav");
        shadowOf(pool).notifyPathLoaded(dir + "2.wav", true);
        List<ShadowSoundPool.Playback> plays = shadowOf(pool).getPathPlaybacks(dir + "2.wav");
        assertEquals("a replay keeps its new sample", plays.get(plays.size() - 1).soundId,
                (int) ((Map<String, Integer>) field(field(soundManager, "soundpoolManager"), "mKeyMap")).get(dir + "2.wav"));
    }

    @Test
    public void musicAndLongSoundsStartOnlyOncePrepared() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        FileManager.instance().init(activity);
        String dir = activity.getFilesDir() + "/s/";
        for (String name : new String[]{"bgm.wav", "long.wav"}) {
            // Each file gets a declared 1000 ms duration, because the shadow player cannot read
            // the real files.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dir + name), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        // A start before the player is prepared fails here as it does on a device.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        SoundManager soundManager = new SoundManager(activity);
        soundManager.playBGM(dir + "bgm.wav");
        // Running the main looper's queued work lets preparation finish before isBgmPlay is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(soundManager.isBgmPlay());
        soundManager.LongSoundPlay(dir + "long.wav");
        // The long sound counts as playing right after the call, without the looper being run in
        // between.
        assertTrue(((MediaPlayer) field(soundManager, "longEffectSound")).isPlaying());
        // Clears the listener so players created later do not keep the assert behaviour.
        ShadowMediaPlayer.setCreateListener(null);
    }
}
