package app.menu.click;

import android.content.DialogInterface;

/**
 * Used as the power dialog's cancel button. It writes nothing, so the stored power is unchanged.
 */
public final class CancelClickListener implements DialogInterface.OnClickListener {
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

    public static final CancelClickListener INSTANCE = new CancelClickListener();
}
