/*
 * Lists movie entries from a JSONArray as thumbnail tiles with a title caption, a lock overlay and
 * a red marker on the row at playIndex. Each entry's eleven string fields are read into a
 * MovieContants, both when a row is bound and in getMovieContents. During binding the holder
 * receives the contents, the adapter as its listener and the BrandDataManger, then HolderUpdata
 * asks that manager whether the entry is purchased to choose LOCK or PALY. Holder clicks go to the
 * adapter, which forwards them to the listener given by setAdapterListner. setBrandDataManger and
 * setAdapterListner must therefore be called before rows bind or are tapped. Long-pressing any row
 * other than the playing one offers to delete that movie's downloaded file.
 */
package Brand.ListAdapter;

import Brand.Alert.BrandAlert;
import Brand.Contants.MovieContants;
import Brand.Manager.BrandDataManger;

import Utill.Screen.UiTool;
import Utill.Tools.FileManager;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import fg.com.como.activityeng.R;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class MovieRecyclerAdapter extends RecyclerView.Adapter<MovieRecyclerAdapter.ViewHolder> implements AdapterListner{
    /**
     * Handed to every holder at bind time and used only for the purchase check in HolderUpdata.
     */
    private BrandDataManger brandDataManger;
    private  Context mContext;
    private int icon_layout;
    /**
     * When null, getItemCount returns 0, so onBindViewHolder is never called to read it.
     */
    private JSONArray jsonArray=null;
    /**
     * Receives the events that holders report to this adapter.
     */
    private AdapterListner adapterListner=null;
    /**
     * Overwritten by each onCreateViewHolder call, so it refers only to the most recently created
     * row.
     */
    private FrameLayout mainlayout=null;
    private ImageView backGroundimg;
    /**
     * Position drawn as playing; it starts at 0, so the first row is marked. setPlayIndex only
     * stores the value, and rows show the change when they are next bound.
     */
    private  int playIndex=0;

    public MovieRecyclerAdapter(Context mContext , JSONArray jArray) {
        this.mContext = mContext;
        this.icon_layout = R.layout.contents_layout;
        jsonArray = jArray;
    }

    public MovieRecyclerAdapter(Context mContext , JSONArray jArray , ImageView imageView) {
        this.mContext = mContext;
        this.icon_layout = R.layout.contents_layout;
        jsonArray = jArray;
        backGroundimg=imageView;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        // The root of contents_layout is cast to FrameLayout, so that layout's root must be a
        // FrameLayout.
        mainlayout=(FrameLayout) LayoutInflater.from(parent.getContext()).inflate(icon_layout, parent, false);

        // The row is sized 343x200 through getResize, a little larger than the 336x193 icon set at
        // bind time. The icon is centred in the row, leaving a small border around it.
        int maneu_icon_width=UiTool.instance().getResize(343);
        int maneu_icon_height=UiTool.instance().getResize(200);

        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(maneu_icon_width ,maneu_icon_height);
        mainlayout.setLayoutParams(params);


        return new ViewHolder(mainlayout);
    }
    public int getPlayIndex(){
        return playIndex;
    }
    /**
     * Builds the same MovieContants as onBindViewHolder for one position. It returns null on a
     * missing key, a bad index or a null array, because the exception is caught, so callers must
     * handle null.
     */
    public MovieContants getMovieContents(int position){
        try {
            JSONObject itemObject = jsonArray.getJSONObject(position);

            String title = itemObject.getString("title");
            String buy_type=itemObject.getString("buy_type");
            String buy_name=itemObject.getString("buy_name");
            String buy_pack_name=itemObject.getString("buy_pack_name");

            String group_name=itemObject.getString("group_name");
            String group_uuid = itemObject.getString("group_uuid");
            String contents_type = itemObject.getString("contents_type");
            String idx = itemObject.getString("idx");
            String resource_type = itemObject.getString("resource_type");
            String resource_url =itemObject.getString("resource_url");
            String thumbnail_url=itemObject.getString("thumbnail_url");

            return new MovieContants(
                    title,buy_type,buy_name,buy_pack_name,group_name,group_uuid,contents_type,
                    idx,resource_type,resource_url,thumbnail_url);
        } catch (Exception e) {
            return null;
        }

    }

    public void setPlayIndex(int update_index){
        playIndex=update_index;
    }
    /**
     * LOCK shows the overlay frame with the lock image; PALY hides the frame.
     */
    enum MOVIEW_PURCHASE_STATE{
        LOCK, PALY,
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try{
            JSONObject itemObject = jsonArray.getJSONObject(position);

            String title = itemObject.getString("title");
            String buy_type=itemObject.getString("buy_type");
            String buy_name=itemObject.getString("buy_name");
            String buy_pack_name=itemObject.getString("buy_pack_name");

            String group_name=itemObject.getString("group_name");
            String group_uuid = itemObject.getString("group_uuid");
            String contents_type = itemObject.getString("contents_type");
            String idx = itemObject.getString("idx");
            String resource_type = itemObject.getString("resource_type");
            String resource_url =itemObject.getString("resource_url");
            String thumbnail_url=itemObject.getString("thumbnail_url");

            MovieContants movieContants = new MovieContants(
                    title,buy_type,buy_name,buy_pack_name,group_name,group_uuid,contents_type,
                    idx,resource_type,resource_url,thumbnail_url);

            // Keeps the text after the last '/': "a/b/c.png" gives "c.png". With no '/',
            // lastIndexOf gives -1, the start becomes 0 and the whole string is kept.
            String thumbnailName=thumbnail_url.substring(thumbnail_url.lastIndexOf("/")+1,thumbnail_url.length());

            // Set first because setIconSize and HolderUpdata both read the contents from the
            // holder.
            holder.setContants(movieContants);

            int maneu_icon_width=UiTool.instance().getResize(336);
            int maneu_icon_height=UiTool.instance().getResize(193);

            holder.setIconSize(maneu_icon_width, maneu_icon_height);

            // The holder reports to this adapter, which forwards each event to adapterListner.
            holder.setAdapterListner(this);
            holder.setBrandDataManger(brandDataManger);

            String path = FileManager.getAssetsFile("contentIcon/"+thumbnailName).toString();

                // Unlike MainRecyclerAdapter, results are cached on disk, and sub_wait is shown
                // until the thumbnail loads.
                Glide.with(mContext).load(path)
                        .override(maneu_icon_width, maneu_icon_height)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.sub_wait)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(holder.getIcon());

            // A recycled holder may carry a long-press listener from an earlier position, so the
            // playing row clears it explicitly.
            if(playIndex==position){
                holder.getIcon().setOnLongClickListener(null);
                holder.selectIcon.setBackgroundColor(Color.RED);
                holder.selectIcon.setVisibility(View.VISIBLE);
            }else{
                holder.selectIcon.setBackgroundColor(Color.TRANSPARENT);
                holder.selectIcon.setVisibility(View.GONE);

                holder.getIcon().setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The contents are read from the holder when the press happens, so they
                        // match whatever entry the holder is bound to at that moment.
                        String movieResourceURL=holder.getContants().getResource_url();
                        String movieFileURL=FileManager.LastName(movieResourceURL);
                        // The file name is taken from resource_url by FileManager.LastName and
                        // turned into a path by getMovieDir.
                        String deletePath=FileManager.getMovieDir(movieFileURL);

                        File file= new File(deletePath);

                        // The dialog appears only when the file exists; otherwise the press is
                        // still consumed (true) and nothing happens.
                        if(file.exists()) {
                            BrandAlert.AlertDiaLog(R.string.DeleteContents,R.string.ok,R.string.no, new BrandAlert.AlertEventListener() {
                                @Override
                                public void PositiveClick() {
                                    FileManager.deleteFile(deletePath);
                                    // Rebinds every row after the file is deleted.
                                    notifyDataSetChanged();
                                }
                            });
                        }



                        return true;
                    }
                });
            }

            // Runs last because it needs both the contents and the BrandDataManger set above.
            holder.HolderUpdata();
        }catch (Exception e){

        }
    }


    @Override
    public int getItemCount() {
        if(jsonArray!=null){
            return jsonArray.length();
        }

        return 0;
    }


    /**
     * One movie tile: the thumbnail, a title caption, a state frame holding the lock and download
     * images, and the select marker.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ImageView icon;
        int purchaseCode;
        TextView titleTextiView=null;
        FrameLayout iconStateFrame;
        BrandDataManger brandDataManger;

        /**
         * Current overlay state, recomputed on every HolderUpdata.
         */
        MOVIEW_PURCHASE_STATE M_HOLDER_SATE;
        public ImageView selectIcon;
        MovieContants contants;
        AdapterListner adapterListner=null;

        public ViewHolder(View itemView) {
            super(itemView);
            init();
        }

        /**
         * Starts in PALY with the marker hidden. Both the thumbnail and the state frame send
         * clicks to onClick, which tells them apart by view id.
         */
        private void init(){
            M_HOLDER_SATE=MOVIEW_PURCHASE_STATE.PALY;
            icon=itemView.findViewById(R.id.contants_img);
            icon.setOnClickListener(this);
            titleTextiView=itemView.findViewById(R.id.content_title);
            titleTextiView.setVisibility(View.VISIBLE);
            selectIcon=itemView.findViewById(R.id.select_button);
            selectIcon.setVisibility(View.GONE);
            iconStateFrame=itemView.findViewById(R.id.state_frame);
            iconStateFrame.setVisibility(View.VISIBLE);
            iconStateFrame.setOnClickListener(this);
        }

        /**
         * The state comes from BrandDataManger.isPurchase: purchased gives PALY, otherwise LOCK.
         * The caption is then styled in white at a pixel size of getResize(20), on black at alpha
         * 120 of 255, anchored to the bottom centre.
         */
        public void HolderUpdata(){
            if(isPurchase(contants)){
                M_HOLDER_SATE=MOVIEW_PURCHASE_STATE.PALY;
            }else{
                M_HOLDER_SATE=MOVIEW_PURCHASE_STATE.LOCK;
            }
            ContentsStateChage(M_HOLDER_SATE);

            int ui_text_size=UiTool.instance().getResize(20);
            titleTextiView.setBackgroundColor(Color.argb(120,0,0,0));
            titleTextiView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
            titleTextiView.setTextColor(Color.WHITE);
            titleTextiView.setTextSize( TypedValue.COMPLEX_UNIT_PX , ui_text_size);
            titleTextiView.setText(contants.getTitle());
        }

        /**
         * In PALY the whole frame is GONE, so the lock and download images disappear with it; in
         * LOCK the frame shows only the lock image.
         */
        public void ContentsStateChage(MOVIEW_PURCHASE_STATE state){//image 버튼 및 레이아웃 변경
            switch (state){
                case LOCK:
                    iconStateFrame.setVisibility(View.VISIBLE);
                    iconStateFrame.findViewById(R.id.download_img).setVisibility(View.GONE);
                    iconStateFrame.findViewById(R.id.lock_img).setVisibility(View.VISIBLE);
                    break;

                case PALY:
                    iconStateFrame.setVisibility(View.GONE);
                    break;
            }


        }

        /**
         * The thumbnail and the state frame share one centred LayoutParams of the given size. The
         * caption is narrowed by getResize(3) and lifted by a bottom margin of getResize(2).
         */
        public void setIconSize(int maneu_icon_width, int maneu_icon_height){

            FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(maneu_icon_width ,maneu_icon_height);
            params.gravity=Gravity.CENTER;

            iconStateFrame.setLayoutParams(params);
            icon.setLayoutParams(params);

            int title_margin=UiTool.instance().getResize(3);
            FrameLayout.LayoutParams titleLayoutparam=new FrameLayout.LayoutParams(maneu_icon_width-title_margin,FrameLayout.LayoutParams.WRAP_CONTENT);
            titleLayoutparam.gravity=Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
            titleLayoutparam.bottomMargin=UiTool.instance().getResize(2);

            titleTextiView.setLayoutParams(titleLayoutparam);
            // A title of "none" hides the caption; any other shows it.
            if(contants.getTitle().equals("none")){
                titleTextiView.setVisibility(View.GONE);
            }else{
                titleTextiView.setVisibility(View.VISIBLE);
            }

            // The lock and download images share one 62x62 box at the top right, offset by
            // getResize(5) from the top and getResize(10) from the right. The download image is
            // always hidden here.
            int state_icon_width=UiTool.instance().getResize(62);
            int state_icon_height=UiTool.instance().getResize(62);


            FrameLayout.LayoutParams stateParms=new FrameLayout.LayoutParams(state_icon_width, state_icon_height);
            stateParms.gravity= Gravity.RIGHT | Gravity.TOP;
            int margine_state_icon=UiTool.instance().getResize(5);

            int margine_state_icon_width=UiTool.instance().getResize(10);

            stateParms.topMargin=margine_state_icon;
            stateParms.rightMargin=margine_state_icon_width;

            iconStateFrame.findViewById(R.id.lock_img).setLayoutParams(stateParms);
            iconStateFrame.findViewById(R.id.download_img).setLayoutParams(stateParms);

            iconStateFrame.findViewById(R.id.download_img).setVisibility(View.GONE);
        }

        /**
         * Needs brandDataManger to have been set on this holder during binding.
         */
        public boolean isPurchase(MovieContants contants){
            return brandDataManger.isPurchase(contants);
        }

        public FrameLayout geticonStateFrame(){
            return iconStateFrame;
        }

        public ImageView getIcon(){
            return icon;
        }

        public MovieContants getContants() {
            return contants;
        }

        public void setContants(MovieContants contants) {
            this.contants = contants;
        }

        public void setAdapterListner(AdapterListner adapterListner) {
            this.adapterListner = adapterListner;
        }

        public int getPurchaseCode() {
            return purchaseCode;
        }

        public void setBrandDataManger(BrandDataManger brandDataManger) {
            this.brandDataManger = brandDataManger;
        }

        public void setPurchaseCode(int purchaseCode) {
            this.purchaseCode = purchaseCode;
        }

        public void setIcon(ImageView icon) {
            this.icon = icon;
        }

        /**
         * A thumbnail tap always reports OnClick. A tap on the state frame reports OnEventBuy only
         * while the lock image is visible, which is the LOCK state; in PALY the frame is GONE and
         * gets no taps.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.contants_img:
                    adapterListner.OnClick(this);
                    break;

                case R.id.state_frame:
                    if(iconStateFrame.findViewById(R.id.lock_img).getVisibility()==View.VISIBLE){
                        adapterListner.OnEventBuy(this);
                    }

                    break;
            }
        }
    }

    /**
     * Both forwarders need setAdapterListner to have been called before any tap.
     */
    @Override
    public void OnClick(RecyclerView.ViewHolder holder) {
        adapterListner.OnClick(holder);
    }

    @Override
    public void OnEventBuy(RecyclerView.ViewHolder holder) {
        adapterListner.OnEventBuy(holder);
    }

    /**
     * Holders receive the new manager the next time they are bound.
     */
    public void setBrandDataManger(BrandDataManger manger){
        brandDataManger=manger;
    }

    public void setAdapterListner(AdapterListner listner){
        adapterListner=listner;
    }

}
