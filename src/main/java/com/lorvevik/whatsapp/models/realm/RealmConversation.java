/*
 * A Realm-stored conversation that owns its messages as a RealmList in the order they were
 * appended. The unread count and the last message time are separate fields that callers keep up to
 * date; adding a message changes neither of them.
 */
package com.lorvevik.whatsapp.models.realm;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * A WhatsApp chat, found by mConversationId or mConversationName, with its messages.
 */
public class RealmConversation extends RealmObject {

    private long mConversationId;
    private String mConversationName;
    /**
     * The constructor leaves this at 0 until setLastMessageTime is called, so ConversationsAdapter
     * sorts such a conversation last.
     */
    private long mLastMessageTime;
    private long mUnreadMessages;
    private byte[] mConversationImage;
    private boolean mFromGroup;
    /**
     * Starts as an empty list, so addMessage also works on an unmanaged object before it is copied
     * into Realm.
     */
    private RealmList<RealmMessage> mMessages = new RealmList<>();

    public RealmConversation(long conversationId, String conversationName, long unreadMessages,
                             byte[] conversationImage, boolean fromGroup) {
        mConversationId = conversationId;
        mConversationName = conversationName;
        mUnreadMessages = unreadMessages;
        mConversationImage = conversationImage;
        mFromGroup = fromGroup;
    }

    public long getConversationId() {
        return mConversationId;
    }

    public String getConversationName() {
        return mConversationName;
    }

    public long getLastMessageTime() {
        return mLastMessageTime;
    }

    public void setLastMessageTime(long lastMessageTime) {
        mLastMessageTime = lastMessageTime;
    }

    public long getUnreadMessages() {
        return mUnreadMessages;
    }

    public void setUnreadMessages(long unreadMessages) {
        mUnreadMessages = unreadMessages;
    }

    /**
     * On a managed object this and the setters must run inside a write transaction.
     */
    public void incrementUnreadMessages() {
        mUnreadMessages++;
    }

    public byte[] getConversationImage() {
        return mConversationImage;
    }

    public void setConversationImage(byte[] conversationImage) {
        mConversationImage = conversationImage;
    }

    public RealmList<RealmMessage> getMessages() {
        return mMessages;
    }

    /**
     * Appends at the end; ConversationsAdapter reads the last element as the latest message.
     */
    public void addMessage(RealmMessage message) {
        mMessages.add(message);
    }
}
