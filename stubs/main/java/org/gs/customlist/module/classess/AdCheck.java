// Stand-in for the ad module's AdCheck: there is no ad network here, so no ad is ever loaded
// and isReady() always answers false.
package org.gs.customlist.module.classess;

import android.app.Activity;

public class AdCheck {
    public AdCheck(Activity activity) {
    }

    /** Always false: no ad is loaded. */
    public boolean isReady() {
        return false;
    }
}
