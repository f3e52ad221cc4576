/*
 * Click listener that moves the menu page's navigation controller up one destination when its view
 * is clicked.
 */
package app.menu.click;

import android.view.View;

import androidx.navigation.fragment.NavHostFragment;

import com.brinovio.canblu.view.pages.menu.MenuPage;

public final class NavigateUpClickListener implements View.OnClickListener {
    private final MenuPage page;

    public NavigateUpClickListener(MenuPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        NavHostFragment.findNavController(page).navigateUp();
    }
}
