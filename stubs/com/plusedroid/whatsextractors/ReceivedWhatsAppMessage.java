/*
 * Stand-in for the maker's WhatsApp notification reader, written from its callers: one message
 * read from a notification.
 */
package com.plusedroid.whatsextractors;

public class ReceivedWhatsAppMessage {

    public static final int TYPE_TEXT = 0;
    public static final int TYPE_PHOTO = 1;
    public static final int TYPE_VOICE_NOTE = 2;

    private final String converName;
    private final String text;
    private long time;
    private final int type;
    private final byte[] profileImage;
    private final boolean fromGroup;
    private final boolean relevant;

    public ReceivedWhatsAppMessage(String converName, String text, long time, int type,
                                   byte[] profileImage, boolean fromGroup, boolean relevant) {
        this.converName = converName;
        this.text = text;
        this.time = time;
        this.type = type;
        this.profileImage = profileImage;
        this.fromGroup = fromGroup;
        this.relevant = relevant;
    }

    public String getConverName() {
        return converName;
    }

    public String getText() {
        return text;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public byte[] getProfileImage() {
        return profileImage;
    }

    public boolean isfromGroup() {
        return fromGroup;
    }

    /** False for a group summary, which repeats messages already posted. */
    public boolean isRelevant() {
        return relevant;
    }
}
