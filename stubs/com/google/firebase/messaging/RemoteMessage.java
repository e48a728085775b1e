// Stand-in for com.google.firebase.messaging.RemoteMessage (written for this project, not the library).
package com.google.firebase.messaging;

/**
 * A push message: its sender and a notification with a body.
 */
public class RemoteMessage {

    private final String from;
    private final Notification notification;

    public RemoteMessage(String from, String body) {
        this.from = from;
        this.notification = new Notification(body);
    }

    public String getFrom() {
        return from;
    }

    public Notification getNotification() {
        return notification;
    }

    /**
     * The notification part of a message.
     */
    public static class Notification {

        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
