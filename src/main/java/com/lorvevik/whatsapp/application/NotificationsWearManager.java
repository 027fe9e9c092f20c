package com.lorvevik.whatsapp.application;

import com.lorvevik.whatsapp.models.NotificationWear;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the newest NotificationWear of each conversation, for MessageSender to reply through.
 */
public class NotificationsWearManager {

    private static NotificationsWearManager instance;

    private final Map<String, NotificationWear> notificationWears = new HashMap<>();

    public static synchronized NotificationsWearManager getInstance() {
        if (instance == null) {
            instance = new NotificationsWearManager();
        }
        return instance;
    }

    public synchronized void addNotificationWear(NotificationWear notificationWear) {
        notificationWears.put(notificationWear.getIdentifier(), notificationWear);
    }

    /** Null when no notification of that conversation was kept. */
    public synchronized NotificationWear getNotificationByConverName(String conversationName) {
        return notificationWears.get(conversationName);
    }
}
