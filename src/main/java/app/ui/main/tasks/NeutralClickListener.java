/*
 * Empty handler used as the Cancel button of the notification permission dialog, so that press
 * runs no code.
 */
package app.ui.main.tasks;

import android.content.DialogInterface;


public final class NeutralClickListener implements DialogInterface.OnClickListener {

    public static final NeutralClickListener instance = new NeutralClickListener();

    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
