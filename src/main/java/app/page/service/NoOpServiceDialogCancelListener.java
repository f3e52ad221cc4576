/*
 * Dialog click listener whose onClick ignores both arguments; one shared static INSTANCE serves
 * every caller.
 */
package app.page.service;

import android.content.DialogInterface;


public final class NoOpServiceDialogCancelListener implements DialogInterface.OnClickListener {
    public static final NoOpServiceDialogCancelListener INSTANCE = new NoOpServiceDialogCancelListener();

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int i) {
    }
}
