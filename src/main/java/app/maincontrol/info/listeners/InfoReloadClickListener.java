/*
 * Holds the page it was built for and, on each click, asks that page for its host callbacks; when
 * the page returns none, the click is ignored.
 */
package app.maincontrol.info.listeners;

import android.view.View;

import com.brinovio.canblu.view.pages.main_control.MainControlInfoPage;

import app.ui.main.tasks.MainActivityCallbacks;


/**
 * Reload button on the main-control info page. It calls the host's navigateToStartPage().
 */
public final class InfoReloadClickListener implements View.OnClickListener {
    public final MainControlInfoPage page;

    public InfoReloadClickListener(MainControlInfoPage mainControlInfoPage) {
        this.page = mainControlInfoPage;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MainControlInfoPage mainControlInfoPage = this.page;
        // The host is read at click time rather than at construction, so whichever host the page
        // has when clicked is the one called.
        MainActivityCallbacks mainActivity = mainControlInfoPage.getMainActivity();
        if (mainActivity != null) {
            mainActivity.navigateToStartPage();
        }
    }
}
