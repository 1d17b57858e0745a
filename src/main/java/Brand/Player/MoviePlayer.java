/*
 * Plays a video by downloading it to a local movie-directory file with DownloadFileTask while
 * ExoPlayer reads that file as it grows, shown in a PlayerView driven by an ExoPlayerControlView.
 * initializePlayer starts the download and shows the loading dialog. The task's onVideoStart
 * callback then prepares a progressive source over the local file, and download progress is mapped
 * onto the control view's buffered position. Player state changes re-prepare on idle while the
 * download runs, move to the next list entry at or near the end, and pause a reloaded last video.
 * Fullscreen moves the player view between its parent and a dialog.
 */
package Brand.Player;

import Brand.Alert.BrandAlert;
import Brand.Alert.LoadingDialog;
import Brand.Fragment.MovieFragment;
import Brand.ListAdapter.AdapterListner;
import Brand.Manager.BrandDataManger;

import Utill.Network.DownloadFileTask;
import Utill.Network.NetworkTool;
import Utill.Screen.UiTool;
import Utill.Tools.FileManager;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;

import fg.com.como.activityeng.R;

import java.io.File;

import org.json.JSONArray;

/**
 * Listens to its own player's events, to clicks from the control view, and to read progress from
 * the data source it builds.
 */
public class MoviePlayer  implements Player.EventListener,ExoPlayerControlView.ExoClickEventlistner,ReadBufferListener {


    private Context context;
    private SimpleExoPlayer player;
    private ExoPlayerControlView exoPlayerControlView = null;
    private ViewGroup parantView;
    private PlayerView exoPlayerView;
    private DownloadFileTask downloadFileTask = null;
    private LoadingDialog loadingDialog = null;
    private FrameLayout.LayoutParams playViewparam = null;
    private Dialog  mFullScreenDialog;
    private MovieFragment movieFragment;
    private boolean StartVideo = false;
    private boolean video_Last = false;

    /**
     * Plays whatever URL is in the shared staticURL, so that field must already have been set by
     * an earlier call.
     */
    public MoviePlayer(View view,Context context){

        this.context = context;
        loadingDialog = new LoadingDialog(this.context);
        parantView = (ViewGroup) view;
        exoPlayerView =  view.findViewById(R.id.exo_player);
        exoPlayerControlView = new ExoPlayerControlView(this.context,exoPlayerView);
        initializePlayer(staticURL);
    }

    /**
     * Fills the view area and starts at list index 0 before loading url.
     */
    public MoviePlayer(View view,Context context,String url){

        this.context = context;
        loadingDialog = new LoadingDialog(this.context);
        parantView = (ViewGroup) view;
        exoPlayerView =  view.findViewById(R.id.exo_player);
        exoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        exoPlayerControlView = new ExoPlayerControlView(this.context,exoPlayerView);
        exoPlayerControlView.setPlayIndex(0);
        initializePlayer(url);
        initFullscreenDialog();
    }

    /**
     * Same as the two-argument-plus-url form, but also keeps the fragment so the back button can
     * reach it.
     */
    public MoviePlayer(View view,Context context,String url,MovieFragment fragment){
        this.context = context;
        this.movieFragment = fragment;
        loadingDialog = new LoadingDialog(this.context);
        parantView = (ViewGroup) view;
        exoPlayerView =  view.findViewById(R.id.exo_player);
        exoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        exoPlayerControlView = new ExoPlayerControlView(this.context,exoPlayerView);
        exoPlayerControlView.setPlayIndex(0);
        initializePlayer(url);
        initFullscreenDialog();
    }

    /**
     * The params are kept so closeFullScreen can put them back when the view returns from the
     * dialog.
     */
    public void setLayoutpram(FrameLayout.LayoutParams pram){
        this.playViewparam = pram;
        exoPlayerView.setLayoutParams(pram);
    }

