package com.lorvevik.whatsapp.activities;

import android.content.Intent;
import android.provider.Settings;
import android.support.v4.view.ViewPager;

import com.lorvevik.whatsapp.R;
import com.lorvevik.whatsapp.fragments.NotificationPermissionsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HiddenIntroActivityTest {

    private static void grantNotificationAccess() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                "enabled_notification_listeners",
                "com.lorvevik.whatsapp/com.lorvevik.whatsapp.services.NotificationService");
    }

    private static Intent nextStarted(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void asksForNotificationAccessThenHandsOverToSplashAndMain() {
        HiddenIntroActivity intro = Robolectric.setupActivity(HiddenIntroActivity.class);
        ViewPager pager = intro.findViewById(com.github.paolorotolo.appintro.R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1, false);
        shadowOf(getMainLooper()).idle();
        NotificationPermissionsFragment accessSlide = (NotificationPermissionsFragment)
                intro.getSupportFragmentManager().getFragments().get(1);

        accessSlide.getView().findViewById(R.id.button__notification_permissions__open_settings)
                .performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                nextStarted(intro).getAction());

        intro.findViewById(com.github.paolorotolo.appintro.R.id.done).performClick();
        assertFalse(intro.isFinishing());
        assertEquals(intro.getString(R.string.notification_access_required),
                ShadowToast.getTextOfLatestToast());

        grantNotificationAccess();
        intro.findViewById(com.github.paolorotolo.appintro.R.id.done).performClick();
        assertTrue(intro.isFinishing());
        assertEquals(SplashActivity.class.getName(), nextStarted(intro).getComponent().getClassName());

        // Finished in onCreate, the relaunched intro never reaches the screen.
        HiddenIntroActivity relaunched = Robolectric.buildActivity(HiddenIntroActivity.class).create().get();
        assertEquals(SplashActivity.class.getName(), nextStarted(relaunched).getComponent().getClassName());
        assertTrue(relaunched.isFinishing());

        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        splash.findViewById(R.id.angry_btn).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }
}
