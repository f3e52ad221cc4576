/*
 * Lets the key programming dialog be cancelled with no side effects, since the handler ignores
 * both the dialog and which button was pressed.
 */
package app.canbus.client.ui.pages.settings;

import android.content.DialogInterface;

/**
 * Stateless, so one shared INSTANCE serves the key programming dialog's cancel button.
 */
public final class KeychainProgrammingCancelListener implements DialogInterface.OnClickListener {
    public static final KeychainProgrammingCancelListener INSTANCE = new KeychainProgrammingCancelListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog closes itself; nothing is sent.
    }
}
