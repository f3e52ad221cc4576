/*
 * Calls navigateUp on the NavController that hosts the settings page whenever its top button is
 * tapped.
 */
package app.ui.pages.settings;

import android.view.View;

import androidx.navigation.fragment.NavHostFragment;

import com.brinovio.canblu.view.pages.settings.SettingsPage;

/**
 * Back button of the settings page: goes back one destination.
 */
public final class HamburgerClickListener implements View.OnClickListener {
    public final SettingsPage page;

    public HamburgerClickListener(SettingsPage page) {
        this.page = page;
    }

    @Override
    public final void onClick(View view) {
        // The page must be hosted by a NavHostFragment, or the lookup throws.
        NavHostFragment.findNavController(page).navigateUp();
    }
}
