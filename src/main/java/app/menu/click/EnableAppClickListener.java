package app.menu.click;

import android.content.DialogInterface;

import app.bluetooth.commands.ActionSink.AnalyticsLog;
import app.prefs.AppPrefs;
import app.ui.main.tasks.MainActivityCallbacks;

import com.brinovio.canblu.config.App;
import com.brinovio.canblu.view.components.list_items.SwitchListItemView;
import com.brinovio.canblu.view.pages.menu.MenuPage;

/**
 * Click handler for confirmation in app enable dialog
 */
public final class EnableAppClickListener implements DialogInterface.OnClickListener {
    /**
     * function calls on click
     *
     * @param dialog dialog that was clicked
     * @param which  button that was clicked
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Missing preferences skip the store, yet the switch below still turns on.
        AppPrefs store = App.prefs;
        if (store != null) {
            store.setEnableServiceBoot(true);
        }
        MainActivityCallbacks main = page.getMainActivity();
        if (main != null) {
            main.startBluetoothService();
        }
        // Set on every confirm, matching the disable path.
        page.ignoreNextSwitchChange = true;
        // Runs even when no preference was written.
        view.setState(true);
        AnalyticsLog.log("App functionality: enabled");
    }

    private final MenuPage page;
    private final SwitchListItemView view;

    /**
     * Create click listener
     *
     * @param page page to create listener
     * @param view switch view for enabling app
     */
    public EnableAppClickListener(MenuPage page, SwitchListItemView view) {
        this.page = page;
        this.view = view;
    }
}
