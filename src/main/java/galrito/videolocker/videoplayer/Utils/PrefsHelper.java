/*
 * Static helpers that read and write a single SharedPreferences file, opened in private mode and
 * named by Constants.recorderFolderName. The readers differ only in what they return for an absent
 * key. The writers differ in whether they commit synchronously or apply in the background.
 */
package galrito.videolocker.videoplayer.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

public class PrefsHelper {

    public static String getString(@NonNull Context context, @NonNull String key) {
        SharedPreferences settings = context
                .getSharedPreferences(Constants.recorderFolderName,
                        Context.MODE_PRIVATE);
        // Returns null when the key has never been stored.
        return settings.getString(key, null);
    }


    @NonNull
    public static String getHiddenPaths(@NonNull Context context) {
        // Returns the stored JSON text, or an empty string when nothing has been saved yet, so
        // callers must handle "" as well as a list.
        return context.getSharedPreferences(Constants.recorderFolderName,
                Context.MODE_PRIVATE).getString("pref_imagelist", "");
    }

    public static void saveHiddenPaths(@NonNull Context context, @NonNull String json) {
        context.getSharedPreferences(Constants.recorderFolderName,
                Context.MODE_PRIVATE).edit().putString("pref_imagelist", json).apply();
    }

    public static void saveString(@NonNull Context context, @NonNull String key,
                                  @NonNull String value) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(Constants.recorderFolderName,
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread. saveString and setString do exactly
        // the same thing.
        editor.commit();
    }

    public static void setString(@NonNull Context context, @NonNull String key,
                                 @NonNull String value) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(Constants.recorderFolderName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getSortOrder(@NonNull Context context, @NonNull String key) {
        SharedPreferences prefs = context.getSharedPreferences(Constants.recorderFolderName,
                Context.MODE_PRIVATE);
        // An absent key yields "lastDate" rather than null.
        return prefs.getString(key, "lastDate");
    }
    public static void saveBoolean(@NonNull Context context, @NonNull String key,
                                   boolean value) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(Constants.recorderFolderName,
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        // Synchronous commit, like the string writers.
        editor.commit();
    }

}
