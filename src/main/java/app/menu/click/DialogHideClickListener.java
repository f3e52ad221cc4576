package app.menu.click;

import android.content.DialogInterface;

/**
 * Stateless no-op listener; the dialog closes itself after the click.
 */
public final class DialogHideClickListener implements DialogInterface.OnClickListener {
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

    public static final DialogHideClickListener INSTANCE = new DialogHideClickListener();
}
