package app.ui.main.tasks;

import android.content.DialogInterface;


/**
 * Shared listener that takes no action when clicked. The dialog still closes.
 */
public final class SilentClickListener implements DialogInterface.OnClickListener {
    public static final SilentClickListener instance = new SilentClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface,int which) {
    }
}
