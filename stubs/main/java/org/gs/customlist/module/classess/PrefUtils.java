// Stand-in for the ad module's preference helper: plain SharedPreferences in one file of the
// module's ("ad_module"). PreferenceHelper and Prefs extend it to share this code.
package org.gs.customlist.module.classess;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtils {
    public static final String PREFS_NAME = "ad_module";

    protected PrefUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** False when the key is not set. */
    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }
}
