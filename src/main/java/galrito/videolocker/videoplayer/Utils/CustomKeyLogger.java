package galrito.videolocker.videoplayer.Utils;

import android.util.Log;

import com.onesignal.aa;
import com.onesignal.aj;

import org.json.JSONObject;

/**
 * Logs the "customkey" value from a notification payload. Nothing happens when the payload or the
 * key is absent.
 */
public class CustomKeyLogger implements aj.k {
    public CustomKeyLogger() {
    }

    @Override
    public void a(aa oSNotification) {
        JSONObject payload = oSNotification.d.f;
        if (payload != null) {
            String customKey = payload.optString("customkey", null);
            if (customKey != null)
                Log.i("OneSignalExample", "customkey set with value: " + customKey);
        }
    }
}
