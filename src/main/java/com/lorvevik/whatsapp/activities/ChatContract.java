package com.lorvevik.whatsapp.activities;

/**
 * Actions of the chat screen; ChatActivity routes both through permission checks.
 */
public interface ChatContract {

    interface View {

        void openWhatsAppGalleryAction();

        void openWhatsAppVoiceNotesAction();
    }
}
