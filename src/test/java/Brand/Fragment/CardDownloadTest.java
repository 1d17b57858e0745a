/*
 * Robolectric tests of card downloads on the card screen. A free card downloads, unpacks into its
 * folder, turns ready, and is deleted again by a long press. A second download waits in the queue:
 * tapping the queued card drops it, while tapping the running one asks to cancel everything.
 * openCards, card and download are package-level helpers that BrandFragmentTest also uses.
 */
package Brand.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testing.AppHost.alert;
import static testing.AppHost.holder;
import static testing.AppHost.launch;
import static testing.AppHost.pass;
import static testing.AppHost.press;
import static testing.AppHost.until;

import Brand.ListAdapter.InteracRecyclerAdapter;
import Brand.Manager.BrandDataManger;

import Utill.Tools.BrandPreferences;
import Utill.Tools.FileManager;

import android.view.View;
import android.widget.TextView;

import fg.com.como.activityeng.MainActivity;
import fg.com.como.activityeng.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
public class CardDownloadTest {

    /**
     * Taps the first icon of the main list to open its cards; the 300 ms pass lets the screen
     * switch finish.
     */
    static MainActivity openCards() throws Exception {
        MainActivity activity = launch();
        ((Brand.ListAdapter.MainRecyclerAdapter.ViewHolder) holder(activity, R.id.main_recycle_view, 0)).getIcon().performClick();
        pass(300);
        return activity;
    }

    /**
     * Reads the holder bound at a position of the interaction list, so callers fetch it again
     * after the list rebinds.
     */
    static InteracRecyclerAdapter.ViewHolder card(MainActivity activity, int position) throws Exception {
        return (InteracRecyclerAdapter.ViewHolder) holder(activity, R.id.interaction_recycle_view, position);
    }

    /**
     * Starts a download by tapping the state frame, waits until the card reports contents, then
     * gives 200 ms for the views to settle.
     */
    static void download(MainActivity activity, int position) throws Exception {
        card(activity, position).geticonStateFrame().performClick();
        until(() -> {
            try {
                return card(activity, position).isContents();
            } catch (Exception e) {
                // card declares Exception, so a failure is rethrown unchecked as an AssertionError
                // that fails the test.
                throw new AssertionError(e);
            }
        });
        pass(200);
    }

    @Test
    public void freeCardDownloadsBecomesReadyAndLongPressDeletesIt() throws Exception {
        MainActivity activity = openCards();
        InteracRecyclerAdapter.ViewHolder free = card(activity, 0);
        // Before any download, the free card shows the download icon and the paid card shows the
        // lock.
        assertEquals(View.VISIBLE, free.geticonStateFrame().findViewById(R.id.download_img).getVisibility());
        assertEquals(View.VISIBLE, card(activity, 1).geticonStateFrame().findViewById(R.id.lock_img).getVisibility());

        free.geticonStateFrame().performClick();
        // The tap shows the progress frame at once, before any data arrives.
        assertEquals(View.VISIBLE, free.itemView.findViewById(R.id.id_load_frame).getVisibility());
        download(activity, 0);

        // The download must leave index.html and sound/a.wav in the card's folder and remove the
        // zip it came in.
        File folder = new File(FileManager.getInteractionDir("activity1"));
        assertTrue(new File(folder, "index.html").isFile());
        assertTrue(new File(folder, "sound/a.wav").isFile());
        assertFalse("the zip is removed", new File(folder, "activity1.zip").exists());
        // A ready card hides its whole state frame.
        assertEquals(View.GONE, card(activity, 0).geticonStateFrame().getVisibility());

        // A long press asks before deleting; YES removes the folder and returns the card to the
        // downloadable state.
        card(activity, 0).getAnimationView().performLongClick();
        press(alert(), AppHost.YES);
        pass(200);
        assertFalse(folder.exists());
        assertFalse(card(activity, 0).isContents());
        assertEquals(View.VISIBLE, card(activity, 0).geticonStateFrame().findViewById(R.id.download_img).getVisibility());
    }

    @Test
    public void secondCardQueuesQueuedDropsRunningAsksToCancelAll() throws Exception {
        MainActivity activity = openCards();
        // A purchase that only test code may make: the paid card becomes downloadable.
        BrandPreferences.setDataInt("full_package", BrandDataManger.PURRCHASE_COMPLTE, activity);
        // HolderUpdate makes the holder re-read the purchase record it now finds.
        card(activity, 1).HolderUpdate();

        card(activity, 0).geticonStateFrame().performClick();
        card(activity, 1).geticonStateFrame().performClick();
        TextView waiting = card(activity, 1).itemView.findViewById(R.id.id_load_text);
        // While card 0 downloads, card 1 waits in the queue with its progress frame showing the
        // waiting text.
        assertEquals(activity.getString(R.string.waiting), waiting.getText().toString());
        assertEquals(View.VISIBLE, card(activity, 1).itemView.findViewById(R.id.id_load_frame).getVisibility());

        // Tapping a queued card removes it from the queue and restores the download icon.
        card(activity, 1).geticonStateFrame().performClick();
        assertEquals(View.GONE, card(activity, 1).itemView.findViewById(R.id.id_load_frame).getVisibility());
        assertEquals(View.VISIBLE, card(activity, 1).geticonStateFrame().findViewById(R.id.download_img).getVisibility());

        card(activity, 1).geticonStateFrame().performClick();
        // Tapping the running card asks whether to cancel; YES empties the queue and stops
        // downloading.
        card(activity, 0).geticonStateFrame().performClick();
        press(alert(), AppHost.YES);
        BrandFragment cards = (BrandFragment) activity.getSupportFragmentManager().findFragmentById(R.id.list_container);
        assertTrue(cards.getBrandManager().getContentDownloadManager().getDownloadList().isEmpty());
        assertFalse(cards.getBrandManager().getContentDownloadManager().isDownloading());
        pass(500);
        // After the cancel settles, the card that was queued is downloadable again.
        assertEquals(View.VISIBLE, card(activity, 1).geticonStateFrame().findViewById(R.id.download_img).getVisibility());
    }
}
