// Stand-in for OneSignal's OSNotification: a received notification's title and body.
package com.onesignal;

public class OSNotification {
    private String title;
    private String body;

    OSNotification(String title, String body) {
        this.title = title;
        this.body = body;
    }

    @Override
    public String toString() {
        return title + ": " + body;
    }
}
