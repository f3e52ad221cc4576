package app.maincontrol.info.listeners;

import android.content.DialogInterface;

/**
 * Stateless, so one shared INSTANCE serves any dialog button whose press needs nothing beyond
 * closing.
 */
public final class NoopDialogListener implements DialogInterface.OnClickListener {
    public static final NoopDialogListener INSTANCE = new NoopDialogListener();

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The dialog closes itself; nothing else to do.
    }
}
