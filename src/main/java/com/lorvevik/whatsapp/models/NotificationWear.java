package com.lorvevik.whatsapp.models;

import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;

/**
 * The reply action of a WhatsApp notification (its wearable action that takes RemoteInputs), kept
 * under the conversation's name.
 */
public class NotificationWear {

    private NotificationCompat.Action action;
    private String identifier;

    public NotificationWear(NotificationCompat.WearableExtender wearableExtender) {
        for (NotificationCompat.Action candidate : wearableExtender.getActions()) {
            RemoteInput[] remoteInputs = candidate.getRemoteInputs();
            if (remoteInputs != null && remoteInputs.length > 0) {
                action = candidate;
                break;
            }
        }
    }

    /** Null when the notification has no reply action. */
    public NotificationCompat.Action getAction() {
        return action;
    }

    public RemoteInput[] getRemoteInputs() {
        return action == null ? new RemoteInput[0] : action.getRemoteInputs();
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
}
