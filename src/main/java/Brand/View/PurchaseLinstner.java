/*
 * Operations a purchase page's script can ask of its hosting view through the bridge.
 */
package Brand.View;

public interface PurchaseLinstner {
    void Purchase(String productId);
    void PurchaseAlert(String msg);
    String Iaplist();
    void toEmail();
    boolean isPurchase(String productId);
    void Restore();
    void Close();
    int GetAppVersion();

}
