/*
 * Builds storage paths under the app's cache and files directories, reads input from URLs, assets
 * or disk, and encrypts or decrypts JSON text. init must run before the directory getters,
 * IsAssets and asset reads, since they use the static activity it stores. ReadFileToString,
 * StringDecodeFile and DecriptFile all read through readFile, which picks assets for bare names
 * and disk for app storage paths. Encryption zero-pads text to 32-byte blocks, runs AES/CBC
 * without padding under the key and IV from EncriptKey and Base64-encodes the result; decryption
 * reverses these steps.
 */
package Utill.Tools;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;

public class FileManager {
    private static FileManager manager;
    /**
     * Set by init; IsAssets, the directory getters and asset reads dereference it, so calling them
     * before init can fail with NullPointerException.
     */
    private static Activity ac;
    private static final String AssetsDir = "file:///android_asset/";
    private static final String resDir = "/.res";
    private static final String resEncriptDir  = "/enRes";
    private static final String interaction_Dir = "/interaction";
    private static final String movie_Dir = "/movie";
    private static final String contantsImgDir = "/conimg";

    public static FileManager instance() {
        if(manager == null) {
            manager = new FileManager();
        }
        return manager;
    }

    public void init(Activity activity) {
        ac = activity;
    }

    public static boolean IsAssets(String file) {

        // A path counts as on disk when it contains the external storage root or the files
        // directory, or starts with /data/data/; anything else, such as "mainList.json", is
        // treated as an asset name.
        if(file.contains(Environment.getExternalStorageDirectory().getAbsolutePath())||file.startsWith("/data/data/")||file.contains(ac.getFilesDir().getAbsolutePath()))
            return false;
        else
            return true;
    }

    public static String getResDir(String _path) {
        // Concatenation calls toString on the File, so a null external cache directory yields a
        // path starting with "null". Example: "a.png" gives <externalCache>/.res/a.png.
        return ac.getApplication().getExternalCacheDir() + resDir + "/"+ _path;
    }

    public static String getMovieDir(String _path) {
        return ac.getApplication().getExternalCacheDir() + resDir + movie_Dir + "/"+ _path;
    }

    public static String getInteractionDir(String _path) {
        // With a null or empty name the interaction folder itself is returned, without a trailing
        // slash; otherwise filesDir/.res/interaction/name.
        if(_path != null && _path.length() > 0)
            return ac.getApplication().getFilesDir() + resDir + interaction_Dir + "/"+ _path;
        else
            return ac.getApplication().getFilesDir() + resDir + interaction_Dir;
    }

    public static String getActivityExternalDir(String _path) {
        // Same layout as getInteractionDir, but rooted in the external cache directory instead of
        // the files directory.
        if(_path != null && _path.length() > 0)
            return ac.getApplication().getExternalCacheDir() + resDir + interaction_Dir + "/"+ _path;
        else
            return ac.getApplication().getExternalCacheDir() + resDir + interaction_Dir;
    }

    public static String contantsImgDir(String _path) {
        return ac.getApplication().getExternalCacheDir() + resDir + contantsImgDir + "/"+ _path;
    }

    public static String LastName(String url)
    {
        // Without a '/' lastIndexOf gives -1, so the whole string is returned; "a/b/c.zip" gives
        // "c.zip" and a trailing '/' gives "".
        int index = url.lastIndexOf("/");
        return url.substring(index + 1, url.length());
    }

    public static boolean isFileExist(String fileName) {
        File file = new File(fileName);
        if (!file.exists()) // 원하는 경로에 폴더가 있는지 확인
            return false;
        else
            return true;
    }

    public static Uri getAssetsFile(String fileName) {
        return Uri.parse(AssetsDir + fileName);
    }