    public void setListView(JSONArray jsonArray, BrandDataManger brandDataManger, AdapterListner myListViewCompoentAdapter){
        this.exoPlayerControlView.setMovieList(jsonArray,brandDataManger,myListViewCompoentAdapter);
    }

    public void setPlayIndex(int pos){
        exoPlayerControlView.setPlayIndex(pos);
    }

    /**
     * Reuses the player if one exists and hands it to both views. For a non-empty url it replaces
     * any running download with one that writes to the movie-directory file named after the url's
     * last part. Playback begins only when the task calls onVideoStart, and the method returns
     * true in every case.
     */
    public boolean initializePlayer(String url) {

        staticURL = url;


        if (player == null) {
            player = new SimpleExoPlayer.Builder(context, new DefaultRenderersFactory(context))
                    .setTrackSelector(new DefaultTrackSelector()).setLoadControl(new DefaultLoadControl()).build();
        }
        // Built-in controls are turned off because ExoPlayerControlView drives the player.
        exoPlayerView.setUseController(false);
        exoPlayerView.setPlayer(player);
        exoPlayerControlView.setPlayer(player);
        exoPlayerControlView.setExoClickEventlistner(this);

        // StartVideo and onPlayVideo compute this same path later, so they find the file this
        // download writes.
        String VideoCache = FileManager.getMovieDir(FileManager.LastName(staticURL));

        StartVideo = false;

        if (staticURL != null && staticURL.length() > 0) {
            // The old task is cancelled first so only the newest download reports progress and
            // start events to this player.
            if (downloadFileTask != null) {
                downloadFileTask.cancel(true);
                downloadFileTask = null;
            }
            downloadFileTask = new DownloadFileTask(staticURL, new File(VideoCache));
            downloadFileTask.setDownloadListener(new DownloadFileTask.DownloadListener() {
                @Override
                public void onDownloading(double download, double maxDownload) {
                        if(player !=null){
                            // Scales the duration by the downloaded share, truncated to a whole
                            // percent: 30 of 120 units on a 120000 ms video gives 25, so
                            // 120000*25/100 = 30000 ms is shown as buffered.
                            long currentDuration = (int) player.getDuration() * (int) (download / maxDownload * 100.0) / 100L;
                            exoPlayerControlView.setBufferedPosition(currentDuration);
                        }
                }

                @Override
                public void onVideoStart(DownloadFileTask downloadFileTask) {
                    StartVideo(downloadFileTask);
                }

                @Override
                public void onDwonloadError(DownloadFileTask downloadFileTask) {
                    // An alert appears only when the device has no connection; other download
                    // errors end here with no message.
                    if (!NetworkTool.isConnected(context))
                        BrandAlert.SimpleAlert(R.string.network_connectError_message, R.string.btn_confirm, new BrandAlert.AlertEventListener() {

                            @Override
                            public void PositiveClick() {
                            }

                            @Override
                            public void NegativeClick() {

                            }
                        });
                }

                @Override
                public void onDwonloadEnd() {

                }
            });
            downloadFileTask.execute();
            // Stays up until a READY or ENDED state, or an idle state with no running download,
            // dismisses it.
            loadingDialog.show();
        }
        return true;
    }




    /**
     * Static, so every MoviePlayer shares the last URL passed to initializePlayer; the local file
     * path is rebuilt from it each time.
     */
    public static String staticURL = "";

