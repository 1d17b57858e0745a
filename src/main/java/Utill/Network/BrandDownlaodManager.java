/*
 * Queues download requests by URL and runs them one at a time through BrandDownloadTask, serving
 * as that task's listener. addDownload records each item in downloadList for order and in
 * downLoadMap for lookup. StartDownload cancels any running task, redraws the item's RecyclerView
 * row and starts a task with the item's URL and path. When the task reports completion or error,
 * the current item is removed and the event is forwarded to the listener from
 * setBrandDownloadTaskListner, which can call NextItemDwonload to start the head of the queue. No
 * member is synchronized.
 */
package Utill.Network;

import Brand.ListAdapter.InteracRecyclerAdapter;

import android.os.AsyncTask;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 기업 소스 다운 로드 매니저
 * 싱질톤 아닙니다.
 */

public class BrandDownlaodManager implements BrandDownloadTask.BrandDownloadListner {
    /**
     * Not a singleton: each instance keeps its own queue, task and view references. downloadList
     * holds URLs in request order; DownladComplete and DownloadEorror remove the started item,
     * cDownItem.
     */
    private BrandDownloadTask brandDownloadTask;
    private BrandDownloadTask.BrandDownloadListner brandDwonloadListner;
    private RecyclerView mListView;
    private int cDownId = 0;
    /**
     * The stored map object for the running request, not necessarily the one passed to
     * StartDownload; completion and error remove its URL.
     */
    private DownloadItem cDownItem;
    private InteracRecyclerAdapter.ViewHolder holder;
    private ArrayList<String> downloadList = new ArrayList<>();
    /**
     * One item per URL: the first item added for a URL stays and later ones are ignored.
     */
    private HashMap<String, DownloadItem> downLoadMap = new HashMap<String, DownloadItem>();


    public BrandDownlaodManager(){

    }

    public BrandDownlaodManager(RecyclerView mListView){
        this.mListView = mListView;
    }


    public void SetListView(RecyclerView mListView){
        this.mListView = mListView;
    }

    /**
     * Starts a task for a bare URL and directory without touching the queue, cDownItem or any row.
     */
    public void StartDownload(String DownUrl, String DownPath) {
        brandDownloadTask = new BrandDownloadTask();
        brandDownloadTask.execute(DownUrl, DownPath);
        brandDownloadTask.setDwonloadListner(this);
    }

    public void setBrandDownloadTaskListner(BrandDownloadTask.BrandDownloadListner dwonListner) {
        brandDwonloadListner = dwonListner;
    }

    /**
     * Example: adding A, then B, then A again leaves the list [A, B] with the first A item mapped.
     */
    public void addDownload(DownloadItem item) {
        if(downLoadMap.containsKey(item.getUrl())) {
            return;
        }
        downLoadMap.put(item.getUrl(), item);
        if(downloadList.contains(item.getUrl())){
            return;
        }

        downloadList.add(item.getUrl());
    }

    /**
     * cancel runs first, so each manager has one task at a time. The state is set on the argument;
     * mapItem, which the row and the task use, is the same object unless another item with that
     * URL was added earlier.
     */
    public void StartDownload(DownloadItem item) {

        item.setSTATE(InteracRecyclerAdapter.HOLDER_STATE.STATE_DOWNLOAD);

        cancel();
        addDownload(item);

        DownloadItem mapItem = downLoadMap.get(item.getUrl());
        cDownId = mapItem.id;
        cDownItem = mapItem;

        // The item's id serves as its adapter position; a row that is not laid out gives null and
        // is not redrawn here.
        if(mListView != null) {
            holder = (InteracRecyclerAdapter.ViewHolder) mListView.findViewHolderForAdapterPosition(mapItem.id);
            if (holder != null) {
                holder.HolderUpdate();
            }
        }

        brandDownloadTask = new BrandDownloadTask();
        brandDownloadTask.execute(mapItem.url, mapItem.path);
        brandDownloadTask.setDwonloadListner(this);
    }

    public boolean isDwonLoadItem(DownloadItem item) {
        if(downloadList.size() == 0) return false;
        return downloadList.contains(item.getUrl());
    }

    public DownloadItem getDownItem(InteracRecyclerAdapter.ViewHolder viewHolder) {
        if(viewHolder.getDownloadItem() == null) {
            return null;
        }

        String Url = viewHolder.getDownloadItem().getUrl();
        if(downLoadMap.containsKey(Url)){
            return downLoadMap.get(Url);
        }
        return null;
    }

