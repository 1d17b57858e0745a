/*
 * Drives the movie player inside a launched app. The package is opened from the menu, movies are
 * downloaded and played in list order, unbought ones are refused, the purchase view opens and
 * closes, a copy is deleted and the user goes back to the card list. It also checks that a
 * corrupted copy fails to prepare only once and that Next and Previous on ExoPlayerControlView
 * stop at the list ends and keep the index when a play is refused. A final test checks that the
 * encrypted data source decrypts correctly from any start position. The helpers find the custom
 * controls inside a PlayerView and wait until a named movie is loaded and ready, using
 * MoviePlayer.staticURL as the current movie.
 */
package Brand.Player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static testing.AppHost.alert;
import static testing.AppHost.holder;
import static testing.AppHost.launch;
import static testing.AppHost.pass;
import static testing.AppHost.press;
import static testing.AppHost.until;

import Brand.Fragment.InteractionFragment;
import Brand.ListAdapter.AdapterListner;
import Brand.ListAdapter.MainRecyclerAdapter;
import Brand.ListAdapter.MovieRecyclerAdapter;
import Brand.Manager.BrandDataManger;
import Brand.View.PurchaseView;

import Utill.Screen.UiTool;
import Utill.Tools.BrandPreferences;
import Utill.Tools.FileManager;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import fg.com.como.activityeng.MainActivity;
import fg.com.como.activityeng.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
public class MovieTest {
    /**
     * Base of every movie URL. The waits compare staticURL with this prefix plus a file name.
     */
    private static final String MOVIES = "https://cdn.appvendor.example/movies/";

