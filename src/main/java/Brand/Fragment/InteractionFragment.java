/*
 * Shows a horizontal list of interaction items over themed art loaded from an asset folder. A
 * "media" item opens the part list screen through the brand manager, and any other item opens in a
 * page view. onCreateView reads the folder name from the first JSON entry, builds the list and
 * loads the art, and the list's scroll deltas move a background landscape strip. From the page,
 * setPlayer can switch to full-screen local video. The visibility of exoPlayerView and
 * interactionView decides which layer onResume, onPause and onBackPressed act on, and back presses
 * close one layer at a time.
 */
package Brand.Fragment;

import Brand.Alert.BrandAlert;
import Brand.ListAdapter.AdapterListner;
import Brand.ListAdapter.HolderUpdata;
import Brand.ListAdapter.InteracRecyclerAdapter;
import Brand.Manager.BrandManager;
import Brand.Player.ExoPlayerControlView;
import Brand.View.InteractionView;

import Utill.Network.BrandDownlaodManager;
import Utill.Network.NetworkTool;
import Utill.Screen.UiTool;
import Utill.Tools.FileManager;
import Utill.Tools.ImageTool;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.EventLogger;

import fg.com.como.activityeng.R;

import java.io.File;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the adapter's click and buy listener, its row refresh callback and the player's event
 * listener, so item and playback events all come back to this fragment.
 */
public class InteractionFragment extends BrandFragment implements AdapterListner, Player.EventListener, HolderUpdata {

    private InteractionView interactionView = null;
    private ExoPlayerControlView exoPlayerControlView = null;

    private PlayerView exoPlayerView;
    private SimpleExoPlayer player;
    /**
     * Play-on-ready choice kept across player rebuilds: releasePlayer saves the current player's
     * value here, and setPlayer applies it to the next player.
     */
    private Boolean playWhenReady = true;

    /**
     * Directory of the open page with its trailing slash; setPlayer resolves local video file
     * names against it.
     */
    private String currentInDir = null;

    LottieAnimationView lottieAnimationView;
    LottieAnimationView bottomAnimationView;
    /**
     * Asset folder name taken from the first entry's "sub" value; it stays empty until
     * onCreateView reads it.
     */
    private String subName = "";

    public InteractionFragment() {
        super();
    }

    public InteractionFragment(int category) {
        super(category);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every step below works on mainView and jsonArray, which this fragment never assigns
        // itself, so the base call must run first.
        super.onCreateView(inflater, container, savedInstanceState);
        try {

            // The first entry's "sub" value names the asset folder for this screen's images. If
            // the array is empty or has no "sub", the exception is only printed, setListView and
            // initView are skipped, and only the video and page views are looked up.
            JSONObject lockkey = jsonArray.getJSONObject(0);
            subName = lockkey.getString("sub");
            setListView(jsonArray);
            initView();
        } catch (Exception e) {
            e.printStackTrace();
            exoPlayerView = mainView.findViewById(R.id.interaction_exoPlayerView);
            interactionView = mainView.findViewById(R.id.interaction_view);
        }
        // The settings button is wired whether or not the list and art were built.
        setSettiongButton(getContext(), mainView, this);
        return mainView;
    }

