// Stand-in for the push service's entry class (OneSignal). There is no push service here: the
// app registers its received-notification handler with
// startInit(context).setNotificationReceivedHandler(handler).init(), and a run or a test delivers
// a notification with deliver(String json). The given JSON is the notification; its
// "additionalData" object becomes the payload's additional data, or null when it has none. The
// handler is called at once on the calling thread; with no handler registered the notification
// is dropped.
package com.onesignal;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class OneSignal {
    /** Handler told of each notification received. */
    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    /** Collects the settings of the service; init() puts them in force. */
    public static class Builder {
        private NotificationReceivedHandler receivedHandler;

        private Builder() {
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            receivedHandler = handler;
            return this;
        }

        public void init() {
            synchronized (OneSignal.class) {
                OneSignal.receivedHandler = receivedHandler;
            }
        }
    }

    private static NotificationReceivedHandler receivedHandler;

    private OneSignal() {
    }

    public static Builder startInit(Context context) {
        return new Builder();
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
        OSNotification received = new OSNotification(new OSNotificationPayload(notification.optJSONObject("additionalData")));
        NotificationReceivedHandler handler;
        synchronized (OneSignal.class) {
            handler = receivedHandler;
        }
        if (handler != null) {
            handler.notificationReceived(received);
        }
    }
}
