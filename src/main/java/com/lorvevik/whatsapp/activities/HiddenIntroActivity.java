package com.lorvevik.whatsapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.github.paolorotolo.appintro.AppIntro2;
import com.github.paolorotolo.appintro.AppIntroFragment;
import com.lorvevik.whatsapp.R;
import com.lorvevik.whatsapp.fragments.NotificationPermissionsFragment;
import com.lorvevik.whatsapp.utils.PermissionsChecker;

import timber.log.Timber;

/**
 * The intro is shown only until notification access is granted. After that it hands over to
 * SplashActivity.
 */
public class HiddenIntroActivity extends AppIntro2 {

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);
        // Finished so that going back from the splash screen does not return to the intro.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Timber.tag(this.getClass().getSimpleName());

        PermissionsChecker permissionsChecker = new PermissionsChecker(this);
        // If notification access is already granted, no slides are built and the intro closes at
        // once.
        if (permissionsChecker.isNotificationPermissionGranted()) {
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
            finish();

        } else {
            setFlowAnimation();
            setGoBackLock(false);
            // Without a skip button, the user has to go through the slides to reach the permission
            // slide.
            showSkipButton(false);

            addSlide(AppIntroFragment.newInstance(getString(R.string.app_name),
                    getString(R.string.description_welcome_slide),
                    R.drawable.fox,
                    ContextCompat.getColor(this, R.color.colorPrimary)));

            if (!permissionsChecker.isNotificationPermissionGranted())
                addSlide(new NotificationPermissionsFragment());
        }
    }
}
