package app.menu.click;

import android.view.View;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;

import com.ets.qsafe.id.can.R;
import com.brinovio.canblu.view.pages.menu.MenuPage;

/**
 * Click handler for about app item (opens about app page)
 */
public final class AboutAppClickListener implements View.OnClickListener {
    /**
     * function calls on click
     *
     * @param view clicked button
     */
    @Override
    public void onClick(View view) {
        ActionOnlyNavDirections aboutAppAction = new ActionOnlyNavDirections(R.id.action_menuPage_to_aboutAppPage);
        NavDestination destination = NavHostFragment.findNavController(page).getCurrentDestination();
        // The action exists only from menuPage. A second quick tap finds another destination and
        // is dropped, since navigate() would otherwise throw.
        if (destination != null && destination.getId() == R.id.menuPage) {
            NavHostFragment.findNavController(page).navigate(aboutAppAction);
        }
    }

    private final MenuPage page;

    /**
     * Create click listener
     *
     * @param page page to create listener
     */
    public AboutAppClickListener(MenuPage page) {
        this.page = page;
    }
}
