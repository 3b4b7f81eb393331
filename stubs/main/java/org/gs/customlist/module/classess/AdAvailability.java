// Stand-in for the ad module's AdAvailability: there is no ad network here, so no ad is ever loaded
// and isAvailable() always answers false.
package org.gs.customlist.module.classess;

import android.app.Activity;

public class AdAvailability {
    public AdAvailability(Activity activity) {
    }

    /** Always false: no ad is loaded. */
    public boolean isAvailable() {
        return false;
    }
}
