/*
 * Downloads one file over HTTPS on a background thread, then unpacks it as a zip archive into the
 * download's directory, reporting percentages to a BrandDownloadListner on the main thread.
 * doInBackground passes the URL and directory to DownloadStart. DownloadStart reads Content-Length
 * and skips the transfer when an existing file already has that size. Otherwise it writes the body
 * directly through MakeFile or, for URLs containing ".zip", through MakeDecriptFile's AES
 * decryption. UnZipFile then extracts the archive and deletes it. The returned string is the file
 * path on success, and onPostExecute turns it into DownladComplete or DownloadEorror.
 */
package Utill.Network;

import Utill.Tools.EncriptKey;
import Utill.Tools.FileManager;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

/**
 * 기업몰 처리용 다운로드
 */

public class BrandDownloadTask extends AsyncTask<String, Integer, String> {

    private static final int DOWNLOAD_DONE    = 0;
    private static final int DEFAUTL_TIMEOUT = 30000;
    /**
     * Unzip copies through 4 KiB (4 × 1024 byte) chunks; the download loops use their own 1 MiB
     * buffers.
     */
    private static final int BUFFER_SIZE        = 4*1024;

    private File downFile;
    private BrandDownloadListner dwonloadListner;
    private String DownUrl;

    /**
     * Left 0 when no local file exists, so any non-zero Content-Length forces a transfer.
     */
    private int FileSize;
    private int DwonConLenght;
    /**
     * Filled only for URLs containing ".zip"; a key longer than two characters selects the
     * decrypting write path.
     */
    private String AESKEY = "";
    private String IV = "";

    private RandomAccessFile fileOutput;

