// Stand-in for the ad module's ad settings: preference keys (read through PrefUtils) and a
// process-wide flag.
package org.gs.customlist.module.classess;

public class AdConfig {
    /** Read with PrefUtils.getBoolean: at most one ad per process. */
    public static final String limitAdsKey = "limit_ads";
    /** Read with PrefUtils.getInt: one-in-n odds of an ad (same key as Constants'). */
    public static final String adFrequencyKey = Constants.AD_FREQUENCY_KEY;

    public static boolean adShown = false;

    private AdConfig() {
    }
}
