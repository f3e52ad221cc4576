/*
 * On click, asks the hosting main activity, reached through the page as a MainFragment, to
 * navigate to the start page. When the page has no main activity the click does nothing.
 */
package app.keychain.ui;

import android.view.View;

import com.brinovio.canblu.view.pages.fobs.KeychainPage;

import app.main.fragment.MainFragment;
import app.ui.main.tasks.MainActivityCallbacks;

public final class KeychainPageActionListener implements View.OnClickListener {
    public final KeychainPage page;

    public KeychainPageActionListener(final KeychainPage page) {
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
