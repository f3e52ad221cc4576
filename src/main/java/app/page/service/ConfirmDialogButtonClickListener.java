/*
 * On a click, the builder's cancel listener, if one is set, gets a BUTTON_NEGATIVE click on the
 * dialog. The dialog is cancelled afterwards only when the builder says it is cancelable.
 */
package app.page.service;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

public final class ConfirmDialogButtonClickListener implements View.OnClickListener {
    public final CancelableDialog.Builder params;
    public final CancelableDialog dialog;

    public ConfirmDialogButtonClickListener(CancelableDialog.Builder builder, CancelableDialog cancelableDialog) {
        this.params = builder;
        this.dialog = cancelableDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View it) {
        CancelableDialog.Builder params = this.params;
        Dialog dialog = this.dialog;
        DialogInterface.OnClickListener onClickListener = params.getCancelListener();
        if (onClickListener != null) {
            onClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
        }
        if (params.getCancelable()) {
            // cancel() rather than dismiss(), so any cancel listener registered on the dialog also
            // runs.
            dialog.cancel();
        }
    }
}
