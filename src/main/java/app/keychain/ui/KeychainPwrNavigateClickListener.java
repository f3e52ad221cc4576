/*
 * Opens the keychain power page from the keychain page, but only for keychains whose type is
 * KEYCHAIN; other types ignore the click. Navigation also requires the keychain page to still be
 * the current destination, so a repeated click after the first navigation does nothing.
 */
package app.keychain.ui;

import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.ets.qsafe.id.can.R;
import com.brinovio.canblu.bluetooth.data.Keychain;
import com.brinovio.canblu.bluetooth.data.KeychainType;
import com.brinovio.canblu.view.pages.fobs.KeychainPage;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDestination;

public final class KeychainPwrNavigateClickListener implements View.OnClickListener {
    public final KeychainPage page;

    public KeychainPwrNavigateClickListener(final KeychainPage page) {
        this.page = page;
    }

    @Override
    public final void onClick(final View v) {
        KeychainPage page = this.page;
        Keychain keychain = page.keychain;
        // page.keychain is read at click time, so a keychain replaced by the state observer is the
        // one checked.
        if (keychain.getKeychainType() == KeychainType.KEYCHAIN) {
            ActionOnlyNavDirections directions = new ActionOnlyNavDirections(R.id.action_keychainPage_to_keychainPwrPage);
            NavController controller = NavHostFragment.findNavController(page);
            NavDestination destination = controller.getCurrentDestination();
            // only navigate while this page is still the current destination
            if (destination != null && destination.getId() == R.id.keychainPage) {
                NavController navController = NavHostFragment.findNavController(page);
                navController.navigate(directions);
            }
        }
    }
}
