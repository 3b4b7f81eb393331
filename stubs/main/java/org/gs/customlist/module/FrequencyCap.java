// Stand-in for the ad module's frequency check for its server request. The module's server
// is not here, so there is nothing to be due: check() always answers false.
package org.gs.customlist.module;

import android.content.Context;

public class FrequencyCap {
    public FrequencyCap(Context context) {
    }

    /** Always false: no request is due (ModuleApi.request() sends nothing anyway). */
    public boolean check() {
        return false;
    }
}