    /** 기본 호스트 이름 검증 사용 */
    private final HostnameVerifier HOST_VERIFIER = new HostnameVerifier() {
        // Defers to whatever default verifier HttpsURLConnection holds at the moment of each
        // check.
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    public void setDwonloadListner(BrandDownloadListner dwonloadListner) {
        this.dwonloadListner = dwonloadListner;
    }

    @Override
    protected String doInBackground(String... strings) {
        // strings[0] is the URL and strings[1] a directory prefix that DownloadStart joins
        // directly to the file name.
        return DownloadStart(strings[0], strings[1]);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if(dwonloadListner != null) {
            // values[0] is a percentage and values[1] the DOWNLOAD or UNZIP type code.
            dwonloadListner.onProgressUpdate(values[0], values[1]);
        }
    }


    @Override
    protected void onPostExecute(String file) {
        super.onPostExecute(file);
        // A path of at least five characters, other than "null", counts as success. "null" from a
        // failure and "" from a file already matching the server size both go to DownloadEorror.
        if(file.length() >= 5 && !file.equals("null")) {
            if(dwonloadListner != null) {
                dwonloadListner.DownladComplete();

            }
        }else if(dwonloadListner != null){
            dwonloadListner.DownloadEorror();
        }
    }

    /**
     * 다운로드 처리
     */
    private String DownloadStart(String url, String path){
        InputStream is = null;
        // Remains "null" after a 404, a 408, any other unexpected code, a failed unzip or an
        // exception.
        String rstr = "null";

        try {
            if(url.contains(".zip")){
                AESKEY = EncriptKey.getAeskey();
                IV = EncriptKey.getIv();
            }

            DownUrl = url;
            String filePath = path+ FileManager.LastName(DownUrl);
            downFile = new File(filePath);

            URL mURL = new URL(DownUrl);
            // getHeaderFields opens the connection to read headers. If Content-Length is absent or
            // not a number, the lookup throws and the catch returns "null".
            HttpsURLConnection conn_f = (HttpsURLConnection) mURL.openConnection();
            conn_f.setHostnameVerifier(HOST_VERIFIER);
            conn_f.setConnectTimeout(DEFAUTL_TIMEOUT);
            conn_f.setReadTimeout(DEFAUTL_TIMEOUT);

            /** 파일 길이 가져오기 */
            DwonConLenght = Integer.parseInt( conn_f.getHeaderFields().get("Content-Length").get(0) );
            String fpath = downFile.getAbsolutePath();

            // The directory is cut at the last '/' and created before any file is opened.
            String npath = fpath.substring(0, fpath.lastIndexOf("/"));
            File dirFile = new File(npath);
            if(!dirFile.isDirectory()){
                dirFile.mkdirs();
            }


            /** 파일이 존재하고 크기가 다르면 삭제후 새로 다운로드 */
            if(downFile.exists()){
                is = FileManager.readFile(filePath);
                // The stream's available() count stands for the local size.
                FileSize = is.available();
                is.close();

                // A mismatch deletes the file; a match keeps it and skips the transfer, returning
                // "".
                if(FileSize != DwonConLenght){
                    downFile.delete();
                }
            }

            /** 서버용량과 로컬 파일 사이즈 비교하고 다른경우에만 다운로드함. */
            if (FileSize != DwonConLenght) {
                conn_f.connect();
                // Replaces HttpsURLConnection's process-wide default socket factory, which affects
                // connections opened later by any code.
                MakeCertificate();


                // 200 and 206 are written out; 404, 408 and any other code delete the file and
                // leave "null".
                int CodeResult = conn_f.getResponseCode();

                if (CodeResult == HttpsURLConnection.HTTP_NOT_FOUND) {
                    downFile.delete();
                }

                else if (CodeResult == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                    downFile.delete();
                }

                else if ((CodeResult == HttpURLConnection.HTTP_OK) || (CodeResult == HttpURLConnection.HTTP_PARTIAL)) {

                    // A key from the ".zip" branch decrypts while writing; otherwise the bytes are
                    // stored as received.
                    if(AESKEY.length() > 2){
                        MakeDecriptFile(conn_f, downFile.getAbsolutePath(), AESKEY, IV);
                    }else{
                        // "rw" creates the file if needed, and writing starts at offset 0; a
                        // mismatched old copy was deleted above.
                        fileOutput = new RandomAccessFile(downFile.getAbsolutePath(), "rw");
                        if(!downFile.exists()){
                            downFile.createNewFile();
                        }

                        MakeFile(conn_f, fileOutput);
                    }

                    // A ".drm" name is extracted as ".zip", into the same directory as the
                    // download. A file that does not unzip is a failed download.
                    if (UnZipFile(downFile.getAbsolutePath().replace(".drm", ".zip"), npath)) {
                        rstr = downFile.getAbsolutePath();
                    }
                }else{
                    downFile.delete();
                }
            }else{
                rstr = "";
            }

        } catch (Exception e) {
            // Any exception, such as a 30-second connect or read timeout, removes the file and
            // reports failure.
            downFile.delete();
            rstr = "null";
        }

        return rstr;
    }


    public void MakeFile(HttpsURLConnection conn, RandomAccessFile file) throws IOException {
        try {
            double fileSize = 0;
            double cont_Length = conn.getContentLength();
            InputStream is = conn.getInputStream();
            byte[] buffer = new byte[1024*1024];
            int length;

            while (!isCancelled() && (length = is.read(buffer)) != (-1)) {
                file.write(buffer, 0, length);
                // Example: 524288 of 2097152 bytes written gives 25. A cancel stops the loop
                // between reads, and the finally block still closes the file.
                fileSize = file.length() / cont_Length * 100;
                publishProgress((int) fileSize, BrandDownloadListner.DOWNLOAD);
            }
            is.close();
        }finally {
            file.close();
        }
    }


    /**
     * The archive is opened twice: ZipFile only to count entries for the progress total, then
     * ZipInputStream to read them in order. It is deleted afterwards whether extraction succeeded
     * or not.
     */
    public boolean UnZipFile(String filename, String path){
        ZipFile zip;
        ZipInputStream zis;
        ZipEntry entry;
        try {
            zip = new ZipFile(filename);

            FileInputStream fis = new FileInputStream(filename);
            zis = new ZipInputStream(new BufferedInputStream(fis));
            byte[] buffer = new byte[BUFFER_SIZE];


            int count = zip.size();
            zip.close();
            int progress = 0;
            // Any ".zip" in the target path is dropped, so "/d/x.zip" would extract into "/d/x".
            String nPath = path.replace(".zip","");
            File baseDir = new File(nPath);

            while((entry = zis.getNextEntry()) != null) {
                String fname = entry.getName();
                File outputFile = new File(nPath + File.separator + fname);

                // Counted before the skips below, so skipped entries still advance progress toward
                // count.
                progress++;

                // Entries whose resolved path falls outside the target directory, such as "../a",
                // are never written.
                if(!isInsideDir(baseDir, outputFile)){
                    continue;
                }

                // __MACOSX entries are skipped and directory entries are created; file entries
                // have their parent directory made first.
                if(entry.isDirectory() || ( !entry.isDirectory() && entry.getName().contains("__MACOSX") )){
                    if(entry.getName().contains("__MACOSX")){
                        continue;
                    }else{
                        outputFile.mkdirs();
                    }
                } else {

                    if (outputFile.isDirectory()) {
                        outputFile.mkdirs();
                    }else {
                        File npathfile = new File(outputFile.getPath().substring(0, outputFile.getAbsolutePath().lastIndexOf("/")+1));
                        if(!npathfile.exists()){
                            npathfile.mkdirs();
                        }
                    }

                    int length;
                    FileOutputStream fos = new FileOutputStream(outputFile);
                    BufferedOutputStream bos = new BufferedOutputStream(fos, BUFFER_SIZE);
                    // zis.read returns -1 at the end of the current entry, so each file receives
                    // only its own bytes.
                    while ( (length = zis.read(buffer,0, BUFFER_SIZE)) != -1) {
                        bos.write(buffer, 0, length);
                    }
                    bos.flush();
                    bos.close();
                }

                // Example: the 3rd of 8 entries gives 3 / 8 × 100 = 37.5, published as 37.
                int cProgress = (int)(((float)progress / (float)count * 100));
                publishProgress(cProgress, BrandDownloadListner.UNZIP);
            }

            zis.close();

            File file = new File(filename);
            if(file.exists()){
                file.delete();
            }

            return true;

        } catch (FileNotFoundException ex) {
            // Only these three exception types are caught here; other runtime exceptions reach
            // DownloadStart's catch.
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }catch (NullPointerException e){
            e.printStackTrace();
        }

        File errorzip = new File(filename);
        if(errorzip.exists()){
            errorzip.delete();
        }

        return false;
    }

    private boolean isInsideDir(File baseDir, File target) throws IOException {
        // Canonical paths resolve ".." and links; the target passes if it equals the base or lies
        // beneath it.
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }

    private void deleteZipFile(String filename) {
        File zip = new File(filename);
        if(zip.exists()) {
            zip.delete();
        }
    }



    private void MakeDecriptFile(HttpsURLConnection conn, String npath, String AESKEY, String IV) throws Exception {
        double fileSize = 0;
        double cont_Length;

        cont_Length = conn.getContentLength();

        // The key and IV bytes come from the strings in the platform's default charset. The cipher
        // uses the "BC" provider with AES, CBC and no padding.
        SecretKeySpec secretKeySpec = new SecretKeySpec(AESKEY.getBytes(), "AES");
        IvParameterSpec ivParamSpec = new IvParameterSpec(IV.getBytes());
        Cipher mCipher = Cipher.getInstance("AES/CBC/NoPadding", "BC");
        mCipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParamSpec);

        InputStream is = conn.getInputStream();
        FileOutputStream fileOutputStream = new FileOutputStream(npath);
        CipherOutputStream cipherOutputStream = new CipherOutputStream(fileOutputStream, mCipher);


        byte[] buffer = new byte[ 1024*1024];
        int length;

        while (!isCancelled() && (length = is.read(buffer)) != (-1)) {
            cipherOutputStream.write(buffer,0,length);
            // Progress counts bytes read from the network, since the cipher stream holds back
            // incomplete blocks and the file lags behind.
            fileSize = fileSize + length;

            publishProgress((int) (fileSize / cont_Length * 100), BrandDownloadListner.DOWNLOAD);
        }

        is.close();
        // Closing the cipher stream finishes decryption and closes the file stream under it.
        cipherOutputStream.close();
        fileOutputStream.close();
    }

    private void extractFile(ZipInputStream zipIn, String filePath) throws IOException {
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath));
        byte[] bytesIn = new byte[BUFFER_SIZE];
        int read = 0;
        while ((read = zipIn.read(bytesIn)) != -1) {
            bos.write(bytesIn, 0, read);
        }
        bos.close();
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

    public interface BrandDownloadListner{
        /**
         * DOWNLOAD and UNZIP are the type codes this task passes with progress; callbacks from
         * this task arrive on the main thread.
         */
        int ENDDOWNLOAD = 3000;
        int UNZIP = 2000;
        int DOWNLOAD = 1000;
        void DownloadEorror();
        void DownladComplete();
        void onProgressUpdate(int num, int type);
    }
}
