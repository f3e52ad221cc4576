package app.ui.main.tasks;

import android.content.DialogInterface;

import com.brinovio.canblu.view.activities.main.MainActivity;

/**
 * Shared listener that takes no action when clicked. The dialog still closes.
 */
public final class NeutralClickListener implements DialogInterface.OnClickListener {

    public static final NeutralClickListener instance = new NeutralClickListener();

    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = MainActivity.defaultCode;
    }
}
