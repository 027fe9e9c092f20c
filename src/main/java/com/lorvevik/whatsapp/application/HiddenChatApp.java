/*
 * Sets up the process before any activity runs: initialises Realm, plants a Timber debug tree,
 * then decides once per process start whether ads show.
 */
package com.lorvevik.whatsapp.application;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.lorvevik.whatsapp.activities.RemoveAdsActivity;
import com.lorvevik.whatsapp.receivers.ResetAdsReceiver;
import com.plusedroid.ads.PlusedroidAdsManager;

import io.realm.Realm;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class HiddenChatApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any Realm.getDefaultInstance call, which is why it sits in
        // Application.onCreate.
        Realm.init(this);
        Timber.plant(new Timber.DebugTree());
        premiumChecks();
    }

    /**
     * Ads stay hidden for one day after the last reward, and an alarm then has ResetAdsReceiver
     * bring them back; without a reward in the last day, ads show.
     */
    public void premiumChecks() {
        long rewardedTime = PreferenceManager.getDefaultSharedPreferences(this)
                .getLong(RemoveAdsActivity.PREF_ON_REWARDED_TIME, 0L);
        // A reward at time T gives T + 86,400,000 ms. With no stored reward the default of 0 puts
        // the return time one day after the epoch, so ads show.
        long adsReturnTime = rewardedTime + TimeUnit.DAYS.toMillis(1);

        if (System.currentTimeMillis() < adsReturnTime) {
            PlusedroidAdsManager.getInstance().setVisibility(false);
            // The same request code and intent give back one PendingIntent, so repeated starts
            // update it instead of adding alarms.
            PendingIntent resetAds = PendingIntent.getBroadcast(this, 0,
                    new Intent(this, ResetAdsReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            // Setting an alarm with an equal PendingIntent replaces the earlier one. RTC_WAKEUP
            // uses wall-clock time and wakes the device, though on newer Android versions set may
            // deliver late.
            alarmManager.set(AlarmManager.RTC_WAKEUP, adsReturnTime, resetAds);
        } else {
            PlusedroidAdsManager.getInstance().setVisibility(true);
        }
    }
}
