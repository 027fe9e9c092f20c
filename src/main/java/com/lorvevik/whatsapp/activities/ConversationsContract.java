package com.lorvevik.whatsapp.activities;

/**
 * Actions a conversations screen offers; its image dialog receives raw bytes.
 */
public interface ConversationsContract {

    interface View {

        void openChatDetail(String conversationName);

        void showImageDialog(final byte[] imgByte);

        void deleteConversation(final String conversationName);
    }
}
