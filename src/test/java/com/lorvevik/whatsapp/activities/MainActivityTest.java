package com.lorvevik.whatsapp.activities;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorvevik.whatsapp.R;
import com.lorvevik.whatsapp.services.NotificationService;
import com.lorvevik.whatsapp.utils.FormatUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static com.lorvevik.whatsapp.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private RecyclerView list;

    private String text(int row, int viewId) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return ((TextView) list.getChildAt(row).findViewById(viewId)).getText().toString();
    }

    @Test
    public void listsOpensShowsAndDeletesConversations() {
        clearRealm();
        NotificationService service = capture("Alice", "Hi");
        capture("Bob", "Hello", "Are you there?");

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        list = main.findViewById(R.id.recyclerview__main__conversations);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Bob", text(0, R.id.textview__conversation__name));
        assertEquals("Are you there?", text(0, R.id.textview__conversation__last_message));
        assertEquals("2", text(0, R.id.textview__conversation__unread));
        assertEquals(FormatUtils.formatMessageTime(conversation("Bob").getLastMessageTime()),
                text(0, R.id.textview__conversation__time));

        service.onNotificationPosted(whatsApp("Alice", "News"));
        shadowOf(getMainLooper()).idle();
        assertEquals("Alice", text(0, R.id.textview__conversation__name));
        assertEquals("News", text(0, R.id.textview__conversation__last_message));

        list.getChildAt(0).performClick();
        assertEquals("Alice", shadowOf(main).getNextStartedActivity()
                .getStringExtra("intent_extra_conver_name"));

        list.getChildAt(0).findViewById(R.id.imageview__conversation__image).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        list.getChildAt(0).performLongClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Bob", text(0, R.id.textview__conversation__name));
        assertNull(conversation("Alice"));

        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item__main__remove_ads));
        assertEquals(RemoveAdsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
