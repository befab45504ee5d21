/*
 * Told when a dialog closes, whatever closed it.
 */
package com.tordera.fradsafbtool.Action;

public interface DismissListener {
    void onDismiss();
}
