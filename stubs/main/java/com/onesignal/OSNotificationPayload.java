// Stand-in for the payload of a received notification (OneSignal's OSNotificationPayload).
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    /** The notification's additional data, or null when it has none. */
    public JSONObject additionalData;

    public OSNotificationPayload(JSONObject additionalData) {
        this.additionalData = additionalData;
    }
}
