/*
 * Leaves a dialog button press unhandled, and one static instance is kept for reuse.
 */
package app.ui.main.tasks;

import android.content.DialogInterface;


public final class IgnoreClickListener implements DialogInterface.OnClickListener {

    public static final IgnoreClickListener instance = new IgnoreClickListener();

    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
