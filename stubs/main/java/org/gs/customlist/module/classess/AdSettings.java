// Stand-in for the ad module's AdSettings: there is no ad network here, so no ad is ever loaded
// and areAdsEnabled() always answers false.
package org.gs.customlist.module.classess;

import android.app.Activity;

public class AdSettings {
    public AdSettings(Activity activity) {
    }

    /** Always false: no ad is loaded. */
    public boolean areAdsEnabled() {
        return false;
    }
}
