package app.menu.click;

import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Click handler for running provided callback
 */
public final class RunPositiveClickListener implements DialogInterface.OnClickListener {
    /**
     * function calls on click
     *
     * @param dialog dialog that was clicked
     * @param which  button that was clicked
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The callback runs on every click, whatever the button or dialog. A null callback fails
        // here, not at construction.
        onPositiveButtonClick.invoke();
    }

    /**
     * Held as given and invoked each time the button is clicked, so repeated clicks run it
     * repeatedly.
     */
    private final Function0<Unit> onPositiveButtonClick;

    /**
     * Create click listener
     *
     * @param onPositiveButtonClick callback when user click positive action
     */
    public RunPositiveClickListener(Function0<Unit> onPositiveButtonClick) {
        this.onPositiveButtonClick = onPositiveButtonClick;
    }
}
