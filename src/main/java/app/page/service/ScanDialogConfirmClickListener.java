/*
 * Confirming the scan warning puts the scan dialog into its downloading state. The info text
 * becomes the downloading message with "..." appended, the auto-scan OK button is hidden, and the
 * dialog's listener, if set, is told to start.
 */
package app.page.service;

import android.view.View;
import android.content.DialogInterface;
import android.widget.Button;

import com.ets.qsafe.id.can.R;

public final class ScanDialogConfirmClickListener implements DialogInterface.OnClickListener {
    public final ScanDialog owner;

    public ScanDialogConfirmClickListener(ScanDialog scanDialog) {
        this.owner = scanDialog;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int i) {
        this.owner.setInfoText(this.owner.getContext().getString(R.string.page_main_control_info_downloading_info) + "...");
        ((Button) this.owner.findViewById(R.id.autoScanOKButton)).setVisibility(View.GONE);
        ScanDialog.ScanDialogListener scanDialogListener = this.owner.getListener();
        if (scanDialogListener == null) {
            // With no listener the text and button still change, but nothing is started.
            return;
        }
        scanDialogListener.onStart();
    }
}
