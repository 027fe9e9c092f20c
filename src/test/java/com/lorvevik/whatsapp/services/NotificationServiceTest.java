package com.lorvevik.whatsapp.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.RemoteInput;

import com.lorvevik.whatsapp.activities.MainActivity;
import com.lorvevik.whatsapp.models.realm.RealmConversation;
import com.lorvevik.whatsapp.utils.HiddenChatRealmManager;
import com.lorvevik.whatsapp.utils.MessageSender;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.lorvevik.whatsapp.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager notificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    private final HiddenChatRealmManager realmManager = new HiddenChatRealmManager();

    @Before
    public void emptyRealm() {
        clearRealm();
    }

    @Test
    public void capturesWhatsAppMessagesAndRepliesThroughTheKeptAction() {
        assertTrue(realmManager.isUnknownConversation("Alice"));
        assertEquals(0, realmManager.getNextConversationPrimaryKey());

        NotificationService service = capture("Alice", "Hi");

        RealmConversation alice = conversation("Alice");
        assertEquals(1, alice.getUnreadMessages());
        assertNotNull(alice.getConversationImage());
        assertEquals("Hi", alice.getMessages().get(0).getText());
        assertTrue(alice.getMessages().get(0).isReceived());
        assertFalse(realmManager.isUnknownConversation("Alice"));
        assertEquals(1, realmManager.getNextConversationPrimaryKey());

        Notification unread = shadowOf(notificationManager).getNotification(1256);
        assertEquals(MainActivity.class.getName(),
                shadowOf(unread.contentIntent).getSavedIntent().getComponent().getClassName());

        service.onNotificationPosted(whatsApp("Alice", "How are you?"));
        assertEquals(2, alice.getUnreadMessages());
        assertEquals("How are you?", alice.getMessages().get(1).getText());

        assertTrue(new MessageSender(context).sendMessage("Alice", "Ok"));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent reply = sent.get(sent.size() - 1);
        assertEquals(REPLY_ACTION, reply.getAction());
        assertEquals("Ok", RemoteInput.getResultsFromIntent(reply).getCharSequence(REPLY_KEY));
        assertFalse(new MessageSender(context).sendMessage("Nobody", "Ok"));
    }

    @Test
    public void skipsRepeatedTextsGroupSummariesAndOtherApps() {
        NotificationService service = capture("Bob", "Hi");
        notificationManager.cancelAll();

        service.onNotificationPosted(whatsApp("Bob", "Hi"));
        service.onNotificationPosted(notification("com.whatsapp", "Bob", "2 new messages",
                Notification.FLAG_GROUP_SUMMARY));
        service.onNotificationPosted(notification("org.telegram.messenger", "Carol", "Hello", 0));

        assertEquals(1, conversation("Bob").getMessages().size());
        assertNull(conversation("Carol"));
        assertNull(shadowOf(notificationManager).getNotification(1256));
    }
}
