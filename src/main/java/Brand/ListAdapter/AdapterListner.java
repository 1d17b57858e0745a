/*
 * Receives a list holder's buy tap and plain tap, each with the holder.
 */
package Brand.ListAdapter;

import androidx.recyclerview.widget.RecyclerView;

public interface AdapterListner {
    public void OnEventBuy(RecyclerView.ViewHolder holder);
    public void OnClick(RecyclerView.ViewHolder holder);
}
