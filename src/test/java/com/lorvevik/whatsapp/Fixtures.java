/*
 * Helpers shared by the Robolectric tests. They build StatusBarNotifications shaped like
 * WhatsApp's and feed them to a NotificationService set up by Robolectric, wipe the default Realm
 * between tests, and look up a stored conversation by name. Each notification carries a wearable
 * reply action whose RemoteInput key is REPLY_KEY; the tests read a sent reply back from the
 * broadcast under that key.
 */
package com.lorvevik.whatsapp;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;

import com.lorvevik.whatsapp.models.realm.RealmConversation;
import com.lorvevik.whatsapp.services.NotificationService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;

/** What the tests share: WhatsApp's notifications as it posts them, and an empty Realm. */
public final class Fixtures {

    /**
     * The action of the broadcast Intent that the reply PendingIntent fires.
     */
    public static final String REPLY_ACTION = "test.whatsapp.REPLY";
    /**
     * The RemoteInput key under which the sent reply text can be read from the broadcast.
     */
    public static final String REPLY_KEY = "android_wear_voice_input";

    /** A notification with a large icon and a wearable reply action, from the package given. */
    public static StatusBarNotification notification(String packageName, String title, String text, int flags) {
        Context context = RuntimeEnvironment.getApplication();
        // The only action with a RemoteInput, so NotificationWear picks it as the reply action.
        NotificationCompat.Action reply = new NotificationCompat.Action.Builder(0, "Reply",
                PendingIntent.getBroadcast(context, 0, new Intent(REPLY_ACTION), 0))
                .addRemoteInput(new RemoteInput.Builder(REPLY_KEY).build())
                .build();
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setLargeIcon(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
                .extend(new NotificationCompat.WearableExtender().addAction(reply))
                .build();
        // Adds the caller's flags to those the builder set; passing 0 keeps the notification
        // exactly as built.
        notification.flags |= flags;
        // Every call uses id 1 and the current time as the post time.
        return new StatusBarNotification(packageName, packageName, 1, null, 0, 0, notification,
                Process.myUserHandle(), null, System.currentTimeMillis());
    }

    public static StatusBarNotification whatsApp(String title, String text) {
        // The notification comes from the package name com.whatsapp.
        return notification("com.whatsapp", title, text, 0);
    }

    /** Stores the messages as the running service does, and returns the service. */
    public static NotificationService capture(String title, String... texts) {
        // setupService creates the service and runs its onCreate before any notification is
        // posted.
        NotificationService service =
                Robolectric.setupService(NotificationService.class);
        for (String text : texts) {
            // Each text is posted as its own notification in the given order, so two texts give
            // two stored messages.
            service.onNotificationPosted(whatsApp(title, text));
        }
        return service;
    }

    public static void clearRealm() {
        // try-with-resources closes only this instance; instances held elsewhere stay open.
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    for (RealmConversation conversation : realm.where(RealmConversation.class).findAll()) {
                        // Messages are deleted before their conversation, in the same way as
                        // MainActivity.deleteConversation.
                        conversation.getMessages().deleteAllFromRealm();
                        conversation.deleteFromRealm();
                    }
                }
            });
        }
    }

    public static RealmConversation conversation(String name) {
        try (Realm realm = Realm.getDefaultInstance()) {
            // Returns null when no name matches. The object is read after this instance closes, so
            // it stays usable only while another instance on the thread keeps the Realm open, such
            // as an open ChatActivity's.
            return realm.where(RealmConversation.class).equalTo("mConversationName", name).findFirst();
        }
    }

    private Fixtures() {
    }
}
