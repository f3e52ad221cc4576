/*
 * Ignores the press of the dialog button it is attached to, and callers reuse the single static
 * instance.
 */
package app.ui.main.tasks;

import android.content.DialogInterface;


public final class ClosePromptListener implements DialogInterface.OnClickListener 
{
    public static final ClosePromptListener instance = new ClosePromptListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
    }

  
}
