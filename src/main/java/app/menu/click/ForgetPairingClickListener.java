/*
 * Dialog button handler that resumes automatic connection through the page's main activity, when
 * one is available, and then clears the page's pending biometric request.
 */
package app.menu.click;

import android.content.DialogInterface;

import app.ui.main.tasks.MainActivityCallbacks;

import com.brinovio.canblu.view.pages.menu.BiometricRequest;
import com.brinovio.canblu.view.pages.menu.MenuPage;

public final class ForgetPairingClickListener implements DialogInterface.OnClickListener {
    private final MenuPage page;

    public ForgetPairingClickListener(MenuPage page) {
        this.page = page;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivityCallbacks mainActivity = page.getMainActivity();
        if (mainActivity != null) {
            mainActivity.resumeAutoConnect();
        }
        // Cleared whether or not an activity was found, so the request does not outlive this
        // click.
        page.pendingRequest = BiometricRequest.NONE;
    }
}
