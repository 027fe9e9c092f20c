/*
 * Replies to a conversation by firing the reply action saved from its latest notification, with
 * every remote input filled with the given text. Returns whether the action was sent.
 */
package com.lorvevik.whatsapp.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;

import com.lorvevik.whatsapp.application.NotificationsWearManager;
import com.lorvevik.whatsapp.models.NotificationWear;

import timber.log.Timber;

public class MessageSender {

    private Context context;
    private NotificationsWearManager wearManager;

    public MessageSender(Context context) {
        this.context = context;
        wearManager = NotificationsWearManager.getInstance();
    }

    public boolean sendMessage(String converName, String message) {
        boolean isSent = false;
        // With no stored notification for this name, nothing can be sent and the method returns
        // false.
        NotificationWear notificationWear = wearManager.getNotificationByConverName(converName);
        if (notificationWear != null) {
            Intent sendIntent = new Intent();
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle msg = new Bundle();
            // The same text goes under each input's result key, and addResultsToIntent packs the
            // bundle so the receiving app reads it as typed reply input.
            for (RemoteInput remoteInput : notificationWear.getRemoteInputs()) {
                msg.putCharSequence(remoteInput.getResultKey(), message);
            }
            RemoteInput.addResultsToIntent(notificationWear.getRemoteInputs(), sendIntent, msg);

            try {
                NotificationCompat.Action action = notificationWear.getAction();
                if (action != null) {
                    // A PendingIntent that is no longer valid throws CanceledException; that is
                    // logged and false is returned.
                    action.actionIntent.send(context, 0, sendIntent);
                    isSent = true;
                }
            } catch (PendingIntent.CanceledException e) {
                Timber.e("replyToLastNotification error: " + e.getLocalizedMessage());
            }
        }
        return isSent;
    }
}
