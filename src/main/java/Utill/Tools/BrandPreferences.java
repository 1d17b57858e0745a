/*
 * Stores single int and string values, each key in its own private preferences file named after
 * that key, written synchronously with commit. Missing values read back as -1 or an empty string.
 */
package Utill.Tools;

import android.app.Activity;
import android.content.SharedPreferences;

public class BrandPreferences {

    public static int getDataInt(String key, Activity activity){
        SharedPreferences pref = activity.getSharedPreferences(key, 0);
        // A stored -1 reads the same as a missing key.
        return pref.getInt(key, -1);
    }

    public static void setDataInt(String key, int value, Activity activity){
        SharedPreferences pref = activity.getSharedPreferences(key, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static String getValue(String _key, Activity activity) {
        SharedPreferences pref = activity.getSharedPreferences(_key, 0);
        return pref.getString(_key, "");
    }

    public static void setStringValue(String _key, String _value, Activity activity) {
        SharedPreferences pref = activity.getSharedPreferences(_key, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(_key, _value);
        editor.commit();
    }
}
