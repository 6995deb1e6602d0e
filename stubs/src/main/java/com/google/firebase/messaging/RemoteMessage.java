// Stand-in for Firebase Cloud Messaging (push delivery needs Google's servers): a push message read from a
// Bundle: its string extras are the data payload, "gcm.notification.title"/"gcm.notification.body" the
// notification payload.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private static final String NOTIFICATION_PREFIX = "gcm.notification.";
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle bundle) {
        for (String key : bundle.keySet()) {
            // Only keys starting with gcm.notification. are kept out of the data here, while the
            // Firebase class also drops reserved entries such as from and keys starting with
            // google. or gcm.
            if (!key.startsWith(NOTIFICATION_PREFIX) && bundle.get(key) instanceof String)
                data.put(key, bundle.getString(key));
        }
        String title = bundle.getString(NOTIFICATION_PREFIX + "title");
        String body = bundle.getString(NOTIFICATION_PREFIX + "body");
        notification = title == null && body == null ? null : new Notification(title, body);
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
