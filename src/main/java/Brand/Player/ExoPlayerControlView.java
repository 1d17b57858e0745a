/*
 * Attaches a custom control overlay (ExoCustomControl) to a PlayerView and drives a horizontal
 * playlist RecyclerView with next and previous navigation over a JSON playlist. Touches on the
 * player toggle the overlay, and clicks on its buttons go to a registered ExoClickEventlistner.
 * Navigation moves playIndex within 0..lastPlayIndex and resolves the target item's URL. It checks
 * the purchase through BrandDataManger and keeps the new index and adapter highlight only when
 * onPlayVideo accepts the URL. setMovieList must run before navigation or any adapter access,
 * because it creates the list, adapter and data manager reference; Clear drops the list again.
 */
package Brand.Player;

import Brand.Alert.BrandAlert;
import Brand.ListAdapter.AdapterListner;
import Brand.ListAdapter.MovieRecyclerAdapter;
import Brand.Manager.BrandDataManger;

import Utill.Network.NetworkTool;
import Utill.Screen.UiTool;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.TimeBar;

import fg.com.como.activityeng.R;

import org.json.JSONArray;

/**
 * Serves as click listener for the back and fullscreen views, scrub listener for the time bar, and
 * the ExoVideControl that the overlay calls for next and previous in the two-argument constructor.
 */
public class ExoPlayerControlView implements View.OnClickListener, TimeBar.OnScrubListener, ExoVideControl {

    private PlayerView playerView;
    private Context context;
    public ExoCustomControl playerControlView;
    private DefaultTimeBar timeBar;
    private ImageView mBackbutton;
    private ImageView mFullScreenIcon;
    private FrameLayout mFullScreenButton;
    private RecyclerView mlistView;
    private ExoClickEventlistner exoClickEventlistner = null;
    MovieRecyclerAdapter movieRecyclerAdapter;
    private boolean isFullSreen = false;
    private JSONArray playlist;
    /**
     * Index of the current item in the playlist; Next and Previous restore it to its old value
     * whenever a move is rejected.
     */
    private int playIndex;
    private BrandDataManger brandDataManger = null;
    /**
     * Highest valid playlist index, set by setMovieList; stays 0 until then and is -1 for an empty
     * playlist.
     */
    private int lastPlayIndex;

