// Stand-in for the push service's received notification (OneSignal, obfuscated name aa).
// Field d is the payload; d.f is the notification's additional-data JSON (null when none).
package com.onesignal;

import org.json.JSONObject;

public class aa {
    /** The notification's payload. */
    public Payload d;

    public aa(Payload d) {
        this.d = d;
    }

    /** The payload of a notification. */
    public static class Payload {
        /** The notification's additional data, or null when it has none. */
        public JSONObject f;

        public Payload(JSONObject additionalData) {
            this.f = additionalData;
        }
    }
}
