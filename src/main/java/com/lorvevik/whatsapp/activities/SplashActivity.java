/*
 * Splash screen that sets up interstitial ads and waits for a button tap. The tap asks the ad
 * manager to display an interstitial, passing a value from Firebase Remote Config, and the
 * callback given with it opens MainActivity and finishes this screen. The ad manager is destroyed
 * with the activity.
 */
package com.lorvevik.whatsapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lorvevik.whatsapp.R;
import com.plusedroid.ads.AdManager;

public class SplashActivity extends Activity{

    private Button angryButton;
    private AdManager adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        adManager = new AdManager.AdManagerBuilder(this)
                .enableInterstitialsWithUnitId(R.string.INTERSTITIAL_UNIT_ID)
                .build();
        // Initialized in onCreate so the manager is ready before the button can be tapped.
        adManager.initializeAds();


        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

        angryButton = findViewById(R.id.angry_btn);
        angryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The remote config double is passed as read; its meaning lies inside AdManager.
                adManager.displayInterstitial(remoteConfig.getDouble("ads_critical_action_points"), new AdManager.InterstitialAction() {
                    @Override
                    public void doAfterInterstitialAction() {
                        // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already on the back
                        // stack, and finish removes the splash from it.
                        startActivity(new Intent(getApplicationContext(),MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        finish();
                    }
                });


            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ad manager's resources with the activity.
        adManager.destroyAds();
    }
}
