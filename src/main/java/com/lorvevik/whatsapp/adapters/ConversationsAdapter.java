/*
 * Keeps a sorted snapshot of conversations copied from Realm results and binds each one to an
 * item__conversation row. updateData is the only way the list changes; MainActivity calls it after
 * every Realm change. A row click, a long click and a click on the image are passed to
 * ConversationsContract.View, carrying the name or the image bytes captured when the row was
 * bound.
 */
package com.lorvevik.whatsapp.adapters;

import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvevik.whatsapp.R;
import com.lorvevik.whatsapp.activities.ConversationsContract;
import com.lorvevik.whatsapp.models.realm.RealmConversation;
import com.lorvevik.whatsapp.models.realm.RealmMessage;
import com.lorvevik.whatsapp.utils.FormatUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The conversations, newest last message first, each with its name, last message, time, unread
 * count and profile image.
 */
public class ConversationsAdapter extends RecyclerView.Adapter<ConversationsAdapter.ViewHolder> {

    private final ConversationsContract.View view;
    /**
     * A separate list lets the adapter sort without touching the query result. It holds managed
     * objects, which stay readable only while MainActivity's Realm is open.
     */
    private final List<RealmConversation> conversations = new ArrayList<>();

    public ConversationsAdapter(ConversationsContract.View view) {
        this.view = view;
    }

    public void updateData(List<RealmConversation> newConversations) {
        // Clearing first keeps repeated updates from adding the same conversations twice.
        conversations.clear();
        conversations.addAll(newConversations);
        Collections.sort(conversations, new Comparator<RealmConversation>() {
            @Override
            public int compare(RealmConversation c1, RealmConversation c2) {
                // The arguments are swapped to sort in descending order: with c1 at 100 and c2 at
                // 200 the result is positive, so the conversation at 200 comes first.
                // Collections.sort is stable, so conversations with equal times keep their query
                // order.
                return Long.compare(c2.getLastMessageTime(), c1.getLastMessageTime());
            }
        });
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item__conversation, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final RealmConversation conversation = conversations.get(position);
        // Captured as final locals so the listeners below act on this bind's conversation even
        // after the holder has been reused.
        final String name = conversation.getConversationName();
        final byte[] image = conversation.getConversationImage();

        holder.name.setText(name);
        List<RealmMessage> messages = conversation.getMessages();
        // After a chat is emptied both texts are blanked, because a recycled holder would
        // otherwise still show another row's text.
        if (messages.isEmpty()) {
            holder.lastMessage.setText("");
            holder.time.setText("");
        } else {
            // The last element is taken as the latest message because addMessage appends in
            // arrival order.
            holder.lastMessage.setText(messages.get(messages.size() - 1).getText());
            holder.time.setText(FormatUtils.formatMessageTime(conversation.getLastMessageTime()));
        }
        long unread = conversation.getUnreadMessages();
        holder.unread.setText(String.valueOf(unread));
        // A count of 0 hides the badge entirely; a count of 3 shows "3".
        holder.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        if (image != null) {
            // The image is decoded again on every bind; nothing caches the bitmap.
            holder.image.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
        } else {
            holder.image.setImageResource(R.mipmap.ic_launcher);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.openChatDetail(name);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                view.deleteConversation(name);
                // Returning true consumes the long press, so the click listener does not also open
                // the chat.
                return true;
            }
        });
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // image may be null; showImageDialog then shows the launcher icon.
                view.showImageDialog(image);
            }
        });
    }

    @Override
    public int getItemCount() {
        return conversations.size();
    }

    /**
     * Looks up each child view once per inflated row, so binding does no findViewById calls.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;
        final TextView lastMessage;
        final TextView time;
        final TextView unread;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imageview__conversation__image);
            name = itemView.findViewById(R.id.textview__conversation__name);
            lastMessage = itemView.findViewById(R.id.textview__conversation__last_message);
            time = itemView.findViewById(R.id.textview__conversation__time);
            unread = itemView.findViewById(R.id.textview__conversation__unread);
        }
    }
}
