/*
 * Callbacks for how an ad ended: it was shown, it failed, or it was skipped.
 */
package com.tordera.fradsafbtool.Action;

public interface AdListener {
    void onAdShown();
    void onAdFailed();
    void onAdSkipped();
}
