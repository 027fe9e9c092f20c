/*
 * Broadcast receiver that turns ads back on. It removes the stored rewarded-time preference and
 * tells the shared ads manager to show ads again.
 */
package com.lorvevik.whatsapp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lorvevik.whatsapp.activities.RemoveAdsActivity;
import com.plusedroid.ads.PlusedroidAdsManager;

import timber.log.Timber;

public class ResetAdsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.i("Turn on ads");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Removing the key, rather than writing a value, leaves no rewarded time stored for other
        // code to read.
        preferences.edit().remove(RemoveAdsActivity.PREF_ON_REWARDED_TIME).apply();
        PlusedroidAdsManager.getInstance().setVisibility(true);
    }
}
