// Stand-in for the ad module's ad listener: same three calls as InterstitialAdListener.
package org.gs.customlist.module.listener;

/** Same callbacks as InterstitialAdListener, so AdManager.setListener accepts it too. */
public interface AdListener extends InterstitialAdListener {
}
