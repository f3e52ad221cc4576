/*
 * On a click, tells the scan dialog's listener, if one is set, that the scan was cancelled, then
 * cancels the dialog itself.
 */
package app.page.service;

import android.view.View;

public final class ScanDialogCancelClickListener implements View.OnClickListener {
    public final ScanDialog dialog;

    public ScanDialogCancelClickListener(ScanDialog scanDialog) {
        this.dialog = scanDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ScanDialog scanDialog = this.dialog;
        ScanDialog.ScanDialogListener scanDialogListener = scanDialog.getListener();
        if (scanDialogListener != null) {
            scanDialogListener.onCancel();
        }
        // Called whether or not a listener is set.
        scanDialog.cancel();
    }
}
