/*
 * Small Realm queries on conversations; each method opens the default Realm, reads from it, and
 * closes it before returning.
 */
package com.lorvevik.whatsapp.utils;

import com.lorvevik.whatsapp.models.realm.RealmConversation;

import io.realm.Realm;

public class HiddenChatRealmManager {

    public boolean isUnknownConversation(String conversationName) {
        Realm realm = Realm.getDefaultInstance();
        boolean isUnknown = realm.where(RealmConversation.class).equalTo(
                "mConversationName", conversationName).findAll().size() == 0;
        realm.close();
        return isUnknown;
    }

    public long getNextConversationPrimaryKey() {
        Realm realm = Realm.getDefaultInstance();
        Number max = realm.where(RealmConversation.class).findAll().max("mConversationId");
        realm.close();
        // Highest id plus one, or 0 for an empty table; ids 0, 3 and 7 give 8.
        return max == null ? 0 : max.longValue() + 1;
    }
}
