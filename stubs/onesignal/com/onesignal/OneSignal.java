// Stand-in for OneSignal's push SDK (com.onesignal.OneSignal): only the members the app calls.
// There is no push service behind it: the player id is made once per install and kept in
// SharedPreferences, and a notification reaches the app only through deliverNotification.
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class OneSignal {

    public enum OSInFocusDisplayOption {
        Notification
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    private static Context appContext;
    private static NotificationOpenedHandler openedHandler;
    private static NotificationReceivedHandler receivedHandler;

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private Context context;
        private NotificationOpenedHandler opened;
        private NotificationReceivedHandler received;

        Builder(Context context) {
            this.context = context;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            opened = handler;
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            received = handler;
            return this;
        }

        // A builder given no handler leaves the ones an earlier init set.
        public void init() {
            appContext = context.getApplicationContext();
            if (opened != null) {
                openedHandler = opened;
            }
            if (received != null) {
                receivedHandler = received;
            }
        }
    }

    // Calls back at once with this install's player id; there is no push registration id.
    public static void idsAvailable(IdsAvailableHandler handler) {
        SharedPreferences prefs = appContext.getSharedPreferences("OneSignal", Context.MODE_PRIVATE);
        String playerId = prefs.getString("player_id", null);
        if (playerId == null) {
            playerId = UUID.randomUUID().toString();
            prefs.edit().putString("player_id", playerId).commit();
        }
        handler.idsAvailable(playerId, null);
    }

    // Stands in for the push service handing a notification to the device: the received handler
    // gets it, and when the user opened it, so does the opened handler.
    public static void deliverNotification(String title, String body, boolean opened) {
        OSNotification notification = new OSNotification(title, body);
        if (receivedHandler != null) {
            receivedHandler.notificationReceived(notification);
        }
        if (opened && openedHandler != null) {
            openedHandler.notificationOpened(new OSNotificationOpenResult(notification));
        }
    }
}
