package app.menu.click;

import android.content.DialogInterface;

/**
 * Stateless no-op listener; clicking still closes the dialog. Shared through INSTANCE.
 */
public final class DialogIgnoreClickListener implements DialogInterface.OnClickListener {
    /**
     * function calls on click
     *
     * @param dialog dialog that was clicked
     * @param which  button that was clicked
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // no action
    }

    public static final DialogIgnoreClickListener INSTANCE = new DialogIgnoreClickListener();
}
