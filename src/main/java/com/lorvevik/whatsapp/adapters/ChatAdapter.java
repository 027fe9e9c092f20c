/*
 * Backs the chat ListView with one conversation's live RealmList of messages. A change listener on
 * that list calls notifyDataSetChanged, so messages added or removed in Realm appear without the
 * activity refreshing anything. setConversationProfileImage decodes the contact picture once and
 * reuses that Bitmap on every received row. A click on a row is passed to ChatContract.View
 * according to the message type.
 */
package com.lorvevik.whatsapp.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvevik.whatsapp.R;
import com.lorvevik.whatsapp.activities.ChatContract;
import com.lorvevik.whatsapp.models.realm.RealmMessage;
import com.lorvevik.whatsapp.utils.FormatUtils;
import com.plusedroid.whatsextractors.ReceivedWhatsAppMessage;

import io.realm.RealmChangeListener;
import io.realm.RealmList;

/**
 * The messages of a chat: received ones on the left with the profile image, sent ones on the
 * right. A photo or voice note message opens the gallery or the voice notes.
 */
public class ChatAdapter extends BaseAdapter {

    private final Context context;
    private final ChatContract.View view;
    private final RealmList<RealmMessage> messages;
    /**
     * Decoded once per setConversationProfileImage call; null means rows show the launcher icon.
     */
    private Bitmap profileImage;

    public ChatAdapter(Context context, ChatContract.View view, RealmList<RealmMessage> messages) {
        this.context = context;
        this.view = view;
        this.messages = messages;
        messages.addChangeListener(new RealmChangeListener<RealmList<RealmMessage>>() {
            @Override
            public void onChange(RealmList<RealmMessage> changed) {
                notifyDataSetChanged();
            }
        });
    }

    public void setConversationProfileImage(byte[] image) {
        // A null image stays null so that getView falls back to the launcher icon.
        profileImage = image == null ? null : BitmapFactory.decodeByteArray(image, 0, image.length);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public RealmMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id because messages carry no key of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every property below is set on every call; a reused row would
        // otherwise keep the gravity, avatar, colour or click action of the message it showed
        // before.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item__chat_message, parent, false);
        final RealmMessage message = getItem(position);
        boolean received = message.isReceived();

        ((LinearLayout) row).setGravity(received ? Gravity.START : Gravity.END);
        ImageView profile = row.findViewById(R.id.imageview__chat_message__profile);
        // Sent messages use GONE rather than INVISIBLE, so the bubble can take the avatar's space
        // on the right.
        profile.setVisibility(received ? View.VISIBLE : View.GONE);
        if (profileImage != null) {
            profile.setImageBitmap(profileImage);
        } else {
            profile.setImageResource(R.mipmap.ic_launcher);
        }
        row.findViewById(R.id.layout__chat_message__bubble).setBackgroundColor(ContextCompat.getColor(
                context, received ? R.color.bubbleReceived : R.color.bubbleSent));
        ((TextView) row.findViewById(R.id.textview__chat_message__text)).setText(message.getText());
        ((TextView) row.findViewById(R.id.textview__chat_message__time))
                .setText(FormatUtils.formatMessageTime(message.getTime()));

        // The listener is replaced on each bind; a text message matches neither type, so clicking
        // it does nothing.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (message.getType() == ReceivedWhatsAppMessage.TYPE_PHOTO) {
                    view.openWhatsAppGalleryAction();
                } else if (message.getType() == ReceivedWhatsAppMessage.TYPE_VOICE_NOTE) {
                    view.openWhatsAppVoiceNotesAction();
                }
            }
        });
        return row;
    }
}
