/*
 * Holds one shown SweetAlert dialog, so callers can dismiss it and set its progress wheel.
 * Progress.update takes a percent, so 40 becomes 0.4, and stops the spinning when running is
 * false.
 */
package com.tordera.fradsafbtool.i;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class LoadingDialogHolder {

    private final SweetAlertDialog dialog;

    public LoadingDialogHolder(SweetAlertDialog dialog) {
        this.dialog = dialog;
    }

    public SweetAlertDialog getDialog() {
        return dialog;
    }

    public Progress getProgress() {
        return new Progress();
    }

    public class Progress {
        public void update(int percent, boolean running) {
            dialog.getProgressHelper().setProgress(percent / 100f);
            if (!running) dialog.getProgressHelper().stopSpinning();
        }
    }
}