    /**
     * Prepares without resetting position or state and applies the playWhenReady saved by the last
     * releasePlayer. Any exception is printed, and playback then does not start.
     */
    private void StartVideo(DownloadFileTask downloadFileTask) {
        try {
            String currentVideoUrl = FileManager.getMovieDir(FileManager.LastName(staticURL));
            File videoFile = new File(currentVideoUrl);
            currentPlayerMp4 = videoFile;
            Uri mp4VideoUri = Uri.fromFile(currentPlayerMp4);
            MediaSource mediaSource = buildMediaSource(mp4VideoUri,downloadFileTask);
            player.prepare(mediaSource, false, false);
            player.addListener(this);
            player.setPlayWhenReady(playWhenReady);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A back press in fullscreen first returns the view to its parent, then lets the dialog handle
     * the press as usual.
     */
    private void initFullscreenDialog() {


        mFullScreenDialog = new Dialog(context, android.R.style.Theme_DeviceDefault) {
            @Override
            public void onBackPressed() {
                if (isFullSceen()) closeFullScreen();
                    super.onBackPressed();

            }
        };



    }


    private static final String EXO_CACHE_DIR = "";

    /**
     * Reads the local file through EncryptedFileDataSourceFactory, passing this object as its
     * ReadBufferListener, and retries a failed load at least five times before reporting an error.
     */
    private MediaSource buildMediaSource(Uri uri, DownloadFileTask downloadFileTask) {
        // Produces DataSource instances through which media data is loaded.
        DataSource.Factory dataSourceFactory;



        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

        dataSourceFactory = new EncryptedFileDataSourceFactory(bandwidthMeter, this);

        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

            return new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(5)).createMediaSource(MediaItem.fromUri(uri));
    }


    /**
     * Dismisses the dialog, stops a running download, and saves position, window and
     * play-when-ready. It then detaches both views and releases the player.
     */
    public void releasePlayer(){


        if (loadingDialog.isShowing()) loadingDialog.DialogDismisss();
        if (downloadFileTask != null && downloadFileTask.getStatus() == AsyncTask.Status.RUNNING){

            downloadFileTask.cancel(true);
            downloadFileTask = null;

        }

        if (player != null) {
            playbackPosition = player.getCurrentPosition();
            currentWindow = player.getCurrentWindowIndex();
            playWhenReady = player.getPlayWhenReady();
            exoPlayerView.setPlayer(null);
            exoPlayerControlView.setPlayer(null);
            currentPlayerMp4 = null;
            player.release();
            player = null;
        }
    }

    /**
     * The view has to leave its parent before the dialog can take it, since a view can have only
     * one parent.
     */
    public void openFullscreen() {


        exoPlayerControlView.openFullScreen();
        parantView.removeView(exoPlayerView);
        mFullScreenDialog.addContentView(exoPlayerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mFullScreenDialog.show();

    }

    public ExoPlayerControlView getExoPlayerControlView() {
        return  exoPlayerControlView;
    }


    public  boolean isFullSceen(){
        return exoPlayerControlView.isFullSreen();
    }


    /**
     * Removes the view from whatever now holds it (the dialog content), restores the saved layout
     * params and returns the view to its original parent. It must be removed first, because it
     * cannot be added while it still has a parent.
     */
    public void closeFullScreen() {
        exoPlayerControlView.closeFullScreen();
        ((ViewGroup) exoPlayerView.getParent()).removeView(exoPlayerView);
        mFullScreenDialog.dismiss();
        setLayoutpram(playViewparam);
        parantView.addView(exoPlayerView);
    }

    /**
     * Saved by releasePlayer; playWhenReady is applied by the next StartVideo, so a paused video
     * stays paused after a reload.
     */
    private Long playbackPosition = 0l;
    private int currentWindow = 0;
    private Boolean playWhenReady = true;


    /**
     * Local file handed to the player by StartVideo; STATE_IDLE rebuilds a source from it, and
     * releasePlayer clears it.
     */
    private File currentPlayerMp4;

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_IDLE:
                if(exoPlayerControlView == null){
                    return ;
                }
                // Preparing again only helps while the download still grows the file; after it
                // has ended the same failure would come back at once.
                if (downloadFileTask == null || downloadFileTask.getStatus() != AsyncTask.Status.RUNNING) {
                    loadingDialog.DialogDismisss();
                    return;
                }

                // Rebuilds the source over the same local file so the player reads on into the
                // newly downloaded bytes.
                STATE_IDLE();

                break;
            case Player.STATE_BUFFERING: //버퍼링일때
                loadingDialog.show();
                long currentPosition = player.getCurrentPosition();
                long Needbuffer = player.getDuration()  -  currentPosition;
                // Buffering with under 400 ms left is treated as the end: a 60000 ms video at
                // 59700 ms leaves 300 ms and moves on, while 0 or less does not.
                if (Needbuffer < 400 &&  0 < Needbuffer ){
                    NextVideo();
                }
                break;
            case Player.STATE_READY: //재생 준비 완료
                // Once the download is no longer running, the file is taken as complete, so the
                // buffered mark goes to the full duration.
                if (downloadFileTask.getStatus() != AsyncTask.Status.RUNNING)exoPlayerControlView.setBufferedPosition(player.getDuration());
                // Set by NextVideo when no next entry exists: the reloaded current video is paused
                // here once ready instead of playing on.
                if(video_Last){
                    onPause();
                    video_Last = false;
                }

                // Keeps the screen on only while the player is set to play.
                UiTool.instance().DisplayKeepOn(player.getPlayWhenReady());
                loadingDialog.DialogDismisss();
                break;
            case Player.STATE_ENDED:

                NextVideo();

                loadingDialog.DialogDismisss();
                break;
        }

    }

