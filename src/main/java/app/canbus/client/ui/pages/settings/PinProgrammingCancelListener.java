/*
 * Lets the PIN programming dialog be cancelled with no side effects, since the handler ignores the
 * dialog and which button was pressed.
 */
package app.canbus.client.ui.pages.settings;

import android.content.DialogInterface;

/**
 * Stateless, so one shared INSTANCE serves the PIN programming dialog's cancel button.
 */
public final class PinProgrammingCancelListener implements DialogInterface.OnClickListener {
    public static final PinProgrammingCancelListener INSTANCE = new PinProgrammingCancelListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog closes itself; nothing is sent.
    }
}