    /**
     * Unlike the two-argument constructor, this one does not register itself with
     * setExoVideControl, does not set up the back button and keeps the time bar's default colours,
     * so Next and Previous are not wired from the overlay here.
     */
    public ExoPlayerControlView(Context context, PlayerView playerView,  JSONArray playlist) {
        this.context = context;
        this.playerView = playerView;
        this.playlist = playlist;
        playerControlView = new ExoCustomControl(context);
        playerView.addView(playerControlView);


        // Each touch flips the overlay between shown and hidden; returning false leaves the event
        // unconsumed so the PlayerView still handles it.
        playerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (playerControlView.isVisible()) {

                    PlayerControlViewShow(false);

                } else {

                    PlayerControlViewShow(true);

                }
                return false;
            }
        });


        // The fullscreen icon and button start hidden (GONE), but the button still gets this class
        // as click listener.
        mFullScreenIcon = playerControlView.findViewById(R.id.exo_fullscreen_icon);
        mFullScreenIcon.setVisibility(View.GONE);
        mFullScreenButton = playerControlView.findViewById(R.id.exo_fullscreen_button);
        mFullScreenButton.setVisibility(View.GONE);
        mFullScreenButton.setOnClickListener(this);
        timeBar = playerControlView.findViewById(R.id.exo_progress);
        timeBar.addListener(this);

    }




    public ExoPlayerControlView(Context context, PlayerView playerView) {
        this.context = context;
        this.playerView = playerView;
        playIndex = 0;
        lastPlayIndex = 0;

        playerControlView = new ExoCustomControl(context);
        // Lets the overlay route its next and previous actions back into Next and Previous of this
        // object.
        playerControlView.setExoVideControl(this);
        playerView.addView(playerControlView);


        playerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (playerControlView.isVisible()) {

                    playerControlView.hide();

                } else {

                    playerControlView.show();

                }
                return false;
            }
        });



        // The back icon is loaded at a 125x125 size scaled by UiTool, with disk caching turned
        // off.
        int width = UiTool.instance().getResize(125);
        int height = UiTool.instance().getResize(125);
        mBackbutton = playerControlView.findViewById(R.id.exo_back_button);
        Glide.with(context)
                .load(R.drawable.btn_back)
                .override(width, height)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(mBackbutton);
        mBackbutton.setOnClickListener(this);

        mFullScreenIcon = playerControlView.findViewById(R.id.exo_fullscreen_icon);
        mFullScreenIcon.setVisibility(View.GONE);

        mFullScreenButton = playerControlView.findViewById(R.id.exo_fullscreen_button);
        mFullScreenButton.setVisibility(View.GONE);


        mFullScreenButton.setOnClickListener(this);
        timeBar = playerControlView.findViewById(R.id.exo_progress);
        timeBar.addListener(this);
        timeBar.setScrubberColor(Color.RED);
        timeBar.setPlayedColor(Color.RED);
    }

    public void setVisibility(int visibility) {
        playerControlView.setVisibility(visibility);
    }

    /**
     * Replaces the playlist and builds a new adapter on every call. lastPlayIndex holds the last
     * valid index: 5 items give 4, and an empty array gives -1.
     */
    public void setMovieList(JSONArray playlist, BrandDataManger brandDataManger, AdapterListner event) {
        this.playlist = playlist;
        lastPlayIndex = playlist.length() - 1;
        this.brandDataManger = brandDataManger;
        if(mlistView != null){
            mlistView.scrollToPosition(0);
        }
        if (movieRecyclerAdapter != null) {
            movieRecyclerAdapter = null;
        }

        // The list view is looked up again on every call, which also restores it after Clear set
        // it to null.
        mlistView = playerControlView.findViewById(R.id.play_List);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        movieRecyclerAdapter = new MovieRecyclerAdapter(context, playlist);
        movieRecyclerAdapter.setBrandDataManger(this.brandDataManger);
        movieRecyclerAdapter.setAdapterListner(event);
        mlistView.setLayoutManager(layoutManager);
        mlistView.setPadding(UiTool.instance().getResize(20), 0, UiTool.instance().getResize(20), UiTool.instance().getResize(7));
        mlistView.setAdapter(movieRecyclerAdapter);
        // Dragging the playlist shows the overlay so it stays visible while the user scrolls;
        // false keeps the RecyclerView's own scrolling working.
        mlistView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        PlayerControlViewShow(true);
                    }

                return false;
            }
        });
    }
    public void PlayerControlViewShow(boolean isShow){
        if(isShow){
            playerControlView.show();
        }else {
            playerControlView.hide();
        }
    }
    public int getPlayIndex() {
        return this.playIndex;
    }

    /**
     * The adapter is only updated while the list exists, between setMovieList and Clear; otherwise
     * only the stored index changes.
     */
    public void setPlayIndex(int index) {
        this.playIndex = index;
        if(mlistView != null) {
            getMovieRecyclerAdapter().setPlayIndex(this.playIndex);
        }
    }

    /**
     * Needs setMovieList to have run, since it reads the adapter through mlistView.
     */
    public MovieRecyclerAdapter getMovieRecyclerAdapter() {

        return (MovieRecyclerAdapter) mlistView.getAdapter();

    }

    public void setPlayer(Player player) {
        playerControlView.setPlayer(player);
    }

    public ImageButton NextBtn() {
        return playerControlView.findViewById(R.id.exo_next);
    }

    public ImageButton PrevBtn() {
        return playerControlView.findViewById(R.id.exo_prev);
    }

    /**
     * The same buffered position feeds both the time bar and the overlay's own buffer state.
     */
    public void setBufferedPosition(long buffersize) {
        timeBar.setBufferedPosition(buffersize);
        playerControlView.setPlayingbufferSize(buffersize);
    }

    @Override
    public void onScrubStart(TimeBar timeBar, long position) {

    }


    @Override
    public void onScrubMove(TimeBar timeBar, long position) {

    }

    @Override
    public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {

    }

    public void setExoClickEventlistner(ExoClickEventlistner event) {
        exoClickEventlistner = event;
    }


    /**
     * Every view registered with this listener, such as the back and fullscreen buttons, is
     * forwarded unchanged; the listener tells them apart by the view.
     */
    @Override
    public void onClick(View view) {
        if(exoClickEventlistner != null){
            exoClickEventlistner.onClickEvent(view);
        }
    }


    /**
     * Only the flag and the icon change here; resizing the player is left to the caller.
     */
    public void openFullScreen() {
        isFullSreen = true;
        mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.exo_controls_fullscreen_exit));
    }

    public void closeFullScreen(){
        isFullSreen = false;
        mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.exo_controls_fullscreen_enter));
    }

    public boolean isFullSreen() {
        return isFullSreen;
    }


    public void Show() {
        playerControlView.show();
    }

    public void Hide() {
        playerControlView.hide();
    }

    @Override
    public boolean isStart() {
        return false;
    }

    @Override
    public void Next() {
        // Example: with lastPlayIndex 4 and playIndex 4 the increment gives 5, which is clamped
        // back to 4, so Next re-requests the last item.
        String url = null;
        int prevIndex = playIndex;
        playIndex++;
        if(lastPlayIndex <playIndex){
            playIndex = lastPlayIndex;
        }

        MovieRecyclerAdapter adapter = (MovieRecyclerAdapter)mlistView.getAdapter();
        // A visible row's holder supplies the URL directly; rows scrolled out of view have no
        // holder, so the URL comes from the adapter's data instead.
        MovieRecyclerAdapter.ViewHolder holder = (MovieRecyclerAdapter.ViewHolder)mlistView.findViewHolderForAdapterPosition(playIndex);
        if(holder == null){
            url = adapter.getMovieContents(playIndex).getResource_url();
        }else {
            url = holder.getContants().getResource_url();
        }

        // The index and the highlighted row only follow the new item when it is purchased and the
        // listener accepts the URL; otherwise the index goes back to the previous item.
        if(brandDataManger.isPurchase(adapter.getMovieContents(playIndex))) {
            if (exoClickEventlistner != null){
                if(exoClickEventlistner.onPlayVideo(url)) {
                    scrollToPosition(playIndex);
                    adapter.setPlayIndex(playIndex);
                    mlistView.getAdapter().notifyDataSetChanged();
                }else{
                    playIndex = prevIndex;
                    // A rejected URL triggers an alert only when the network is down; other
                    // rejections just keep the previous item.
                    if(!NetworkTool.isConnected(context)){
                        BrandAlert.SimpleAlert(R.string.network_connectError_message, R.string.btn_confirm, new BrandAlert.AlertEventListener() {
                            @Override
                            public void PositiveClick() {

                            }

                            @Override
                            public void NegativeClick() {

                            }
                        });
                    }
                }
            }else{
                playIndex = prevIndex;
            }
        }else{
            // not purchased: stay on the previous item
            playIndex = prevIndex;
            // Shows a short toast telling the user the item is not available without purchase.
            Toast.makeText(context,"구매가 필요합니다."  , Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public boolean isNext() {

        // Example: with 5 items lastPlayIndex is 4, so this is false only at index 4; an empty
        // playlist gives -1, so it stays true.
        return playIndex != lastPlayIndex;
    }

    @Override
    public void Previous() {
        // At the first item nothing happens, so Previous never moves below 0.
        if(playIndex == 0) return;
        String url = null;
        int prevIndex = playIndex;
        playIndex--;

        // Only an empty or unset playlist (lastPlayIndex -1) resets the index to 0 here.
        if(lastPlayIndex < 0 ){
            playIndex = 0;
        }
        // The list scrolls to the target before the purchase and listener checks, so it may
        // already have moved even when the index is reverted below.
        scrollToPosition(playIndex);
        MovieRecyclerAdapter adapter = (MovieRecyclerAdapter)mlistView.getAdapter();
        MovieRecyclerAdapter.ViewHolder holder = (MovieRecyclerAdapter.ViewHolder)mlistView.findViewHolderForAdapterPosition(playIndex);
        if(holder == null){
            url = adapter.getMovieContents(playIndex).getResource_url();
        }else {
            url = holder.getContants().getResource_url();
        }

        if(brandDataManger.isPurchase(adapter.getMovieContents(playIndex))) {
            if (exoClickEventlistner != null){
                if(exoClickEventlistner.onPlayVideo(url)) {
                    scrollToPosition(playIndex);

                    adapter.setPlayIndex(playIndex);
                    mlistView.getAdapter().notifyDataSetChanged();
                }else{
                    playIndex = prevIndex;
                    if(!NetworkTool.isConnected(context)){
                        BrandAlert.SimpleAlert(R.string.network_connectError_message, R.string.btn_confirm, new BrandAlert.AlertEventListener() {
                            @Override
                            public void PositiveClick() {

                            }

                            @Override
                            public void NegativeClick() {

                            }
                        });
                    }
                }
            }else{
                playIndex = prevIndex;
            }
        }else{
            playIndex = prevIndex;
            Toast.makeText(context,"구매가 필요합니다."  , Toast.LENGTH_SHORT).show();
        }
    }

    public void UpdataView() {

        mlistView.getAdapter().notifyDataSetChanged();
    }

    /**
     * After this, setPlayIndex skips the adapter, while Next, Previous, UpdataView and
     * scrollToPosition need setMovieList to be called again first.
     */
    public  void Clear(){
        mlistView.scrollToPosition(0);
        mlistView = null;
        if(movieRecyclerAdapter != null) {
            movieRecyclerAdapter = null;
        }
    }
    /**
     * Uses the adapter field rather than mlistView.getAdapter(); setMovieList sets both to the
     * same adapter.
     */
    public void scrollToPosition(int position){
        mlistView.scrollToPosition(position);
        movieRecyclerAdapter.notifyDataSetChanged();
    }
    public ExoCustomControl getPlayerControlView() {
        return playerControlView;
    }

    /**
     * onPlayVideo returns whether playback of the URL was accepted; a false result makes Next and
     * Previous restore the previous index.
     */
    public interface ExoClickEventlistner {
        void onClickEvent(View view);
        boolean onPlayVideo(String url);
    }


}
