/*
 * Coordinates start-up and screens: it creates three list fragments, swaps them into one
 * container, and owns the data and billing managers. AppStart must run before any handlerFragment
 * call, because it builds the fragments and the splash view reference. It then loads data
 * synchronously, and either the success or the error callback from the data manager starts the
 * host through AppManager.Start before the billing manager is created. Purchase-code writes reach
 * ViewUpdate, which refreshes whichever fragment is current.
 */
package Brand.Manager;

import Brand.Fragment.BrandFragment;
import Brand.Fragment.DataListner;
import Brand.Fragment.InteractionFragment;
import Brand.Fragment.MainFragment;
import Brand.Fragment.MovieFragment;

import Utill.Network.BrandDownlaodManager;
import Utill.Tools.FileManager;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import fg.com.como.activityeng.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrandManager implements BrandDataManger.BrandDataListner , DataListner {

    public static final int FM_LOADMAIN = 1000;
    public static final int FM_LOADINTERACITON = 1001;
    public static final int FM_LOADMOVIEW = 1002;

    private Activity mActivity;
    private FragmentManager fragmentManager;
    private int Id_parantlayer;

    private BrandFragment cBrandFragment = null;
    /**
     * Set to the fragment that was showing before the last handlerFragment(int, JSONArray) switch.
     */
    private BrandFragment pBrandFragment = null;
    private MainFragment mainFragment = null;
    private InteractionFragment interactonFragment = null;
    private MovieFragment moviewFragment = null;
    private View splashView = null;
    private String pakageName = "";
    private BrandDownlaodManager contentDownloadManager;
    private BillingManger billingManger;

    public BrandManager(Activity mActivity, FragmentManager fragmentManager, int id_parantlayer , AppManager appManager) {
        this.mActivity = mActivity;
        this.fragmentManager = fragmentManager;
        Id_parantlayer = id_parantlayer;
        pakageName = mActivity.getPackageName();
        contentDownloadManager = new BrandDownlaodManager();

        this.appManager = appManager;
    }

    AppManager appManager = null;

    public class BrandKey {
        public static final String ADID_KEY = "_ADID";
        public static final String TOKEN_PUSH_KEY = "_PUSH_TOKEN";
    }

    private BrandDataManger brandDataManger;


    public ContentsJsonData getAppInfoJson() {
        return brandDataManger.getContentsInfoJson();
    }


    /**
     * Creates the interaction directory if needed and lists its contents; returns null if anything
     * fails.
     */
    public JSONArray getDirTestJson() {
        JSONArray jsonArray = null;
        try {
            String cdir = FileManager.getInteractionDir("");
            FileManager.MakeDir(cdir);
            jsonArray = new JSONArray(FileManager.getDirList(cdir).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }


        return jsonArray;
    }

    public void setAppInfoJson(ContentsJsonData appInfoJson) {
        this.brandDataManger.setContentsInfoJson(appInfoJson);
    }

    public BrandDownlaodManager getContentDownloadManager() {
        return contentDownloadManager;
    }

    public void AppStart() {
        initFragment();
        initData();
    }

    private void initData() {
        try {
            // If the package info lookup throws, no manager is built, and brandDataManger and
            // billingManger stay null.
            PackageInfo info = mActivity.getPackageManager().getPackageInfo(getPakageName(), 0);
            brandDataManger = new BrandDataManger(mActivity);
            brandDataManger.MainData();
            // Must come before RequstContantsData, because setRes builds its preference key from
            // the package name.
            brandDataManger.setPakageName(pakageName);
            brandDataManger.setDataListner(this);
            brandDataManger.setAppVerSion(info.versionName);
            // Calls RequstComplte or RequsetError synchronously, so appManager.Start runs here
            // before billingManger exists, and getBillingManger returns null during that call.
            brandDataManger.RequstContantsData(this);


            billingManger = new BillingManger(mActivity);
            // Connects to billing; a successful setup queries product details for the keys
            // MainData loaded.
            billingManger.setBillingClient(brandDataManger);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initFragment() {

        splashView = mActivity.findViewById(R.id.splash);
        mainFragment = new MainFragment(R.layout.main_list_layout);
        mainFragment.setBrandManager(this);

        interactonFragment = new InteractionFragment(R.layout.interaction_list_layout);
        interactonFragment.setBrandManager(this);

        moviewFragment = new MovieFragment(R.layout.mframe_list_layout);
        moviewFragment.setBrandManager(this);
    }

    /**
     * Prefixes the package name; for example, "pkg" with ADID_KEY gives "pkg_ADID".
     */
    public String makeKey(String key) {
        return pakageName + key;
    }

    /**
     * An unknown key keeps the current fragment and commits it again. This uses commit, so a call
     * after the activity saved its state throws, and the exception is only printed.
     */
    public void handlerFragment(int FRAGMENT_KEY) {
        try {

            switch (FRAGMENT_KEY) {
                case FM_LOADMAIN:
                    cBrandFragment = mainFragment;
                    break;
                case FM_LOADINTERACITON:
                    cBrandFragment = interactonFragment;
                    break;
                case FM_LOADMOVIEW:
                    cBrandFragment = moviewFragment;
                    break;
            }
            fragmentManager.beginTransaction()
                    .replace(Id_parantlayer, cBrandFragment)
                    .commit();

            // The splash view is hidden on the first successful switch.
            splashView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Works like the other overload, but first hands the new data to the target fragment. It fades
     * between screens and uses commitAllowingStateLoss, so it can run after state is saved; the
     * movie list also scrolls back to the top.
     */
    public void handlerFragment(int FRAGMENT_KEY, JSONArray jsonArray) {
        try {

            // Records the outgoing fragment by its type before cBrandFragment changes.
            if (cBrandFragment instanceof MainFragment) {
                pBrandFragment = mainFragment;
            } else if (cBrandFragment instanceof InteractionFragment) {
                pBrandFragment = interactonFragment;
            } else if (cBrandFragment instanceof MovieFragment) {
                pBrandFragment = moviewFragment;
            }

            switch (FRAGMENT_KEY) {

                case FM_LOADMAIN:
                    mainFragment.setJsonArray(jsonArray);
                    cBrandFragment = mainFragment;
                    break;
                case FM_LOADINTERACITON:
                    interactonFragment.setJsonArray(jsonArray);
                    cBrandFragment = interactonFragment;
                    break;
                case FM_LOADMOVIEW:
                    moviewFragment.setJsonArray(jsonArray);
                    moviewFragment.scrollToPosition(0);
                    cBrandFragment = moviewFragment;
                    break;
            }

            fragmentManager.beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .replace(Id_parantlayer, cBrandFragment)
                    .commitAllowingStateLoss();
            splashView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public String getPakageName() {
        return pakageName;
    }

    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public void ViewUpdate() {
        // Called from DataRecode; cBrandFragment is null until a handlerFragment call has set it.
        cBrandFragment.UpdateView();
    }

    @Override
    public void DataUpdate(JSONObject JsonObj) {
    }


    @Override
    public void RequstComplte() {
        // Start is called on success and on error alike, so the app starts even without content
        // data.
        appManager.Start();
    }

    @Override
    public void RequsetError() {
        appManager.Start();
    }

    public BrandDataManger getBrandDataManger() {
        return brandDataManger;
    }

    public BillingManger getBillingManger() {
        return billingManger;
    }

    public boolean onBackPressed() {
        // Delegates to the current fragment, so a screen must already be shown.
        return cBrandFragment.onBackPressed();
    }


    public interface AppManager {
        void Start();
    }
}