    /**
     * Looks only at direct children of the PlayerView and fails the test when none is an
     * ExoCustomControl.
     */
    private static ExoCustomControl controls(PlayerView view) {
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof ExoCustomControl) return (ExoCustomControl) view.getChildAt(i);
        }
        throw new AssertionError("no movie controls");
    }

    /**
     * Both conditions must hold, so a URL that is already set while the player is not yet in
     * STATE_READY does not end the wait.
     */
    private static void playing(PlayerView view, String movie) throws InterruptedException {
        until(() -> MoviePlayer.staticURL.equals(MOVIES + movie) && view.getPlayer() != null
                && view.getPlayer().getPlaybackState() == Player.STATE_READY);
    }

    /** Opens the movie package from the menu: its first movie plays. */
    private static PlayerView openMovies(MainActivity activity) throws InterruptedException {
        ((MainRecyclerAdapter.ViewHolder) holder(activity, R.id.main_recycle_view, 1)).getIcon().performClick();
        // Gives the menu click time to show the player before exo_player is looked up.
        pass(300);
        PlayerView view = activity.findViewById(R.id.exo_player);
        playing(view, "movie1.mp4");
        return view;
    }

    @Test
    public void movieListDownloadsAndPlaysNextOnEndTapOrButtonsLockOpensPurchaseBackReturns() throws Exception {
        MainActivity activity = launch();
        PlayerView view = openMovies(activity);
        File first = new File(FileManager.getMovieDir("movie1.mp4"));
        // The downloaded copy must have the same length as the host's file for that movie.
        assertEquals(new File(System.getProperty("vendor.root"), "files/movies/movie1.mp4").length(), first.length());

        RecyclerView list = controls(view).findViewById(R.id.play_List);
        MovieRecyclerAdapter.ViewHolder colours = (MovieRecyclerAdapter.ViewHolder) holder(list, 0);
        assertEquals("Colours", ((android.widget.TextView) colours.itemView.findViewById(R.id.content_title)).getText().toString());
        // Row 0 carries the selection mark for the playing movie, and row 2 is the locked,
        // unbought one.
        assertEquals(View.VISIBLE, colours.selectIcon.getVisibility());
        MovieRecyclerAdapter.ViewHolder animals = (MovieRecyclerAdapter.ViewHolder) holder(list, 2);
        assertEquals(View.VISIBLE, animals.geticonStateFrame().findViewById(R.id.lock_img).getVisibility());

        // No tap happens here: the first movie ends on its own and the second starts, moving the
        // adapter's play index to 1.
        playing(view, "movie2.mp4");
        assertEquals("the end of a movie plays the next", 1, ((MovieRecyclerAdapter) list.getAdapter()).getPlayIndex());

        controls(view).findViewById(R.id.exo_prev).performClick();
        playing(view, "movie1.mp4");
        ((MovieRecyclerAdapter.ViewHolder) holder(list, 1)).getIcon().performClick();
        playing(view, "movie2.mp4");
        // From the second movie, Next would reach the locked third. It is refused, so the URL
        // stays on movie2 and a toast is shown.
        controls(view).findViewById(R.id.exo_next).performClick();
        pass(100);
        assertEquals("the paid movie is refused", MOVIES + "movie2.mp4", MoviePlayer.staticURL);
        assertNotNull(ShadowToast.getLatestToast());

        ((MovieRecyclerAdapter.ViewHolder) holder(list, 2)).geticonStateFrame().performClick();
        ViewGroup main = (ViewGroup) view.getParent();
        assertTrue(main.getChildAt(main.getChildCount() - 1) instanceof PurchaseView);
        assertFalse(view.getPlayer().getPlayWhenReady());
        activity.onBackPressed();
        assertFalse(main.getChildAt(main.getChildCount() - 1) instanceof PurchaseView);

        ((MovieRecyclerAdapter.ViewHolder) holder(list, 0)).getIcon().performLongClick();
        press(alert(), AppHost.YES);
        assertFalse(first.exists());

        // The controls' back button leaves the player for the InteractionFragment, whose list
        // holds 4 items.
        controls(view).findViewById(R.id.exo_back_button).performClick();
        pass(300);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.list_container) instanceof InteractionFragment);
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.interaction_recycle_view)).getAdapter().getItemCount());
    }

    @Test
    public void aBrokenCopyIsNotPreparedAgainAndPlayersWithoutAFragmentWork() throws Exception {
        MainActivity activity = launch();
        PlayerView view = openMovies(activity);
        File first = new File(FileManager.getMovieDir("movie1.mp4"));
        // Waits for the whole download before zeroing it, so the file keeps its full length but no
        // longer holds the real bytes.
        until(() -> first.length() == new File(System.getProperty("vendor.root"), "files/movies/movie1.mp4").length());
        Files.write(first.toPath(), new byte[(int) first.length()]);
        ((MovieRecyclerAdapter.ViewHolder) holder(controls(view).findViewById(R.id.play_List), 0)).getIcon().performClick();
        // A one-element array lets the anonymous listener count STATE_IDLE transitions.
        int[] idle = {0};
        view.getPlayer().addListener(new Player.EventListener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_IDLE) idle[0]++;
            }
        });
        until(() -> idle[0] > 0);
        // Two more seconds give any retry time to happen. Exactly one idle transition means the
        // broken copy is not prepared again.
        pass(2000);
        assertEquals("the broken copy fails once", 1, idle[0]);

        // Builds players on a plain inflated frame with no fragment. Releasing them and pressing
        // the back button must run without failing.
        View frame = View.inflate(activity, R.layout.mframe_list_layout, null);
        new MoviePlayer(frame, activity).releasePlayer();
        MoviePlayer player = new MoviePlayer(View.inflate(activity, R.layout.mframe_list_layout, null), activity, MOVIES + "movie3.mp4");
        player.getExoPlayerControlView().getPlayerControlView().findViewById(R.id.exo_back_button).performClick();
        player.releasePlayer();
    }

    @Test
    public void nextAndPreviousStopAtTheListEndsAndRefuseUnboughtMovies() throws Exception {
        // Sets up the controls outside the app flow with three movies. Only the third has buy type
        // "1", and all share the "pack_activity" and "full_package" purchase keys.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        UiTool.instance().init(activity);
        JSONArray movies = new JSONArray();
        for (int i = 1; i <= 3; i++) {
            movies.put(new JSONObject().put("title", "m" + i).put("buy_type", i == 3 ? "1" : "0").put("buy_name", "pack_activity")
                    .put("buy_pack_name", "full_package").put("group_name", "g").put("group_uuid", "g").put("contents_type", "media")
                    .put("idx", "" + i).put("resource_type", "mp4").put("resource_url", MOVIES + "movie" + i + ".mp4").put("thumbnail_url", "t" + i + ".png"));
        }
        PlayerView view = new PlayerView(activity);
        activity.setContentView(view);
        ExoPlayerControlView control = new ExoPlayerControlView(activity, view);
        control.setMovieList(movies, new BrandDataManger(activity), new AdapterListner() {
            @Override
            public void OnEventBuy(RecyclerView.ViewHolder holder) {
            }

            @Override
            public void OnClick(RecyclerView.ViewHolder holder) {
            }
        });
        // asked collects the file name of every URL the listener is asked to play, and refuse
        // switches its answer.
        List<String> asked = new ArrayList<>();
        boolean[] refuse = {false};
        control.setExoClickEventlistner(new ExoPlayerControlView.ExoClickEventlistner() {
            @Override
            public void onClickEvent(View view) {
            }

            @Override
            public boolean onPlayVideo(String url) {
                asked.add(url.substring(url.lastIndexOf('/') + 1));
                return !refuse[0];
            }
        });

        // Seven calls follow but only five requests are recorded. Previous at index 0 asks
        // nothing, and the refused first Next asks for movie2 just as the accepted one after it
        // does.
        control.Previous();
        assertEquals(0, control.getPlayIndex());
        refuse[0] = true;
        control.Next();
        assertEquals("a refused play keeps the index", 0, control.getPlayIndex());
        refuse[0] = false;
        control.Next();
        control.Next();
        assertEquals("the unbought third is refused", 1, control.getPlayIndex());
        // The pack flag at PURRCHASE_COMPLTE makes the third movie count as bought, so Next can
        // reach index 2. At the last entry isNext is false.
        BrandPreferences.setDataInt("full_package", BrandDataManger.PURRCHASE_COMPLTE, activity);
        control.Next();
        control.Next();
        assertEquals(2, control.getPlayIndex());
        assertFalse(control.isNext());
        control.Previous();
        assertEquals(List.of("movie2.mp4", "movie2.mp4", "movie3.mp4", "movie3.mp4", "movie2.mp4"), asked);

        // The pack flag is reset and the first movie is marked paid. Previous from index 1 is then
        // refused and the index stays at 1.
        BrandPreferences.setDataInt("full_package", 8, activity);
        movies.getJSONObject(0).put("buy_type", "1");
        control.Previous();
        assertEquals("an unbought previous movie keeps the index", 1, control.getPlayIndex());
    }

    @Test
    public void encryptedMovieReadsFromAnyPosition() throws Exception {
        // Reads the same movie twice: the stored encrypted copy and the plain source kept beside
        // the content folder.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        Path movie = Path.of(System.getProperty("vendor.root"), "files/movies/movie1.mp4");
        byte[] plain = Files.readAllBytes(Path.of(System.getProperty("vendor.root"), "../content/media/movie1.mp4"));
        DataSource.Factory factory = new EncryptedFileDataSourceFactory(null);
        // A file cut off in the middle of a block, as while it downloads, is read to its end first.
        File part = Files.createTempFile("part", ".mp4").toFile();
        // Keeps the first 1005 bytes of the encrypted copy, so reading through to the end fails
        // with IOException instead of returning -1.
        Files.write(part.toPath(), Arrays.copyOf(Files.readAllBytes(movie), 1000 + 5));
        DataSource cut = factory.createDataSource();
        cut.open(new DataSpec(Uri.fromFile(part)));
        assertThrows(IOException.class, () -> {
            while (cut.read(new byte[4096], 0, 4096) != -1) ;
        });
        cut.close();
        // Each position gets a fresh source. Opening returns the bytes left, which here must equal
        // the encrypted file's size minus the position, and the first 64 bytes read must equal the
        // plain file's bytes at that offset. Ending with 0 again checks that a new source reads
        // the start correctly after the earlier positions.
        for (int position : new int[]{0, 100, 1000, 0}) {
            DataSource source = factory.createDataSource();
            assertEquals("bytes left from " + position, Files.size(movie) - position, source.open(new DataSpec(Uri.fromFile(movie.toFile()), position, C.LENGTH_UNSET)));
            byte[] read = new byte[64];
            int length = 0;
            // read may return fewer bytes than asked, so the loop keeps filling until 64 bytes are
            // in or the source returns -1.
            for (int n; length < read.length && (n = source.read(read, length, read.length - length)) != -1; ) length += n;
            source.close();
            assertArrayEquals("from " + position, Arrays.copyOfRange(plain, position, position + 64), read);
        }
        // A file that does not exist fails already when it is opened.
        assertThrows(IOException.class, () -> factory.createDataSource().open(new DataSpec(Uri.fromFile(new File(part + ".missing")))));
    }
}
