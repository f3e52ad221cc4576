package app.menu.click;

import android.view.View;

import com.ets.qsafe.id.can.R;
import com.brinovio.canblu.view.pages.menu.MenuPage;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;

/**
 * Click handler for language item (opens select language page)
 */
public final class LanguageNavClickListener implements View.OnClickListener {
    /**
     * function calls on click
     *
     * @param view clicked button
     */
    @Override
    public void onClick(View view) {
        ActionOnlyNavDirections languageAction = new ActionOnlyNavDirections(R.id.action_menuPage_to_languagePage);
        NavDestination destination = NavHostFragment.findNavController(page).getCurrentDestination();
        // The action is defined from menuPage only. A second tap after navigating finds another
        // destination, which would make navigate() throw, so it is skipped.
        if (destination != null && destination.getId() == R.id.menuPage) {
            // The controller is looked up again; it is the same one owning the checked
            // destination.
            NavHostFragment.findNavController(page).navigate(languageAction);
        }
    }

    private final MenuPage page;

    /**
     * Create click listener
     *
     * @param page page to create listener
     */
    public LanguageNavClickListener(MenuPage page) {
        this.page = page;
    }
}
