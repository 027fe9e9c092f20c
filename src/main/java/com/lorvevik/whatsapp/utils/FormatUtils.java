/*
 * Formats epoch milliseconds as 24-hour hours and minutes in the default time zone, such as 14:05.
 */
package com.lorvevik.whatsapp.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FormatUtils {

    public static String formatMessageTime(long time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        return dateFormat.format(new Date(time));
    }
}
