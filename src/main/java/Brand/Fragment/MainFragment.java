/*
 * Builds the top menu: a background from main/bg.png sized to the resized design width, the logo
 * animation, and a horizontal list of content packages. A click on a "media_interaction" package
 * loads its sub-resource list into the interaction screen through the brand manager. Any other
 * type loads its part list into the movie screen, and only if that list is not null. The market
 * and traffic buttons are set up after the list. Back presses close the purchase view, then the
 * traffic board, before returning true.
 */
package Brand.Fragment;

import Brand.Contants.MainContants;
import Brand.ListAdapter.AdapterListner;
import Brand.ListAdapter.MainRecyclerAdapter;
import Brand.Manager.BrandManager;

import Utill.Network.DownloadFileTask;
import Utill.Screen.UiTool;
import Utill.Tools.FileManager;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import fg.com.como.activityeng.R;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Top menu listing content packages. An item opens either the interaction list or the part list.
 */
public class MainFragment extends BrandFragment implements AdapterListner {
    private final String DATA_URL = "https://api.vendor.example/1.0/resource/package/itt.com.octonauts_coo_kids";
    private ArrayList<MainContants> conlist;
    private DownloadFileTask downloadFileTask = null;


    public MainFragment() {
        super();
    }
    public MainFragment(int category) {
        super(category);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The root view takes the resized design width and full height, centred, like the
        // interaction screen.
        int w = UiTool.instance().getResize(UiTool.getDesign_width());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = android.view.Gravity.CENTER;
        mainView.setLayoutParams(params);

    /*mainFrame 설정*/
        FrameLayout mainFrame = mainView.findViewById(R.id.mainFrame);

    /* 배경 */
        InputStream inputStream = FileManager.readFile("main/bg.png");
        Drawable d = Drawable.createFromStream(inputStream, null);
        mainView.setBackground(d);

        int animationWidth = UiTool.instance().getResize(720);
        int animationHeight = UiTool.instance().getResize(256);

        FrameLayout.LayoutParams animationParams = new FrameLayout.LayoutParams(animationWidth, animationHeight);
        // The logo sits at the top left, sized 720 by 256 before resizing.
        animationParams.gravity = android.view.Gravity.LEFT | android.view.Gravity.TOP;

        LottieAnimationView animationView = mainView.findViewById(R.id.main_animation_view);
        animationView.setLayoutParams(animationParams);
        animationView.setAnimation("logo/logo.json");
        animationView.playAnimation();

        setListView(jsonArray);
        // The market button receives the payment URL from the app info.
        setMartketButton(getContext(), mainView,brandManager.getAppInfoJson().getPaymentUrl(), this);
        setTrafficbutton(getContext(), mainView);

        return mainView;
    }




    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void setListView(JSONArray array) {
        // A failure while building the list is only printed, and the menu then shows without a
        // working list.
        try {
            mlistView = mainView.findViewById(R.id.main_recycle_view);
            MainRecyclerAdapter mainRecyclerAdapter = new MainRecyclerAdapter(getActivity(), array);
            mainRecyclerAdapter.setOnClickListener(this);
            LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            mlistView.setLayoutManager(mLinearLayoutManager);
            mlistView.setAdapter(mainRecyclerAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onBackPressed() {

        // An open purchase view, then an open traffic board, is closed. Unlike the interaction
        // screen, the purchase view's own back handling is not consulted.
        if (purchaseView != null) {
            ((ViewGroup) mainView).removeView(purchaseView);
            purchaseView = null;
            return false;
        }
        if (trafficView != null) {
            ((ViewGroup) mainView).removeView(trafficView);
            trafficView = null;
            return false;
        }
        return true;
    }

    @Override
    public void OnClick(RecyclerView.ViewHolder holder) {
        // A failed cast or lookup is printed and the click is ignored.
        try {
            MainRecyclerAdapter.ViewHolder viewHolder = (MainRecyclerAdapter.ViewHolder) holder;
            if (viewHolder.getContentsType().equals("media_interaction")) {
                JSONArray array=  brandManager.getAppInfoJson().subResList(viewHolder.getPurchaseItem().getPurchaseId());
                brandManager.handlerFragment(BrandManager.FM_LOADINTERACITON,  array);
            } else {
                JSONArray array= brandManager.getAppInfoJson().PartList(viewHolder.getPurchaseItem().getPurchaseId());
                // A null part list means the click opens nothing.
                if(array != null){
                    brandManager.handlerFragment(BrandManager.FM_LOADMOVIEW, array );
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void UpdateView() {
        // Only a visible purchase view is reloaded; unlike the interaction screen, the list rows
        // are not rebound.
        if (purchaseView != null && purchaseView.getVisibility() == View.VISIBLE) {
            purchaseView.reload();
        }
    }

    /**
     * Buy events from this list do nothing.
     */
    @Override
    public void OnEventBuy(RecyclerView.ViewHolder holder) {
    }




    /**
     * Data updates are ignored on this screen.
     */
    @Override
    public void DataUpdate(JSONObject object) {

    }
}
