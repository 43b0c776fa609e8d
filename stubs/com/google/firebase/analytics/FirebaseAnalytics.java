// STAND-IN for Firebase Analytics (Google's service, not reachable here): getInstance only; records nothing.
package com.google.firebase.analytics;

import android.content.Context;

import androidx.annotation.NonNull;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(@NonNull Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }
}
