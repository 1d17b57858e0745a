/*
 * Loads the bundled main-list and content-resource JSON, keeps the IAP product keys and the
 * content data, and stores each product's purchase code in per-key preferences. MainData fills the
 * content array and the key list, leaving out the free key. RequstContantsData then parses the
 * resource file through setRes, which caches it in preferences and builds the ContentsJsonData
 * before reporting success or error to the listener. Purchase codes are written by DataRecode,
 * which also tells the DataListner to refresh the view, and are read back through getPurchaseCode
 * and isPurchase. context must be an Activity, because each preference access here casts it.
 */
package Brand.Manager;

import Brand.Contants.BrandContents;
import Brand.Fragment.DataListner;

import Utill.Tools.BrandPreferences;
import Utill.Tools.FileManager;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandDataManger {
    public static final int DATA_SAVE = 100001;
    /**
     * Both purchase codes are 0, so a key recorded through either one compares equal to
     * PURRCHASE_COMPLTE.
     */
    public static final int PURRCHASE_BUY = 0;
    public static final int PURRCHASE_COMPLTE = 0;

    private Context context;

    public final String SERVIECE_FREE = "free";
    private final String DATA_URL = "https://api.appvendor.example/1.0/resource/package/com.example.kidsapp";
    private JSONArray MainviewJary;


    /**
     * Maps each product id of a payment group to its IAP key; only setIapKeyAndGroupMap fills it.
     */
    public HashMap<String, String> IapKeyAndGroupMap;
    private ArrayList<String> iapKeylist;
    private ContentsJsonData ContentsInfoJson = null;

    private String AppVersion = "";
    private String mPushToken = "";
    private String mAdid = "";

    private String pakageName = "";

    public BrandDataManger(Context context) {
        this.context = context;
        IapKeyAndGroupMap = new HashMap<>();
        iapKeylist = new ArrayList<>();
    }

    public void MainData() {
        try {
            // On a missing file or key, MainviewJary stays null and the key list keeps whatever
            // was added before the failure.
            JSONObject jobject = new JSONObject(FileManager.StringDecodeFile("en_mainList.json"));
            MainviewJary = jobject.getJSONArray("contents");
            setItemList(jobject.getJSONArray("iap_list"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Content with buy type "0" is always available. Otherwise the item's own key or its pack key
     * must read PURRCHASE_COMPLTE; for example, an item with code 8 inside a pack with code 0
     * counts as bought. Both lookups run before the type check, so both names must be non-null.
     */
    public boolean isPurchase(BrandContents brandContents) {
        int purcheaseItem = getPurchaseCode(brandContents.getBuy_name());
        int fullPackage = getPurchaseCode(brandContents.getBuy_pack_name());

        if (brandContents.getBuy_type().equals("0"))
            return true;

        if (purcheaseItem == PURRCHASE_COMPLTE)
            return true;

        return fullPackage == PURRCHASE_COMPLTE;
    }

    private void setItemList(JSONArray jsonArray) {
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                String iapKey = jsonArray.getString(i);
                // The free key is kept out of the list that billing queries for product details.
                if (!iapKey.equals(SERVIECE_FREE))
                    iapKeylist.add(iapKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs both MainData, for the key list, and setRes, for ContentsInfoJson. When several groups
     * list the same product id, the later key in iapKeylist wins.
     */
    public void setIapKeyAndGroupMap() {
        try {
            if (ContentsInfoJson != null) {
                for (String iapKey : iapKeylist) {
                    JSONArray ary = ContentsInfoJson.getPaymentGroup(iapKey);
                    if (ary != null) {
                        for (int i = 0; i < ary.length(); i++) {
                            String product_id = ary.getString(i);
                            IapKeyAndGroupMap.put(product_id, iapKey);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs synchronously and calls one callback once parsing ends. An exception outside setRes,
     * such as a missing file, is only printed and neither callback runs.
     */
    public void RequstContantsData(final BrandDataListner brandDataListner) {
        try {
            JSONObject jobject = new JSONObject(FileManager.StringDecodeFile("en_subseletlist.json"));
            if (setRes(jobject)) {
                brandDataListner.RequstComplte();
            } else {
                brandDataListner.RequsetError();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public boolean setRes(JSONObject jobject) {
        try {
            // Built from the package name, so setPakageName must run first; with the initial empty
            // name the key is just "data_res".
            String resKey = getPakageName() + "data_res";
            if (jobject != null) {
                // A non-empty resource array replaces the cached copy, while an empty one falls
                // back to the last cached response. setJsonFullData below still receives the newly
                // passed object.
                if (jobject.getJSONArray("resource").length() != 0)
                    BrandPreferences.setStringValue(resKey, jobject.toString(), (Activity) context);
            }

            JSONObject jsonObject = new JSONObject(BrandPreferences.getValue(resKey, (Activity) context));

            ContentsJsonData cdata = new ContentsJsonData(
                    jsonObject.getString("payment")
                    , jsonObject.getString("traffic")
                    , jsonObject.getJSONArray("resource")
                    , jsonObject.getJSONArray("sub_res")
            );
            cdata.setJsonFullData(jobject.toString());

            setContentsInfoJson(cdata);

            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Also fires ViewUpdate on the listener, so each recorded code refreshes the current screen.
     */
    public void DataRecode(String key, int data) {
        BrandPreferences.setDataInt(key, data, (Activity) context);

        if (dataListner != null)
            dataListner.ViewUpdate();

    }

    public String getProductId(String excon_id) {
        return IapKeyAndGroupMap.get(excon_id);
    }

    public void setContentsInfoJson(ContentsJsonData contentsInfoJson) {
        ContentsInfoJson = contentsInfoJson;
    }

    public void setAppVerSion(String appVerSion) {
        AppVersion = appVerSion;
    }

    public void setPakageName(String pakageName) {
        this.pakageName = pakageName;
    }

    public int getPurchaseCode(String buy_name) {
        // The free key reads as 0, the same value as PURRCHASE_COMPLTE, so free items count as
        // bought.
        if (buy_name.equals(SERVIECE_FREE))
            return 0;

        return BrandPreferences.getDataInt(buy_name, (Activity) context);
    }


    public JSONArray getMainviewJary() {
        return MainviewJary;
    }

    public ArrayList<String> getIapKeylist() {
        return iapKeylist;
    }

    private DataListner dataListner;

    public ContentsJsonData getContentsInfoJson() {
        return ContentsInfoJson;
    }

    public String getAppVerSion() {
        return AppVersion;
    }

    public String getDeviceID() {
        // The ANDROID_ID string, which billing sends as the adid field.
        return Settings.Secure.getString(context.getContentResolver() , Settings.Secure.ANDROID_ID);
    }


    public String getPakageName() {
        return pakageName;
    }

    public void setDataListner(DataListner dataListner) {
        this.dataListner = dataListner;
    }

    public interface BrandDataListner {
        void RequstComplte();
        void RequsetError();
    }
}
