package app.menu.click;

import android.content.DialogInterface;

import com.brinovio.canblu.view.pages.menu.BiometricRequest;
import com.brinovio.canblu.view.pages.menu.MenuPage;

/**
 * Listener that clears the pending biometric request when the dialog is dismissed
 */
public final class MenuDismissListener implements DialogInterface.OnDismissListener {
    /**
     * called on dismiss
     *
     * @param dialog dismissed dialog
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cleared on every dismiss, whatever closed the dialog. Anything that needs the request
        // must read it before this runs.
        page.pendingRequest = BiometricRequest.NONE;
    }

    private final MenuPage page;

    /**
     * Create dismiss listener
     *
     * @param page page whose pending request is cleared
     */
    public MenuDismissListener(MenuPage page) {
        this.page = page;
    }
}
