/*
 * Handles the positive button of an UpgradeDialog by reporting the selector's current selection to
 * its listener. It then cancels the dialog when that is allowed. Without a listener or a selected
 * item, no callback runs, but cancelling still follows the cancelable setting.
 */
package app.upgrade;

import android.view.View;

import com.brinovio.canblu.view.pages.service.UserDataItem;


public final class PositiveButtonListener implements View.OnClickListener {


    public final UpgradeDialog.FirmwareSelector builder;
    public final UpgradeDialog dialog;

    @Override
    public final void onClick(View v) {
        // Invoke listener callback if set
        if (builder.getListener() != null) {
            // Only invoke if a valid selected item exists
            UserDataItem selected = builder.getSelectedItem();
            if (selected != null) {
                // Passes both the index and the item, read from the selector at click time rather
                // than at construction.
                builder.getListener().onSelect(builder.getSelectedIndex(), selected);
            }
        }

        // Cancel dialog if allowed
        if (builder.getCancelable()) {
            dialog.cancel();
        }

    }

    public PositiveButtonListener(UpgradeDialog.FirmwareSelector builder, UpgradeDialog dialog) {
        this.builder = builder;
        this.dialog = dialog;
    }
}
