/*
 * Robolectric tests of how an interaction card's holder picks its state from the item type, the
 * purchase record, the download queue and the files on disk. A second test builds its own adapter
 * from the card list and wires it up through setters before a tap and a scroll.
 */
package Brand.ListAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import Brand.Fragment.BrandFragment;
import Brand.Fragment.InteractionFragment;
import Brand.Manager.BrandDataManger;

import Utill.Tools.BrandPreferences;
import Utill.Tools.FileManager;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import fg.com.como.activityeng.MainActivity;
import fg.com.como.activityeng.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
public class CardStatesTest {

    /**
     * Recomputes the state with HolderUpdate first, so holder_state reflects the current data
     * rather than the last bind.
     */
    private static InteracRecyclerAdapter.HOLDER_STATE state(InteracRecyclerAdapter.ViewHolder card) {
        card.HolderUpdate();
        return card.holder_state;
    }

    @Test
    public void stateFollowsTypePurchaseFilesAndQueue() throws Exception {
        MainActivity activity = AppHost.launch();
        ((MainRecyclerAdapter.ViewHolder) AppHost.holder(activity, R.id.main_recycle_view, 0)).getIcon().performClick();
        AppHost.pass(300);
        InteracRecyclerAdapter.ViewHolder free = (InteracRecyclerAdapter.ViewHolder) AppHost.holder(activity, R.id.interaction_recycle_view, 0);
        InteracRecyclerAdapter.ViewHolder paid = (InteracRecyclerAdapter.ViewHolder) AppHost.holder(activity, R.id.interaction_recycle_view, 1);
        // Positions 0 to 3 are, in order, a free card, a paid card, a movie card and a card of the
        // NONE state.
        InteracRecyclerAdapter.ViewHolder movies = (InteracRecyclerAdapter.ViewHolder) AppHost.holder(activity, R.id.interaction_recycle_view, 2);
        InteracRecyclerAdapter.ViewHolder none = (InteracRecyclerAdapter.ViewHolder) AppHost.holder(activity, R.id.interaction_recycle_view, 3);

        // Without any purchase or files: NONE, START_CONTENS for movies, STATE_NONECONTENTS for
        // the free card and STATE_LOCK for the paid one.
        assertEquals(InteracRecyclerAdapter.HOLDER_STATE.NONE, state(none));
        assertEquals(InteracRecyclerAdapter.HOLDER_STATE.START_CONTENS, state(movies));
        assertEquals(InteracRecyclerAdapter.HOLDER_STATE.STATE_NONECONTENTS, state(free));
        assertEquals(InteracRecyclerAdapter.HOLDER_STATE.STATE_LOCK, state(paid));

        // Recording full_package as bought unlocks the paid card, which becomes downloadable.
        BrandPreferences.setDataInt("full_package", BrandDataManger.PURRCHASE_COMPLTE, activity);
        assertEquals(InteracRecyclerAdapter.HOLDER_STATE.STATE_NONECONTENTS, state(paid));

        BrandFragment cards = (BrandFragment) activity.getSupportFragmentManager().findFragmentById(R.id.list_container);
        // Once the item sits in the download queue, the holder keeps the item's own paused state
        // instead of recomputing it from the purchase record.
        paid.getDownloadItem().setSTATE(InteracRecyclerAdapter.HOLDER_STATE.STATE_DOWNPAUSE);
        cards.getBrandManager().getContentDownloadManager().addDownload(paid.getDownloadItem());
        assertEquals(InteracRecyclerAdapter.HOLDER_STATE.STATE_DOWNPAUSE, state(paid));

        free.IconUpdate(InteracRecyclerAdapter.HOLDER_STATE.STATE_DOWNLOAD);
        // Creating index.html in the card's folder is enough for it to count as ready: the state
        // moves from STATE_DOWNLOAD to START_CONTENS.
        File page = new File(FileManager.getInteractionDir("activity1"), "index.html");
        page.getParentFile().mkdirs();
        page.createNewFile();
        assertEquals(InteracRecyclerAdapter.HOLDER_STATE.START_CONTENS, state(free));
        assertEquals("the progress ring goes", View.GONE, free.itemView.findViewById(R.id.id_load_frame).getVisibility());
    }

    @Test
    public void anAdapterBuiltWithoutItsListTakesTapsAndScrolls() throws Exception {
        MainActivity activity = AppHost.launch();
        ((MainRecyclerAdapter.ViewHolder) AppHost.holder(activity, R.id.main_recycle_view, 0)).getIcon().performClick();
        AppHost.pass(300);
        InteractionFragment cards = (InteractionFragment) activity.getSupportFragmentManager().findFragmentById(R.id.list_container);
        RecyclerView list = activity.findViewById(R.id.interaction_recycle_view);
        InteracRecyclerAdapter adapter = new InteracRecyclerAdapter(activity, cards.getBrandManager().getBrandDataManger().getContentsInfoJson().getSubres());
        adapter.setContentDownloadManager(cards.getBrandManager().getContentDownloadManager());
        adapter.setBrandDataManger(cards.getBrandManager().getBrandDataManger());
        adapter.setAdapterListner(cards);
        list.setAdapter(adapter);

        ((InteracRecyclerAdapter.ViewHolder) AppHost.holder(list, 1)).geticonStateFrame().performClick();
        assertNotNull("the locked card asks to buy", AppHost.alert());
        adapter.setScrollhideAction();
        // The scroll runs after setScrollhideAction, and the test only requires it to complete
        // without an exception.
        list.scrollBy(100, 0);
    }
}
