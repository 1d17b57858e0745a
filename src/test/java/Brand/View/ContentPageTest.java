/*
 * Walks a card from the menu to its page. The card is downloaded and opened in InteractionView,
 * and the page's JavaScript bridge, registered as "WebViewerProtocol", drives background music,
 * effects, video and the return to the app. The tests also check the order in which BrandFragment
 * closes layers on back, and that page paths stay inside the card folder. openDownloadedCard is
 * the shared setup for the first two tests. field reads the SoundManager's private pools so the
 * tests can see which effects are loaded.
 */
package Brand.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.AppHost.field;
import static testing.AppHost.pass;

import Brand.Fragment.BrandFragment;
import Brand.ListAdapter.InteracRecyclerAdapter;
import Brand.ListAdapter.MainRecyclerAdapter;

import Utill.Tools.FileManager;
import Utill.Tools.SoundManager;

import android.media.SoundPool;
import android.view.View;

import fg.com.como.activityeng.MainActivity;
import fg.com.como.activityeng.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
public class ContentPageTest {


    /** The loaded sound pools of a SoundManager by file name (its effect pool's map). */
    @SuppressWarnings("unchecked")
    private static Map<String, SoundPool> pools(SoundManager soundManager) throws Exception {
        // Follows soundpoolManager inside the SoundManager to its pool map, whose keys are full
        // paths such as the card folder plus "sound/a.wav".
        return (Map<String, SoundPool>) field(field(soundManager, "soundpoolManager"), "mSoundPoolMap");
    }

    static MainActivity openDownloadedCard() throws Exception {
        MainActivity activity = AppHost.launch();
        ((MainRecyclerAdapter.ViewHolder) AppHost.holder(activity, R.id.main_recycle_view, 0)).getIcon().performClick();
        pass(300);
        ((InteracRecyclerAdapter.ViewHolder) AppHost.holder(activity, R.id.interaction_recycle_view, 0)).geticonStateFrame().performClick();
        // Tapping the state frame starts the first card's download. The wait ends only once
        // unpacking has placed index.html in the card folder.
        AppHost.until(() -> new java.io.File(FileManager.getInteractionDir("activity1"), "index.html").isFile());
        pass(300);
        ((InteracRecyclerAdapter.ViewHolder) AppHost.holder(activity, R.id.interaction_recycle_view, 0)).getAnimationView().performClick();
        pass(100);
        return activity;
    }

    @Test
    public void readyCardOpensItsPageWhoseBridgePlaysSoundsAndVideo() throws Exception {
        MainActivity activity = openDownloadedCard();
        InteractionView page = activity.findViewById(R.id.interaction_view);
        String folder = FileManager.getInteractionDir("activity1") + "/";
        assertEquals(View.VISIBLE, page.getVisibility());
        // The page loads index.html from the card folder as a file URL, and the market and
        // settings bar is hidden while it is open.
        assertEquals("file://" + folder + "index.html", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.market_setting_linearlayout).getVisibility());

        // The host declares the real files' media info (Robolectric does not decode them).
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(folder + "sound/bgm.wav"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        InteractionView.WebAppInterface bridge = (InteractionView.WebAppInterface) shadowOf(page).getJavascriptInterface("WebViewerProtocol");
        // Each bridge call takes a JSON string whose path is relative to the card folder.
        bridge.playBackGroundSound("{\"path\":\"sound/bgm.wav\"}");
        pass(100);
        assertTrue(page.soundManager.isBgmPlay());
        bridge.stopBackGroundSound();
        assertFalse(page.soundManager.isBgmPlay());

        bridge.playSound("{\"path\":\"sound/a.wav\"}");
        SoundPool pool = pools(page.soundManager).get(folder + "sound/a.wav");
        // The shadow pool finishes loading only when told to. After that, the effect must have
        // been played from its full path.
        shadowOf(pool).notifyPathLoaded(folder + "sound/a.wav", true);
        assertTrue(shadowOf(pool).wasPathPlayed(folder + "sound/a.wav"));
        bridge.stopSound("{\"path\":\"sound/a.wav\"}");
        // Stopping an effect removes its pool from the map instead of keeping it.
        assertNull(pools(page.soundManager).get(folder + "sound/a.wav"));

        // playVideo shows the page's player view and hides the page. Back reverses this and calls
        // endPlayer in the page.
        bridge.playVideo("{\"path\":\"video/v.mp4\"}");
        pass(300);
        View video = activity.findViewById(R.id.interaction_exoPlayerView);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(View.GONE, page.getVisibility());

        activity.onBackPressed();
        assertEquals(View.GONE, video.getVisibility());
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals("javascript:endPlayer()", shadowOf(page).getLastLoadedUrl());

        // Returning to the app hides the page, drops the page's SoundManager and shows the
        // settings bar again.
        bridge.returnApplication();
        pass(100);
        assertEquals(View.GONE, page.getVisibility());
        assertNull("sounds released", page.soundManager);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.market_setting_linearlayout).getVisibility());
    }

    @Test
    public void backClosesDialogThenVideoThenPageThenLeaves() throws Exception {
        MainActivity activity = openDownloadedCard();
        BrandFragment cards = (BrandFragment) activity.getSupportFragmentManager().findFragmentById(R.id.list_container);
        InteractionView page = activity.findViewById(R.id.interaction_view);
        ((InteractionView.WebAppInterface) shadowOf(page).getJavascriptInterface("WebViewerProtocol")).playVideo("{\"path\":\"video/v.mp4\"}");
        pass(300);
        // Stacks three layers: the open page, its video and the settings popup on top.
        cards.ShowSettingPopup();

        // Each back closes only the top layer and returns false. Back returns true only when
        // nothing is left to close.
        assertFalse(cards.onBackPressed());
        assertTrue("the video stays", activity.findViewById(R.id.interaction_exoPlayerView).getVisibility() == View.VISIBLE);
        assertFalse(cards.onBackPressed());
        assertEquals(View.VISIBLE, page.getVisibility());
        assertFalse(cards.onBackPressed());
        assertEquals(View.GONE, page.getVisibility());
        assertTrue("nothing left open", cards.onBackPressed());
    }

    @Test
    public void pathsJoinTheCardFolderAndRefuseParentSteps() {
        // The page is built directly from an activity, with no card opened. setDirPath takes the
        // folder with its trailing slash.
        InteractionView page = new InteractionView(Robolectric.buildActivity(MainActivity.class).create().get());
        page.setDirPath("/cards/a/");
        // Two dots inside a file name are allowed, but a ".." step is refused with both "/" and
        // "\" separators.
        assertEquals("/cards/a/sound/x..wav", page.getPath("sound/x..wav"));
        assertThrows(IllegalArgumentException.class, () -> page.getPath("sound/../../b/index.html"));
        assertThrows(IllegalArgumentException.class, () -> page.getPath("..\\b.wav"));
    }
}
