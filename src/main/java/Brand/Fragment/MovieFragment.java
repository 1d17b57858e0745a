/*
 * Shows a video player with a movie list built from the inherited jsonArray, and can lay a
 * purchase view over it. onCreateView reads the first entry, creates one MoviePlayer through
 * initPlayer, then passes the whole array to the player's list. List taps and buy taps come back
 * through the AdapterListner callbacks. The player and the purchaseView overlay are shared state:
 * the overlay pauses playback, blocks resume and is removed first on back.
 */
package Brand.Fragment;

import Brand.Alert.BrandAlert;
import Brand.ListAdapter.AdapterListner;
import Brand.ListAdapter.MovieRecyclerAdapter;
import Brand.Manager.BrandManager;
import Brand.Player.MoviePlayer;
import Brand.View.PurchaseView;

import Utill.Network.NetworkTool;
import Utill.Screen.UiTool;
import Utill.Tools.FileManager;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import fg.com.como.activityeng.R;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class MovieFragment extends BrandFragment implements AdapterListner {
    private MoviePlayer mPlayer;
    /**
     * Set from the first entry's buy_name when the view is created.
     */
    private String groupID;

    public MovieFragment() {
    }

    public MovieFragment(int fragkey) {
        super(fragkey);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        try {
            // An empty array throws here, and the exception is caught, so neither player nor list
            // is set up, but mainView is still returned.
            this.groupID = jsonArray.getJSONObject(0).getString("buy_name");
            initPlayer(jsonArray);
            // Must follow initPlayer, because setListView calls into mPlayer.
            setListView(jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mainView;
    }

    @Override
    public void DataUpdate(JSONObject json) {
    }

    /**
     * Unlike the JSONArray overload, this always builds a new player, passes no listener and shows
     * no connection alert.
     */
    public void setVideoPlayer(Context context, String urlpath) {
        mPlayer = new MoviePlayer(mainView, context, urlpath);
        FrameLayout.LayoutParams frameparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPlayer.setLayoutpram(frameparams);
    }

    public void setVideoPlayer(Context context, JSONArray jarry) {
        try {
            // Keeps one player per fragment; onBackPressed clears it so the next call builds a
            // fresh one.
            if (mPlayer == null) {
                String movieName = jarry.getJSONObject(0).getString("resource_url");
                mPlayer = new MoviePlayer(mainView, context, movieName, this);
                FrameLayout.LayoutParams frameparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mPlayer.setLayoutpram(frameparams);
                // The alert below shows only when the device is offline and no file exists at this
                // movie-directory path for the URL's LastName.
                String realurl = FileManager.getMovieDir(FileManager.LastName(movieName));
                if (NetworkTool.isConnected(getContext()) || new File(realurl).exists()) {

                } else {
                    BrandAlert.SimpleAlert(R.string.network_connectError_message, R.string.btn_confirm,null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPlayer == null) {
            return;
        }
        // Resumes playback only when no purchase overlay is open, since OnEventBuy pauses the
        // player before showing one.
        if(purchaseView == null)
            mPlayer.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mPlayer == null) {
            return;
        }
        mPlayer.onPause();
    }

    /**
     * 影片播放器初始化
     */
    public void initPlayer(JSONArray jarry) {
        setVideoPlayer(getActivity(), jarry);

    }

    @Override
    public void setListView(JSONArray jarry) {
        try {
            mPlayer.setListView(jarry, brandManager.getBrandDataManger(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onBackPressed() {
        // With an overlay open, back only removes it and clears the reference, and the player
        // stays paused.
        if (purchaseView != null) {
            ((ViewGroup) mainView).removeView(purchaseView);
            this.purchaseView = null;
            return false;
        }
        if (mPlayer != null) {
            // Releases playback, scrolls the list back to the first item and drops the reference,
            // so later lifecycle calls skip the player.
            mPlayer.releasePlayer();
            mPlayer.ScrollToPostion(0);
            mPlayer = null;
        }
        // Passes false to DisplayKeepOn, then hands control to the FM_LOADINTERACITON fragment
        // with the content info's sub-resource list.
        UiTool.instance().DisplayKeepOn(false);
        brandManager.handlerFragment(BrandManager.FM_LOADINTERACITON, brandManager.getBrandDataManger().getContentsInfoJson().subResList());
        return false;
    }

    @Override
    public void scrollToPosition(int key) {
        super.scrollToPosition(key);
    }

    @Override
    public void OnEventBuy(RecyclerView.ViewHolder holder) {
        // When offline, a tap only shows an alert; when online, the player is paused and a
        // full-size PurchaseView for the payment URL is added on top of mainView.
        if (NetworkTool.isConnected(getContext())) {
            mPlayer.onPause();
            String buyurl = brandManager.getBrandDataManger().getContentsInfoJson().getPaymentUrl();
            this.purchaseView = new PurchaseView(getContext(), buyurl, brandManager.getBillingManger(), this);
            FrameLayout.LayoutParams frameparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            purchaseView.setLayoutParams(frameparams);
            ((ViewGroup) mainView).addView(purchaseView);
        } else {
            BrandAlert.SimpleAlert(R.string.network_connectError_message, R.string.btn_confirm,null);
        }
    }

    @Override
    public void OnClick(RecyclerView.ViewHolder holder) {
        // Releases the current playback before loading the tapped item's resource URL;
        // getAdapterPosition gives -1 for an unbound holder, and that index is passed on as is.
        mPlayer.releasePlayer();
        int pos = holder.getAdapterPosition();
        MovieRecyclerAdapter.ViewHolder myHolder = (MovieRecyclerAdapter.ViewHolder) holder;
        mPlayer.initializePlayer(myHolder.getContants().getResource_url());
        mPlayer.setPlayIndex(pos);
        mPlayer.UpdateView();
    }

    @Override
    public void UpdateView() {
        // The overlay is reloaded only while it exists and is visible; the player view is
        // refreshed in every case.
        if(purchaseView != null && purchaseView.getVisibility() == View.VISIBLE)
            purchaseView.reload();
        mPlayer.UpdateView();
    }
}
