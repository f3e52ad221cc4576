/*
 * On click, asks the hosting main activity, reached through the power page as a MainFragment, to
 * navigate to the start page. Without a main activity the click does nothing.
 */
package app.keychain.ui;

import android.view.View;

import com.brinovio.canblu.view.pages.fobs.KeychainPwrPage;

import app.main.fragment.MainFragment;
import app.ui.main.tasks.MainActivityCallbacks;

public final class PwrPageActionClickListener implements View.OnClickListener {
    public final KeychainPwrPage page;

    public PwrPageActionClickListener(final KeychainPwrPage page) {
        this.page = page;
    }

    @Override
    public final void onClick(final View v) {
        MainFragment fragment = this.page;
        MainActivityCallbacks callbacks = fragment.getMainActivity();
        if (callbacks != null) {
            callbacks.navigateToStartPage();
        }
    }
}
