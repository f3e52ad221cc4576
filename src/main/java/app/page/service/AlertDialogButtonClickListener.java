/*
 * Handles a click on a dialog button by passing it to the builder's cancel listener as a
 * negative-button click on this dialog. The dialog is then cancelled only when the builder marks
 * it cancelable.
 */
package app.page.service;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

public final class AlertDialogButtonClickListener implements View.OnClickListener {
    public final CancelableDialog.Builder params;
    public final CancelableDialog dialog;

    public AlertDialogButtonClickListener(CancelableDialog.Builder alertDialogParams, CancelableDialog alertDialogBuilder) {
        this.params = alertDialogParams;
        this.dialog = alertDialogBuilder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View it) {
        CancelableDialog.Builder params = this.params;
        Dialog dialog = this.dialog;
        DialogInterface.OnClickListener onClickListener = params.getCancelListener();
        if (onClickListener != null) {
            // The listener receives the dialog itself and BUTTON_NEGATIVE, and it runs before
            // cancel(), so it still sees the dialog open.
            onClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
        }
        // Uses cancel() rather than dismiss(), so the dialog's cancel listener also fires. With
        // cancelable false the dialog stays.
        if (params.getCancelable()) {
            dialog.cancel();
        }
    }
}
