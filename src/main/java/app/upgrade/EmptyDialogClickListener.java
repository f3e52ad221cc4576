package app.upgrade;

import android.content.DialogInterface;

/**
 * Shared stateless listener that ignores the click.
 */
public final class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    public static final EmptyDialogClickListener instance = new EmptyDialogClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // No action needed.
    }
}
