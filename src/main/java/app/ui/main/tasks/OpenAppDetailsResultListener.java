/*
 * Opens the system application-details screen for this app's own package when its dialog button is
 * pressed. It starts that screen with startActivityForResult under request code 1002, so Android
 * reports the return to the activity with that same code.
 */
package app.ui.main.tasks;

import android.provider.Settings;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.brinovio.canblu.view.activities.main.MainActivity;


public final class OpenAppDetailsResultListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;



    public final void onClick(DialogInterface dialogInterface, int which) {
        MainActivity mainActivity = this.activity;
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a URI of the form package:<name>, and the null fragment adds no '#' part.
        intent.setData(Uri.fromParts("package", mainActivity.getPackageName(), (String) null));
        mainActivity.startActivityForResult(intent, 1002);
    }

    public OpenAppDetailsResultListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
