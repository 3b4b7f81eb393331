// Stand-in for the ad module's constants: preference keys (read through PreferenceHelper and
// Prefs) and process-wide ad flags. Not the app's own galrito...Utils.Constants.
package org.gs.customlist.module.classess;

public class Constants {
    /** Read with PreferenceHelper.getBoolean: at most one interstitial per process. */
    public static final String SHOW_ONCE_KEY = "show_once";
    /** Read with PreferenceHelper.getInt: one-in-n odds of an ad. */
    public static final String AD_FREQUENCY_KEY = "ad_frequency";
    /** Read with Prefs.getBoolean: no more ads once one was clicked. */
    public static final String KEY_STOP_AFTER_CLICK = "stop_after_click";
    /** Read with Prefs.getInt: the same odds setting as AD_FREQUENCY_KEY. */
    public static final String KEY_AD_FREQUENCY = AD_FREQUENCY_KEY;

    public static boolean adShown = false;
    public static boolean adClicked = false;

    private Constants() {
    }
}