    public static InputStream readFile(String path) {
        InputStream is = null;
        try {
            if(path.startsWith("http://") || path.startsWith("https://")) {
                // Resolving the URL against itself yields the same absolute address, which is
                // parsed once more to open the connection.
                URL url = new URL(new URL(path), path);
                URLConnection urlConnection = new URL(url.toString()).openConnection();
                urlConnection.connect();
                is = urlConnection.getInputStream() ;
            }else {
                // Bare names are read from assets; if the asset is missing, the class loader's
                // resources are tried, which can give null instead of throwing.
                if(IsAssets(path)){
                    try {

                        // assets 폴더 에서 읽기
                        AssetManager assetManager = ac.getAssets();
                        is = new WeakReference<>(assetManager.open(path)).get();

                    }catch (FileNotFoundException e) {
                        is = new WeakReference<>(ac.getClass().getClassLoader().getResourceAsStream(path)).get();
                    }

                }else {
                    //SD카드 에서 읽기
                    FileInputStream input = new WeakReference<>(new FileInputStream(path)).get();
                    is = new WeakReference<>(new BufferedInputStream(input)).get();
                }
            }

        }catch (Exception e) {
            is = null;
        }

        // Any failure, such as a bad URL or a missing disk file, returns null; the caller owns the
        // returned stream and must close it.
        return is;
    }

    public static String ReadFileToString(String path) {
        try {

            // A null from readFile makes available() throw, so the catch below returns null for
            // missing or unreadable files.
            InputStream is = readFile(path);
            int size = is.available();
            // available()이 0이면 빈 버퍼로 읽게 되어 끝나지 않으므로 기본 크기를 쓴다
            byte[] buffer = new byte[size > 0 ? size : 1024];
            // Bytes are gathered first and decoded once, so a character split between two reads
            // stays whole.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            while (true) {
                int len = is.read(buffer);
                if (len == -1) {
                    break;
                }
                bytes.write(buffer,0,len);
            }
            is.close();

            // toString decodes with the platform default charset, UTF-8 on Android.
            return bytes.toString();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 외부 저장소 모두 검색하기 **/
    private static String getExternalMounts(Context context) {
        // The primary external storage path is excluded below so only secondary volumes are
        // picked.
        final String path = Environment.getExternalStorageDirectory().getPath();

        String s = "";
        try {
            // Runs the mount command with stderr merged, waits for it to end, then gathers its
            // whole output into one string; if this fails the output stays empty, no line matches
            // and Checkremount's fallback applies.
            final Process process = new ProcessBuilder().command("mount")
                    .redirectErrorStream(true).start();
            process.waitFor();
            final InputStream is = process.getInputStream();
            final byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) != -1) {
                s = s + new String(buffer, 0, length);
            }
            is.close();
        } catch (final Exception e) {
            e.printStackTrace();
        }

