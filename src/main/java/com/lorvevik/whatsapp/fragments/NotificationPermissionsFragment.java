/*
 * One slide of the AppIntro intro. Its button opens the system screen for notification listener
 * access. Through ISlidePolicy the intro asks isPolicyRespected before leaving the slide and calls
 * onUserIllegallyRequestedNextPage, which shows a toast, while access is missing.
 */
package com.lorvevik.whatsapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.github.paolorotolo.appintro.ISlidePolicy;
import com.lorvevik.whatsapp.R;
import com.lorvevik.whatsapp.utils.PermissionsChecker;

/**
 * The intro's slide that asks for notification access; Done waits until it is granted.
 */
public class NotificationPermissionsFragment extends Fragment implements ISlidePolicy {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment__notification_permissions, container, false);
        view.findViewById(R.id.button__notification_permissions__open_settings)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The settings action is given as a literal string; it names the system's
                        // notification listener settings screen.
                        startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                    }
                });
        return view;
    }

    @Override
    public boolean isPolicyRespected() {
        // Checked afresh on each attempt, so granting access in Settings and coming back is enough
        // to move on.
        return new PermissionsChecker(getContext()).isNotificationPermissionGranted();
    }

    @Override
    public void onUserIllegallyRequestedNextPage() {
        Toast.makeText(getContext(), R.string.notification_access_required, Toast.LENGTH_SHORT).show();
    }
}
