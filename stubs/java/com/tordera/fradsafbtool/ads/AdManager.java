// Stand-in for the ad network, which is not rebuilt here: there is no ad network, so no ad loads
// and the listener's onAdFailed runs.
package com.tordera.fradsafbtool.ads;

import android.app.Activity;
import android.content.Context;

import com.tordera.fradsafbtool.Action.AdListener;

public class AdManager {

    private static final AdManager instance = new AdManager();

    public static AdManager getInstance(Context context) {
        return instance;
    }

    public void showAd(Activity activity, AdListener listener) {
        listener.onAdFailed();
    }
}
