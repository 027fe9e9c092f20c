/*
 * Reports whether this app appears in the secure setting that lists enabled notification
 * listeners.
 */
package com.lorvevik.whatsapp.utils;

import android.content.Context;
import android.provider.Settings;

public class PermissionsChecker {
    private Context context;

    public PermissionsChecker(Context applicationContext) {
        this.context = applicationContext.getApplicationContext();
    }

    public boolean isNotificationPermissionGranted() {
        String settings = Settings.Secure.getString(context.getContentResolver(),"enabled_notification_listeners");
        String packageName = context.getPackageName();
        // A substring check on the raw setting value; a null setting counts as not granted.
        return settings != null && settings.contains(packageName);
    }
}
