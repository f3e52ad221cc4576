package app.ui.main.tasks;

import android.content.DialogInterface;

import com.brinovio.canblu.view.activities.main.MainActivity;

/**
 * Shared listener that takes no action when clicked. The dialog still closes.
 */
public final class IgnoreClickListener implements DialogInterface.OnClickListener {

    public static final IgnoreClickListener instance = new IgnoreClickListener();

    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = MainActivity.defaultCode;
    }
}
