/*
 * Click handler for the plus page's bond control: it enables service boot in App.prefs if needed,
 * asks the activity callbacks to start the Bluetooth service, then logs the click to analytics.
 */
package app.page.menu;

import android.view.View;

import com.brinovio.canblu.config.App;
import com.brinovio.canblu.view.pages.plus.PlusPage;

import app.bluetooth.commands.ActionSink;
import app.prefs.AppPrefs;
import app.ui.main.tasks.MainActivityCallbacks;


public final class PlusBondClickListener implements View.OnClickListener {
    public final PlusPage page;

    public PlusBondClickListener(PlusPage page) {
        this.page = page;
    }

    @Override
    public final void onClick(View view) {
        PlusPage page2 = this.page;
        // Service boot is switched on before bonding when getEnableServiceBoot reads false.
        // Without App.prefs this step is skipped, but bonding still starts.
        boolean disabled = true;
        if (App.prefs != null) {
            if (App.prefs.getEnableServiceBoot()) {
                disabled = false;
            }
            if (disabled) {
                AppPrefs appPrefs = App.prefs;
                if (appPrefs != null) {
                    appPrefs.setEnableServiceBoot(true);
                }
            }
        }
        // Starting the service depends only on the callbacks being non-null; the analytics line
        // below is written whether or not the service was started.
        MainActivityCallbacks mainActivityCallbacks = page2.getMainActivity();
        if (mainActivityCallbacks != null) {
            mainActivityCallbacks.startBluetoothService();
        }
        ActionSink.AnalyticsLog.log("Start bonding on click plus");
    }
}
