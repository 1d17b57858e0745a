/*
 * Abstract base for fragments that inflate a layout chosen at construction and wire shared header
 * buttons (back, traffic, market and setting) onto the inflated view. Subclasses supply view
 * refresh, data update, list setup and back handling, and the base routes button taps to those
 * hooks or to overlays it adds on top of mainView. A BrandManager must be set through
 * setBrandManager before the market button, the settings callbacks or Link run, since they read
 * its activity and billing manager. The setting dialog reports back through the
 * SettingDialogListener methods, which check connectivity before restoring purchases or opening
 * the policy page.
 */
package Brand.Fragment;

import Brand.Alert.BrandAlert;
import Brand.Alert.LockDialog;
import Brand.Alert.SettingDialog;
import Brand.Manager.BillingManger;
import Brand.Manager.BrandManager;
import Brand.View.PurchaseView;
import Brand.View.TrafficView;

import Utill.Network.NetworkTool;
import Utill.Screen.UiTool;
import Utill.Tools.FileManager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import fg.com.como.activityeng.R;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BrandFragment extends Fragment implements  SettingDialogListener {
    protected static final String FRAGMENT_TYPE_MEDIA = "media";
    protected static final String FRAGMENT_TYPE_MEDIA_INTERACTION = "media_interaction";
    /**
     * Static, so one instance is shared by every BrandFragment subclass instance; nothing here
     * assigns it.
     */
    protected static FileManager fileManager;
    public static final boolean isSignle = true;

    protected BrandManager brandManager = null;
    /**
     * Layout resource inflated in onCreateView; it stays 0 with the no-argument constructor unless
     * a subclass assigns it.
     */
    protected int ContentLayoutId;

    protected JSONArray  jsonArray = null;
    /**
     * Root of the inflated layout; openPurchaseView and openTrapicView cast it to ViewGroup to add
     * overlays, so the layout root must be a ViewGroup.
     */
    protected View mainView;
    /**
     * Read only by scrollToPosition, which skips the scroll while this is null.
     */
    protected RecyclerView mlistView;

    protected PurchaseView purchaseView  = null;

    protected TrafficView trafficView = null;
    //구글플레이스토어에서의 상세보기 링크정보 ( 플레이스토어 링크 )
    protected String PlayStoreDefault_DetatilsUrl = "http://play.google.com/store/apps/details?id=";

    /**
     * Created lazily by ShowSettingPopup and reused until DissmissSettingPopup clears it.
     */
    SettingDialog settingDialog = null;
    /**
     * Kept so openPurchaseAlert can refuse to build a second lock dialog while one is showing.
     */
    LockDialog lockDialog =null;




    public abstract void UpdateView();
    public abstract void DataUpdate(JSONObject jsnobject);


    public BrandFragment()
    {
    }

    public BrandFragment(int contentLayout)
    {
        this.ContentLayoutId = contentLayout;
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        mainView = inflater.inflate(this.ContentLayoutId,container,false);
        return mainView;
    }

    public BrandManager getBrandManager()
    {
        return brandManager;
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    public abstract boolean onBackPressed();


    /**
     * Shows back_button in the given view at 125 by 125 scaled units and routes taps to the
     * subclass onBackPressed; the returned boolean is ignored here.
     */
    public void setBackbutton(  View view, final Context context)
    {
        ImageView btnBack = view.findViewById(R.id.back_button);

        btnBack.setVisibility(View.VISIBLE);


        int width = UiTool.instance().getResize(125);
        int height = UiTool.instance().getResize(125);
        Glide.with(context).load(R.drawable.btn_back).override(width,height).diskCacheStrategy(DiskCacheStrategy.NONE).into(btnBack);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnBack.setBackgroundColor(Color.TRANSPARENT);
    }


    public abstract void setListView( JSONArray jsn);

    /**
     * Same pattern as setBackbutton, but taps open a TrafficView overlay; the icon is 120 by 115
     * scaled units and cached on disk with DiskCacheStrategy.ALL.
     */
    public void setTrafficbutton(Context _context, View view) {
        ImageView btnTraffic = view.findViewById(R.id.traffic_or_back_btn);

        btnTraffic.setVisibility(View.VISIBLE);



        int width = UiTool.instance().getResize(120);
        int height = UiTool.instance().getResize(115);
        Glide.with(_context).load(R.drawable.icon_traffic_page_jumpe).override(width,height).diskCacheStrategy(DiskCacheStrategy.ALL).into(btnTraffic);


        btnTraffic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTrapicView();

            }
        });
        btnTraffic.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Taps check connectivity first: when online a PurchaseView overlay opens with the given url
     * and the manager's billing manager, otherwise a network error alert shows. bringToFront keeps
     * the button above its siblings.
     */
    public void setMartketButton(final Context _context, View view, String _url, BrandFragment brandFragment) {

        ImageView btnMarket = view.findViewById(R.id.market_btton);

        btnMarket.setVisibility(View.VISIBLE);
        btnMarket.bringToFront();



        btnMarket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (NetworkTool.isConnected(getContext())) {
                    openPurchaseView(_context, _url, brandManager.getBillingManger(), brandFragment);
                }
                else
                {
                    BrandAlert.SimpleAlert(R.string.network_connectError_message,R.string.btn_confirm,null);
                }
            }
        });
        int width = UiTool.instance().getResize(100);
        int height = UiTool.instance().getResize(100);
        Glide.with(_context).load(R.drawable.btn_purchase).override(width,height).diskCacheStrategy(DiskCacheStrategy.NONE).into(btnMarket);
    }

    /**
     * Unlike the other buttons, this replaces the button's layout params with 98 by 98 scaled
     * LinearLayout params anchored top right with scaled margins of 20 and 10, so its parent is
     * expected to be a LinearLayout.
     */
    public void setSettiongButton(final Context _context, View view, final BrandFragment brandFragment) {

        int width = UiTool.instance().getResize(98);
        int height = UiTool.instance().getResize(98);

        LinearLayout.LayoutParams lpView = new LinearLayout.LayoutParams(width,height);

        lpView.gravity = Gravity.RIGHT | Gravity.TOP;
        lpView.rightMargin = UiTool.instance().getResize(20);
        lpView.topMargin = UiTool.instance().getResize(10);

        ImageView btnSetting = view.findViewById(R.id.setting_button);

        btnSetting.setLayoutParams(lpView);

        btnSetting.setVisibility(View.VISIBLE);
        btnSetting.bringToFront();

        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowSettingPopup();
            }
        });



        Glide.with(_context).load(R.drawable.btn_setting).override(width,height).diskCacheStrategy(DiskCacheStrategy.NONE).into(btnSetting);

    }

    /**
     * Two steps guard a purchase: a confirm alert, then on OK a LockDialog. Only a correct answer
     * starts the purchase for purchas_key, and either answer closes the lock dialog.
     */
    public  void openPurchaseAlert(final BillingManger billingManger, final String purchas_key){
        BrandAlert.AlertDiaLog(R.string.buyAlertTitle, R.string.app_name, R.string.buyDiscription, R.string.ok, R.string.cancel, new BrandAlert.AlertEventListener() {
            @Override
            public void PositiveClick() {

                // A tap while a lock dialog is still showing is ignored; a dismissed one is
                // dropped so a fresh dialog is built.
                if (lockDialog != null)
                {
                    if (lockDialog.isShowing())
                    {
                        return;
                    } else {
                        lockDialog = null;
                    }
                }

                lockDialog = new LockDialog(BrandFragment.this.getActivity(), new LockDialog.LockListner() {
                    @Override
                    public void ReceiveAnswer()
                    {
                        billingManger.Purchases(purchas_key);

                        lockDialog.dismiss();
                    }

                    @Override
                    public void ReceiveWrong()
                    {
                        lockDialog.dismiss();
                    }
                });

                lockDialog.lockShow();

            }
        });
    }

    /**
     * Reuses the cached dialog if present; otherwise builds one and registers this fragment as its
     * listener so CallRetore and CallLink come back here.
     */
    public void ShowSettingPopup()
    {
        if (settingDialog != null)
        {
            settingDialog.show();
        }
        else
        {
            settingDialog = new SettingDialog(getActivity());
            settingDialog.setSettingDialogListener(BrandFragment.this);
            settingDialog.show();
        }
    }

    /**
     * Clearing the field makes the next ShowSettingPopup build a new dialog.
     */
    public void DissmissSettingPopup()
    {
        settingDialog.dismiss();
        settingDialog = null;
    }


    /**
     * Each call adds a new PurchaseView on top of mainView; the field keeps only the latest one.
     */
    public void openPurchaseView(Context _context,String _url , BillingManger _billingManger, BrandFragment brandFragment) {
        purchaseView = new PurchaseView(_context,_url,_billingManger, brandFragment);
        ((ViewGroup)mainView).addView(purchaseView);

        purchaseView.bringToFront();
    }


    public void setBrandManager( BrandManager _brandmanager)
    {
        brandManager = _brandmanager;
    }

    public void setJsonArray(JSONArray _jsonArray)
    {
        jsonArray = _jsonArray;
    }


    public void scrollToPosition(int _position)
    {
        if ( mlistView != null)
        {
            mlistView.scrollToPosition(_position);
        }
    }



    /**
     * Each call adds another TrafficView to mainView and passes this fragment to it.
     */
    public void openTrapicView() {
        trafficView = new TrafficView(getActivity(),this);
        ((ViewGroup)mainView).addView(trafficView);

    }

    /**
     * Strips the store details prefix from url. If the rest still contains http, it is opened as a
     * web address; otherwise it is taken as a package name, launched directly when installed, or
     * else the full url is opened. For example, the prefix followed by a package name leaves just
     * that package name for isAppStart to check.
     */
    public void Link(String url)
    {
        String packageName = url.replace(PlayStoreDefault_DetatilsUrl, "");
        if (packageName.contains("https") || packageName.contains("http"))
        {
            brandManager.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(packageName)));



        }
        else{

            if ( isAppStart(packageName) == false)
            {
                brandManager.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
            else
            {
                Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
                brandManager.getActivity().startActivity(intent);
            }

        }

    }

    /**
     * True only when the package manager returns a launch intent, meaning the package is installed
     * and has a launchable entry.
     */
    public boolean isAppStart(final String compName) {
        PackageManager manager = getActivity().getPackageManager();
        Intent i = manager.getLaunchIntentForPackage(compName);
        return (i != null);
    }

    /**
     * Posts to the UI thread; when online it asks the billing manager for the inapp purchase list
     * and closes the settings dialog, and when offline it shows the network error alert and leaves
     * the dialog open.
     */
    @Override
    public void CallRetore() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (NetworkTool.isConnected(getActivity()))
                {
                    brandManager.getBillingManger().UserPurchasesList("inapp");
                    DissmissSettingPopup();
                }

                else {
                    BrandAlert.SimpleAlert(R.string.network_connectError_message,R.string.btn_confirm,null);
                }
            }
        });

    }

    /**
     * Opens the service policy page through Link, which takes its http branch because this address
     * has no store prefix, then closes the settings dialog; offline it alerts instead.
     */
    @Override
    public void CallLink() {
        if (NetworkTool.isConnected(getActivity())) {
            Link("https://www.policy-site.example/policy/brandapp/index.html?policytype=service");
            DissmissSettingPopup();
        }
        else
        {
            BrandAlert.SimpleAlert(R.string.network_connectError_message,R.string.btn_confirm,null);
        }
    }
}
