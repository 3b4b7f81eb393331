// Stand-in for the ad module's interstitial listener (no ad network here; see AdManager).
package org.gs.customlist.module.listener;

/** Told what became of an interstitial. The stand-in AdManager only ever calls onAdFailed(). */
public interface InterstitialAdListener {
    void onAdShown();

    void onAdClosed();

    void onAdFailed();
}
