/*
 * Receives the map of results from a multiple-permission request for notifications. When every
 * entry is granted, it starts the activity's Bluetooth service, the same step the Bluetooth
 * permission handler takes. Otherwise it logs the refusal and shows a dialog whose OK button opens
 * the app's system details screen through OpenAppSettingsListener, and whose Cancel button runs
 * the empty NeutralClickListener.
 */
package app.ui.main.tasks;

import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AlertDialog;

import com.ets.qsafe.id.can.R;
import com.brinovio.canblu.view.activities.main.MainActivity;

import java.util.Map;

import app.bluetooth.commands.ActionSink.AnalyticsLog;

public final class NotificationPermissionResultHandler implements ActivityResultCallback {


    public final MainActivity activity;

    @Override
    public final void onActivityResult(Object obj) {
        MainActivity activity = this.activity;
        Map permissionResults = (Map) obj;
        // Any false value counts as a refusal. An empty map holds none, so it leads to starting
        // the service.
        if (permissionResults.containsValue(false)) {
            AnalyticsLog.log("Notification permissions was not granted");
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomAlertDialog);
            builder.setMessage("Notification permission is required to connect to the immobilizer, please enable it in settings");
            builder.setPositiveButton(R.string.common_ok, new OpenAppSettingsListener(activity));
            builder.setNegativeButton(R.string.common_cancel, NeutralClickListener.instance);
            builder.show();
        } else {
            activity.startBluetoothService();
        }
    }

    public NotificationPermissionResultHandler(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
