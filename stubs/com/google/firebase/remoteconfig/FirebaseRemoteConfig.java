/*
 * Stand-in for Firebase Remote Config: this build fetches no config and sets no defaults, so every
 * double reads as the real one's default, 0.
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfig {

    public static final double DEFAULT_VALUE_FOR_DOUBLE = 0;

    private static FirebaseRemoteConfig instance;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public double getDouble(String key) {
        return DEFAULT_VALUE_FOR_DOUBLE;
    }
}
