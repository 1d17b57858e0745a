/*
 * Plays a bundled intro video full screen, then hands the screen to BrandManager, which loads
 * either a main menu or an interaction list into a fragment container. onCreate waits 500 ms
 * before setting the layout, then another 500 ms before initBrand and setSplashPlayer run, so the
 * view lookups find the inflated layout. The splash player is released when the video ends, when
 * it is touched, on exit or on destroy. Back presses go to BrandManager first and ask before
 * leaving. This activity receives BrandManager's Start callback.
 */
package fg.com.como.activityeng;

import Brand.Alert.BrandAlert;
import Brand.Alert.LoadingDialog;
import Brand.Manager.BrandManager;
import Brand.View.InteractionView;

import Utill.Screen.UiTool;
import Utill.Tools.FileManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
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

public class MainActivity extends AppCompatActivity implements BrandManager.AppManager {
    /**
     * Stays null until the second delayed step runs, so onBackPressed checks it before use.
     */
    private BrandManager brandManager = null;
    private static int MY_REQUEST_CODE = 112233112;

    private PlayerView splashPlayer = null;
    /**
     * Doubles as the "splash still active" marker: EndPlayer sets it back to null, and every
     * lifecycle method checks it before touching playback.
     */
    private SimpleExoPlayer splayer;

    LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HideNavigation(this);
        // Nested delays give about one second in all; setContentView must run before
        // setSplashPlayer calls findViewById, and initBrand runs before the video is set up.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getExternalCacheDir();
                setContentView(R.layout.activity_main);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initBrand();
                        setSplashPlayer();
                    }
                }, 500);
            }
        }, 500);
    }

    public void HideNavigation(Context context) {
        View decorView = ((Activity)context).getWindow().getDecorView();// Hide the status bar.
        // Immersive sticky mode lets swiped-in bars hide again, but the flags can be cleared when
        // the activity leaves the foreground, so onResume applies them again.
        int uiOption = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

        decorView.setSystemUiVisibility(uiOption);
    }
    public void setSplashPlayer() {
        splashPlayer = findViewById(R.id.splashMovie);

        // Stretches the video to fill the view, ignoring its aspect ratio.
        splashPlayer.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        splashPlayer.setVisibility(View.VISIBLE);
        splashPlayer.setUseController(false);
        // Any touch skips the intro; returning true consumes the event so nothing beneath reacts.
        splashPlayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EndPlayer();
                return true;
            }
        });

        // Prevents a second player if this runs again while one exists; after EndPlayer has nulled
        // it, a later call would build a new one.
        if(splayer == null) {
            RenderersFactory renderersFactory = new DefaultRenderersFactory(this);

            DefaultTrackSelector trackSelector = new DefaultTrackSelector();
            splayer = new SimpleExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector).setLoadControl(new DefaultLoadControl()).build();
            // analytics
            splayer.addAnalyticsListener(new EventLogger(trackSelector));
            // The source is read through FileManager from the path intro/intro.mp4, with the
            // package name as the user agent.
            MediaSource mediaSource = new ProgressiveMediaSource.Factory(
                    new DefaultDataSourceFactory(this, getPackageName()))
                    .createMediaSource(MediaItem.fromUri(FileManager.getAssetsFile("intro/intro.mp4")));
            splashPlayer.setPlayer(splayer);

            // Resets the position to the start but keeps existing player state; nothing plays
            // until STATE_READY sets playWhenReady below.
            splayer.prepare(mediaSource, true, false);
            splayer.addListener(new Player.EventListener() {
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
                    // READY starts playback once enough is buffered; ENDED tears the player down
                    // exactly as a touch would. Other states are ignored.
                    switch (playbackState) {
                        case Player.STATE_READY:
                            splayer.setPlayWhenReady(true);
                            break;
                        case Player.STATE_ENDED:
                            EndPlayer();
                            break;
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
            });
        }
    }
    /**
     * Safe to call repeatedly: after the first call splayer is null and later calls return at
     * once. It is reached from a touch, from playback ending, from Exit and from onDestroy.
     */
    public void EndPlayer() {
        if (splayer == null)
            return;

        // The view is detached and hidden only the first time; a GONE view stays GONE.
        if(splashPlayer.getVisibility() == View.VISIBLE) {
            splashPlayer.setPlayer(null);
            splashPlayer.setVisibility(View.GONE);
        }

        splayer.setPlayWhenReady(false);
        // Releasing frees decoders and buffers; nulling afterwards keeps the lifecycle methods
        // from using a released player.
        splayer.release();
        splayer = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback resumes only while the splash is still shown and its player is alive, so
        // returning after the intro ended does nothing here.
        if(splashPlayer != null) {
            if(splashPlayer.getVisibility() == View.VISIBLE) {
                if(splayer != null)
                    splayer.setPlayWhenReady(true);
            }
        }
        // Reapplies the full-screen flags, which may have been cleared while the activity was in
        // the background.
        HideNavigation(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pauses without releasing, so onResume can continue from the same position.
        if(splashPlayer != null) {
            if(splashPlayer.getVisibility() == View.VISIBLE) {
                if (splayer != null)
                    splayer.setPlayWhenReady(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers the case where the activity is destroyed mid-intro.
        EndPlayer();
    }

    /**
     * Replaces the whole content view with layout_web and fills it with an InteractionView; the
     * cast below requires that layout's root to be a FrameLayout.
     */
    public void webViewSet() {
        LayoutInflater li = LayoutInflater.from(this);

        View vMain = li.inflate(R.layout.layout_web, null);

        setContentView(vMain);

        FrameLayout.LayoutParams lParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        InteractionView wv = new InteractionView(this);
        wv.setLayoutParams(lParam);

        ((FrameLayout)vMain).addView(wv);
    }

    private void initBrand() {
        // FileManager must be initialised before the interaction directory path is built and
        // created.
        FileManager.instance().init(this);

        FileManager.MakeDir(FileManager.getInteractionDir(""));

        BrandAlert.setActivity(this);

        UiTool.instance().init(this);

        // Fragments go into list_container, and this activity is passed as the AppManager that
        // receives the Start callback.
        brandManager = new BrandManager(this, getSupportFragmentManager(), R.id.list_container, this);
        brandManager.AppStart();
    }

    /**
     * Called back by BrandManager. The main view array opens the menu when it is non-empty, and
     * the sub-resources open the card list otherwise.
     */
    @Override
    public void Start() {
        if(brandManager.getBrandDataManger().getMainviewJary().length() != 0)
            brandManager.handlerFragment(BrandManager.FM_LOADMAIN, brandManager.getBrandDataManger().getMainviewJary());
        else
            brandManager.handlerFragment(BrandManager.FM_LOADINTERACITON, brandManager.getBrandDataManger().getContentsInfoJson().getSubres());
    }

    @Override
    public void onBackPressed() {

        // The exit prompt appears only when BrandManager reports nothing left to go back through.
        // Choosing "no" leaves the activity unchanged. Before the delayed start there is nothing
        // to go back through.
        if (brandManager != null && brandManager.onBackPressed() == true) {
            BrandAlert.AlertDiaLog(R.string.app_name, R.string.exit, R.string.yes, R.string.no, new BrandAlert.AlertEventListener() {
                @Override
                public void PositiveClick() {
                    // Exit is reached only from the positive button, after BrandManager has
                    // reported it has nothing left to go back through.
                    Exit();
                }

                @Override
                public void NegativeClick() {

                }
            });
        }

    }

    /**
     * Calls the superclass back handling directly, so the confirmation prompt in the override is
     * not shown again; the player is released first in case the intro is still running.
     */
    public void Exit() {
        EndPlayer();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK for this request code is treated like a back press,
        // which can lead to the exit prompt.
        if(requestCode == MY_REQUEST_CODE) {
            if(resultCode != RESULT_OK) {
                onBackPressed();
            }
        }
    }
}
