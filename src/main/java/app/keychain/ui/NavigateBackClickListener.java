package app.keychain.ui;

import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.brinovio.canblu.view.pages.fobs.KeychainPage;

/**
 * Click handler for the keychain page that calls navigateUp() on the page's NavController. It does not
 * check the current destination.
 */
public final class NavigateBackClickListener implements View.OnClickListener {
    public final KeychainPage page;

    public NavigateBackClickListener(final KeychainPage page) {
        this.page = page;
    }

    @Override
    public final void onClick(final View v) {
        NavController controller = NavHostFragment.findNavController(this.page);
        controller.navigateUp();
    }
}
