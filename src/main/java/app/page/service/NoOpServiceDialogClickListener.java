/*
 * Empty dialog click handler: any button wired to it triggers no action here, and INSTANCE is the
 * one shared object.
 */
package app.page.service;

import android.content.DialogInterface;


public final class NoOpServiceDialogClickListener implements DialogInterface.OnClickListener {
    public static final NoOpServiceDialogClickListener INSTANCE = new NoOpServiceDialogClickListener();

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int i) {
    }
}
