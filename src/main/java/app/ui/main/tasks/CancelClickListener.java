/*
 * Does nothing when its dialog button is pressed, and serves as the Cancel button of the Bluetooth
 * permission dialog.
 */
package app.ui.main.tasks;

import android.content.DialogInterface;


public final class CancelClickListener implements DialogInterface.OnClickListener {
    public static final CancelClickListener instance = new CancelClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
    }
}
