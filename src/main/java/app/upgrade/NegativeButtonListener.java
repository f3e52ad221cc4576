/*
 * Handles the negative button of an UpgradeDialog by passing the press to the FirmwareSelector's
 * dialog click listener, if one is set. It then cancels the dialog when the selector allows
 * cancelling. Both the settings and the dialog come from construction, so one listener serves one
 * dialog.
 */
package app.upgrade;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class NegativeButtonListener implements View.OnClickListener {
    public final UpgradeDialog.FirmwareSelector builder;
    public final UpgradeDialog dialog;

    @Override
    public final void onClick(android.view.View view) {
        UpgradeDialog.FirmwareSelector builder = this.builder;
        Dialog dialog = this.dialog;
        if (builder.getClickListener() != null) {
            DialogInterface.OnClickListener onClickListener = builder.getClickListener();
            // The getter is called a second time, and this check throws if that call returns null,
            // before the press is passed on.
            Intrinsics.checkNotNull(onClickListener);
            // BUTTON_NEGATIVE lets a shared listener tell this button apart from the others.
            onClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
        }
        // Cancelling happens after the callback, so the listener still runs while the dialog is
        // showing. If getCancelable() is false, the dialog stays open.
        if (builder.getCancelable()) {
            dialog.cancel();
        }
    }

    public NegativeButtonListener(UpgradeDialog.FirmwareSelector builder, UpgradeDialog dialog) {
        this.builder = builder;
        this.dialog = dialog;
    }
}
