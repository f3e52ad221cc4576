/*
 * Dialog click handler with an empty body, shared through a static instance instead of being
 * created per dialog.
 */
package app.ui.main.tasks;

import android.content.DialogInterface;


public final class EmptyClickListener implements DialogInterface.OnClickListener {

    public static final EmptyClickListener instance = new EmptyClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
