package app.menu.click;

import android.content.DialogInterface;

/**
 * Stateless listener that does nothing; AlertDialog closes itself after a button click, so one
 * shared instance is enough.
 */
public final class DialogDismissClickListener implements DialogInterface.OnClickListener {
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

    public static final DialogDismissClickListener INSTANCE = new DialogDismissClickListener();
}
