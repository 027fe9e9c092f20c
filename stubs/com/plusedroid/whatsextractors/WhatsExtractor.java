/*
 * Stand-in for the maker's WhatsApp notification reader, written from its callers: reads a message
 * from a notification's extras.
 */
package com.plusedroid.whatsextractors;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import java.io.ByteArrayOutputStream;

public class WhatsExtractor {

    private final Context context;
    private final int sdk;

    WhatsExtractor(Context context, int sdk) {
        this.context = context;
        this.sdk = sdk;
    }

    /** Null when the notification has no title or no text. */
    public ReceivedWhatsAppMessage extractWhatsAppMessage(Notification notification) {
        Bundle extras = NotificationCompat.getExtras(notification);
        if (extras == null) {
            return null;
        }
        CharSequence conversationTitle = extras.getCharSequence(NotificationCompat.EXTRA_CONVERSATION_TITLE);
        CharSequence title = conversationTitle != null ? conversationTitle
                : extras.getCharSequence(NotificationCompat.EXTRA_TITLE);
        CharSequence text = extras.getCharSequence(NotificationCompat.EXTRA_TEXT);
        if (title == null || text == null) {
            return null;
        }
        String body = text.toString();
        int type = body.startsWith("\uD83D\uDCF7") ? ReceivedWhatsAppMessage.TYPE_PHOTO
                : body.startsWith("\uD83C\uDFA4") ? ReceivedWhatsAppMessage.TYPE_VOICE_NOTE
                : ReceivedWhatsAppMessage.TYPE_TEXT;
        boolean relevant = (notification.flags & Notification.FLAG_GROUP_SUMMARY) == 0;
        return new ReceivedWhatsAppMessage(title.toString(), body, notification.when, type,
                toPng(largeIcon(extras.get(NotificationCompat.EXTRA_LARGE_ICON))),
                conversationTitle != null, relevant);
    }

    private Bitmap largeIcon(Object icon) {
        if (icon instanceof Bitmap) {
            return (Bitmap) icon;
        }
        return sdk >= Build.VERSION_CODES.M ? iconBitmap(icon) : null;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private Bitmap iconBitmap(Object icon) {
        if (icon instanceof Icon) {
            Drawable drawable = ((Icon) icon).loadDrawable(context);
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
        }
        return null;
    }

    private static byte[] toPng(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
