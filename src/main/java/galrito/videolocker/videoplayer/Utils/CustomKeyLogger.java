/*
 * Logs the "customkey" value from a received OneSignal notification's additional data, but only
 * when that data and the key are both present.
 */
package galrito.videolocker.videoplayer.Utils;

import android.util.Log;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class CustomKeyLogger implements OneSignal.NotificationReceivedHandler {
    public CustomKeyLogger() {
    }

    @Override
    public void notificationReceived(OSNotification notification) {
        JSONObject payload = notification.payload.additionalData;
        if (payload != null) {
            // The null fallback makes a missing key come back as null, so nothing is logged.
            String customKey = payload.optString("customkey", null);
            if (customKey != null)
                Log.i("OneSignalExample", "customkey set with value: " + customKey);
        }
    }
}
