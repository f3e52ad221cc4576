/*
 * Opens the system Bluetooth settings screen when its dialog button is pressed, using the activity
 * held since construction to start it.
 */
package app.ui.main.tasks;

import android.provider.Settings;
import android.content.DialogInterface;
import android.content.Intent;

import com.brinovio.canblu.view.activities.main.MainActivity;

public final class OpenBluetoothSettingsListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        MainActivity mainActivity = this.activity;
        Intent intent = new Intent();
        // No data URI is set, because this screen is system-wide and not tied to a package.
        intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
        mainActivity.startActivity(intent);
    }

    public OpenBluetoothSettingsListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
