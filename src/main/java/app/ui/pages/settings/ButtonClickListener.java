/*
 * Sends the settings page's bottom button to the activity's start-page navigation. The page's
 * MainActivityCallbacks are read at each click, so the callbacks current at that moment are used.
 */
package app.ui.pages.settings;

import android.view.View;

import com.brinovio.canblu.view.pages.settings.SettingsPage;

import app.ui.main.tasks.MainActivityCallbacks;

/**
 * Bottom button of the settings page; hands the tap to the activity, as every page's button does.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final SettingsPage page;

    public ButtonClickListener(SettingsPage page) {
        this.page = page;
    }

    @Override
    public final void onClick(View view) {
        // With no mainActivity set the click does nothing.
        MainActivityCallbacks mainActivity = page.getMainActivity();
        if (mainActivity != null) {
            mainActivity.navigateToStartPage();
        }
    }
}
