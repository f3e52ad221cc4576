/*
 * Dialog click listener whose onClick has no body, offered as a single shared static instance for
 * reuse.
 */
package app.ui.main.tasks;

import android.content.DialogInterface;

public final class NoOpDialogListener implements DialogInterface.OnClickListener
{

    public static final NoOpDialogListener instance = new NoOpDialogListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
