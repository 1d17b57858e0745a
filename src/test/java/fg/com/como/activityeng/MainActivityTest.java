/*
 * Robolectric tests that drive MainActivity from the intro movie to the menu built from the
 * encrypted list, then to the card and movie screens and the back-to-exit alert. Every test first
 * starts the vendor server through AppHost, either directly or through launch, which also passes
 * 1200 ms so the menu is up. Time moves only when a test runs main-looper tasks or calls pass, so
 * each check follows a pass long enough for the fragment to change. Screens are told apart by the
 * class of the fragment in R.id.list_container.
 */
package fg.com.como.activityeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testing.AppHost.alert;
import static testing.AppHost.holder;
import static testing.AppHost.launch;
import static testing.AppHost.pass;
import static testing.AppHost.press;

import Brand.Fragment.BrandFragment;
import Brand.Fragment.InteractionFragment;
import Brand.Fragment.MainFragment;
import Brand.Fragment.MovieFragment;
import Brand.ListAdapter.MainRecyclerAdapter;
import Brand.Manager.BrandManager;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The fragment now in the list container, or null if none was added. Its class is how each
     * test tells which screen is up.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.list_container);
    }

    @Test
    public void startPlaysIntroThenShowsMenuOfEncryptedList() throws Exception {
        AppHost.startVendor();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Task by task until the intro player is set: the touch comes while it plays.
        for (int task = 0; task < 1000 && (activity.findViewById(R.id.splashMovie) == null
                || ((PlayerView) activity.findViewById(R.id.splashMovie)).getPlayer() == null); task++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        View intro = activity.findViewById(R.id.splashMovie);
        assertEquals(View.VISIBLE, intro.getVisibility());

        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent: the check just below shows that the down alone hides the
        // intro.
        intro.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.GONE, intro.getVisibility());

        // 300 ms of looper time lets the menu fragment take the intro's place.
        pass(300);
        assertTrue(shown(activity) instanceof MainFragment);
        RecyclerView menu = activity.findViewById(R.id.main_recycle_view);
        assertEquals(2, menu.getAdapter().getItemCount());
        // holder measures and lays out the list at 1280x752 first; without that layout,
        // findViewHolderForAdapterPosition finds no holder.
        MainRecyclerAdapter.ViewHolder first = (MainRecyclerAdapter.ViewHolder) holder(activity, R.id.main_recycle_view, 0);
        assertEquals("media_interaction", first.getContentsType());
    }

    @Test
    public void backBeforeTheStartIsIgnoredAndDestroyReleasesTheIntro() throws Exception {
        AppHost.startVendor();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().onBackPressed();
        // splayer is private, so AppHost.field reads it by reflection. Tasks run one at a time, at
        // most 1000, until it is set.
        for (int task = 0; task < 1000 && AppHost.field(controller.get(), "splayer") == null; task++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertNotNull("the intro plays", AppHost.field(controller.get(), "splayer"));
        // The controller goes through pause and stop before destroy, as Android does, and after
        // that splayer must be null.
        controller.pause().stop().destroy();
        assertNull(AppHost.field(controller.get(), "splayer"));
    }

    @Test
    public void anEmptyCardListPausesResumesAndGoesBack() throws Exception {
        AppHost.startVendor();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // 1200 ms, the same time launch passes, brings up a BrandFragment. Its BrandManager is
        // then handed an empty JSONArray for FM_LOADINTERACITON, the case of a card list with no
        // cards.
        pass(1200);
        ((BrandFragment) shown(controller.get())).getBrandManager().handlerFragment(BrandManager.FM_LOADINTERACITON, new JSONArray());
        pass(300);
        assertTrue(shown(controller.get()) instanceof InteractionFragment);
        // Pausing and resuming with the empty list on screen must not throw.
        controller.pause().resume();
        controller.get().onBackPressed();
        assertNotNull("back asks to exit", alert());
    }

    @Test
    public void introEndRemovesIt() throws Exception {
        MainActivity activity = launch();
        // Another 3000 ms after launch's 1200 gives the intro time to end without any touch.
        pass(3000);
        assertEquals(View.GONE, activity.findViewById(R.id.splashMovie).getVisibility());
    }

    @Test
    public void menuOpensCardsForInteractionPackageAndMoviesForTheOther() throws Exception {
        MainActivity activity = launch();
        ((MainRecyclerAdapter.ViewHolder) holder(activity, R.id.main_recycle_view, 0)).getIcon().performClick();
        // Position 0, the media_interaction entry seen in the first test, opens the card list with
        // four cards.
        pass(300);
        assertTrue(shown(activity) instanceof InteractionFragment);
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.interaction_recycle_view)).getAdapter().getItemCount());

        activity.onBackPressed();
        pass(300);
        // The card list has no way back to the menu: back there asks to exit.
        assertNotNull(alert());
        // NO dismisses the alert and leaves the activity on the card list.
        press(alert(), AppHost.NO);

        // A fresh activity is needed because back from the cards cannot reach the menu; its
        // position 1 then opens movies.
        MainActivity second = launch();
        ((MainRecyclerAdapter.ViewHolder) holder(second, R.id.main_recycle_view, 1)).getIcon().performClick();
        pass(300);
        assertTrue(shown(second) instanceof MovieFragment);
    }

    @Test
    public void backOnMenuAsksToExitNoStaysYesCloses() throws Exception {
        MainActivity activity = launch();
        // Each back press opens a new alert. press clicks the chosen button and then passes 100 ms
        // so the dialog's handling runs.
        activity.onBackPressed();
        press(alert(), AppHost.NO);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        press(alert(), AppHost.YES);
        assertTrue(activity.isFinishing());
    }
}
