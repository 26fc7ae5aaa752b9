// Stand-in for the Adjust SDK (an ad-attribution service, not brought in nor rebuilt):
// trackEvent sends nothing, it writes the event to the Android log so that a run shows what was tracked.
package com.adjust.sdk;

import android.util.Log;

public class Adjust {
    private static final String TAG = "Adjust";

    public static void trackEvent(AdjustEvent event) {
        if (event.revenue != null) {
            Log.i(TAG, "trackEvent " + event.token + " revenue " + event.revenue + " " + event.currency);
        } else {
            Log.i(TAG, "trackEvent " + event.token);
        }
    }
}
