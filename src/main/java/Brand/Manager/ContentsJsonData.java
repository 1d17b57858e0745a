/*
 * Holds pieces of already parsed content JSON and answers lookups over them: a payment string, a
 * traffic string, a map from grade to payment group ids, a resource array and a sub-resource
 * array. Each lookup filters one array by exact string equality on a field and returns a new
 * JSONArray of the matching objects, or null when nothing matches or any step throws. getGroupList
 * goes through getPaymentGroup, so it needs the constructor that takes the grade map; with the
 * other two constructors that map is null and it yields null. The subResList lookups need the
 * four-argument constructor, the only one that sets the sub-resource array.
 */
package Brand.Manager;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentsJsonData {
    /**
     * Maps a grade key to a JSONArray of group ids; only the first constructor sets it.
     */
    private JSONObject Job_payment_role_List;
    private String Job_payment;
    private String Job_traffic;
    private String JsonFullData;
    private JSONArray Jary_resource;
    private JSONArray Jary_subres;

    public ContentsJsonData(JSONObject Job_payment_role_List, String Job_payment, String Job_traffic, JSONArray Jary_resource){
        this.Job_payment_role_List = Job_payment_role_List;
        this.Job_payment = Job_payment;
        this.Job_traffic = Job_traffic;
        this.Jary_resource = Jary_resource;
    }

    public ContentsJsonData(String Job_payment, String Job_traffic, JSONArray Jary_resource) {
        this.Job_payment = Job_payment;
        this.Job_traffic = Job_traffic;
        this.Jary_resource = Jary_resource;
    }

    public ContentsJsonData(String Job_payment, String Job_traffic, JSONArray Jary_resource, JSONArray Jary_subres){
        this.Job_payment = Job_payment;
        this.Job_traffic = Job_traffic;
        this.Jary_resource = Jary_resource;
        this.Jary_subres = Jary_subres;
    }

    /**
     * Only stored and returned; none of the lookups below read it.
     */
    public String getJsonFullData() {
        return JsonFullData;
    }

    public void setJsonFullData(String jsonFullData) {
        JsonFullData = jsonFullData;
    }

    /**
     * Returns the array stored under grade. A missing key (JSONException) or a null map
     * (NullPointerException) both end in the catch, so the caller gets null instead of an
     * exception.
     */
    public JSONArray getPaymentGroup(String grade){
        JSONArray data = null;
        try{
            data = Job_payment_role_List.getJSONArray(grade);
        }catch (Exception e){
            data = null;
        }
        return data;
    }

    public String getPaymentUrl(){
        String rtstr = "";
        try{
            rtstr = Job_payment;
        }catch (Exception e){
            e.printStackTrace();
        }
        return rtstr;
    }

    public String getTraffic(){
        String rtstr = "";
        try{
            rtstr = Job_traffic;
        }catch (Exception e){
            e.printStackTrace();
        }
        return rtstr;
    }

    /**
     * Only a grade mapped to exactly one group id is used; zero or several ids give null. Example:
     * grade "A" maps to ["g1"] and resources carry group_uuid g1, g2, g1, so the result holds the
     * first and third objects. A resource lacking group_uuid throws inside the loop, so the call
     * returns null rather than a partial list.
     */
    public JSONArray getGroupList(String grade){
        JSONArray array = null;
        JSONArray grades = getPaymentGroup(grade);
        if(grades != null && grades.length() == 1){
            try{
                String groupId = grades.getString(0);
                array = new JSONArray();
                for(int i=0; i<Jary_resource.length(); i++){
                    JSONObject obj = Jary_resource.getJSONObject(i);
                    if(groupId.equals(obj.getString("group_uuid"))){
                        array.put(obj);
                    }
                }
                array = array.length()!=0?array:null;
            }catch (Exception e){
                e.printStackTrace();
                array = null;
            }
        }
        return array;
    }

    /**
     * Matching is case-sensitive. A null buy_name, a null sub-resource array or an entry without
     * buy_name ends in the catch and returns null.
     */
    public JSONArray subResList(String buy_name){
        JSONArray objects = null;
        try{
            objects = new JSONArray();
            for(int i=0; i<Jary_subres.length(); i++){
                JSONObject obj = Jary_subres.getJSONObject(i);
                if(buy_name.equals(obj.getString("buy_name"))){
                    objects.put(obj);
                }
            }
            objects = objects.length()!=0?objects:null;
        }catch (Exception e){
            e.printStackTrace();
            objects = null;
        }
        return objects;
    }
    /**
     * Puts every sub-resource into a new array; the objects themselves are shared, not cloned. An
     * empty source array gives null.
     */
    public JSONArray subResList(){
        JSONArray objects = null;
        try{
            objects = new JSONArray();
            for(int i=0; i<Jary_subres.length(); i++){
                JSONObject obj = Jary_subres.getJSONObject(i);
                objects.put(obj);
            }
            objects = objects.length()!=0?objects:null;
        }catch (Exception e){
            e.printStackTrace();
            objects = null;
        }
        return objects;
    }

    /**
     * An entry is kept only when both buy_name and quality match; an entry missing either key
     * makes the whole call return null.
     */
    public JSONArray subResList(String buy_name, String quality){
        JSONArray objects = null;
        try{
            objects = new JSONArray();
            for(int i=0; i<Jary_subres.length(); i++){
                JSONObject obj = Jary_subres.getJSONObject(i);
                if(buy_name.equals(obj.getString("buy_name")) && quality.equals(obj.getString("quality"))){
                    objects.put(obj);
                }
            }
            objects = objects.length()!=0?objects:null;
        }catch (Exception e){
            e.printStackTrace();
            objects = null;
        }
        return objects;
    }

    /**
     * Same filter as subResList(String), applied to the resource array instead of the sub-resource
     * array.
     */
    public JSONArray PartList(String buy_name){
        JSONArray objects = null;
        try{
            objects = new JSONArray();
            for(int i=0; i<Jary_resource.length(); i++){
                JSONObject obj = Jary_resource.getJSONObject(i);
                if(buy_name.equals(obj.getString("buy_name"))){
                    objects.put(obj);
                }
            }
            objects = objects.length()!=0?objects:null;
        }catch (Exception e){
            e.printStackTrace();
            objects = null;
        }
        return objects;
    }

    /**
     * Unlike subResList(), this returns the stored array itself, so changes made through it show
     * in later lookups.
     */
    public JSONArray getSubres() {
        return Jary_subres;
    }
}
