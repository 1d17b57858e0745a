/*
 * Downloads one URL over HTTPS into a given file on a background thread, skipping the transfer
 * when the file already has the server's Content-Length. Progress goes to a DownloadListener as
 * bytes written against the header length. onVideoStart is called alongside each update until more
 * than 3 MiB is on disk. Failures set isError instead of throwing, and onPostExecute reports
 * either onDwonloadError or onDwonloadEnd on the main thread.
 */
package Utill.Network;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public class DownloadFileTask extends AsyncTask<Void, Double, Void> {
    protected String mUrl;
    protected File mFile;
    private RandomAccessFile fileOutputStream;
    private static final int DOWNLOAD_DONE      = 0;
    private static final int DEFAUTL_TIMEOUT    = 30000;
    private DownloadListener mlDownloadListener;
    /**
     * Cleared once the file passes 3145728 bytes (3 × 1024 × 1024); while it is set, each progress
     * update and the final callback also call onVideoStart.
     */
    boolean isStartVideo = true;
    private boolean isError = false;
    /**
     * Holds the existing file's size before a transfer, then the bytes written during it.
     */
    private double fileSize = 0;
    /**
     * Content-Length from the headers, sent as the total with every progress update.
     */
    private double cont_Length = 0;

    public File getmFile() {
        return mFile;
    }

    public DownloadFileTask(){
    }

    public DownloadFileTask(String url, File file) {
        // A null or empty URL is refused at construction. The no-argument constructor leaves mUrl
        // null, which makes download fail and sets isError.
        if (url == null || url.isEmpty()) {
            throw new IllegalArgumentException("You need to supply a url to a clear MP4 file to download and encrypt, or modify the code to use a local encrypted mp4");
        }

        this.mUrl = url;
        this.mFile = file;
    }


    public void setDownloadListener(DownloadListener downloadListener)  {
        this.mlDownloadListener = downloadListener;
    }

    private void download() throws Exception{
        /***해당 경로 없으면 만들어 주기**/
        String fpath = mFile.getAbsolutePath();

        // The parent directory is cut at the last '/' and created before the file is opened.
        String npath = fpath.substring(0, fpath.lastIndexOf("/"));
        File dirFile = new File(npath);
        if(!dirFile.isDirectory()){
            dirFile.mkdirs();
        }

        URL mURL = new URL(mUrl);
        // Reading headers below opens the connection; a missing or non-numeric Content-Length
        // throws out to doInBackground.
        HttpsURLConnection mConnection = (HttpsURLConnection) mURL.openConnection();
        mConnection.setHostnameVerifier(HOST_VERIFIER);
        mConnection.setConnectTimeout(DEFAUTL_TIMEOUT);
        mConnection.setReadTimeout(DEFAUTL_TIMEOUT);

        /** 파일 길이 가져오기 */
        cont_Length = Integer.parseInt( mConnection.getHeaderFields().get("Content-Length").get(0) );

        /** 파일이 존재하고 크기가 다르면 삭제후 새로 다운로드 */
        if (mFile.exists()) {
            // available() on a fresh stream is taken as the file size. A mismatch truncates the
            // file to empty; a match skips the transfer, so onPostExecute reports onDwonloadEnd.
            FileInputStream fis = new FileInputStream(mFile);
            fileSize = fis.available();
            fis.close();

            if(cont_Length != fileSize){
                mFile.delete();
                mFile.createNewFile();
            }
        }

        /** 서버용량과 로컬 파일 사이즈 비교하고 다른경우에만 다운로드함. */
        if (cont_Length != fileSize) {
            fileOutputStream = new RandomAccessFile(mFile.getAbsolutePath(), "rw");
            mFile.createNewFile();

            mConnection.connect();
            // Replaces HttpsURLConnection's process-wide default socket factory for connections
            // opened afterwards.
            MakeCertificate();
            int nCode = mConnection.getResponseCode();

            // Every code but 408 goes to MakeFile. For error codes, getInputStream throws there,
            // which deletes the file and sets isError.
            if(nCode == HttpURLConnection.HTTP_OK || nCode == HttpURLConnection.HTTP_PARTIAL){
                MakeFile(mConnection, fileOutputStream);
            } else if (nCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                // 408 closes and deletes the file before flagging the error.
                fileOutputStream.close();
                mFile.delete();
                ConnectError(mConnection.getResponseCode());
            } else {
                MakeFile(mConnection, fileOutputStream);
            }
        }
    }

         /** 다운로드중 에러가 발생한경우 */
    public void ConnectError(int errorcode){
        isError = true;
        Log.d("DOWNLOAD", "DWONLOAD ERROR"+errorcode);
    }

    public RandomAccessFile getFileOutputStream(){
        return fileOutputStream;
    }

    public double getFileSize() {
        return fileSize;
    }

    public void MakeFile(HttpURLConnection conn, RandomAccessFile output){
        try {
            isStartVideo = true;
            fileSize = 0;
            // fileSize was just zeroed, so endLength is the content length; an unknown length of
            // -1 skips the read loop.
            double endLength = conn.getContentLength() + fileSize;
            InputStream is = conn.getInputStream();
            double tLen = conn.getContentLength();
            byte[] buffer = new byte[1024 * 1024];
            int length;

            if(fileSize < endLength){
                while ((length = is.read(buffer)) != (-1)) {
                    output.write(buffer, 0, length);
                    fileSize = output.length();

                    // Example: 1048576 bytes written against a 4194304-byte header length
                    // publishes (1048576.0, 4194304.0).
                    publishProgress(fileSize, cont_Length);
                    if(output.length() > 3145728L && isStartVideo)  {
                        isStartVideo = false;
                    }
                }
            }

            is.close();
            output.close();
            conn.disconnect();
        }catch (Exception e){
            e.printStackTrace();
            conn.disconnect();
            mFile.delete();
            // Reported from onPostExecute, on the main thread.
            isError = true;
        }
    }


    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onProgressUpdate(Double... values) {
        super.onProgressUpdate(values);

        if (mlDownloadListener != null) {
           // Runs on the main thread after the worker's write, so later bytes may already have
           // cleared the flag.
           if(isStartVideo){
                mlDownloadListener.onVideoStart(this);
            }
            mlDownloadListener.onDownloading(values[0], values[1] );
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try{
            // Any exception from download, including a malformed URL, becomes isError instead of
            // reaching the caller.
            download();
        }catch (Exception e){
            e.printStackTrace();
            isError = true;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {

        if(mlDownloadListener != null){
            if(isStartVideo){
                mlDownloadListener.onVideoStart(this);
            }
            // A failure that left a copy on disk, such as an earlier complete download while
            // offline, is not reported: that copy plays.
            if(isError && !mFile.exists()){
                mlDownloadListener.onDwonloadError(this);
            }else{
                mlDownloadListener.onDwonloadEnd();
            }
        }
    }

    /** 시스템 기본 인증서 검증을 사용하는 SSL 소켓 팩토리 설정 */
    private void MakeCertificate(){

        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public interface DownloadListener {
        void onDownloading(double current, double total);
        void onDwonloadEnd();
        void onDwonloadError(DownloadFileTask task);
        void onVideoStart(DownloadFileTask task);
    }

    /** 기본 호스트 이름 검증 사용 */
    private final HostnameVerifier HOST_VERIFIER = new HostnameVerifier() {
        // Delegates to whatever default verifier HttpsURLConnection holds when each check runs;
        // the field is set at construction, before download uses it.
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

}
