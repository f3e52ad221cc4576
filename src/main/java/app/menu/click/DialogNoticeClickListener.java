package app.menu.click;

import android.content.DialogInterface;

/**
 * Stateless no-op button listener; the dialog dismisses itself, so one shared instance is enough.
 */
public final class DialogNoticeClickListener implements DialogInterface.OnClickListener {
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

    public static final DialogNoticeClickListener INSTANCE = new DialogNoticeClickListener();
}
