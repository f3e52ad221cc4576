/*
 * Click handler that takes the user from the plus page to the menu page, passing PageMenuMode.FULL
 * through the generated ActionPlusPageToMenuPage action to the NavController of the page fragment.
 */
package app.page.menu;

import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.ets.qsafe.id.can.R;
import com.brinovio.canblu.view.pages.menu.PageMenuMode;
import com.brinovio.canblu.view.pages.plus.PlusPage;

import androidx.navigation.NavDestination;


public final class PlusMenuClickListener implements View.OnClickListener {
    public final PlusPage page;

    public PlusMenuClickListener(PlusPage page) {
        this.page = page;
    }

    @Override
    public final void onClick(View view) {
        PlusPage page2 = this.page;
        PageMenuMode full = PageMenuMode.FULL;
        // The FULL mode travels as the action's argument, so the menu page receives it on arrival.
        ActionPlusPageToMenuPage actionPlusPageToMenuPage = new ActionPlusPageToMenuPage(full);
        NavController navController = NavHostFragment.findNavController(page2);
        // The current destination is checked first because navigate throws
        // IllegalArgumentException when the current destination has no such action.
        NavDestination destination = navController.getCurrentDestination();
        // Navigates only when a destination exists and its id equals R.id.plusPage. A tap that
        // arrives once that no longer holds does nothing.
        if (destination != null && destination.getId() == R.id.plusPage) {
            NavController navController2 = NavHostFragment.findNavController(page2);
            navController2.navigate(actionPlusPageToMenuPage);
        }
    }
}
