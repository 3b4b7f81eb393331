// Stand-in for the ad module's exit screen: there is no promotion screen here, it just
// finishes the activity so the app closes.
package org.gs.customlist.module;

import android.app.Activity;

public class ExitScreen {
    private ExitScreen() {
    }

    /** Finishes the activity; the mode argument is ignored. */
    public static void show(Activity activity, int mode) {
        activity.finish();
    }
}
