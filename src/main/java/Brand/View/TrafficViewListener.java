/*
 * Requests that a traffic page's script makes of its hosting view.
 */
package Brand.View;

public interface TrafficViewListener {

    void Close();
    void Link(String browser_url);
    String getPakage();

}
