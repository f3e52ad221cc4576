/*
 * Click handler on the plus page that asks the activity callbacks to return to the start page.
 */
package app.page.menu;

import android.view.View;

import com.brinovio.canblu.view.pages.plus.PlusPage;

import app.ui.main.tasks.MainActivityCallbacks;


public final class PlusActionClickListener implements View.OnClickListener {
    public final PlusPage page;

    public PlusActionClickListener(PlusPage page) {
        this.page = page;
    }

    @Override
    public final void onClick(View view) {
        PlusPage page2 = this.page;
        MainActivityCallbacks mainActivityCallbacks = page2.getMainActivity();
        // With no callbacks available the tap is silently ignored.
        if (mainActivityCallbacks != null) {
            mainActivityCallbacks.navigateToStartPage();
        }
    }
}
