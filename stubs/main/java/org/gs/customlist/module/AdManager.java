// Stand-in for the ad module's AdManager. There is no ad network here: nothing is loaded or
// shown, and every show call answers onAdFailed() so the caller's flow goes on.
package org.gs.customlist.module;

import android.app.Activity;
import android.widget.RelativeLayout;

import org.gs.customlist.module.callback.AdCallback;
import org.gs.customlist.module.listener.AdListener;
import org.gs.customlist.module.listener.InterstitialAdListener;

public class AdManager {
    private static AdManager instance;

    // Only the listener or callback set last is kept: each setter clears the other one.
    private InterstitialAdListener listener;
    private AdCallback callback;

    private AdManager() {
    }

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /** No ad network: the ad unit ids are ignored. */
    public void init(Activity activity, String googleId, String facebookId) {
    }

    /** No ad network: nothing is preloaded. */
    public void preloadAds() {
    }

    /** Does nothing. */
    public void checkPackage(String packageName) {
    }

    /** No ad network: no banner is loaded and the container is left as it is. */
    public void loadBanner(String googleId, String facebookId, RelativeLayout container) {
    }

    /** Also takes an AdListener, which extends InterstitialAdListener. */
    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
        this.callback = null;
    }

    public void setAdListener(AdListener listener) {
        setListener(listener);
    }

    public void setCallback(AdCallback callback) {
        this.callback = callback;
        this.listener = null;
    }

    /** No ad to show: answers onAdFailed() to the listener or callback set last. */
    public void showInterstitial() {
        failPending();
    }

    /** No ad to show: answers onAdFailed() to the listener or callback set last. */
    public void showAd() {
        failPending();
    }

    // The listener or callback is used once: it is cleared before it is answered.
    private void failPending() {
        InterstitialAdListener l = listener;
        AdCallback c = callback;
        listener = null;
        callback = null;
        if (l != null) {
            l.onAdFailed();
        } else if (c != null) {
            c.onAdFailed();
        }
    }
}
