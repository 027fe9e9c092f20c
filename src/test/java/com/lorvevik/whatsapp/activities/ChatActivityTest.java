/*
 * Robolectric tests that drive ChatActivity through its views. Captured notifications or direct
 * inserts seed Realm, and the activity is opened with the conversation name extra. The assertions
 * read adapter counts, Realm rows, started activities, broadcasts, toasts and dialogs. One test
 * walks the path where everything succeeds: reply, emoji, gallery, emptying the chat and closing.
 * The other covers blank input, a conversation with no reply action, missing folders, and a
 * refused storage permission.
 */
package com.lorvevik.whatsapp.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.RemoteInput;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lorvevik.whatsapp.R;
import com.lorvevik.whatsapp.models.realm.RealmConversation;
import com.mzelzoghbi.zgallery.activities.ZGalleryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import io.realm.Realm;

import static android.os.Looper.getMainLooper;
import static com.lorvevik.whatsapp.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /**
     * Longer than 18 characters, so the title assertion can show it being cut.
     */
    private static final String NAME = "Alexandra Montgomery-Smith";

    /**
     * Kept so the test can drive the lifecycle through to destroy.
     */
    private ActivityController<ChatActivity> controller;
    private ChatActivity chat;

    @Before
    public void emptyRealm() {
        // The counts asserted below assume only this test's conversations are in Realm.
        clearRealm();
    }

    private ChatActivity open(String name) {
        // setup runs create, start and resume, so the views and the activity's Realm are ready
        // when it returns.
        controller = Robolectric.buildActivity(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ChatActivity.class).putExtra("intent_extra_conver_name", name)).setup();
        chat = controller.get();
        return chat;
    }

    private void send(String text) {
        ((EditText) chat.findViewById(R.id.etMessage)).setText(text);
        chat.findViewById(R.id.btSend).performClick();
        // Idling the main looper runs posted work, such as Realm listeners and adapter refreshes,
        // before the assertions.
        shadowOf(getMainLooper()).idle();
    }

    private void assertGalleryOpensWith(File image) {
        // getNextStartedActivity consumes the intent, so two calls check two separate launches.
        Intent gallery = shadowOf(chat).getNextStartedActivity();
        assertEquals(ZGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(image.getAbsolutePath(),
                gallery.getStringArrayListExtra(ZGalleryActivity.EXTRA_IMAGES).get(0));
    }

    @Test
    public void showsRepliesAndEmptiesTheChat() throws Exception {
        // Two notifications give two messages; the second, whose text ends in "Photo", is the row
        // clicked later to open the gallery.
        capture(NAME, "Hi", "\uD83D\uDCF7 Photo");
        File images = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/WhatsApp Images");
        File image = new File(images, "IMG-1.jpg");
        // mkdirs and createNewFile both return false when the target already exists, so this
        // assertion also requires storage without these files.
        assertTrue(images.mkdirs() && image.createNewFile());
        // With the permission granted, the gallery opens directly instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        open(NAME);
        ListView messages = chat.findViewById(R.id.lvChat);
        // The title expects the name cut to its first 18 characters.
        assertEquals("Alexandra Montgome", chat.getSupportActionBar().getTitle());
        assertEquals(2, messages.getAdapter().getCount());
        // Opening the chat has reset the unread count to 0.
        assertEquals(0, conversation(NAME).getUnreadMessages());

        send("Ok");
        // The reply leaves as a broadcast carrying RemoteInput results; lastReplyText reads the
        // text from the latest one.
        assertEquals("Ok", lastReplyText(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()));
        assertEquals(3, messages.getAdapter().getCount());
        // Index 2 is the new sent message, after the two captured ones.
        assertFalse(conversation(NAME).getMessages().get(2).isReceived());
        assertEquals("", ((EditText) chat.findViewById(R.id.etMessage)).getText().toString());

        chat.findViewById(R.id.imageview__chat_activity__emoji_btn).performClick();
        PopupWindow emojiPanel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The first child of the first row inside the emoji popup's content view.
        View firstEmoji = ((ViewGroup) ((ViewGroup) emojiPanel.getContentView())
                .getChildAt(0)).getChildAt(0);
        firstEmoji.performClick();
        assertEquals(((TextView) firstEmoji).getText().toString(),
                ((EditText) chat.findViewById(R.id.etMessage)).getText().toString());

        // The menu item is passed straight in, so no menu has to be inflated.
        chat.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item__chat__gallery));
        assertGalleryOpensWith(image);
        // Position 1 is the photo message; a null convertView makes getView inflate a fresh row,
        // whose click runs ChatAdapter's listener.
        messages.getAdapter().getView(1, null, messages).performClick();
        assertGalleryOpensWith(image);

        chat.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item__chat__empty_chat));
        // Idled so the Realm-driven refresh reaches the adapter before the count is checked.
        shadowOf(getMainLooper()).idle();
        assertEquals(0, messages.getAdapter().getCount());
        assertTrue(conversation(NAME).getMessages().isEmpty());

        // Reads the private field by reflection to check that the lifecycle closes it.
        Realm realm = ReflectionHelpers.getField(chat, "realm");
        // Destroy has to follow pause and stop, as it would on a device.
        controller.pause().stop().destroy();
        assertTrue(realm.isClosed());
    }

    private static String lastReplyText(List<Intent> broadcasts) {
        // Takes the last broadcast, on the assumption that the reply is the most recent one sent.
        return RemoteInput.getResultsFromIntent(broadcasts.get(broadcasts.size() - 1))
                .getCharSequence(REPLY_KEY).toString();
    }

    @Test
    public void reportsWhatCannotBeDone() {
        try (Realm realm = Realm.getDefaultInstance()) {
            // Stored directly rather than captured, so no reply action is kept under this name and
            // sending has to fail with the dialog.
            realm.executeTransaction(r -> r.copyToRealm(new RealmConversation(7, "Nobody", 0, null, false)));
        }
        open("Nobody");

        // Text of spaces only counts as empty.
        send("   ");
        assertEquals(chat.getString(R.string.write_something_first), ShadowToast.getTextOfLatestToast());

        send("Hello");
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(chat.getString(R.string.dialog_title_send_not_possible), dialog.getTitleView().getText());

        // The permission is granted, but this test creates no WhatsApp folders, so both menu items
        // report a missing folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        chat.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item__chat__gallery));
        assertEquals(chat.getString(R.string.whatsapp_images_folder_not_available), ShadowToast.getTextOfLatestToast());
        chat.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item__chat__audios));
        assertEquals(chat.getString(R.string.whatsapp_voice_folder_not_available), ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Denied with a rationale pending, so the activity explains itself in an AlertDialog
        // before asking.
        shadowOf(chat.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.READ_EXTERNAL_STORAGE, true);
        chat.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item__chat__gallery));
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        shadowOf(chat.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.READ_EXTERNAL_STORAGE, false);
        // With no rationale the activity requests the permission itself; the denial is then fed
        // back by hand.
        chat.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item__chat__gallery));
        // Reads the request code the activity actually used, so the test does not hard-code it.
        int requestCode = shadowOf((Activity) chat).getLastRequestedPermission().requestCode;
        chat.onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(chat.getString(R.string.permission_dialog_external_storage_access),
                ShadowToast.getTextOfLatestToast());
    }
}
