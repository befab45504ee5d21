/*
 * Receives which of a two-button dialog's buttons the user pressed: confirm or cancel.
 */
package com.tordera.fradsafbtool.Action;

public interface ConfirmListener {
    void onConfirm();
    void onCancel();
}
