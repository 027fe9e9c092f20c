/*
 * Stand-in for Google Mobile Ads' full-screen ad screen (an ad service): it plays no video; it
 * reports the shown rewarded video watched to the end and closes.
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class AdActivity extends Activity {

    private RewardedVideoAdListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RewardedVideoAd ad = RewardedVideoAd.getShowing();
        listener = ad == null ? null : ad.getRewardedVideoAdListener();
        if (listener != null) {
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoStarted();
            listener.onRewarded(new RewardItem() {
            });
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (listener != null) {
            listener.onRewardedVideoAdClosed();
        }
    }
}
