package com.lorvevik.whatsapp.models.realm;

import com.plusedroid.whatsextractors.ReceivedWhatsAppMessage;

import io.realm.RealmObject;

/**
 * One message of a conversation: received from the contact, or a reply the user sent (received
 * false). The type is one of ReceivedWhatsAppMessage's TYPE_ values.
 */
public class RealmMessage extends RealmObject {

    private boolean mReceived;
    private String mText;
    private long mTime;
    private int mType;

    public RealmMessage(boolean received, String text, long time) {
        this(received, text, time, ReceivedWhatsAppMessage.TYPE_TEXT);
    }

    public RealmMessage(boolean received, String text, long time, int type) {
        mReceived = received;
        mText = text;
        mTime = time;
        mType = type;
    }

    public boolean isReceived() {
        return mReceived;
    }

    public String getText() {
        return mText;
    }

    public long getTime() {
        return mTime;
    }

    public int getType() {
        return mType;
    }
}
