/*
 * Holds the two identifiers read from a list item: part_name as purchaseId and bundle_name as
 * FullItemId.
 */
package Brand.ListAdapter;

public class PurchaseItem {
    String purchaseId;
    String FullItemId;
    public PurchaseItem(String purId, String furId){
        purchaseId=purId;
        FullItemId=furId;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getFullItemId() {
        return FullItemId;
    }

}
