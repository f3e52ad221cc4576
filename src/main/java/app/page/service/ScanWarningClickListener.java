/*
 * On a click, shows a warning alert over the scan dialog's context. OK hands control to
 * ScanDialogConfirmClickListener to begin the download, and Cancel uses the no-op listener, so the
 * alert just closes.
 */
package app.page.service;

import android.app.AlertDialog;
import android.view.View;

import com.ets.qsafe.id.can.R;

public final class ScanWarningClickListener implements View.OnClickListener {
    public final ScanDialog dialog;

    public ScanWarningClickListener(ScanDialog scanDialog) {
        this.dialog = scanDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ScanDialog scanDialog = this.dialog;
        new AlertDialog.Builder(scanDialog.getContext(), R.style.CustomAlertDialog).setMessage(R.string.page_service_autoscan_dialog_warning).setPositiveButton(R.string.common_ok, new ScanDialogConfirmClickListener(scanDialog)).setNegativeButton(R.string.common_cancel, NoOpDialogClickListener.INSTANCE).show();
    }
}
