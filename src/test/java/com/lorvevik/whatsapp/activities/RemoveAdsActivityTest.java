package com.lorvevik.whatsapp.activities;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdActivity;
import com.lorvevik.whatsapp.R;
import com.plusedroid.ads.PlusedroidAdsManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemoveAdsActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    private final TestScheduler clock = new TestScheduler();

    @After
    public void resetRx() {
        RxJavaPlugins.reset();
    }

    private String text(ActivityController<RemoveAdsActivity> screen, int viewId) {
        clock.triggerActions();
        shadowOf(getMainLooper()).idle();
        return ((TextView) screen.get().findViewById(viewId)).getText().toString();
    }

    @Test
    public void rewardHidesAdsForADay() {
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        ActivityController<RemoveAdsActivity> screen = Robolectric.buildActivity(RemoveAdsActivity.class).setup();
        View showAd = screen.get().findViewById(R.id.button__remove_ads__show_ad);

        clock.triggerActions();
        shadowOf(getMainLooper()).runOneTask();
        assertEquals(context.getString(R.string.remove_ads__loading_ads),
                text(screen, R.id.textview__remove_ads__status_message));
        assertEquals(View.VISIBLE, showAd.getVisibility());

        showAd.performClick();
        screen.pause();
        assertEquals(AdActivity.class.getName(),
                shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
        Robolectric.buildActivity(AdActivity.class).setup().destroy();
        screen.resume();

        long rewardedTime = preferences.getLong(RemoveAdsActivity.PREF_ON_REWARDED_TIME, 0);
        assertTrue(rewardedTime > 0);
        assertFalse(PlusedroidAdsManager.getInstance().isVisible());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        assertEquals(rewardedTime + TimeUnit.DAYS.toMillis(1), alarms.peekNextScheduledAlarm().triggerAtTime);
        assertEquals("23:59:59", text(screen, R.id.textview__remove_ads__timer));
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        assertEquals("23:59:58", text(screen, R.id.textview__remove_ads__timer));
        screen.pause().stop().destroy();

        preferences.edit().putLong(RemoveAdsActivity.PREF_ON_REWARDED_TIME,
                System.currentTimeMillis() - TimeUnit.HOURS.toMillis(1)).commit();
        ActivityController<RemoveAdsActivity> anHourLater =
                Robolectric.buildActivity(RemoveAdsActivity.class).setup();
        String left = text(anHourLater, R.id.textview__remove_ads__timer);
        assertTrue(left, left.equals("22:59:59") || left.equals("22:59:58"));

        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(getMainLooper()).idle();
        assertFalse(preferences.contains(RemoveAdsActivity.PREF_ON_REWARDED_TIME));
        assertTrue(PlusedroidAdsManager.getInstance().isVisible());
    }
}
