package app.keychain.ui;

import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.brinovio.canblu.view.pages.fobs.KeychainPwrPage;

/**
 * Click handler for the power page that calls navigateUp() on the page's NavController. It does not check
 * the current destination.
 */
public final class PwrPageBackClickListener implements View.OnClickListener {
    public final KeychainPwrPage page;

    public PwrPageBackClickListener(final KeychainPwrPage page) {
        this.page = page;
    }

    @Override
    public final void onClick(final View v) {
        NavController controller = NavHostFragment.findNavController(this.page);
        controller.navigateUp();
    }
}
