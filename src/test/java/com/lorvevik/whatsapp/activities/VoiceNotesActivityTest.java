package com.lorvevik.whatsapp.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvevik.whatsapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static com.lorvevik.whatsapp.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VoiceNotesActivityTest {

    private final File folder = new File(Environment.getExternalStorageDirectory(),
            "WhatsApp/Media/WhatsApp Voice Notes");

    /** An Ogg page whose granule position ends the stream after the given seconds at 48 kHz. */
    private File note(String path, int seconds, long modified) throws IOException {
        File file = new File(folder, path);
        file.getParentFile().mkdirs();
        byte[] page = new byte[27];
        System.arraycopy("OggS".getBytes(), 0, page, 0, 4);
        long granule = 48000L * seconds;
        for (int i = 0; i < 8; i++) {
            page[6 + i] = (byte) (granule >> (8 * i));
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(page);
        }
        file.setLastModified(modified);
        return file;
    }

    /** The resource the button's vector icon was read from. */
    private static int icon(ImageButton button) throws Exception {
        Field delegate = Class.forName("android.support.graphics.drawable.VectorDrawableCommon")
                .getDeclaredField("mDelegateDrawable");
        delegate.setAccessible(true);
        return shadowOf((android.graphics.drawable.Drawable) delegate.get(button.getDrawable()))
                .getCreatedFromResId();
    }

    @Test
    public void listsAndPlaysVoiceNotes() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Finished in onCreate, Android takes it no further.
        VoiceNotesActivity missing = Robolectric.buildActivity(VoiceNotesActivity.class).create().get();
        assertTrue(missing.isFinishing());
        assertEquals(missing.getString(R.string.whatsapp_voice_folder_not_available),
                ShadowToast.getTextOfLatestToast());

        note("2019/old.opus", 3, 1000000);
        note("2020/new.opus", 3, 2000000);
        note("2020/.hidden.opus", 3, 3000000);
        note("2020/notes.txt", 3, 3000000);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        clearRealm();
        capture("Alice", "\uD83C\uDFA4 Voice message");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent()
                .putExtra("intent_extra_conver_name", "Alice")).setup().get();
        chat.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item__chat__audios));
        Intent opened = shadowOf(chat).getNextStartedActivity();

        ActivityController<VoiceNotesActivity> controller =
                Robolectric.buildActivity(VoiceNotesActivity.class, opened).setup();
        VoiceNotesActivity voiceNotes = controller.get();
        shadowOf(getMainLooper()).idle();
        ListView list = voiceNotes.findViewById(R.id.lvVoiceNotes);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("new.opus", ((File) list.getAdapter().getItem(0)).getName());
        assertEquals("old.opus", ((File) list.getAdapter().getItem(1)).getName());

        list.performItemClick(null, 1, 1);
        ImageButton playPause = voiceNotes.findViewById(R.id.ibPlayPause);
        SeekBar progress = voiceNotes.findViewById(R.id.skbProgress);
        assertEquals("old.opus", ((TextView) voiceNotes.findViewById(R.id.tvTitle)).getText());
        assertEquals(View.VISIBLE, voiceNotes.findViewById(R.id.ibStop).getVisibility());

        playPause.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(R.drawable.ic_pause_white, icon(playPause));
        assertEquals(3000, progress.getMax());
        assertTrue(progress.getProgress() >= 1000 && progress.getProgress() < 3000);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(3000, progress.getProgress());
        assertEquals(R.drawable.ic_play_arrow_white, icon(playPause));

        playPause.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        voiceNotes.findViewById(R.id.ibStop).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(R.drawable.ic_play_arrow_white, icon(playPause));
        int stoppedAt = progress.getProgress();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(stoppedAt, progress.getProgress());

        note("2021/newest.opus", 1, 4000000);
        voiceNotes.onRefresh();
        shadowOf(getMainLooper()).idle();
        assertEquals("newest.opus", ((File) list.getAdapter().getItem(0)).getName());
        controller.pause().stop().destroy();
    }
}
