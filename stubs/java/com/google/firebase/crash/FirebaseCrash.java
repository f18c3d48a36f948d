// Stand-in for Firebase's FirebaseCrash (no crash-report service here): reports go to the log.
package com.google.firebase.crash;

import android.util.Log;

public final class FirebaseCrash {
    private FirebaseCrash() {
    }

    public static void report(Throwable throwable) {
        Log.e("FirebaseCrash", "Reported: " + throwable, throwable);
    }
}
