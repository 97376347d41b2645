package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the analytics service: records nothing.
 */
public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Does nothing in this stub, unlike Firebase Analytics, which records the screen view.
     */
    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
    }
}
