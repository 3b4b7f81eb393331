// Stand-in for the ad module's server request. The module's server is not here: request()
// sends nothing.
package org.gs.customlist.module.apimaster;

import android.content.Context;

public class ModuleApi {
    public ModuleApi(Context context) {
    }

    /** Sends nothing. */
    public void request() {
    }
}
