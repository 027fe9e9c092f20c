package com.lorvevik.whatsapp.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lorvevik.whatsapp.R;
import com.lorvevik.whatsapp.adapters.ChatAdapter;
import com.lorvevik.whatsapp.application.NotificationsWearManager;
import com.lorvevik.whatsapp.models.NotificationWear;
import com.lorvevik.whatsapp.models.realm.RealmConversation;
import com.lorvevik.whatsapp.models.realm.RealmMessage;
import com.lorvevik.whatsapp.utils.MessageSender;
import com.lorvevik.whatsapp.utils.WhatsAppFileUtils;
import com.mzelzoghbi.zgallery.ZGallery;
import com.mzelzoghbi.zgallery.entities.ZColor;
import com.plusedroid.ads.AdManager;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import io.realm.Realm;
import io.realm.RealmList;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import timber.log.Timber;

/**
 * PermissionsDispatcher generates ChatActivityPermissionsDispatcher from these annotations, so the
 * annotated methods must stay non-private for it to call them.
 */
@RuntimePermissions
public class ChatActivity extends AppCompatActivity implements ChatContract.View {

    private Realm realm;
    private NotificationsWearManager notificationsManager;

    // Remote Config.
    private FirebaseRemoteConfig remoteConfig;

    // Views.
    private EmojiconEditText messageInput;
    private FloatingActionButton sendButton;

    private String conversationName;

    private EmojIconActions emojiActions;
    private ImageView emojiButton;

    // Class that manages Advertisements.
    private AdManager adManager;

    /**
     * Looked up by name in onCreate. setupMessageList and clearChat use it without a null check,
     * so a matching conversation must exist.
     */
    private RealmConversation currentConversation;

