/*
 * Handles a dialog button press by switching the activity's service mode off through
 * setServiceMode(false), using the activity given at construction.
 */
package app.ui.main.tasks;

import android.content.DialogInterface;

import com.brinovio.canblu.view.activities.main.MainActivity;


public final class DisconnectClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public final void onClick(DialogInterface dialogInterface, int which) {
        MainActivity mainActivity = this.activity;
        mainActivity.setServiceMode(false);
    }

    public DisconnectClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
