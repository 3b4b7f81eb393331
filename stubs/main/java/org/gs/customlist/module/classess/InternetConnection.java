// Stand-in for the ad module's internet check: the same check as NetworkChecker.
package org.gs.customlist.module.classess;

import android.content.Context;

public class InternetConnection extends NetworkChecker {
    public InternetConnection(Context context) {
        super(context);
    }

    /** Same answer as isConnected(). */
    public boolean isAvailable() {
        return isConnected();
    }
}
