/*
 * Dismiss-button handler with an empty body, shared through one INSTANCE, so pressing it runs no
 * extra code.
 */
package app.keychain.ui;

import android.content.DialogInterface;

public final class KeychainDialogDismissListener implements DialogInterface.OnClickListener {
    public static final KeychainDialogDismissListener INSTANCE = new KeychainDialogDismissListener();

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
    }
}
