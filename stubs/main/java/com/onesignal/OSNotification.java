// Stand-in for the push service's received notification (OneSignal's OSNotification).
package com.onesignal;

public class OSNotification {
    /** The notification's payload. */
    public OSNotificationPayload payload;

    public OSNotification(OSNotificationPayload payload) {
        this.payload = payload;
    }
}
