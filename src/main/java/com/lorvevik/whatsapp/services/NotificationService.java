/*
 * Notification listener that turns incoming chat notifications from one package into stored
 * conversations and messages. onCreate sets up the extractor, the Realm helper, the notification
 * manager and a starting timestamp. onNotificationPosted then filters by package and timestamp,
 * extracts a message and registers a wearable copy for replies. If the text is new for that
 * conversation, it writes the message to Realm through createOrUpdateConversation and posts a
 * single fixed unread notification. The timestamp baseline and the last text per conversation live
 * in fields shared across calls, so onCreate must run before any notification is handled.
 */
package com.lorvevik.whatsapp.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;

import com.lorvevik.whatsapp.R;
import com.lorvevik.whatsapp.activities.MainActivity;
import com.lorvevik.whatsapp.application.NotificationsWearManager;
import com.lorvevik.whatsapp.models.NotificationWear;
import com.lorvevik.whatsapp.models.realm.RealmConversation;
import com.lorvevik.whatsapp.models.realm.RealmMessage;
import com.lorvevik.whatsapp.utils.HiddenChatRealmManager;
import com.plusedroid.whatsextractors.ReceivedWhatsAppMessage;
import com.plusedroid.whatsextractors.WhatsExtractor;
import com.plusedroid.whatsextractors.WhatsExtractorFactory;

import io.realm.Realm;

import java.util.HashMap;

import timber.log.Timber;

public class NotificationService extends NotificationListenerService {

    /**
     * Timestamp of the last accepted message. It starts at creation time and is only moved to a
     * value that already passed the >= check, so it never decreases.
     */
    private long lastMessageWhen;

    private Bitmap largeIcon;

    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    /**
     * Last text seen per conversation name, used to drop repeated notifications that carry the
     * same text as before.
     */
    private HashMap<String,String> lastMessages;

    private NotificationsWearManager wearManager;

    private WhatsExtractor extractor;
    private HiddenChatRealmManager realmManager;

    /**
     * Builds the notification once and reuses the builder, so later calls only re-post the already
     * configured notification.
     */
    private void showUnreadNotification() {
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(this);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(getString(R.string.notification_title_unread));
            bigTextStyle.bigText(getString(R.string.notification_content_unread));
            notificationBuilder.setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    ? R.mipmap.fox_notification_v21 : R.mipmap.ic_launcher)
                    .setLargeIcon(largeIcon)
                    .setContentTitle(getString(R.string.notification_title_unread))
                    .setContentText(getString(R.string.notification_content_unread))
                    .setAutoCancel(true)
                    .setVibrate(null)
                    .setSound(null)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setStyle(bigTextStyle);
            // Tapping the notification opens MainActivity; FLAG_UPDATE_CURRENT reuses a matching
            // PendingIntent for request code 0 and updates it instead of creating another.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
                    MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentIntent(pendingIntent);
        }
        // The fixed id means each call replaces the previous unread notification rather than
        // stacking a new one.
        notificationManager.notify(1256,
                notificationBuilder.build());
    }

    /**
     * Wraps the notification's wearable extension, which carries the reply inputs and action that
     * MessageSender later fires for that conversation.
     */
    private NotificationWear createWear(StatusBarNotification statusBarNotification) {
        NotificationCompat.WearableExtender wearableExtender =
                new NotificationCompat.WearableExtender(statusBarNotification.getNotification());
        return new NotificationWear(wearableExtender);
    }

    /**
     * Runs inside one Realm transaction: it finds the conversation by name or creates it with the
     * next free id and zero unread. It then appends the message, increments the unread count and
     * sets the last message time. Try-with-resources closes this thread's Realm instance
     * afterwards.
     */
    public void createOrUpdateConversation(final ReceivedWhatsAppMessage whatsAppMessage) {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {

                    RealmConversation realmConversation = realm.where(RealmConversation.class)
                            .equalTo("mConversationName",
                                    whatsAppMessage.getConverName()).findFirst();


                    final boolean isConversationPresent = realmConversation != null;
                    if (!isConversationPresent) {
                        // The helper opens its own Realm to read the current highest id; with ids
                        // 0 to 4 stored this yields 5, and with none it yields 0.
                        long nextConversationPrimaryKey = realmManager.getNextConversationPrimaryKey();
                        realmConversation = realm.copyToRealm(new RealmConversation(nextConversationPrimaryKey,
                                whatsAppMessage.getConverName(), 0L,
                                whatsAppMessage.getProfileImage(), whatsAppMessage.isfromGroup()));
                    }

                    // A null image leaves the stored picture in place, so a conversation keeps its
                    // last known image.
                    if (whatsAppMessage.getProfileImage() != null) {
                        realmConversation.setConversationImage(whatsAppMessage.getProfileImage());
                    }

                    RealmMessage realmMessage = new RealmMessage(
                            true,
                            whatsAppMessage.getText(),
                            whatsAppMessage.getTime(),
                            whatsAppMessage.getType());
                    realmConversation.addMessage(realmMessage);
                    realmConversation.incrementUnreadMessages();
                    realmConversation.setLastMessageTime(whatsAppMessage.getTime());
                }
            });
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification statusBarNotification) {
        if (statusBarNotification.getPackageName().equals("com.whatsapp")) {
            long whenNotification;
            // Above API level 23 the post time is used, and on older versions the notification's
            // own when field; either value is then compared with lastMessageWhen.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
                whenNotification = statusBarNotification.getPostTime();
            }else{
                whenNotification = statusBarNotification.getNotification().when;
            }
            // Equal timestamps still pass, so a notification stamped in the same millisecond as
            // the last accepted one is still examined.
            if (whenNotification >= lastMessageWhen) {
                ReceivedWhatsAppMessage message = extractor.extractWhatsAppMessage(statusBarNotification
                        .getNotification());

                // Notifications the extractor cannot turn into a message are dropped here, before
                // any state changes.
                if (message == null) {
                    Timber.w("WhatsApp message is null so return");
                    return;
                }
                // Overwrites the extracted time with the notification time, so the stored time is
                // the same value that passed the filter above.
                message.setTime(whenNotification);
                NotificationWear wear = createWear(statusBarNotification);
                wear.setIdentifier(message.getConverName());
                // The wear entry is registered for every parsed message, including ones rejected
                // below as repeats.
                wearManager.addNotificationWear(wear);

                // Accepts a relevant message when its conversation has no recorded text or a
                // different one; if the last text for a name was "hi", another "hi" is skipped
                // while "hello" is stored.
                if (message.isRelevant() && (!lastMessages.containsKey(message.getConverName())
                        || (lastMessages.containsKey(message.getConverName()) &&
                        !lastMessages.get(message.getConverName()).equals(message.getText())))) {

                    Timber.i("mLastMessageWhen updated");
                    // Only accepted messages move the baseline forward.
                    lastMessageWhen = whenNotification;


                    createOrUpdateConversation(message);

                    // Recorded after the database write, so the next notification for this name is
                    // compared with this text.
                    lastMessages.put(message.getConverName(), message.getText());
                        showUnreadNotification();
                }
            }
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification statusBarNotification) {
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Notifications stamped before the service was created fail the timestamp check and are
        // ignored.
        lastMessageWhen = System.currentTimeMillis();
        lastMessages = new HashMap<>();
        // The factory picks an extractor for the running platform version.
        extractor = new WhatsExtractorFactory().getWhatsExtractor(this, Build.VERSION.SDK_INT);

        realmManager = new HiddenChatRealmManager();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        wearManager = NotificationsWearManager.getInstance();
        // Decoded once and reused as the large icon of the unread notification.
        largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
}
