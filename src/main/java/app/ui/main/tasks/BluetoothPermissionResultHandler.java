/*
 * Receives the map of results from a multiple-permission request and either starts the activity's
 * Bluetooth service or explains the refusal. If any entry is false, it logs the refusal and shows
 * a dialog. That dialog's OK button opens the app's system details screen through
 * OpenAppInfoListener, and its Cancel button does nothing.
 */
package app.ui.main.tasks;

import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AlertDialog;

import com.ets.qsafe.id.can.R;
import com.brinovio.canblu.view.activities.main.MainActivity;

import java.util.Map;

import app.bluetooth.commands.ActionSink.AnalyticsLog;

public final class BluetoothPermissionResultHandler implements ActivityResultCallback {

    public final MainActivity activity;

    @Override
    public final void onActivityResult(Object obj) {
        MainActivity mainActivity = this.activity;
        Map map = (Map) obj;
        // A single refused permission is enough to block the service. An empty map holds no false
        // value, so it falls through to starting the service.
        if (map.containsValue(false)) {
            AnalyticsLog.log("Bluetooth permissions was not granted");
            AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, R.style.CustomAlertDialog);
            builder.setMessage("Bluetooth permission is required to connect to the immobilizer, please enable it in settings");
            builder.setPositiveButton(R.string.common_ok, new OpenAppInfoListener(mainActivity));
            builder.setNegativeButton(R.string.common_cancel, CancelClickListener.instance);
            builder.show();
        } else {
            mainActivity.startBluetoothService();
        }
    }

    public BluetoothPermissionResultHandler(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
