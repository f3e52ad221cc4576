package app.menu.click;

import android.content.DialogInterface;

import com.brinovio.canblu.view.pages.menu.MenuPage;

/**
 * Click handler that handles the pending biometric request again
 */
public final class RetryConnectClickListener implements DialogInterface.OnClickListener {

    /**
     * function calls on click
     *
     * @param dialog dialog that was clicked
     * @param which  button that was clicked
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Reads pendingRequest at click time. Once MenuDismissListener has run on this page it is
        // NONE.
        page.handleRequest(page.pendingRequest);
    }

    private final MenuPage page;

    /**
     * Create click listener
     *
     * @param page page to create listener
     */
    public RetryConnectClickListener(MenuPage page) {
        this.page = page;
    }
}
