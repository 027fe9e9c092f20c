/*
 * Stand-in for the maker's ad library (an ad service): it shows no ad. An interstitial is never
 * displayed, so the action after it runs at once.
 */
package com.plusedroid.ads;

import android.app.Activity;

public class AdManager {

    public interface InterstitialAction {
        void doAfterInterstitialAction();
    }

    public static class AdManagerBuilder {

        public AdManagerBuilder(Activity activity) {
        }

        public AdManagerBuilder enableInterstitialsWithUnitId(int unitIdResource) {
            return this;
        }

        public AdManagerBuilder enableNativeOnView(int containerId, int unitIdResource) {
            return this;
        }

        public AdManager build() {
            return new AdManager();
        }
    }

    public void initializeAds() {
    }

    public void resumeAds() {
    }

    public void pauseAds() {
    }

    public void destroyAds() {
    }

    /** Returns whether an interstitial was shown: never here. */
    public boolean displayInterstitial(float actionPoints) {
        return false;
    }

    public void displayInterstitial(double actionPoints, InterstitialAction action) {
        action.doAfterInterstitialAction();
    }
}
