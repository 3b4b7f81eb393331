// Stand-in for the ad module's preference keys (stored through PrefUtils).
package org.gs.customlist.module.classess;

public final class PrefKeys {
    public static final String ONLY_API_CALL = "only_api_call";
    public static final String AD_LOADED = "ad_loaded";

    private PrefKeys() {
    }
}
