package app.menu.click;

import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Click handler for running provided callback
 */
public final class ConfirmPositiveClickListener implements DialogInterface.OnClickListener {
    /**
     * function calls on click
     *
     * @param dialog dialog that was clicked
     * @param which  button that was clicked
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Runs the callback on every click, ignoring which button and dialog fired it. A null
        // callback fails only here.
        onPositiveButtonClick.invoke();
    }

    /**
     * Stored unchanged at construction; every click on the attached button invokes it again.
     */
    private final Function0<Unit> onPositiveButtonClick;

    /**
     * Create click listener
     *
     * @param onPositiveButtonClick callback when user click positive action
     */
    public ConfirmPositiveClickListener(Function0<Unit> onPositiveButtonClick) {
        this.onPositiveButtonClick = onPositiveButtonClick;
    }
}