    private void setupActionBar() {

        // Caps the title length. For example, a 30-character name keeps its first 18 characters
        // and a 5-character name is shown whole.
        final int MAX_TITLE_LENGTH = 18;

        // Configure the ActionBar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);

            String convName;

            // Check conversation name length.
            convName = conversationName.trim();

            int titleLength = convName.length() < MAX_TITLE_LENGTH ? convName.length() : MAX_TITLE_LENGTH;

            actionBar.setTitle(convName.substring(0, titleLength));
        }
    }

    private void setupMessageList() {

        ListView lvChat = findViewById(R.id.lvChat);

        RealmList<RealmMessage> messages = currentConversation.getMessages();

        // Logs whether the list is backed by the Realm rather than held only in memory.
        Timber.d("Is managed? %b", messages.isManaged());

        ChatAdapter chatAdapter = new ChatAdapter(this, this, messages);
        chatAdapter.setConversationProfileImage(currentConversation.getConversationImage());

        lvChat.setAdapter(chatAdapter);
    }

    private void setupSendButton() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The threshold comes from the Remote Config key ads_tertiary_action_points. When
                // an interstitial is shown, this tap does not send, and the text stays in the
                // input.
                boolean interstitialDisplayed = adManager.displayInterstitial(
                        (float) remoteConfig.getDouble("ads_tertiary_action_points"));

                if (!interstitialDisplayed) {
                    sendMessage();
                }
            }
        });
    }

    /**
     * Must run before onResume, onPause and onDestroy, which call adManager without a null check.
     */
    private void initAds() {

        // ADS manager.
        AdManager.AdManagerBuilder builder = new AdManager.AdManagerBuilder(this);
        builder.enableNativeOnView(R.id.nativeContainer, R.string.NATIVE_SMALL_GREEN_CHAT);
        builder.enableInterstitialsWithUnitId(R.string.INTERSTITIAL_UNIT_ID);

        adManager = builder.build();
        adManager.initializeAds();
    }

    private void sendMessage() {

        // Whitespace-only input trims to empty and gets the toast instead of a send.
        final String message = messageInput.getText().toString().trim();

        if (!TextUtils.isEmpty(message)) {

            NotificationWear notificationWear = notificationsManager.getNotificationByConverName(conversationName);

            MessageSender messageSender = new MessageSender(ChatActivity.this);

            // Sending needs a stored wear notification for this conversation. Because of the short
            // circuit, MessageSender is never called without one. Both failures show the same
            // dialog.
            if ((notificationWear != null) && messageSender.sendMessage(conversationName, message)) {

                // The message is stored only after a successful send. The async transaction runs
                // with its own Realm on another thread, so it reloads the conversation by name
                // instead of using currentConversation.
                realm.executeTransactionAsync(new Realm.Transaction() {

                    @Override
                    public void execute(Realm realm) {
                        RealmConversation conversation = realm.where(RealmConversation.class)
                                .equalTo("mConversationName", conversationName)
                                .findFirst();

                        if (conversation != null) {
                            // The same timestamp goes on the message and on the conversation so
                            // that both agree.
                            long messageTime = System.currentTimeMillis();
                            RealmMessage realmMessage = new RealmMessage(false, message, messageTime);
                            conversation.addMessage(realmMessage);

                            conversation.setLastMessageTime(messageTime);
                        }
                    }
                });

                // Cleared as soon as the transaction is queued, without waiting for it to finish.
                messageInput.setText("");
            } else {
                new MaterialDialog.Builder(ChatActivity.this)
                        .iconRes(R.mipmap.ic_launcher)
                        .positiveText(R.string.dialog_positive)
                        .title(R.string.dialog_title_send_not_possible)
                        .content(R.string.dialog_content_send_not_possible)
                        .build()
                        .show();

                Timber.d("It is not possible to send the message");
            }
        }
        else {
            Toast.makeText(this, R.string.write_something_first, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on open and on pause, so messages that arrive while the chat is visible are not left
     * counted as unread. Does nothing if the conversation no longer exists.
     */
    private void resetUnreadMessages() {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmConversation conversation = realm.where(RealmConversation.class)
                        .equalTo("mConversationName", conversationName)
                        .findFirst();

                if (conversation != null) {
                    conversation.setUnreadMessages(0);
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Timber.d("Reset unread messages.");
            }
        });
    }

    private void clearChat() {

        // The id is read here on the UI thread, because currentConversation cannot be touched
        // inside the background transaction.
        final long conversationId = currentConversation.getConversationId();

        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmConversation conversation = realm.where(RealmConversation.class)
                        .equalTo("mConversationId", conversationId)
                        .findFirst();

                // Deletes the message objects from the Realm, not just from the list. The unread
                // count and the last message time are then reset to zero.
                conversation.getMessages().deleteAllFromRealm();

                conversation.setUnreadMessages(0);
                conversation.setLastMessageTime(0);
            }
        });
    }

    /**
     * Reached only through showWhatsAppGalleryWithPermissionCheck, which runs it once storage read
     * permission is granted.
     */
    @NeedsPermission("android.permission.READ_EXTERNAL_STORAGE")
    public void showWhatsAppGallery() {

        // Create an empty list.
        ArrayList<String> pathsList = new ArrayList<>(0);

        if (WhatsAppFileUtils.isWhatsAppImagesFolderAvailable()) {
            // Get the files of the Whatsapp Images folder.
            File files[] = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/WhatsApp Images/").listFiles();

            for (File f : files) {
                // Subfolders are skipped; only plain files go to the gallery.
                if (!f.isDirectory())
                    pathsList.add(f.getAbsolutePath());
            }

            // Reverse the order of the listed images.
            Collections.reverse(pathsList);
            // The list is the reverse of the listFiles order. Java does not guarantee that order,
            // so newest-first is not assured.
            ZGallery.with(ChatActivity.this, pathsList)
                    .setToolbarTitleColor(ZColor.WHITE)
                    .setGalleryBackgroundColor(ZColor.BLACK )
                    .setToolbarColorResId(R.color.colorPrimary)
                    .setTitle(getString(R.string.gallery_title))
                    .show();
        } else
            Toast.makeText(this, getString(R.string.whatsapp_images_folder_not_available),
                    Toast.LENGTH_SHORT).show();
    }

    @NeedsPermission("android.permission.READ_EXTERNAL_STORAGE")
    public void openVoiceNotesActivity() {
        // Check if the Whatsapp voice notes' folder is available.
        if (WhatsAppFileUtils.isWhatsAppVoiceNotesFolderAvailable()) {
            Intent intent = new Intent(ChatActivity.this, VoiceNotesActivity.class);
            startActivity(intent);

        } else
            Toast.makeText(this, getString(R.string.whatsapp_voice_folder_not_available),
                    Toast.LENGTH_SHORT).show();
    }

    /**
     * Shown when the system asks for a rationale. proceed() repeats the permission request and
     * cancel() drops it.
     */
    @OnShowRationale("android.permission.READ_EXTERNAL_STORAGE")
    public void showRationaleForStorage(final PermissionRequest request) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.read_external_permission)
                .setMessage(R.string.permission_dialog_external_storage_access)
                .setIcon(R.mipmap.ic_launcher)
                .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton(R.string.decline, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.cancel();
                    }
                })
                .show();
    }

    /**
     * After "never ask again" the system dialog no longer appears, so this toast is the only
     * feedback.
     */
    @OnNeverAskAgain("android.permission.READ_EXTERNAL_STORAGE")
    public void onStoragePermissionDenied() {
        Toast.makeText(this, R.string.permission_dialog_external_storage_access, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to the generated dispatcher, which runs the pending method if the
        // permission was granted.
        ChatActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void openWhatsAppGalleryAction() {
        // Goes through the dispatcher so the storage permission is checked first. Calling
        // showWhatsAppGallery directly would skip the check.
        ChatActivityPermissionsDispatcher.showWhatsAppGalleryWithPermissionCheck(this);
    }

    @Override
    public void openWhatsAppVoiceNotesAction() {
        ChatActivityPermissionsDispatcher.openVoiceNotesActivityWithPermissionCheck(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__chat);

        // Enables vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Firebase Remote Config (configurable variables).
        remoteConfig = FirebaseRemoteConfig.getInstance();

        if (savedInstanceState == null)
            Timber.d("SavedInstance is null");
        else
            Timber.d("SavedInstance is not null");

        // Enable ADS.
        initAds();

        Intent intent = getIntent();

        // Get conversation name.
        conversationName = intent.getStringExtra("intent_extra_conver_name");

        // Queries on this instance run synchronously on the UI thread.
        realm = Realm.getDefaultInstance();
        // Get conversation by name.
        currentConversation = realm.where(RealmConversation.class)
                .equalTo("mConversationName", conversationName)
                .findFirst();

        notificationsManager = NotificationsWearManager.getInstance();

        // Create some common objects (views).
        messageInput = findViewById(R.id.etMessage);
        sendButton = findViewById(R.id.btSend);

        // Create the variables for the emojis.
        emojiButton = findViewById(R.id.imageview__chat_activity__emoji_btn);

        emojiActions = new EmojIconActions(this, findViewById(android.R.id.content), messageInput, emojiButton, "#FFFFFF", "#005E53", "#005E53");
        emojiActions.setIconsIds(R.drawable.ic_keyboard_36dp, R.drawable.ic_insert_emoticon);
        emojiActions.ShowEmojIcon();

        // Set up the ActionBar.
        setupActionBar();

        // Set up the message list.
        setupMessageList();

        // Set up the send button.
        setupSendButton();

        // Clears the unread count as soon as the chat is opened.
        resetUnreadMessages();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Timber.d("Chat Activity onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The ad lifecycle follows the activity's resume, pause and destroy.
        adManager.resumeAds();

        Timber.d("Chat Activity onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        adManager.pauseAds();

        resetUnreadMessages();

        Timber.d("Chat Activity onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Timber.d("Chat Activity onStop");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adManager.destroyAds();
        realm.close();

        Timber.d("Chat Activity onDestroy");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.chat, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean returnVal = true;
        switch (id) {
            case R.id.menu_item__chat__audios:
                openWhatsAppVoiceNotesAction();
                break;
            case R.id.menu_item__chat__gallery:
                openWhatsAppGalleryAction();
                break;
            case R.id.menu_item__chat__empty_chat:
                // Empties the chat at once, with no confirmation.
                clearChat();
                break;
            default:
                // Items not handled here go to the default handling, and its result is returned.
                returnVal = super.onOptionsItemSelected(item);
        }

        return returnVal;
    }
}
