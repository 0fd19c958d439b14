// Stand-in for Firebase Analytics (not served here): getInstance gives an instance that sends
// nothing anywhere.
package com.google.firebase.analytics;

import android.content.Context;

public class FirebaseAnalytics {
    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }
}
