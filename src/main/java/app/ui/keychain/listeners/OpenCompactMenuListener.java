/*
 * Opens the menu page in compact mode when the circular keychain view is clicked. It navigates
 * with the controller found from that view.
 */
package app.ui.keychain.listeners;

import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;

import com.ets.qsafe.id.can.R;
import com.brinovio.canblu.view.components.circular_view.CircularKeychainView;
import com.brinovio.canblu.view.pages.menu.PageMenuMode;

import app.home.ui.ActionHomePageToMenuPage;

/**
 * Click listener for the menu button with the compact mode.
 */
public final class OpenCompactMenuListener implements View.OnClickListener {
  public final CircularKeychainView keychainView;

  public OpenCompactMenuListener(CircularKeychainView keychainView) {
    this.keychainView = keychainView;
  }

  @Override
  public final void onClick(View view) {
    // Directions are built before the check and carry PageMenuMode.COMPACT as the argument for the
    // menu page.
    ActionHomePageToMenuPage directions = new ActionHomePageToMenuPage(PageMenuMode.COMPACT);
    NavController controller = Navigation.findNavController(keychainView);
    // The destination is null before any destination is set. That case is treated like any page
    // other than home, so the click is ignored.
    NavDestination destination = controller.getCurrentDestination();
    // The menu is only opened while the home page is shown
    if (destination != null && destination.getId() == R.id.homePage) {
      Navigation.findNavController(keychainView).navigate(directions);
    }
  }
}