    @Override
    public void setListView(JSONArray array) {
       // The landscape is prepared first so that the scroll listener below can hold it.
       HorizontalScrollView horizontalScrollView = setLand();
        mlistView = mainView.findViewById(R.id.interaction_recycle_view);
        InteracRecyclerAdapter interactionRecyclerAdapter = new InteracRecyclerAdapter(getActivity(), array, mlistView);
        interactionRecyclerAdapter.setContentDownloadManager(brandManager.getContentDownloadManager());
        interactionRecyclerAdapter.setBrandDataManger(brandManager.getBrandDataManger());
        interactionRecyclerAdapter.setHolderUpdata(this);
        interactionRecyclerAdapter.setAdapterListner(this);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mlistView.setLayoutManager(mLinearLayoutManager);
        mlistView.setAdapter(interactionRecyclerAdapter);
        // Keep the background landscape in step with the list scrolling
        mlistView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The list's pixel delta is passed straight through, so a 30 px list scroll moves
                // the landscape 30 px. dy stays 0 for this horizontal list.
                horizontalScrollView.scrollBy(dx, dy);
            }
        });

        // These params replace the list's layout: wrap-content, centred, and pushed down by a
        // resized 50-unit top margin.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = android.view.Gravity.CENTER;
        params.topMargin = UiTool.instance().getResize(50);
        mlistView.setLayoutParams(params);

    }


    /**
     * Fixes the size of the landscape strip behind the list and returns it, so setListView can
     * scroll it in step with the list.
     */
    public HorizontalScrollView setLand() {
        HorizontalScrollView horizontalScrollView = mainView.findViewById(R.id.scroll_test);
        horizontalScrollView.setFillViewport(false);
        horizontalScrollView.setHorizontalScrollBarEnabled(false);
        // Consume touches so the landscape only moves with the list
        horizontalScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }

        });
        LinearLayout linearLayout = horizontalScrollView.findViewById(R.id.landLayout);
        // All landscape panels share this one params object: the resized design width by a resized
        // 247, anchored bottom-centre.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UiTool.instance().getResize(UiTool.getDesign_width()), UiTool.instance().getResize(247));
        params.gravity = android.view.Gravity.CENTER_HORIZONTAL | android.view.Gravity.BOTTOM;
        int Count = linearLayout.getChildCount();
        for(int i=0; i<Count; i++) {
            linearLayout.getChildAt(i).setLayoutParams(params);
        }
        return horizontalScrollView;
    }

    /**
     * Loads the art before the player and page views are looked up. RESIZE_MODE_FILL stretches the
     * video to the view's bounds whatever its aspect ratio.
     */
    public void initView() {
        SetImageBGimg(subName);
        exoPlayerView = mainView.findViewById(R.id.interaction_exoPlayerView);
        exoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        interactionView = mainView.findViewById(R.id.interaction_view);
    }


    @Override
    public void UpdateView() {

        if (purchaseView != null && purchaseView.getVisibility() == View.VISIBLE) {
            purchaseView.reload();
        }

        if(mlistView != null){
            mlistView.getAdapter().notifyDataSetChanged();
        }
    }


    @Override
    public void OnClick(RecyclerView.ViewHolder holder) {
        // "media" items open the part list screen for the item's buy name. Every other type
        // opens in the interaction view.
        InteracRecyclerAdapter.ViewHolder itemHolder = (InteracRecyclerAdapter.ViewHolder) holder;
        // The cast holds because this fragment only serves as the listener for an
        // InteracRecyclerAdapter.
        if (itemHolder.getContants().getContents_type().equals("media")) {
            brandManager.handlerFragment(BrandManager.FM_LOADMOVIEW, brandManager.getAppInfoJson().PartList((itemHolder.getContants().getBuy_name())));
        } else {
            openInteractionView(itemHolder);
        }
    }

    /* 컨텐츠 뷰 */
    private void openInteractionView(InteracRecyclerAdapter.ViewHolder itemHolder) {

        UiTool.instance().DisplayKeepOn(false);

        // Hides the settings row while the page is showing; closeInteractionView shows it again.
        mainView.findViewById(R.id.market_setting_linearlayout).setVisibility(View.GONE);

        int w = UiTool.instance().getResize(UiTool.getDesign_width());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = android.view.Gravity.CENTER;
        interactionView.setLayoutParams(params);
        // The page gets this fragment and its sound setup before Load is called, so both are in
        // place when the page starts.
        interactionView.setInteractionFragment(this);
        interactionView.setSoundManager();
        interactionView.setVisibility(View.VISIBLE);
        interactionView.Load(itemHolder.getPlayerHtml());

        // The directory is cut at the last slash and keeps that slash. For "a/b/index.html",
        // lastIndexOf gives 3, and substring(0, 4) gives "a/b/". With no slash, lastIndexOf is -1
        // and the result is empty.
        currentInDir = itemHolder.getPlayerHtml().substring(0, itemHolder.getPlayerHtml().lastIndexOf("/") + 1);
        interactionView.setDirPath(currentInDir);

        // The background animations are paused but left visible behind the page.
        if (lottieAnimationView != null) {
            lottieAnimationView.pauseAnimation();
            lottieAnimationView.setVisibility(View.VISIBLE);
        }

        bottomAnimationView.pauseAnimation();
        bottomAnimationView.setVisibility(View.VISIBLE);
    }

    /**
     * Loads this screen's art from the folder subName. For example, "sub1" reads
     * "sub1/sub1_bg.jpg", "sub1/back_color.png" and "sub1/character_line.png".
     */
    public void SetImageBGimg(String subName) {

        // The root view takes the resized design width and full height, centred, the same size the
        // page view gets later.
        int w = UiTool.instance().getResize(UiTool.getDesign_width());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = android.view.Gravity.CENTER;

        InputStream inputStream = FileManager.readFile(subName + "/" + subName + "_bg.jpg");
        Drawable d = Drawable.createFromStream(inputStream, null);
        mainView.setBackground(d);
        mainView.setLayoutParams(params);

        int titleWidth = UiTool.instance().getResize(285);
        int titleHeight = UiTool.instance().getResize(160);

        ImageView title_imageView = mainView.findViewById(R.id.titleImageView);

        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(titleWidth, titleHeight);
        titleParams.gravity = android.view.Gravity.CENTER_HORIZONTAL | android.view.Gravity.TOP;
        titleParams.topMargin = UiTool.instance().getResize(10);
        title_imageView.setLayoutParams(titleParams);
        title_imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The title image always comes from the bundled resource, not from the subName folder.
        title_imageView.setImageResource(R.drawable.title_eng);




        int actionWidth = UiTool.instance().getResize(UiTool.getDesign_width());
        int actionHeight = UiTool.instance().getResize(229);

        FrameLayout.LayoutParams actionParams = new FrameLayout.LayoutParams(actionWidth, actionHeight);
        // The colour background and the character line share this params object, so they cover
        // exactly the same strip.
        actionParams.gravity = android.view.Gravity.CENTER | android.view.Gravity.TOP;

        InputStream colorStream = FileManager.readFile(subName + "/back_color.png");
        Drawable colorDrawable = Drawable.createFromStream(colorStream, null);
        ImageView action_imageView_bg = mainView.findViewById(R.id.id_actionBg);
        action_imageView_bg.setLayoutParams(actionParams);
        action_imageView_bg.setBackground(colorDrawable);

        InputStream lineStream = FileManager.readFile(subName + "/character_line.png");
        Drawable lineDrawable = Drawable.createFromStream(lineStream, null);

        // The line image is resized to the strip's width and height before CENTER_CROP places it.
        lineDrawable = ImageTool.resize(lineDrawable, getContext(), actionWidth, actionHeight);

        ImageView action_imageView = mainView.findViewById(R.id.id_actionImage);
        action_imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        action_imageView.setLayoutParams(actionParams);
        action_imageView.setImageDrawable(lineDrawable);

        int animationWidth = UiTool.instance().getResize(1165);
        int animationHeight = UiTool.instance().getResize(176);
        FrameLayout.LayoutParams animationParams = new FrameLayout.LayoutParams(animationWidth, animationHeight);
        animationParams.gravity = android.view.Gravity.CENTER | android.view.Gravity.TOP;
        bottomAnimationView = mainView.findViewById(R.id.itr_animation_view2);
        bottomAnimationView.setLayoutParams(animationParams);
        bottomAnimationView.setScaleType(ImageView.ScaleType.FIT_START);
        // The particle animation is always read from the sub1 folder, whatever subName holds.
        bottomAnimationView.setAnimation("sub1/menu_floating_particle.json");
        bottomAnimationView.playAnimation();
    }
    /* 컨텐츠 뷰 종료 */
    private void closeInteractionView() {
        if (lottieAnimationView != null) {
            lottieAnimationView.playAnimation();
            lottieAnimationView.setVisibility(View.VISIBLE);
        }
        bottomAnimationView.playAnimation();
        bottomAnimationView.setVisibility(View.VISIBLE);
        mainView.findViewById(R.id.market_setting_linearlayout).setVisibility(View.VISIBLE);
        if (interactionView != null) {
            interactionView.Exit();
            interactionView.clearCache(true);
            interactionView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the visible layer resumes. Video is checked first, and setPlayer hides the page
        // while a video plays; when neither is visible, nothing resumes.
        if (exoPlayerView.getVisibility() == View.VISIBLE)
            exoPlayerView.getPlayer().setPlayWhenReady(true);
        else if (interactionView.getVisibility() == View.VISIBLE) {
            interactionView.onResume();
        }

    }

    /**
     * 전화 등의 활동에 의해 일시정지된다면, 비디오를 멈추면 된다.
     */
    @Override
    public void onPause() {
        super.onPause();
        // The same order as onResume: the video pauses through its player, otherwise a visible
        // page gets its own onPause.
        if (exoPlayerView.getVisibility() == View.VISIBLE)
            exoPlayerView.getPlayer().setPlayWhenReady(false);
        else if (interactionView.getVisibility() == View.VISIBLE) {
            interactionView.onPause();
        }

    }


    /**
     * Switches from the page to full-screen video of a file in the page's directory. For
     * currentInDir "a/b/" and the name "clip.mp4", the file is "a/b/clip.mp4". The page and list
     * are hidden until back is pressed.
     */
    public void setPlayer(String localVideoFileName) {
        // Releasing first leaves player null, so the build block below runs on every call.
        releasePlayer();
        interactionView.setVisibility(View.GONE);
        mlistView.setVisibility(View.GONE);
        String localPath = currentInDir + localVideoFileName;
        // No on-screen controls are shown. Playback ends when the file finishes, which
        // onPlayerStateChanged turns into a back press, or when the user presses back.
        exoPlayerView.setUseController(false);
        exoPlayerView.setVisibility(View.VISIBLE);
        if (player == null) {
            DefaultRenderersFactory defaultRenderersFactory = new DefaultRenderersFactory(getActivity());
            DefaultTrackSelector defaultTrackSelector = new DefaultTrackSelector();
            player = new SimpleExoPlayer.Builder(getActivity(), defaultRenderersFactory).setTrackSelector(defaultTrackSelector).setLoadControl(new DefaultLoadControl()).build();
            player.addAnalyticsListener(new EventLogger(defaultTrackSelector));


            android.net.Uri uri = android.net.Uri.fromFile(new File(localPath));
            MediaSource mediaSource = this.buildMediaSource(uri);
            exoPlayerView.setPlayer(player);
            // resetPosition true starts the file from the beginning.
            player.prepare(mediaSource, true, false);
            // On the first call this is true. Later it is whatever the previous player held when
            // it was released.
            player.setPlayWhenReady(playWhenReady);
            player.addListener(this);
        }
    }


    /**
     * Builds a progressive source for one local file; the package name serves as the data source's
     * user agent.
     */
    private MediaSource buildMediaSource(android.net.Uri uri) {
        return new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(getActivity(), getActivity().getPackageName())).createMediaSource(MediaItem.fromUri(uri));
    }

    /**
     * Safe to call with no player. It still hides the video view and detaches any control view.
     * The play-on-ready flag is saved before the player is released so that the next setPlayer can
     * restore it.
     */
    public void releasePlayer() {
        if (player != null) {
            playWhenReady = player.getPlayWhenReady();
            exoPlayerView.setPlayer(null);
            player.release();
            player = null;
        }

        if (exoPlayerView != null) {
            exoPlayerView.setVisibility(View.GONE);
        }

        if (exoPlayerControlView != null) {
            exoPlayerControlView.setPlayer(null);
            exoPlayerControlView = null;
        }
    }


    @Override
    public void OnEventBuy(RecyclerView.ViewHolder holder) {
        // The purchase alert for the item's pack name opens only with a network connection;
        // otherwise a connection error alert is shown.
        if (NetworkTool.isConnected(getContext())) {
            InteracRecyclerAdapter.ViewHolder itemHolder = (InteracRecyclerAdapter.ViewHolder) holder;
            openPurchaseAlert(brandManager.getBillingManger(), itemHolder.getContants().getBuy_pack_name());
        } else {
            BrandAlert.SimpleAlert(R.string.network_connectError_message, R.string.btn_confirm, null);
        }
    }

    @Override
    public boolean onBackPressed() {

        if( lockDialog != null) {
            lockDialog.dismiss();
            lockDialog = null;

            return false;
        }

        if(settingDialog != null) {
            DissmissSettingPopup();
            return false;
        }

        if (purchaseView != null) {
            // The purchase view is removed only once its own onBackPressed returns true; while
            // that returns false, it stays open.
            if (!purchaseView.onBackPressed())
                return false;
            ((ViewGroup) mainView).removeView(purchaseView);
            purchaseView = null;
            return false;
        } else if (exoPlayerView.getVisibility() == View.VISIBLE) {
            releasePlayer();
            // Leaving the video calls the page's endPlayer JavaScript function, then shows the
            // page and list again.
            interactionView.loadUrl("javascript:endPlayer()");
            interactionView.setVisibility(View.VISIBLE);
            mlistView.setVisibility(View.VISIBLE);
            return false;
        } else if (interactionView.getVisibility() == View.VISIBLE) {
            closeInteractionView();
            // releasePlayer also hides the video view, so the next back press skips the video
            // branch.
            releasePlayer();
            return false;
        } else if (trafficView != null) {
            ((ViewGroup) mainView).removeView(trafficView);
            trafficView = null;
            return false;
        }
        Claer();
        return true;
    }

    /**
     * Cancels, removes and clears the work of the shared content download manager, the same
     * manager the list adapter was given in setListView.
     */
    public void Claer() {
        BrandDownlaodManager brandDownlaodManager = brandManager.getContentDownloadManager();

        brandDownlaodManager.cancel();
        brandDownlaodManager.removeAll();
        brandDownlaodManager.Clear();
    }

    /**
     * Playback errors and the other player events with empty bodies below are ignored.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        switch (state) {
            case Player.STATE_READY: {
                UiTool.instance().DisplayKeepOn(player.getPlayWhenReady());
                if (exoPlayerControlView != null) {
                    exoPlayerControlView.setBufferedPosition(player.getDuration());
                }
                break;
            }
            case Player.STATE_ENDED: {
                onBackPressed();
                break;
            }
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onSeekProcessed() {
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
    }

    @Override
    public void Updata(int num) {
        InteracRecyclerAdapter.ViewHolder holder = (InteracRecyclerAdapter.ViewHolder) mlistView.findViewHolderForAdapterPosition(num);
        if (holder != null) {
            holder.HolderUpdate();
        }
        mlistView.getAdapter().notifyItemChanged(num);
    }

    @Override
    public void DataUpdate(JSONObject object) {
    }
}
