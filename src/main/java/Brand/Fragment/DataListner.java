/*
 * Callbacks for refreshing a view and pushing new JSON data.
 */
package Brand.Fragment;

import org.json.JSONObject;

public interface DataListner {


    public void ViewUpdate();

    public void DataUpdate(JSONObject _jsnObject);
}
