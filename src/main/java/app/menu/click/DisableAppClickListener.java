package app.menu.click;

import android.content.DialogInterface;

import app.bluetooth.commands.ActionSink.AnalyticsLog;
import app.prefs.AppPrefs;
import app.ui.main.tasks.MainActivityCallbacks;

import com.brinovio.canblu.config.App;
import com.brinovio.canblu.view.components.list_items.SwitchListItemView;
import com.brinovio.canblu.view.pages.menu.MenuPage;

/**
 * Click handler for confirmation in app disable dialog
 */
public final class DisableAppClickListener implements DialogInterface.OnClickListener {

    /**
     * function calls on click
     *
     * @param dialog dialog that was clicked
     * @param which  button that was clicked
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Missing preferences skip the store but not the UI update, so the switch still shows off.
        AppPrefs store = App.prefs;
        if (store != null) {
            store.setEnableServiceBoot(false);
        }
        MainActivityCallbacks main = page.getMainActivity();
        if (main != null) {
            // This runs even when no preference was written.
            main.disableApp();
        }
        // Set on every confirm, whether or not the activity callbacks exist.
        page.ignoreNextSwitchChange = true;
        view.setState(false);
        AnalyticsLog.log("App functionality: disabled");
    }

    private final MenuPage page;
    private final SwitchListItemView view;

    /**
     * Create click listener
     *
     * @param page page to create listener
     * @param view switch view for disabling app
     */
    public DisableAppClickListener(MenuPage page, SwitchListItemView view) {
        this.page = page;
        this.view = view;
    }
}
