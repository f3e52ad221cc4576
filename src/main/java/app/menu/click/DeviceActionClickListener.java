/*
 * Click listener that sends the user to the start page through the menu page's main activity
 * callbacks; a click does nothing while the page reports no main activity.
 */
package app.menu.click;

import android.view.View;

import app.ui.main.tasks.MainActivityCallbacks;

import com.brinovio.canblu.view.pages.menu.MenuPage;

public final class DeviceActionClickListener implements View.OnClickListener {
    private final MenuPage page;

    public DeviceActionClickListener(MenuPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        MainActivityCallbacks mainActivity = page.getMainActivity();
        if (mainActivity != null) {
            mainActivity.navigateToStartPage();
        }
    }
}
