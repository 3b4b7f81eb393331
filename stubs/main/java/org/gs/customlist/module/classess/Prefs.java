// Stand-in for the ad module's Prefs: the same preferences as PrefUtils.
package org.gs.customlist.module.classess;

public class Prefs extends PrefUtils {
    private Prefs() {
    }
}