        final String[] lines = s.split("\n");
        String mountPoint = null;
        String mountPointLine = "";
        int count = 0;
        for (final String line : lines) {

            // A candidate line is a vold-managed, read-write mount of a FAT, NTFS, exFAT or
            // ext3/ext4 filesystem that is not an asec container; the filesystem match ignores
            // case.
            if (!line.toLowerCase(Locale.US).contains("asec")
                    && line.matches("(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*")) {
                final String[] parts = line.split(" ");
                for (final String part : parts) {
                    // For each candidate line, every path token that is neither a vold device nor
                    // the primary storage path replaces mountPoint, so the last one wins, and its
                    // line is blanked so Checkremount will not follow it again.
                    if (part.startsWith("/"))
                        if (!part.toLowerCase(Locale.US).contains("vold")) {
                            if (!part.equals(path)) {
                                mountPoint = part;
                                mountPointLine = line;
                                lines[count] = "";
                            }
                        }
                }
            }
            count++;
        }
        return Checkremount(lines, mountPointLine, mountPoint, context);
    }

    /**
     * Follows mountPoint through other read-write mount lines that mention it, to reach the path
     * it is exposed under; lines are blanked as they are used.
     */
    private static String Checkremount(String[] lines , String mountPointLine , String mountPoint,Context context) {
        if (mountPoint == null) {
            // With no mount found, the second entry of getExternalFilesDirs is the secondary
            // volume's app folder; cutting at "/Android" gives its root, e.g.
            // /storage/XXXX/Android/data/app/files becomes /storage/XXXX. Null is returned when
            // there is no such entry.
            File files[] = ContextCompat.getExternalFilesDirs(context, null);
            if (files.length > 1) {
                if (files[1] != null) {
                    String scanPath = files[1].getPath();
                    return scanPath.substring(0, scanPath.indexOf("/Android"));
                }
            }
            return null;
        }

        boolean isCheck = true;
        String temp = mountPoint;
        // Each pass scans every line except the one last matched; a line holding temp that is
        // read-write and not asec is blanked, and its first path token different from temp becomes
        // the new temp. Because matched lines are blanked and cannot match again, the loop ends
        // after a pass that finds none.
        while (isCheck) {
            boolean match = false;
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i];
                if (!line.equals(mountPointLine)) {
                    if (line.contains(temp)) {

                        if (!line.toLowerCase(Locale.US).contains("asec")
                                && line.matches(".*rw.*")) {
                            lines[i] = "";
                            final String[] parts = line.split(" ");
                            boolean found = false;
                            for (String part : parts) {
                                if (part.startsWith("/")) {
                                    found = true;
                                    break;
                                }
                            }
                            if (found) {
                                for (String part : parts) {
                                    if (part.startsWith("/")) {
                                        if (!part.equals(temp)) {
                                            temp = part;
                                            break;
                                        }
                                    }
                                }
                                match = true;
                            }
                            mountPointLine = line;
                        }
                    }
                }


            }
            if (!match)
                isCheck = false;
        }
        // If the chain never moved away from mountPoint, the secondary volume root from
        // getExternalFilesDirs replaces it, as in the no-mount case.
        if (mountPoint.equals(temp)) {
            File files[] = ContextCompat.getExternalFilesDirs(context, null);
            if (files.length > 1)
                if (files[1] != null) {
                    String scanPath = files[1].getPath();
                    temp = scanPath.substring(0, scanPath.indexOf("/Android"));
                }
        }
        // A media_rw path is swapped for an entry beside the primary storage's parent, found by
        // listing its grandparent (/storage for /storage/emulated/0), whose path contains sdcard1,
        // extsdcard or external_sd; the last such entry wins, and a failed listing returns null.
        if (temp.contains("media_rw")) {
            try {
                File[] ff = Environment.getExternalStorageDirectory().getParentFile().getParentFile().listFiles();
                for (File f : ff) {
                    if (f.getAbsolutePath().toLowerCase().contains("sdcard1") || f.getAbsolutePath().toLowerCase().contains("extsdcard") || f.getAbsolutePath().toLowerCase().contains("external_sd"))
                        temp = f.getAbsolutePath();
                }
            } catch (Exception e) {
                return null;
            }
        }
        return temp;
    }

    /**
     * Depth-first search returning the absolute path of the first file named name; directories are
     * searched but never matched themselves. Each recursive call yields either a match or "", so
     * "" means not found, including when root is missing or cannot be listed.
     */
    public static String SearchFile(String root,String name) {
        File Dir= new File(root);
        File[] lists = Dir.listFiles();
        String getPath = "";
        if (Dir.exists()&& lists!= null) {
            for (File f : lists) {
                if(f.isDirectory()){
                    getPath = SearchFile(f.getAbsolutePath(),name);
                    // A subdirectory's result counts only when its last segment is name, so an
                    // empty result moves on to the next entry.
                    if(LastName(getPath).equals(name))
                        return getPath;
                }else{
                    if(f.getName().equals(name))
                        return f.getAbsolutePath();
                }
            }
        }

        return getPath;
    }

    /**
     * Lists only immediate children as absolute paths; a missing or non-directory root gives an
     * empty array.
     */
    public static JSONArray getDirList(String root) {
        JSONArray arry = new JSONArray();
        try {
            File Dir = new File(root );
            if(Dir.isDirectory()) {
                File[] files = Dir.listFiles();
                for(File f:files) {
                    arry.put(f.getAbsolutePath());
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return arry;
    }

    public static String getContentsActiviyDir(String fileName) {
        // Maps an archive name to its extraction folder: "dl/pack.zip" gives
        // filesDir/.res/interaction/pack/. Every ".zip" in the name is removed, not only the
        // suffix.
        return getInteractionDir(LastName(fileName).replace(".zip", "")+"/");
    }

    public static boolean MakeDir(String path) {
        File file = new File(path);
        // mkdirs returns false when the directory already exists, so false does not always mean
        // the folder is absent.
        return file.mkdirs();
    }

    public static void deleteFile(String path) {
        File file = new File(path);
        if (!file.isDirectory()) {
            file.delete();
        } else {
            // File.delete cannot remove a non-empty directory, so directories are emptied
            // recursively first.
            deleteFolder(path);
        }
    }

    public static void deleteFolder(String path) {
        File folder = new File(path);
        if (folder.exists()) {
            File[] folder_list = folder.listFiles();
            // Children go before the folder itself for the same reason, with subfolders handled by
            // recursion.
            for(File flist : folder_list){
                if (flist.isDirectory()) {
                    deleteFolder(flist.getAbsolutePath());
                } else {
                    flist.delete();
                }
            }
            folder.delete();
        }
    }

    private static byte[] encodeFile(byte[] result) {
        try {
                String iv = EncriptKey.getIv();
                String aesKey = EncriptKey.getAeskey();
                // Key and IV are the raw bytes of the native strings; AES needs a 16, 24 or
                // 32-byte key and a 16-byte IV, otherwise init throws and null is returned.
                byte[] keyData = aesKey.getBytes();
                SecretKey secureKey = new WeakReference<>(new SecretKeySpec(keyData, "AES")).get();
                IvParameterSpec ivs =  new WeakReference<>(new IvParameterSpec(iv.getBytes())).get();
                // NoPadding accepts only whole 16-byte blocks, which padding() ensures by
                // zero-filling to a multiple of 32.
                Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding", "BC");
                cipher.init(Cipher.ENCRYPT_MODE, secureKey, ivs);
                byte[] enc = cipher.doFinal(padding(result));
                // NO_WRAP emits the Base64 text without line breaks.
                byte[] encryptedData = Base64.encode(enc ,Base64.NO_WRAP);
                return encryptedData;
        } catch (Exception e) {

            e.printStackTrace();
        }
        return null;
    }
    private static byte[] EncriptTextString(String file){
        try {
            // The parameter holds the text itself, not a path; it is encoded with the platform
            // default charset, UTF-8 on Android. Any exception, such as a null text, gives null.
            byte[] result = file.getBytes();
            byte[] encryptedData = encodeFile(result);
            return encryptedData;
        } catch (Exception e) {

            e.printStackTrace();
        }
        return null;
    }

    private static byte[] decodeFile(byte[] fileData) {
        String iv = EncriptKey.getIv();
        String aesKey = EncriptKey.getAeskey();
        byte[] fileDecrypt = null;
        byte[] keyData = aesKey.getBytes();

        try {
            // Reverses encodeFile: Base64 first, then AES/CBC with the same key and IV. The result
            // still carries encodeFile's trailing zero bytes, and any failure leaves it null.
            final byte []fileDataBytes = Base64.decode(fileData,Base64.NO_WRAP);
            SecretKey secureKey = new WeakReference<>(new SecretKeySpec(keyData, "AES")).get();
            IvParameterSpec ivs =  new WeakReference<>(new IvParameterSpec(iv.getBytes())).get();
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding", "BC");
            cipher.init(Cipher.DECRYPT_MODE, secureKey, ivs);
            fileDecrypt = cipher.doFinal(fileDataBytes);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileDecrypt;
    }

    /**
     * Zero-fills to the next multiple of 32 bytes: 45 bytes gives 45 % 32 = 13, so 45 + 32 - 13 =
     * 64 bytes with 19 zeros at the end. A length already a multiple of 32, including 0, returns
     * the same array.
     */
    public static byte[] padding(byte[] input) {
        byte[] tmpStr = null;
        int stringLen = input.length;
        int tmpStrLen = 0;
        // 32의 배수인가?
        if(stringLen % 32 != 0)
        {
            int addCnt = stringLen % 32;
            tmpStrLen = stringLen + 32 - addCnt;
            tmpStr = new byte[tmpStrLen];
            System.arraycopy(input, 0, tmpStr, 0, input.length);

            return tmpStr;
        }else
        {
            return input;
        }

    }

    /**
     * The parent folder is everything up to the last '/'. Any existing file is replaced, and false
     * is returned when the text is missing, encryption fails or writing fails.
     */
    public static boolean EncriptFile (String outFilePath, String file) {
        File makeFolder = new File(outFilePath.substring(0,outFilePath.lastIndexOf("/")+1));
        if(!makeFolder.isDirectory())
            makeFolder.mkdirs();
        File outFile = new File(outFilePath);
        try {
            if(outFile.exists())
                outFile.delete();

            if(!outFile.exists())
                outFile.createNewFile();

            byte[] encryptedData = EncriptTextString(file);
            try (FileOutputStream fos = new FileOutputStream(outFile)) {
                fos.write(encryptedData);
            }
            return true;
        } catch (Exception e) {
            // The output is removed so a failed run leaves no empty or partial file behind.
            outFile.delete();
            return false;
        }
    }

    public static String StringDecodeFile (String filePath) {
        String result = "";
        byte[] fileData = null;
        try {
            InputStream is = readFile(filePath);
            int size = is.available();
            byte[] data = new byte[size];
            is.read(data);
            is.close();
            fileData = decodeFile(data);
            // trim strips characters up to U+0020, so encodeFile's zero padding and any
            // surrounding whitespace are removed. Any failure, such as a missing file or a failed
            // decryption, returns "".
            result = new String(fileData,0, fileData.length).trim();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getEncriptExternalDir(String _path) {
        // Encrypted copies sit under the external cache in enRes/interaction, beside the .res tree
        // rather than inside it.
        if(_path != null && _path.length() > 0)
            return ac.getApplication().getExternalCacheDir() + resEncriptDir + interaction_Dir + "/"+ _path;
        else
            return ac.getApplication().getExternalCacheDir() + resEncriptDir + interaction_Dir;
    }

    public static boolean DecriptFile (String filePath, String outPath) {
        File makeFolder = new File(outPath.substring(0,outPath.lastIndexOf("/")+1));
        if(!makeFolder.isDirectory())
            makeFolder.mkdirs();

        File outFile = new File(outPath);
        Log.d("IU", "outFile "+ outFile.getAbsolutePath());
        byte[] fileData = null;
        try {
            if(outFile.exists())
                outFile.delete();

            if(!outFile.exists())
                outFile.createNewFile();

            // A bare name such as "en_contentslist.json" is read from assets by readFile.
            InputStream is = readFile(filePath);
            int size = is.available();
            byte[] data = new byte[size];
            is.read(data);
            is.close();
            fileData = decodeFile(data);

            try (FileOutputStream fos = new FileOutputStream(outFile)) {
                // Unlike StringDecodeFile, the decrypted bytes are written untrimmed, so the zero
                // padding stays in the output file.
                fos.write(fileData);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void setFileEncript () {
        // Reads the plain JSON assets and writes their encrypted forms to enRes/interaction under
        // en_ names; a failed read passes null and EncriptFile returns false.
        EncriptFile(FileManager.getEncriptExternalDir("en_subseletlist.json"), FileManager.ReadFileToString("subseletlist.json"));
        EncriptFile(FileManager.getEncriptExternalDir("en_mainList.json"), FileManager.ReadFileToString("mainList.json"));
        EncriptFile(FileManager.getEncriptExternalDir("en_contentslist.json"),FileManager.ReadFileToString("contentslist.json"));
    }

    public static void setFileDecript () {
        // Decrypts the en_ assets into the same enRes paths setFileEncript writes, so whichever of
        // the two runs last decides those files' content.
        DecriptFile("en_contentslist.json", getEncriptExternalDir("en_contentslist.json"));
        DecriptFile("en_mainList.json", getEncriptExternalDir("en_mainList.json"));
        DecriptFile("en_subseletlist.json", getEncriptExternalDir("en_subseletlist.json"));
    }
}
