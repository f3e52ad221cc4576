/*
 * Opens the top-level system Settings screen when its dialog button is pressed, starting it from
 * the stored activity.
 */
package app.ui.main.tasks;

import android.provider.Settings;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.brinovio.canblu.view.activities.main.MainActivity;


public final class OpenSettingsClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The field is read as a plain Activity because startActivity needs nothing from
        // MainActivity itself.
        Activity activity = this.activity;
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_SETTINGS);
        activity.startActivity(intent);
    }

    public OpenSettingsClickListener(MainActivity activity) {
        this.activity = activity;
    }
}