    /**
     * For binding, the holder must already carry an item. That item is swapped for the stored one
     * with the same URL so queued state survives recycling, and while a task runs, a row showing
     * the downloading item becomes the current holder.
     */
    public void setItemList(InteracRecyclerAdapter.ViewHolder viewHolder){
        String Url = viewHolder.getDownloadItem().getUrl();
        if(downLoadMap.containsKey(Url)){
            viewHolder.setmDownloadItem(downLoadMap.get(Url));
            if(isDownloading() && viewHolder.getDownloadItem().getSTATE() == InteracRecyclerAdapter.HOLDER_STATE.STATE_DOWNLOAD){
                cDownId = viewHolder.getDownloadItem().getId();
                holder = viewHolder;
            }
        }
    }


    private boolean next(){
        return downLoadMap.size() > 0;
    }

    public boolean isDownloading() {
        return brandDownloadTask != null && brandDownloadTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    public void NextItemDwonload() {
        // Cancelling first means a call during a download restarts from the oldest queued URL.
        // Example: with queue [A, B], A completes and is removed, so B starts.
        cancel();

        if(next()) {
            String Url = downloadList.get(0);
            cDownItem = downLoadMap.get(Url);

            StartDownload(cDownItem);
        }
    }

    public void RemoveItem(DownloadItem item) {
        // With an empty list the whole map is cleared, whatever item is passed; otherwise the URL
        // leaves both collections, and an unknown URL changes nothing.
        if(downloadList.size() == 0){
            downLoadMap.clear();
            return;
        }
        String url = item.getUrl();

        if(downLoadMap != null){
            if(downLoadMap.containsKey(url)){
                downLoadMap.remove(url);
            }
        }

        if(downloadList.contains(url)){
            downloadList.remove(url);
        }

    }

    /**
     * Empties both collections but leaves any running task going.
     */
    public void removeAll() {
        if(downloadList.size() == 0){
            return;
        }

        for (int i = 0; i < downloadList.size(); i++) {
            downloadList.remove(i);
        }
        downloadList.clear();

        if(downLoadMap.size() == 0){
            return;
        }

        downLoadMap.clear();
    }

    public void cancel() {
        // cancel(true) may interrupt the worker. Nulling its listener stops the cancelled task's
        // callbacks from reaching this manager, and nulling the field makes isDownloading false.
        if(brandDownloadTask != null){
            brandDownloadTask.cancel(true);
            brandDownloadTask.setDwonloadListner(null);
            brandDownloadTask = null;
        }
    }

    /*
      각 액티비티의 onDestroy에서 호출해주세요..
     */
    public void Clear() {
        // Drops view and listener references only; the queue and any running task stay, and that
        // task still reports to this manager.
        cDownId = 0;
        holder = null;
        brandDwonloadListner = null;
        mListView = null;
    }

    public int getcDownId() {
        return cDownId;
    }

    /**
     * Both getters return the live collections, so edits by callers change the queue itself.
     */
    public ArrayList<String> getDownloadList(){
        return downloadList;
    }

    public HashMap<String, DownloadItem> getDownLoadMap() {
        return downLoadMap;
    }


    @Override
    public void onProgressUpdate(int progress, int type) {
        if(brandDwonloadListner != null){
            brandDwonloadListner.onProgressUpdate(progress, type);
        }
    }

    @Override
    public void DownloadEorror() {
        // The item whose task failed is removed, wherever it stands in the queue.
        cancel();

        // cancel has dropped the finished task, so isDownloading reads false while the listener
        // runs.
        if(brandDwonloadListner != null){
            brandDwonloadListner.DownloadEorror();
        }

        /** 다운로드 에러날시 리스트 상에서 삭제함*/
        if(downloadList.size() > 0){
            RemoveItem(cDownItem);
        }

    }

    @Override
    public void DownladComplete() {

        try{
            // The finished item is removed before the listener runs, so a listener calling
            // NextItemDwonload starts the following item.
            if(downloadList.size() > 0){
                RemoveItem(cDownItem);

                if(brandDwonloadListner != null){
                    brandDwonloadListner.DownladComplete();
                }
            }
        }catch (Exception e){
            // Exceptions from removal or from the listener are printed here and go no further.
            e.printStackTrace();
        }

    }

    /**
     * 다운로드 처리 할 정보
     */
    public static class DownloadItem{
        /**
         * Used as the adapter position of the item's row and copied to cDownId; only setData
         * assigns it.
         */
        private int id;
        private String url;
        private String path;
        InteracRecyclerAdapter.HOLDER_STATE STATE;

        public DownloadItem(){

        }

        public DownloadItem(String url, String path){
            this.url = url;
            this.path = path;
        }

        public void setData(int id, String url, String path){
            this.id = id;
            this.url = url;
            this.path = path;
        }

        public void setSTATE(InteracRecyclerAdapter.HOLDER_STATE STATE) {
            this.STATE = STATE;
        }

        public  InteracRecyclerAdapter.HOLDER_STATE getSTATE() {
            return STATE;
        }

        public int getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }

        public String getPath() {
            return path;
        }
    }


}
