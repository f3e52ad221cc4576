/*
 * Dialog button handler with an empty body, shared through one INSTANCE, for buttons whose press
 * needs no action.
 */
package app.keychain.ui;

import android.content.DialogInterface;

public final class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    public static final EmptyDialogClickListener INSTANCE = new EmptyDialogClickListener();

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
    }
}
