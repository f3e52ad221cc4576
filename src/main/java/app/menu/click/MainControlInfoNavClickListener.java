package app.menu.click;

import android.view.View;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;

import com.ets.qsafe.id.can.R;
import com.brinovio.canblu.view.pages.menu.MenuPage;

/**
 * Click handler for main control info item (opens main control info page)
 */
public final class MainControlInfoNavClickListener implements View.OnClickListener {
    /**
     * function calls on click
     *
     * @param view clicked button
     */
    @Override
    public void onClick(View view) {
        // The info page is reachable only while deviceConnected, the connected flag copied by
        // MenuStateObserver.
        if (page.deviceConnected) {
            ActionOnlyNavDirections action = new ActionOnlyNavDirections(R.id.action_menuPage_to_mainControlInfoPage);
            NavController controller = NavHostFragment.findNavController(page);
            NavDestination destination = controller.getCurrentDestination();
            // The action is valid only from menuPage. This guard drops a repeated tap that arrives
            // after navigation has already left the menu.
            if (destination != null && destination.getId() == R.id.menuPage) {
                NavHostFragment.findNavController(page).navigate(action);
            }
        } else {
            // Disconnected taps show an error instead of navigating.
            page.showErrorDialog(R.string.page_menu_illegal_action_message_info_page);
        }
    }

    private final MenuPage page;

    /**
     * Create click listener
     *
     * @param page page to create listener
     */
    public MainControlInfoNavClickListener(MenuPage page) {
        this.page = page;
    }
}