    /**
     * Re-prepares without resetting position, so playback resumes from where it went idle.
     */
    public void STATE_IDLE(){
        MediaSource mediaSource = buildMediaSource(Uri.fromFile(currentPlayerMp4), null);
        player.prepare(mediaSource, false, false);
    }

    /**
     * Advances the control view's list when it has a next entry; otherwise it reloads the current
     * URL and flags that video to pause when ready.
     */
    public void NextVideo(){


        if(exoPlayerControlView.isNext()) {
            exoPlayerControlView.Next();
        }else {
            video_Last = true;
            onPlayVideo(staticURL);
        }

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }



    @Override
    public void onPlayerError(ExoPlaybackException error) {
    }


    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onSeekProcessed() {

    }

    /**
     * Acts on the view's player, so it works only while a player is attached.
     */
    public void onResume() {
        exoPlayerView.getPlayer().setPlayWhenReady(true);
    }


    /**
     * READY also calls this to hold a reloaded last video.
     */
    public void onPause() {
        exoPlayerView.getPlayer().setPlayWhenReady(false);
    }


    public void UpdateView(){
        if(exoPlayerControlView != null)exoPlayerControlView.UpdataView();
    }


    public void Clear(){
        exoPlayerControlView.Clear();
    }

    /**
     * Toggles fullscreen from its current state; the back button reaches the fragment only when
     * one was given.
     */
    @Override
    public void onClickEvent(View View) {

        int id = View.getId();

        switch (id) {

            case R.id.exo_fullscreen_button:
                if (isFullSceen()) closeFullScreen();
                else openFullscreen();
                break;
            case R.id.exo_back_button:
                if (movieFragment != null) movieFragment.onBackPressed();
                break;

        }
    }

    /**
     * Returns false and does nothing when the file for the current staticURL, not the new url, is
     * missing; otherwise it rebuilds the player for url.
     */
    @Override
    public boolean onPlayVideo(String url) {

        String currentVideoUrl = FileManager.getMovieDir(FileManager.LastName(staticURL));
        File video = new File(currentVideoUrl);
        if(!video.exists()) return false;
        // After release the player is null, so initializePlayer builds a new one.
        releasePlayer();
        initializePlayer(url);

        return true;
    }

    /**
     * Does nothing when there is no control view.
     */
    public void ScrollToPostion(int pos) {

        if(exoPlayerControlView != null)
        exoPlayerControlView.scrollToPosition(pos);

    }

    /**
     * Returns false in every case; in fullscreen, back handling is done by the dialog instead.
     */
    public boolean onBackPressed() {

        return false;
    }

    /**
     * Read progress from the data source is accepted and left unused.
     */
    @Override
    public void BufferProgress(int Progress) {
    }
}
