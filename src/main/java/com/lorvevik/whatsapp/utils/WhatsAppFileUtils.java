/*
 * Checks whether WhatsApp's images and voice notes folders exist under the root of external
 * storage.
 */
package com.lorvevik.whatsapp.utils;

import android.os.Environment;

import java.io.File;

/**
 * Tells whether WhatsApp's media folders exist on external storage.
 */
public class WhatsAppFileUtils {

    public static boolean isWhatsAppImagesFolderAvailable() {
        return isFolderAvailable("WhatsApp/Media/WhatsApp Images/");
    }

    public static boolean isWhatsAppVoiceNotesFolderAvailable() {
        return isFolderAvailable("WhatsApp/Media/WhatsApp Voice Notes/");
    }

    private static boolean isFolderAvailable(String path) {
        // Returns false both when the path is missing and when it is a plain file.
        return new File(Environment.getExternalStorageDirectory(), path).isDirectory();
    }
}
