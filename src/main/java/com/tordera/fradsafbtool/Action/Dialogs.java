/*
 * Builds and shows SweetAlert dialogs of several kinds and wraps each shown dialog in a
 * LoadingDialogHolder, so callers can later dismiss it or drive its progress wheel. Each public
 * method picks an alert type and passes the dialog through at most one of two helpers. withButtons
 * adds a confirm and cancel pair that report to a ConfirmListener, and withDismiss adds a callback
 * for when the dialog closes. The dialog then ends in show, which sets the title and whether it
 * can be cancelled. Each button click dismisses the dialog with its animation before the listener
 * is called.
 */
package com.tordera.fradsafbtool.Action;

import android.app.Activity;
import android.content.DialogInterface;

import com.tordera.fradsafbtool.i.LoadingDialogHolder;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class Dialogs {

    /**
     * Last step of every public method: the text becomes the title, and cancelable decides whether
     * the back key or a touch outside may close the dialog.
     */
    private static LoadingDialogHolder show(SweetAlertDialog dialog, String text, boolean cancelable) {
        dialog.setTitleText(text);
        dialog.setCancelable(cancelable);
        dialog.show();
        return new LoadingDialogHolder(dialog);
    }

    /**
     * Cancel uses the platform's own cancel string. Both handlers start the dismiss animation
     * before notifying, so the listener runs with this dialog already closing.
     */
    private static SweetAlertDialog withButtons(Activity activity, int type, final ConfirmListener listener) {
        return new SweetAlertDialog(activity, type).setCancelText(activity.getString(android.R.string.cancel)).showCancelButton(true)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog dialog) {
                        dialog.dismissWithAnimation();
                        listener.onConfirm();
                    }
                }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog dialog) {
                        dialog.dismissWithAnimation();
                        listener.onCancel();
                    }
                });
    }

    /**
     * A null listener is allowed, and the dismissal then does nothing. The platform callback fires
     * whatever closed the dialog, a button or the back key.
     */
    private static SweetAlertDialog withDismiss(SweetAlertDialog dialog, final DismissListener listener) {
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (listener != null) listener.onDismiss();
            }
        });
        return dialog;
    }

    public static LoadingDialogHolder showProgressDialog(Activity activity, String title, ConfirmListener listener) {
        // Not cancelable, so the back key cannot close it and the buttons stay the way out,
        // reaching the ConfirmListener.
        return show(withButtons(activity, SweetAlertDialog.PROGRESS_TYPE, listener), title, false);
    }

    public static LoadingDialogHolder showInfoDialog(Activity activity, String text, ConfirmListener listener) {
        // The cancel button added by withButtons is hidden again, so the only button left leads to
        // onConfirm.
        return show(withButtons(activity, SweetAlertDialog.SUCCESS_TYPE, listener).showCancelButton(false), text, false);
    }

    public static LoadingDialogHolder showConfirmDialog(Activity activity, boolean cancelable, String text, ConfirmListener listener) {
        return show(withButtons(activity, SweetAlertDialog.WARNING_TYPE, listener), text, cancelable);
    }

    public static LoadingDialogHolder showErrorDialog(Activity activity, String text, DismissListener listener) {
        // Cancelable, so closing it by the back key or by a touch outside reaches the
        // DismissListener just like any other dismissal.
        return show(withDismiss(new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE), listener), text, true);
    }

    public static LoadingDialogHolder showLoadingDialog(Activity activity, String text) {
        // No buttons and not cancelable: only the caller can close it, through the returned
        // holder.
        return show(new SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE), text, false);
    }

    public static LoadingDialogHolder showCancelableDialog(Activity activity, String text, DismissListener listener) {
        // A progress dialog with a visible cancel button that may also be closed with the back
        // key; any dismissal reaches the DismissListener.
        SweetAlertDialog dialog = new SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE).setCancelText(activity.getString(android.R.string.cancel));
        return show(withDismiss(dialog.showCancelButton(true), listener), text, true);
    }
}
