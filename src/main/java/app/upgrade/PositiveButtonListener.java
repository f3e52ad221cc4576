package app.upgrade;

import android.app.Dialog;
import android.view.View;

import com.brinovio.canblu.view.pages.service.UserDataItem;


/**
 * Click handler for the positive button. It reports the current selection, then closes the dialog
 * if the builder allows it.
 */
public final class PositiveButtonListener implements View.OnClickListener {


    public final UpgradeDialog.FirmwareSelector builder;
    public final UpgradeDialog dialog;

    @Override
    public final void onClick(View v) {
        final UpgradeDialog.FirmwareSelector this$0 = this.builder;
        final Dialog $dialog = this.dialog;

        // Invoke listener callback if set
        if (this$0.getListener() != null) {
            // Only invoke if a valid selected item exists
            UserDataItem selected = this$0.getSelectedItem();
            // With no item selected, the listener is not called, but the dialog can still be
            // cancelled below.
            if (selected != null) {
                this$0.getListener().onSelect(this$0.getSelectedIndex(), selected);
            }
        }

        // Cancel dialog if allowed
        if (this$0.getCancelable()) {
            $dialog.cancel();
        }

    }

    public PositiveButtonListener(UpgradeDialog.FirmwareSelector builder, UpgradeDialog dialog) {
        this.builder = builder;
        this.dialog = dialog;
    }
}
