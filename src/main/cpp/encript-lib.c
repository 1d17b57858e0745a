/* The native key library behind Utill.Tools.EncriptKey: the AES key and IV of the app's
 * encrypted content (lists, content zips, movies). A new key of this project; only data that
 * this project makes (stubs/content) is encrypted with it. */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_Utill_Tools_EncriptKey_getAeskey(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "Qm7vT2xK9pLw4RzN");
}

JNIEXPORT jstring JNICALL Java_Utill_Tools_EncriptKey_getIv(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "h3Jd8Fs1Yc6Wb0Ae");
}
