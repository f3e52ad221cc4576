/*
 * Does nothing on a dialog click; callers share the single static INSTANCE rather than creating
 * new objects.
 */
package app.page.service;

import android.content.DialogInterface;

public final class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    public static final NoOpDialogClickListener INSTANCE = new NoOpDialogClickListener();

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int i) {
    }
}
