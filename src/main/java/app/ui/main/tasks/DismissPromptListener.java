/*
 * Empty dialog click handler, exposed as one static instance for any dialog button that needs no
 * action of its own.
 */
package app.ui.main.tasks;

import android.content.DialogInterface;


public final class DismissPromptListener implements DialogInterface.OnClickListener {
    public static final DismissPromptListener instance = new DismissPromptListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
    }

  
}
