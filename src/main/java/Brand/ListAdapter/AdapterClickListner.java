/*
 * Callback for a view tapped or long-pressed at a list position.
 */
package Brand.ListAdapter;

import android.view.View;

public interface AdapterClickListner {
    void onClick(View v, int position);

    void onLongItemClick(View v,int position);
}
