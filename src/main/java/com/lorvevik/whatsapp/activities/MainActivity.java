/*
 * Lists the stored conversations in a RecyclerView through ConversationsAdapter and serves as that
 * adapter's ConversationsContract.View. onCreate opens the default Realm, registers a listener
 * that reloads every RealmConversation into the adapter after any Realm change, and loads once
 * straight away; onDestroy closes that Realm. The adapter calls back here to open ChatActivity
 * with the conversation name as an extra, to show a profile image in a dialog, or to delete a
 * conversation with its messages in one transaction. The options menu opens RemoveAdsActivity.
 */
package com.lorvevik.whatsapp.activities;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.lorvevik.whatsapp.R;
import com.lorvevik.whatsapp.adapters.ConversationsAdapter;
import com.lorvevik.whatsapp.models.realm.RealmConversation;
import com.lorvevik.whatsapp.utils.DividerItemDecoration;

import io.realm.Realm;
import io.realm.RealmChangeListener;

/**
 * The stored conversations, newest first; it follows Realm, so new captures show at once.
 */
public class MainActivity extends AppCompatActivity implements ConversationsContract.View {

    /**
     * Opened in onCreate and closed in onDestroy; the change listener and deleteConversation both
     * need it open for the whole life of the activity.
     */
    private Realm realm;
    private ConversationsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__main);

        RecyclerView conversationsList = findViewById(R.id.recyclerview__main__conversations);
        conversationsList.setLayoutManager(new LinearLayoutManager(this));
        conversationsList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL_LIST));
        adapter = new ConversationsAdapter(this);
        conversationsList.setAdapter(adapter);

        realm = Realm.getDefaultInstance();
        // Realm calls this after each commit to this Realm, including the transaction in
        // deleteConversation, so a deletion redraws the list with no further call.
        realm.addChangeListener(new RealmChangeListener<Realm>() {
            @Override
            public void onChange(Realm changed) {
                loadConversations();
            }
        });
        // The listener fires only on later changes, so the first load has to happen here.
        loadConversations();
    }

    private void loadConversations() {
        // The results come back unsorted; the adapter copies them and sorts them by last message
        // time itself.
        adapter.updateData(realm.where(RealmConversation.class).findAll());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the instance opened in onCreate; Realm objects already handed to the adapter can
        // no longer be read after this.
        realm.close();
    }

    @Override
    public void openChatDetail(String conversationName) {
        // ChatActivity looks up the conversation under this extra key; ChatActivityTest opens it
        // with the same key.
        startActivity(new Intent(this, ChatActivity.class)
                .putExtra("intent_extra_conver_name", conversationName));
    }

    @Override
    public void showImageDialog(final byte[] imgByte) {
        ImageView imageView = new ImageView(this);
        imageView.setAdjustViewBounds(true);
        // A conversation without a picture passes null and gets the launcher icon instead of a
        // decode.
        if (imgByte != null) {
            imageView.setImageBitmap(BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length));
        } else {
            imageView.setImageResource(R.mipmap.ic_launcher);
        }
        new AlertDialog.Builder(this)
                .setView(imageView)
                .setPositiveButton(R.string.dialog_positive, null)
                .show();
    }

    @Override
    public void deleteConversation(final String conversationName) {
        // Runs synchronously on this thread, and both deletions below commit together or not at
        // all.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmConversation conversation = realm.where(RealmConversation.class)
                        .equalTo("mConversationName", conversationName)
                        .findFirst();
                // A missing name, for example after a second long press on a row already deleted,
                // leaves Realm untouched.
                if (conversation != null) {
                    // Messages are deleted first because deleting the conversation does not
                    // cascade, so its RealmMessage rows would otherwise remain.
                    conversation.getMessages().deleteAllFromRealm();
                    conversation.deleteFromRealm();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item__main__remove_ads) {
            startActivity(new Intent(this, RemoveAdsActivity.class));
            return true;
        }
        // Any other item, such as Up, goes to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
