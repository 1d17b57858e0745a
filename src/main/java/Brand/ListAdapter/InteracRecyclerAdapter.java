/*
 * Shows a horizontal list of content cards built from a JSONArray. Each card is a Lottie animation
 * with a lock or download overlay. onBindViewHolder turns each JSON object into an MIContants, and
 * the ViewHolder picks a HOLDER_STATE from purchase status, whether the content is on disk, and
 * the shared download manager. Holder clicks come back to the adapter's onClick, which starts,
 * queues or cancels downloads, or forwards to the AdapterListner. The adapter is also the download
 * manager's listener, so progress, error and completion callbacks find the affected holder by the
 * manager's current download id. The data manager, listener and download manager setters are
 * expected to run before rows are bound or clicked, since the holder and click paths call into
 * them directly.
 */
package Brand.ListAdapter;

import Brand.Alert.BrandAlert;
import Brand.Contants.MIContants;
import Brand.Manager.BrandDataManger;

import Utill.Network.BrandDownlaodManager;
import Utill.Network.BrandDownloadTask;
import Utill.Screen.UiTool;
import Utill.Tools.FileManager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Size;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import fg.com.como.activityeng.R;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

//컨텐츠 어댑터
public class InteracRecyclerAdapter extends RecyclerView.Adapter<InteracRecyclerAdapter.ViewHolder> implements AdapterListner, AdapterClickListner, BrandDownloadTask.BrandDownloadListner {
    private boolean isContentsScrollHide=false;

    /**
     * Replaced by the parent's context each time a row is created; mainlayout only keeps the most
     * recently inflated row.
     */
    private Context mContext;
    private FrameLayout mainlayout=null;

    private int icon_layout;
    /**
     * Each element must be a JSON object with the string keys read in onBindViewHolder; its length
     * is the item count.
     */
    private JSONArray jsonArray;

    /**
     * One manager is shared by every holder. The first constructor creates it, and
     * setContentDownloadManager replaces it and registers this adapter as its listener.
     */
    private BrandDownlaodManager contentDownloadManager;
    /**
     * Receives content clicks and buy requests; it stays null until setAdapterListner is called.
     */
    private AdapterListner adapterListner=null;
    private AdapterClickListner adapterClickListner;

