package app.maincontrol.info.listeners;

import android.content.DialogInterface;

/**
 * Stateless, so one shared INSTANCE serves any dialog button that needs no action.
 */
public final class DismissDialogListener implements DialogInterface.OnClickListener {
    public static final DismissDialogListener INSTANCE = new DismissDialogListener();

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The dialog closes itself; nothing else to do.
    }
}
