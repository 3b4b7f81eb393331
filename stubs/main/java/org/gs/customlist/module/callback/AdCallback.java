// Stand-in for the ad module's ad callback (no ad network here; see AdManager).
package org.gs.customlist.module.callback;

/** Told what became of an ad. The stand-in AdManager only ever calls onAdFailed(). */
public interface AdCallback {
    void onAdClicked();

    void onAdClosed();

    void onAdFailed();
}
