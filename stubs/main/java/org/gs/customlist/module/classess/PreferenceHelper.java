// Stand-in for the ad module's PreferenceHelper: the same preferences as PrefUtils.
package org.gs.customlist.module.classess;

public class PreferenceHelper extends PrefUtils {
    private PreferenceHelper() {
    }
}
