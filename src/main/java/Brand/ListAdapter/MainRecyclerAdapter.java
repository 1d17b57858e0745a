/*
 * Shows a list of items from a JSONArray as image tiles and reports taps on them. For each row,
 * onBindViewHolder reads "type", "part_name", "bundle_name" and "name" from the item at that
 * position. It stores the type and a PurchaseItem on the ViewHolder and loads the image from the
 * assets path "main/" + name with Glide. A tap on the image reaches the ViewHolder's onClick,
 * which passes the holder to the AdapterListner, so the listener reads getContentsType and
 * getPurchaseItem from it. Each holder is given the listener only when it is bound, so
 * setOnClickListener must be called before rows bind.
 */
package Brand.ListAdapter;

import Utill.Screen.UiTool;
import Utill.Tools.FileManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import fg.com.como.activityeng.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainRecyclerAdapter extends RecyclerView.Adapter<MainRecyclerAdapter.ViewHolder> {


    /**
     * Replaced by the parent's context in onCreateViewHolder; Glide is started with whichever
     * context is current.
     */
    private  Context mContext;
    private int icon_layout;
    /**
     * Source rows; when null, getItemCount returns 0 and onBindViewHolder binds nothing.
     */
    private JSONArray Jary=null;

    /**
     * Copied into each holder on every bind, so a holder bound before this is set keeps a null
     * listener until it is bound again.
     */
    public AdapterListner AdapterClickListener;

    public MainRecyclerAdapter(Context mContext , JSONArray jArray) {
        this.mContext = mContext;
        this.icon_layout = R.layout.contents_layout;
        Jary = jArray;
    }

    public void setOnClickListener(AdapterListner listner){
        AdapterClickListener = listner;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(icon_layout, parent, false);
        return new ViewHolder(view);
    }



    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try{
            if(Jary!=null) {
                // getJSONObject and getString throw on a bad index or missing key; the catch below
                // then skips the rest of this row's binding.
                JSONObject itemObject = Jary.getJSONObject(position);

                String contentsType = itemObject.getString("type");
                String purchasaId = itemObject.getString("part_name");
                String FullItemId = itemObject.getString("bundle_name");

                PurchaseItem purchaseItem= new PurchaseItem(purchasaId, FullItemId);


                // Target decode size passed to Glide's override, obtained through UiTool from 319
                // and 455.
                int maneu_icon_width=UiTool.instance().getheight(319);
                int maneu_icon_height=UiTool.instance().getheight(455);

                FrameLayout.LayoutParams Iparms=new FrameLayout.LayoutParams(maneu_icon_width ,maneu_icon_height);

                // Holders are recycled across positions, so the type, item and listener are
                // reassigned on every bind.
                holder.ContentsType=contentsType;
                holder.purchaseItem=purchaseItem;
                holder.setHolderClickListner(AdapterClickListener);

                int maneual_padding=UiTool.instance().getWidth(10);
                String resurce_url =itemObject.getString("name");
                String path=FileManager.getAssetsFile("main/"+resurce_url).toString();

                // No disk cache is kept; the image is decoded at the override size and cross-faded
                // in.
                Glide.with(mContext).load(path)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .override(maneu_icon_width, maneu_icon_height)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(holder.getIcon());

                // All rows get the same bottom padding; only the sides differ. With 3 items,
                // position 0 gets left getWidth(50), position 1 gets left getWidth(10), and
                // position 2 gets getWidth(10) on both left and right. With a single item,
                // position 0 takes the first branch, so it gets no right padding.
                if(position==0){
                    FrameLayout layout=(FrameLayout)holder.getIcon().getParent();
                    layout.setPadding(UiTool.instance().getWidth(50),0,0,UiTool.instance().getheight(10));
                }else if(position==(Jary.length()-1)){
                    FrameLayout layout=(FrameLayout)holder.getIcon().getParent();
                    layout.setPadding(maneual_padding,0,maneual_padding,UiTool.instance().getheight(10));
                }else{
                    FrameLayout layout=(FrameLayout)holder.getIcon().getParent();
                    layout.setPadding(maneual_padding,0,0,UiTool.instance().getheight(10));
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        if(Jary!=null){
            return Jary.length();
        }

        return 0;
    }



    /**
     * The image click is registered once, in the constructor, and stays valid across recycling
     * because onClick reads the current field values.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ImageView icon;
        PurchaseItem purchaseItem;
        String ContentsType;

        AdapterListner adapterListner;

        public ViewHolder(View itemView) {
            super(itemView);
            icon=itemView.findViewById(R.id.contants_img);
            icon.setOnClickListener(this);

        }

        public String  getContentsType(){
            return ContentsType;
        }

        public ImageView getIcon(){
            return icon;
        }

        public PurchaseItem getPurchaseItem(){
            return purchaseItem;
        }

        public void setHolderClickListner(AdapterListner listner){
            adapterListner=listner;
        }

        @Override
        public void onClick(View view) {
            // Clicks are ignored until a bind has handed this holder a non-null listener.
            if(adapterListner!=null){
                adapterListner.OnClick(this);
            }
        }
    }


}
