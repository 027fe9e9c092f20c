/*
 * Lets the user watch a rewarded video to earn one day without ads, and counts down the time left.
 * On resume it reads the stored reward time from default shared preferences and runs a one-second
 * countdown; when the countdown ends, or there is no time left, it loads a rewarded video. Load
 * success, failure and reward arrive through the listener callbacks, which switch the screen
 * between its timer, loading and ready states. A reward stores the current time, runs the app's
 * premium checks and hides ads through the ads manager.
 */
package com.lorvevik.whatsapp.activities;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.lorvevik.whatsapp.R;
import com.lorvevik.whatsapp.application.HiddenChatApp;
import com.plusedroid.ads.PlusedroidAdsManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class RemoveAdsActivity extends AppCompatActivity implements RewardedVideoAdListener {
    /**
     * Key for the epoch-millisecond time of the last reward, written by grantPremium and read in
     * onResume; a missing value reads as 0, which leaves no remaining time.
     */
    public static final String PREF_ON_REWARDED_TIME = "pref_on_rewarded_time";

    private RewardedVideoAd rewardedVideoAd;
    private TextView timerText;
    private Button showAdButton;
    private TextView statusMessageView;
    private ProgressBar loadingProgress;
    /**
     * Failed loads since the last onStart; it controls the retry limit and whether a load shows
     * the loading state.
     */
    private int loadAttempts;
    /**
     * Subscription of the running countdown, disposed before a new one starts and on pause so only
     * one timer updates the views.
     */
    private Disposable timerDisposable;

    private void loadRewardedVideo() {
        Timber.d("Before load rewarded video (activity level)");
        Bundle bundle = new Bundle();
        // The extra is passed to the AdMob adapter as network extras for this request.
        bundle.putBoolean("_noRefresh", true);
        final AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, bundle)
                .build();
        rewardedVideoAd.loadAd(getString(R.string.REWARDED_UNIT_ID), adRequest);

        // Only the first attempt switches to the loading state, so a retry keeps the attempt
        // message set in onRewardedVideoAdFailedToLoad.
        if (loadAttempts == 0)
            showLoadingState();
        Timber.d("After load rewarded video (activity level)");
    }

    private void showRewardedVideo() {
        // A click before a video has loaded does nothing.
        if (rewardedVideoAd.isLoaded())
            rewardedVideoAd.show();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity__remove_ads);
        getSupportActionBar().setTitle(getString(R.string.remove_ads__action_bar_title));

        timerText = findViewById(R.id.textview__remove_ads__timer);
        showAdButton = findViewById(R.id.button__remove_ads__show_ad);
        statusMessageView = findViewById(R.id.textview__remove_ads__status_message);
        loadingProgress = findViewById(R.id.pb__remove_ads__loading_ads);

        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(this);

        showAdButton.setOnClickListener(view -> {
            showRewardedVideo();
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each return to the foreground gets a fresh set of load retries.
        loadAttempts = 0;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards resume to the rewarded video instance, paired with pause in onPause.
        rewardedVideoAd.resume(this);

        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        long lastRewardedTime = pref.getLong(PREF_ON_REWARDED_TIME, 0L);

        final long elapsedSecondsSinceRewarded =
                TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - lastRewardedTime);
        final long oneDayInSeconds = TimeUnit.DAYS.toSeconds(1);
        // Example: a reward 23 hours ago gives 86400 - 82800 = 3600 seconds left; with no stored
        // time the result is negative and is clamped to 0.
        long rawRemainingSeconds = oneDayInSeconds - elapsedSecondsSinceRewarded;
        startCountdown(rawRemainingSeconds >= 0 ? rawRemainingSeconds : 0);
    }

    private void startCountdown(final long durationSeconds) {
        if (timerDisposable != null)
            timerDisposable.dispose();

        // intervalRange emits 1 through durationSeconds, the first at once and then one per
        // second, so the view shows durationSeconds-1 down to 0. On completion reloadAd runs; with
        // a duration of 0 nothing is emitted and the ad loads at once. Example: 3725 seconds
        // formats as 01:02:05.
        timerDisposable = Observable
                .intervalRange(1, durationSeconds, 0, 1, TimeUnit.SECONDS)
                .map(aLong -> durationSeconds - aLong)
                .map(aLong -> String.format(Locale.getDefault(),
                        "%02d:%02d:%02d",
                        aLong / 3600,
                        aLong % 3600 / 60,
                        aLong % 60)
                )
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showTimerState())
                .subscribe(this::setTimerText, Timber::e, this::reloadAd);
    }

    @UiThread
    private void setTimerText(String formatted) {
        timerText.setText(formatted);
    }

    private void showTimerState() {
        statusMessageView.setVisibility(View.VISIBLE);
        statusMessageView.setText(getString(R.string.remove_ads__remaining_premium_time));
        timerText.setVisibility(View.VISIBLE);
        showAdButton.setVisibility(View.INVISIBLE);
    }

    private void showLoadingState() {
        timerText.setVisibility(View.INVISIBLE);
        statusMessageView.setVisibility(View.VISIBLE);
        statusMessageView.setText(getString(R.string.remove_ads__loading_ads));
        showAdButton.setVisibility(View.INVISIBLE);
        loadingProgress.setVisibility(View.VISIBLE);
    }

    private void showReadyState() {
        timerText.setVisibility(View.INVISIBLE);
        statusMessageView.setVisibility(View.INVISIBLE);
        loadingProgress.setVisibility(View.INVISIBLE);
        showAdButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        rewardedVideoAd.pause(this);
        if (timerDisposable != null)
            timerDisposable.dispose();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Timber.d("onDestroy");
        rewardedVideoAd.destroy(this);
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Timber.d("onRewardedVideoAdLeftApplication");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Timber.d("onRewardedVideoAdClosed");
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        // Attempts 1 and 2 retry after 2000 ms with the attempt count shown; the third failure
        // stops and shows that no ads are available.
        loadAttempts++;
        Timber.d("onRewardedVideoAdFailedToLoad");
        if (loadAttempts <= 2) {
            statusMessageView.setText(getString(R.string.remove_ads__loading_ads_formatted, loadAttempts));
            // The retry is posted on the content view so it runs on the main thread after the
            // delay.
            findViewById(android.R.id.content).postDelayed(this::reloadAd, 2000);
        } else {
            loadingProgress.setVisibility(View.INVISIBLE);
            statusMessageView.setText(R.string.remove_ads__no_ads_available);
        }
    }

    public final void reloadAd() {
        loadRewardedVideo();
    }

    /**
     * Click handler with a View parameter, doing the same as the listener set in onCreate.
     */
    public final void onShowAdClicked(View view) {
        showRewardedVideo();
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        Timber.d("onRewardedVideoAdLoaded");
        // Reached after a load that was started when the countdown ended, so the button replaces
        // the loading views.
        showReadyState();
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Timber.d("onRewardedVideoAdOpened");
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        grantPremium();
    }

    @Override
    public void onRewardedVideoStarted() {
        Timber.d("onRewardedVideoStarted");
    }

    @SuppressLint("ApplySharedPref")
    private void grantPremium() {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // commit writes synchronously, so the new reward time is stored before premiumChecks runs
        // and before the countdown restarts from it at the next onResume.
        pref.edit()
                .putLong(PREF_ON_REWARDED_TIME, System.currentTimeMillis())
                .commit();
        ((HiddenChatApp) getApplication()).premiumChecks();
        PlusedroidAdsManager.getInstance().setVisibility(false);

    }

}
