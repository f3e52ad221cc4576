/*
 * Opens the menu page in FULL mode when the home page's menu control is clicked. The navigation
 * action is built first. Navigation then happens only if the home page is still the current
 * destination, so a second click after the first move does nothing.
 */
package app.home.ui;

import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.ets.qsafe.id.can.R;
import com.brinovio.canblu.view.pages.home.HomePage;
import com.brinovio.canblu.view.pages.menu.PageMenuMode;

import androidx.navigation.NavDestination;

public final class HomeMenuClickListener implements View.OnClickListener {
    public final HomePage page;

    public HomeMenuClickListener(final HomePage page) {
        this.page = page;
    }

    @Override
    public final void onClick(final View v) {
        HomePage page = this.page;
        PageMenuMode mode = PageMenuMode.FULL;
        ActionHomePageToMenuPage directions = new ActionHomePageToMenuPage(mode);
        NavController controller = NavHostFragment.findNavController(page);
        NavDestination destination = controller.getCurrentDestination();
        // only navigate while the home page is still the current destination
        if (destination != null && destination.getId() == R.id.homePage) {
            // Called before navigate, while the home page is still the current destination.
            page.prepareForNavigation();
            NavController navController = NavHostFragment.findNavController(page);
            navController.navigate(directions);
        }
    }
}
