/*
 * Opens the system application-details screen for this app's package from a dialog button. It
 * serves as the OK button of the notification permission dialog, where the user can enable the
 * refused permission.
 */
package app.ui.main.tasks;

import android.provider.Settings;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.brinovio.canblu.view.activities.main.MainActivity;


public final class OpenAppSettingsListener implements DialogInterface.OnClickListener
{
    public final MainActivity activity;

    @Override
    public final void onClick(DialogInterface dialogInterface,int which) {
        MainActivity mainActivity = this.activity;
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The URI has the form package:<name>, which selects this app's own details page, and the
        // null fragment adds nothing after it.
        intent.setData(Uri.fromParts("package", mainActivity.getPackageName(), (String) null));
        mainActivity.startActivity(intent);
    }

    public OpenAppSettingsListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