    private BrandDataManger brandDataManger;
    /**
     * Both are set to the same Size object on the first bind and are read by the scroll listener
     * as the card width.
     */
    private Size iconSize,firsticonSize;
    private HolderUpdata holderUpdata;
    private ImageView backGroundimg;
    /**
     * Used to look up holders by adapter position. onCreateViewHolder overwrites it with the
     * parent.
     */
    private RecyclerView mListView;
    /**
     * Adapter position of the card just right of the scroll offset, as found by the scroll
     * listener.
     */
    private int SelecPosition=0;
    /**
     * DOWNLOAD is the active download, DOWNPAUSE is queued and waiting, NONECONTENTS is purchased
     * but not on disk, LOCK is not purchased, START_CONTENS is playable, and NONE is a "none"
     * entry.
     */
    public enum HOLDER_STATE {
        STATE_DOWNLOAD
        , STATE_DOWNPAUSE
        , STATE_NONECONTENTS
        , STATE_LOCK
        , START_CONTENS
        , NONE
    };
    public InteracRecyclerAdapter(Context context, JSONArray jsonArray){
        mContext=context;
        icon_layout = R.layout.contents_layout;
        this.jsonArray=jsonArray;
        contentDownloadManager=new BrandDownlaodManager();
    }
    /**
     * This constructor and the next one leave contentDownloadManager unset, so it has to come from
     * setContentDownloadManager.
     */
    public InteracRecyclerAdapter(Context context, JSONArray jsonArray,ImageView backGroundimg){
        mContext=context;
        icon_layout = R.layout.contents_layout;
        this.jsonArray=jsonArray;
        this.backGroundimg=backGroundimg;
    }
    public InteracRecyclerAdapter(Context context, JSONArray jsonArray,RecyclerView mListView){
        mContext=context;
        icon_layout = R.layout.contents_layout;
        this.jsonArray=jsonArray;
        this.mListView=mListView;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        // Assumes the parent is the RecyclerView itself, so later position lookups use the list
        // that actually hosts the rows.
        mListView = (RecyclerView) parent;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        mainlayout = (FrameLayout) inflater.inflate(icon_layout, parent, false);
        // Width and height both scale through getheight, so the card keeps its 350:400 ratio at
        // any screen height; bind reuses the same numbers for iconSize.
        int w= UiTool.instance().getheight(350);
        int h= UiTool.instance().getheight(400);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(w, h);
        mainlayout.setLayoutParams(layoutParams);

        return new InteracRecyclerAdapter.ViewHolder(mainlayout);
    }
    /**
     * Needs mListView set. The listener reads iconSize, so it only works once at least one row has
     * been bound.
     */
    public void setScrollhideAction(){
        RecyclerView.OnScrollListener onScrollListener_s=new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);


            }

            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                // Turns the scroll offset into the index of the card at the left edge. For
                // example, width 300 and offset 750 give 750/300 = 2 in integer division, so
                // cIndex is 2.
                int offsetX = rv.computeHorizontalScrollOffset();
                int width=iconSize.getWidth();
                if(offsetX<=iconSize.getWidth()){
                    width=firsticonSize.getWidth();
                }
                int cIndex =  Math.round(offsetX/ width);

                // The card just right of the left-edge card is the one whose visibility fades with
                // scrolling.
                ViewHolder holder=(ViewHolder) rv.findViewHolderForAdapterPosition(cIndex+1);


                if(holder !=null){
                    SelecPosition=holder.getAdapterPosition();
                    int scrollRange=rv.computeHorizontalScrollRange();
                    // The fade only applies while more than a screen plus one card of scroll range
                    // remains, so the last cards near the end stay as they are.
                    float restRange=scrollRange-offsetX;
                    float fadeRange=UiTool.getScreen_w()+firsticonSize.getWidth();


                    // 다음 아이템의 가려진 비율로 투명도 계산
                    float alpha= (float) (cIndex+1)-(float) offsetX / width;
                    // Values below 0.1 snap to fully hidden and values above 0.3 to fully shown;
                    // only the 0.1–0.3 band gives partial transparency. onClick ignores taps on
                    // cards at alpha 0.5 or less.
                    if(restRange>fadeRange) {
                        if(alpha < 0.1F){
                            alpha=0;
                        }
                        if(alpha > 0.3F){
                            alpha=1;
                        }
                        holder.getAnimationView().setAlpha(alpha);
                    }
                    // The left-edge card is handed to ViewHolderUpdata, the same hook called on
                    // recycle, attach and detach.
                    ViewHolder l_holder = (ViewHolder) rv.findViewHolderForAdapterPosition(cIndex);
                    if (l_holder != null) {
                        ViewHolderUpdata(l_holder);
                    }
                }
            }
        };
        mListView.addOnScrollListener(onScrollListener_s);


    }
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (holder == null)
            return;
        try {
            // Reads by holder.getAdapterPosition() rather than the position argument. A missing
            // key throws a JSONException, which the catch below swallows, leaving the holder's
            // earlier content in place.
            JSONObject ob = jsonArray.getJSONObject(holder.getAdapterPosition());
            MIContants contants = new MIContants(ob.getString("sub")
                    , ob.getString("card_name")
                    , ob.getString("buy_type")
                    , ob.getString("buy_name")
                    , ob.getString("buy_pack_name")
                    , ob.getString("contents_type")
                    , ob.getString("resource_type")
                    , ob.getString("resource_url")
                    , ob.getString("filename"));


            int w= UiTool.instance().getheight(350);
            int h= UiTool.instance().getheight(400);
            // The card size is computed only once, on the first bind, and reused for every later
            // row.
            if(iconSize ==null){
                iconSize =new Size(w,h);
                firsticonSize =iconSize;
            }

            // The managers must be attached before setContants and HolderUpdate, because
            // setContants reads the download map and HolderUpdate asks the data manager about
            // purchase.
            holder.setIconSize(iconSize.getWidth(), iconSize.getHeight());
            holder.setDownManager(contentDownloadManager);
            holder.setDataManger(brandDataManger);
            holder.setContants(contants,holder.getAdapterPosition());
            holder.setAdapterClickListner(this);
            holder.HolderUpdate();
            // Long-press to delete is wired only when index.html exists on disk. A recycled holder
            // whose new item is not on disk keeps any listener set earlier.
            if(holder.isContents()){
                holder.getAnimationView().setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // The folder is the last segment of the resource URL with ".zip" removed,
                        // under the interaction directory.
                        String deletePath = FileManager.getInteractionDir(FileManager.LastName(holder.getContants().getResource_url()).replace(".zip", ""));
                        BrandAlert.AlertDiaLog(R.string.DeleteContents, R.string.ok, R.string.no, new BrandAlert.AlertEventListener() {
                            @Override
                            public void PositiveClick() {
                                FileManager.deleteFolder(deletePath);
                                // Rebinding makes HolderUpdate see the missing files, so the card
                                // falls back to the download icon.
                                notifyItemChanged(holder.getAdapterPosition());
                            }
                        });
                        return true;
                    }
                });
            }

            // The Lottie asset path is "sub/card_name".
            String str=contants.getSubName()+"/"+contants.getCardName();
            holder.getAnimationView().setVisibility(View.VISIBLE);
            holder.getAnimationView().setAnimation(str);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public void setHolderUpdata(HolderUpdata holderUpdata){
        this.holderUpdata=holderUpdata;
    }

    @Override
    public int getItemCount() {
        if(jsonArray !=null){
            return jsonArray.length();
        }else{
            return 0;
        }

    }


    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        /**
         * Holder state comes from three sources that HolderUpdate combines: the shared download
         * queue, purchase data and the files on disk.
         */
        BrandDownlaodManager downManager;//현재 다운로드 정보
        BrandDownlaodManager.DownloadItem mDownloadItem;
        BrandDataManger dataManger;//구매정보
        AdapterClickListner adapterClickListner;//콜벡리스너
        ProgressBar circleProgress,bcircleProgress;//그룹의 아래 프로그래스바(서클임)
        FrameLayout progressFrame,iconStateFrame;//프로미스바와,아이콘스테이트 배치하는 프레임
        LottieAnimationView animationView;
        ImageView icon;
        TextView progressTextView;

        String playerHtml;
        HOLDER_STATE holder_state;
        /**
         * The adapter position at bind time. The adapter compares it with the manager's current
         * download id.
         */
        int holderID;
        MIContants contants;
        int state;

        public LottieAnimationView getAnimationView() {
            return animationView;
        }

        public ViewHolder(View itemView) {
            super(itemView);
            init(itemView);
        }


        /**
         * The static icon starts hidden and the Lottie view is the visible card. The icon,
         * animation and state frame all route taps through onClick.
         */
        private void init(View itemView) {
            icon= itemView.findViewById(R.id.contants_img);
            animationView= itemView.findViewById(R.id.sub_lottie_icon);
            animationView.setOnClickListener(this);
            icon.setOnClickListener(this);
            icon.setVisibility(View.GONE);

            iconStateFrame= itemView.findViewById(R.id.state_frame);
            iconStateFrame.setVisibility(View.VISIBLE);
            iconStateFrame.setOnClickListener(this);

            progressFrame= itemView.findViewById(R.id.id_load_frame);
            progressFrame.setVisibility(View.GONE);

            // The progress ring is a centred square lifted 30 scaled units from the bottom, and it
            // stays hidden until a download state shows it.
            int w = UiTool.instance().getResize(160);
            int h = UiTool.instance().getResize(160);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h);
            layoutParams.gravity= Gravity.CENTER;
            layoutParams.bottomMargin=UiTool.instance().getResize(30);
            progressFrame.setLayoutParams(layoutParams);

            circleProgress = progressFrame.findViewById(R.id.forgroung_circular_progress);
            progressTextView = itemView.findViewById(R.id.id_load_text);
            progressTextView.setGravity(Gravity.CENTER);
            progressTextView.setTypeface(null, Typeface.BOLD);
            progressTextView.setTextColor(Color.WHITE);
            progressTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiTool.instance().getResize(24));
            progressTextView.setText(UiTool.instance().getActivity().getString(R.string.waiting));
        }
        /**
         * Checks run in order: a "none" type gives NONE, any type other than "interaction" is
         * playable, a purchased interaction is playable if on disk and otherwise takes its queued
         * download state or the download icon, and an unpurchased interaction is locked.
         */
        public void HolderUpdate(){
            if (contants.getContents_type().equals("none")) {
                iconStateFrame.setVisibility(View.GONE);
                holder_state= HOLDER_STATE.NONE;
            } else if (!contants.getContents_type().equals("interaction")) {
                iconStateFrame.setVisibility(View.GONE);
                holder_state= HOLDER_STATE.START_CONTENS;
            } else if(isPurchase(contants)) {
                //구매한 인터렉션 아름
                if(isContents()){
                    // Runs setContants again so playerHtml is looked up now that the files exist.
                    setContants(contants,holderID);
                    IconUpdate(HOLDER_STATE.START_CONTENS);
                }else{
                    // A non-null item means this row is already active or queued, so the overlay
                    // shows that state instead of the plain download icon.
                    BrandDownlaodManager.DownloadItem downloadItem= downManager.getDownItem(this);
                    if(downloadItem ==null){
                        IconUpdate(HOLDER_STATE.STATE_NONECONTENTS);
                    }else{
                        mDownloadItem=downloadItem;
                        IconUpdate(downloadItem.getSTATE());
                    }
                }

            }else {
                IconUpdate(HOLDER_STATE.STATE_LOCK);
            }
        }
        /**
         * Records the state in holder_state, which onClick reads later, and sets overlay
         * visibility to match. NONE has no case, so it leaves the views as they are.
         */
        public void IconUpdate(HOLDER_STATE state){

            switch (state){
                case STATE_DOWNPAUSE:
                    holder_state=HOLDER_STATE.STATE_DOWNPAUSE;
                    iconStateFrame.findViewById(R.id.lock_img).setVisibility(View.GONE);
                    iconStateFrame.findViewById(R.id.download_img).setVisibility(View.VISIBLE);

                    // A queued item resets the ring to 0 and shows the waiting text until its turn
                    // comes.
                    circleProgress.setProgress(0);
                    progressFrame.setVisibility(View.VISIBLE);
                    progressTextView.setText(UiTool.instance().getActivity().getString(R.string.waiting));
                    break;
                case STATE_DOWNLOAD:
                    holder_state=HOLDER_STATE.STATE_DOWNLOAD;
                    iconStateFrame.findViewById(R.id.lock_img).setVisibility(View.GONE);
                    iconStateFrame.findViewById(R.id.download_img).setVisibility(View.GONE);
                    progressFrame.setVisibility(View.VISIBLE);
                    break;
                case STATE_LOCK:
                    holder_state=HOLDER_STATE.STATE_LOCK;
                    progressFrame.setVisibility(View.GONE);
                    iconStateFrame.setVisibility(View.VISIBLE);
                    iconStateFrame.findViewById(R.id.lock_img).setVisibility(View.VISIBLE);
                    iconStateFrame.findViewById(R.id.download_img).setVisibility(View.GONE);
                    break;
                case STATE_NONECONTENTS:
                    holder_state=HOLDER_STATE.STATE_NONECONTENTS;
                    progressFrame.setVisibility(View.GONE);
                    iconStateFrame.setVisibility(View.VISIBLE);
                    iconStateFrame.findViewById(R.id.lock_img).setVisibility(View.GONE);
                    iconStateFrame.findViewById(R.id.download_img).setVisibility(View.VISIBLE);
                    break;
                case START_CONTENS:
                    holder_state=HOLDER_STATE.START_CONTENS;
                    progressFrame.setVisibility(View.GONE);
                    iconStateFrame.setVisibility(View.GONE);
                    iconStateFrame.findViewById(R.id.lock_img).setVisibility(View.GONE);
                    iconStateFrame.findViewById(R.id.download_img).setVisibility(View.GONE);
                    break;

            }
        }
        /*************************구매정보 확인****************************/
        public boolean isPurchase(MIContants contants){
            return dataManger.isPurchase(contants);
        }

        /*******************아이콘 사이즈 변경*********************/
        public void setIconSize(int w,int h){
            FrameLayout.LayoutParams iconparams = new FrameLayout.LayoutParams(w, h);
            iconparams.gravity= Gravity.TOP|Gravity.LEFT;
            iconStateFrame.setLayoutParams(iconparams);

            icon.setLayoutParams(iconparams);


            animationView.setLayoutParams(iconparams);

            // The lock and download images are 62 scaled units square inside a 12-unit padding.
            int pixe=62;
            int smailResize =UiTool.instance().getSmailResize(pixe);
            FrameLayout.LayoutParams smailparams = new FrameLayout.LayoutParams(smailResize, UiTool.instance().getSmailResize(pixe));
            smailparams.gravity=Gravity.CENTER;
            int pad=UiTool.instance().getSmailResize(12);
            iconStateFrame.setPadding(pad,pad,pad,pad);
            iconStateFrame.findViewById(R.id.lock_img).setLayoutParams(smailparams);
            iconStateFrame.findViewById(R.id.download_img).setLayoutParams(smailparams);

        }
        public BrandDownlaodManager.DownloadItem getDownloadItem() {
            return mDownloadItem;
        }
        public void setmDownloadItem(BrandDownlaodManager.DownloadItem mDownloadItem) {
            this.mDownloadItem=mDownloadItem;
        }
        public FrameLayout geticonStateFrame() {
            return iconStateFrame;
        }
        public ImageView getIcon() {
            return icon;
        }
        public MIContants getContants() {
            return contants;
        }
        public void setDownManager(BrandDownlaodManager downManager) {
            this.downManager=downManager;
        }
        public void setDataManger(BrandDataManger dataManger) {
            this.dataManger=dataManger;
        }

        public String getPlayerHtml() {
            return playerHtml;
        }
        public void setPlayerHtml(String playerHtml) {
            this.playerHtml =playerHtml;
        }

        public  boolean isContents() {//파일 존재 여부 판단
            // Removes "." plus the resource type from the URL's last segment to get the folder.
            // For ".../abc.zip" with type "zip" the folder is "abc". The check succeeds only if
            // the search for index.html in it returns an existing path.
            String contentDir = FileManager.getInteractionDir(FileManager.LastName(getContants().getResource_url()).replace("."+getContants().getResource_type(), ""));
            String indexPath=FileManager.SearchFile(contentDir+"/","index.html");
            File root = new File(indexPath);
            return root.exists();
        }

        public void setContants(MIContants contants,int position) {
            this.contants=contants;
            holderID=position;
            //data.zip 이름 뺀 폴더까지
            String contentDir = FileManager.getInteractionDir(FileManager.LastName(getContants().getResource_url()).replace("."+getContants().getResource_type(), ""))+"/";
            setPlayerHtml(FileManager.SearchFile(contentDir,"index.html"));

            // The item is reused from the manager's map, keyed by resource URL, so a rebound row
            // keeps its queued or running download. Otherwise a fresh item is made from the
            // position and folder.
            mDownloadItem=downManager.getDownLoadMap().get(contants.getResource_url());
            if(mDownloadItem ==null) {
                mDownloadItem = new BrandDownlaodManager.DownloadItem();
                mDownloadItem.setData(holderID, contants.getResource_url(),contentDir);
            }
        }
        /**
         * DOWNLOAD moves the progress ring and shows the download percent. UNZIP shows only the
         * install percent. Any other state clears the text.
         */
        public void Progress(int result,int state){
            StringBuilder sb=new StringBuilder();
            switch (state){
                case BrandDownloadTask.BrandDownloadListner.DOWNLOAD://다운로드 중 업데이트
                    circleProgress.setProgress(result);
                    sb.append(UiTool.instance().getActivity().getString(R.string.dialog_dwonloading));
                    sb.append("\n");
                    sb.append(result);
                    sb.append("%");
                    break;
                case BrandDownloadTask.BrandDownloadListner.UNZIP://설치 중 업데이트
                    sb.append(UiTool.instance().getActivity().getString(R.string.install));
                    sb.append("\n");
                    sb.append(result);
                    sb.append("%");
                    break;
            }
            // Looks up the text view again from itemView before writing the progress text.
            progressTextView =  itemView.findViewById(R.id.id_load_text);
            progressTextView.setText(sb.toString());
        }
        @Override
        public void onClick(View v) {
            // Passes the position as it is now, not holderID, so the adapter resolves the holder
            // that is currently bound there.
            adapterClickListner.onClick(v, getAdapterPosition());
        }

        public void setAdapterClickListner(AdapterClickListner adapterClickListner) {
            this.adapterClickListner=adapterClickListner;
        }
    }

    /*******************************************이벤트상태 관리***********************************************************/

    @Override
    public void onLongItemClick(View v, int position) {

    }

    /**
     * Both AdapterListner callbacks forward only when a listener is set.
     */
    @Override
    public void OnClick(RecyclerView.ViewHolder holder) {
        if(adapterListner !=null) {
            adapterListner.OnClick(holder);
        }
    }

    @Override
    public void OnEventBuy(RecyclerView.ViewHolder holder) {
        if(adapterListner !=null) {
            adapterListner.OnEventBuy(holder);
        }
    }

    /*****************************************다운로드관리***********************************************************/
    @Override
    public void onClick(View v, int position) {
        // Taps on rows that have since scrolled off resolve to no holder and are dropped.
        ViewHolder l_holder = (ViewHolder) mListView.findViewHolderForAdapterPosition(position);
        if (l_holder == null)
            return;
        switch (v.getId()) {
            case R.id.contants_img:
            case R.id.sub_lottie_icon:
                // Cards faded by the scroll listener to alpha 0.5 or less do not open content.
                if (v.getAlpha() > 0.5) {
                    adapterListner.OnClick(l_holder);
                }
                break;
            case R.id.state_frame:
                switch ( l_holder.holder_state){
                    // Cancelling a queued item returns it to the download icon and removes it from
                    // the manager.
                    case STATE_DOWNPAUSE://다운로드 미시작 취소 요청
                        l_holder.IconUpdate(HOLDER_STATE.STATE_NONECONTENTS);
                        contentDownloadManager.RemoveItem(l_holder.getDownloadItem());
                        break;
                    case STATE_DOWNLOAD://다운로드 중 취소 요청
                        // Cancelling the active download asks for confirmation, then clears the
                        // whole queue, not just this item.
                        BrandAlert.AlertDiaLog(R.string.downloading, R.string.yes, R.string.no, new BrandAlert.AlertEventListener() {
                            @Override
                            public void PositiveClick() {
                                DownloadRemoveAll();
                            }
                            @Override
                            public void NegativeClick() {}
                        });
                        break;
                    case STATE_NONECONTENTS:
                        // When another row is downloading, this one is queued as DOWNPAUSE while
                        // the map holds fewer than 5 entries; at 5 an alert is shown instead.
                        // Tapping the row that is already downloading does nothing.
                        boolean is_ds=contentDownloadManager.isDownloading();
                        if(is_ds) {
                            if (contentDownloadManager.getcDownId()
                                    != l_holder.holderID) {
                                int size = contentDownloadManager.getDownLoadMap().size();
                                if (size < 5) {
                                    l_holder.IconUpdate(HOLDER_STATE.STATE_DOWNPAUSE);
                                    // The item stores the holder's new state so a later
                                    // HolderUpdate on a rebound row shows it as queued.
                                    l_holder.getDownloadItem().setSTATE(l_holder.holder_state);
                                    contentDownloadManager.addDownload(l_holder.getDownloadItem());
                                } else {
                                    BrandAlert.SimpleAlert(R.string.download_size, R.string.btn_confirm,  new BrandAlert.AlertEventListener() {
                                        @Override
                                        public void PositiveClick() {

                                        }
                                    });

                                }
                            }
                        }else{
                            //다운로드중이 아닐때 처음 다운로드 요청
                            l_holder.IconUpdate(HOLDER_STATE.STATE_DOWNLOAD);
                            // With nothing downloading, the row goes straight to DOWNLOAD and
                            // starts at once.
                            l_holder.getDownloadItem().setSTATE(l_holder.holder_state);
                            contentDownloadManager.StartDownload(l_holder.getDownloadItem());
                        }
                        break;
                    case STATE_LOCK:
                        // A locked card asks the listener to start a purchase.
                        adapterListner.OnEventBuy(l_holder);
                        break;
                }

                break;
        }
    }



    /*******************************************다운로드리스너 콜백***********************************************************/
    @Override
    public void onProgressUpdate(int progress,int state) {
        // Progress always belongs to the manager's current download id. If that row is off screen
        // the update is skipped, and the row picks up its state from the map when rebound.
        int position=contentDownloadManager.getcDownId();
        ViewHolder l_holder = (ViewHolder) mListView.findViewHolderForAdapterPosition(position);
        if(l_holder !=null)
            l_holder.Progress(progress,state);
    }
    @Override
    public void DownloadEorror() {
        DownloadRemoveAll();
    }
    /**
     * Visible holders are reset to the download icon before cancel and removeAll, because the loop
     * reads the manager's list and map.
     */
    public void DownloadRemoveAll() {
        for(int i=0; i< contentDownloadManager.getDownloadList().size(); i++){

            String key= contentDownloadManager.getDownloadList().get(i);
            BrandDownlaodManager.DownloadItem item= contentDownloadManager.getDownLoadMap().get(key);
            ViewHolder l_holder = (ViewHolder) mListView.findViewHolderForAdapterPosition(item.getId());
            if(l_holder !=null){
                l_holder.IconUpdate(HOLDER_STATE.STATE_NONECONTENTS);
                l_holder.getDownloadItem().setSTATE(HOLDER_STATE.STATE_NONECONTENTS);
            }
        }
        contentDownloadManager.cancel();
        contentDownloadManager.removeAll();

    }
    @Override
    public void DownladComplete() {
        // The finished row is refreshed and rebound so it turns playable. Only then does
        // NextItemDwonload move on to the next queued item.
        int position= contentDownloadManager.getcDownId();
        if(mListView !=null) {
            ViewHolder l_holder = (ViewHolder) mListView.findViewHolderForAdapterPosition(position);
            if (l_holder != null) {
                l_holder.HolderUpdate();
                notifyItemChanged(position);
            }
        }
        contentDownloadManager.NextItemDwonload();

    }

    /*******************************************다운로드 어양터 타입 설떙***********************************************************/

    public void setBrandDataManger(BrandDataManger brandDataManger) {
        this.brandDataManger=brandDataManger;
    }

    public void setAdapterListner(AdapterListner listner) {
        this.adapterListner=listner;
    }

    public void setContentDownloadManager(BrandDownlaodManager contentDownloadManager) {
        this.contentDownloadManager=contentDownloadManager;
        // The manager also gets mListView, which is only set if a constructor supplied it or a row
        // has already been created.
        this.contentDownloadManager.setBrandDownloadTaskListner(this);
        this.contentDownloadManager.SetListView(mListView);
    }

    public void ViewHolderUpdata(ViewHolder holder){

    }




    /**
     * Stops the Lottie animation of a recycled row so off-screen cards do not keep playing.
     */
    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
        ViewHolderUpdata(holder);
        holder.getAnimationView().cancelAnimation();
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Animation restarts whenever a card comes back on screen.
        holder.getAnimationView().playAnimation();
        ViewHolderUpdata(holder);

    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        ViewHolderUpdata(holder);
    }
}
