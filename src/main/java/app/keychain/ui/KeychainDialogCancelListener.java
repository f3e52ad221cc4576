/*
 * Cancel-button handler with an empty body, shared through one INSTANCE, so pressing it runs no
 * extra code.
 */
package app.keychain.ui;

import android.content.DialogInterface;

public final class KeychainDialogCancelListener implements DialogInterface.OnClickListener {
    public static final KeychainDialogCancelListener INSTANCE = new KeychainDialogCancelListener();

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
    }
}
