// Stand-in for the analytics service, which is not rebuilt here: events go to the log.
package com.tordera.fradsafbtool.e;

import android.content.Context;
import android.util.Log;

public class Analytics {

    private static final Analytics instance = new Analytics();

    public static Analytics getInstance(Context context) {
        return instance;
    }

    public void logEvent(String event) {
        Log.i("Analytics", event);
    }
}
