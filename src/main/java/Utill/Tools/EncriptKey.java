/*
 * Loads a native library providing FileManager's AES key and IV strings.
 */
package Utill.Tools;

public class EncriptKey {

    static{
        System.loadLibrary("encript-lib");
    }

    public static native String getAeskey();
    public static native String getIv();

}
