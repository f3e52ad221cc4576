package app.ui.main.tasks;

import android.content.DialogInterface;

import com.brinovio.canblu.view.activities.main.MainActivity;

/**
 * Shared listener that takes no action when clicked. The dialog still closes.
 */
public final class DismissPromptListener implements DialogInterface.OnClickListener {
    public static final DismissPromptListener instance = new DismissPromptListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int i = MainActivity.defaultCode;
    }

  
}
