// Stand-in for the push service's entry class (OneSignal, obfuscated name aj). There is no
// push service here: the app registers its received-notification handler with
// setNotificationReceivedHandler(k), and a run or a test delivers a notification with
// deliver(String json). The given JSON is the notification; its "additionalData" object
// becomes the payload's additional data (aa.d.f), or null when it has none. The handler is
// called at once on the calling thread; with no handler registered the notification is dropped.
package com.onesignal;

import org.json.JSONException;
import org.json.JSONObject;

public class aj {
    /** Handler told of each notification received. */
    public interface k {
        void a(aa notification);
    }

    private static k receivedHandler;

    private aj() {
    }

    /** Sets (or with null clears) the handler for received notifications. */
    public static synchronized void setNotificationReceivedHandler(k handler) {
        receivedHandler = handler;
    }

    /**
     * Delivers one notification, as the service does when a push arrives, e.g.
     * {"additionalData":{"customkey":"value"}}. Throws IllegalArgumentException for bad JSON.
     */
    public static void deliver(String json) {
        JSONObject notification;
        try {
            notification = new JSONObject(json);
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a JSON object: " + json, e);
        }
        aa received = new aa(new aa.Payload(notification.optJSONObject("additionalData")));
        k handler;
        synchronized (aj.class) {
            handler = receivedHandler;
        }
        if (handler != null) {
            handler.a(received);
        }
    }
}
